/*
 * Receives one weekday of a shift through extras: the whole WorkSchedule, the weekday number, the
 * work-day flag and its periods. The user can change the work-day switch and the four times. On
 * save, that weekday is written into the shift's workDays or dayOffs, and ShiftRepository stores
 * the whole shift. Times are "HH:mm" strings set by a time picker.
 */
package com.ixtevik.mobponto.views.activities

import android.app.TimePickerDialog
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText

import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.data.firestore.ShiftRepository
import com.ixtevik.mobponto.models.TimePeriod
import com.ixtevik.mobponto.models.WorkDay
import com.ixtevik.mobponto.models.WorkSchedule

import kotlinx.android.synthetic.main.activity_settings_detail.*

import java.util.Locale

/**
 * One weekday of the shift, opened from a DaySettingsAdapter row: work day or day off and the
 * entry and exit times of its periods, saved back into the shift.
 */
class SettingsDetailActivity : BaseActivity() {

    private var shift: WorkSchedule? = null
    /**
     * Matched against WorkDay.weekDay with ==, so a null here matches days whose weekDay is null.
     */
    private var weekDay: Int? = null

    override fun getLayoutId(): Int = R.layout.activity_settings_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(toolbar)
        supportActionBar?.title = intent.getStringExtra("dayOfWeek")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        shift = intent.getSerializableExtra("shift") as WorkSchedule?
        weekDay = intent.extras?.get("weekDay") as Int?
        weekDaySwitch.isChecked = intent.extras?.get("isWorkDay") as Boolean? ?: false
        @Suppress("UNCHECKED_CAST")
        val periods = intent.getSerializableExtra("periods") as List<TimePeriod>?
        val fields = listOf(firstEntryEdit, firstExitEdit, secondEntryEdit, secondExitEdit)
        // Period one fills fields 0 and 1, period two fields 2 and 3. Any later periods are not
        // shown, and since save rebuilds the periods from the four fields, they are not kept.
        periods?.take(2)?.forEachIndexed { i, period ->
            fields[i * 2].setText(period.entryTime)
            fields[i * 2 + 1].setText(period.exitTime)
        }
        fields.forEach { field -> field.setOnClickListener { pickTime(field) } }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.save, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.menu_save) return super.onOptionsItemSelected(item)
        // Without a shift extra, save does nothing and the screen stays open.
        val shift = shift ?: return true
        val workDay = weekDaySwitch.isChecked
        // A work day needs the first pair of times; a day off can be saved with none.
        if (workDay && (firstEntryEdit.text.isBlank() || firstExitEdit.text.isBlank())) {
            Snackbar.make(firstEntryEdit, R.string.campos_requeridos, Snackbar.LENGTH_SHORT).show()
            return true
        }
        val periods = mutableListOf<TimePeriod>()
        // A period is kept only when both its entry and its exit are filled; a half-filled pair is
        // left out.
        if (firstEntryEdit.text.isNotBlank() && firstExitEdit.text.isNotBlank())
            periods.add(TimePeriod(firstEntryEdit.text.toString(), firstExitEdit.text.toString()))
        if (secondEntryEdit.text.isNotBlank() && secondExitEdit.text.isNotBlank())
            periods.add(TimePeriod(secondEntryEdit.text.toString(), secondExitEdit.text.toString()))

        // The day keeps its other fields and moves to the work days or to the day offs.
        val day = (shift.workDays.orEmpty() + shift.dayOffs.orEmpty()).firstOrNull { it.weekDay == weekDay } ?: WorkDay()
        day.weekDay = weekDay
        day.periods = periods
        // Both lists are rebuilt without this weekday, so the day ends up once, in the list the
        // switch picks. Example: Monday switched off moves from workDays to dayOffs with its
        // filled periods.
        shift.workDays = shift.workDays.orEmpty().filter { it.weekDay != weekDay }.toMutableList()
        shift.dayOffs = shift.dayOffs.orEmpty().filter { it.weekDay != weekDay }.toMutableList()
        (if (workDay) shift.workDays else shift.dayOffs)?.add(day)

        // Stored without a callback; the activity closes before the write result arrives.
        ShiftRepository(this).saveShift(shift)
        finish()
        return true
    }

    private fun pickTime(field: EditText) {
        // The picker opens at 08:00 every time, not at the field's current value.
        TimePickerDialog(this, TimePickerDialog.OnTimeSetListener { _, hour, minute ->
            field.setText(String.format(Locale.ROOT, "%02d:%02d", hour, minute))
        }, 8, 0, true).show()
    }
}
