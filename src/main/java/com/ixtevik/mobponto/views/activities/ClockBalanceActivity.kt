/*
 * Edits one bank-of-hours adjustment in minutes. The form is filled from a BalanceAdjustmentRecord
 * extra when one is given. On save or delete, adjustment() rebuilds a BalanceAdjustment from the
 * form, and ClockBalanceRepository stores or removes it. The sign comes from minusButton and the
 * size from an hours picker and a minutes picker. The repository reports to onResult, which shows
 * the string in message; a delete switches that string first.
 */
package com.ixtevik.mobponto.views.activities

import android.app.DatePickerDialog
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import com.google.firebase.firestore.FirebaseFirestore
import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.data.firestore.ClockBalanceRepository
import com.ixtevik.mobponto.data.firestore.ResultCallback
import com.ixtevik.mobponto.helpers.toCalendar
import com.ixtevik.mobponto.models.BalanceAdjustment
import com.ixtevik.mobponto.models.BalanceAdjustmentRecord
import com.ixtevik.mobponto.preferences.AppPreferences

import kotlinx.android.synthetic.main.activity_clock_balance.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * One bank-of-hours adjustment: new from the More menu, or edited/deleted from a timeline row
 * (extra "clockBalance").
 */
class ClockBalanceActivity : BaseActivity(), ResultCallback<Boolean?> {

    private var record: BalanceAdjustmentRecord? = null
    private var date: Calendar? = null
    private var message = R.string.clock_balance_saved

    override fun getLayoutId(): Int = R.layout.activity_clock_balance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.title_clock_balance)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        numberPickerHours.minValue = 0
        // Together the pickers allow at most 99:59, which is 5999 minutes either way.
        numberPickerHours.maxValue = 99
        numberPickerMinutes.minValue = 0
        numberPickerMinutes.maxValue = 59

        record = intent.getSerializableExtra("clockBalance") as BalanceAdjustmentRecord?
        record?.let {
            date = it.date?.toCalendar()
            descriptionEdit.setText(it.description)
            // The stored minutes are split into a sign and a size: -125 checks minus and shows 2
            // hours and 5 minutes.
            val minutes = it.minutes ?: 0
            minusButton.isChecked = minutes < 0
            numberPickerHours.value = Math.abs(minutes) / 60
            numberPickerMinutes.value = Math.abs(minutes) % 60
            // A null flag leaves the box unchecked.
            checkboxTotalBalance.isChecked = it.totalBalanceOnly == true
        }
        showDate()

        dateLabel.setOnClickListener {
            // A clone keeps date unchanged until a day is picked. With no date yet, the picker
            // opens on today.
            val calendar = date?.clone() as Calendar? ?: Calendar.getInstance()
            DatePickerDialog(this, R.style.DialogThemeDatePicker, DatePickerDialog.OnDateSetListener { _, year, month, day ->
                calendar.set(year, month, day)
                date = calendar
                showDate()
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.clock_balance, menu)
        // Only an adjustment that is already stored, with an id, can be deleted.
        menu?.findItem(R.id.menu_delete)?.isVisible = record?.id != null
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_save -> {
                // The pickers always hold a value, so only the description and the date are
                // required. Zero minutes can be saved.
                if (descriptionEdit.text.isBlank() || date == null) {
                    Snackbar.make(descriptionEdit, R.string.campos_requeridos, Snackbar.LENGTH_SHORT).show()
                } else {
                    ClockBalanceRepository(this).save(adjustment(), this)
                }
                true
            }
            R.id.menu_delete -> {
                AlertDialog.Builder(this)
                        .setMessage(R.string.clock_balance_delete_question)
                        .setPositiveButton(R.string.sim) { _, _ ->
                            message = R.string.clock_balance_deleted
                            // The delete sends an adjustment rebuilt from the form; it carries the
                            // record's id.
                            ClockBalanceRepository(this).delete(adjustment(), this)
                        }
                        .setNegativeButton(R.string.nao, null)
                        .show()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // The employees map is keyed by the employee id, as HistoryFragment queries "employees.<id>".
    private fun adjustment(): BalanceAdjustment {
        val employee = FirebaseFirestore.getInstance().document(AppPreferences.getEmployeeReference(this))
        // Example: 1 hour and 30 minutes with minus checked gives -90.
        val minutes = numberPickerHours.value * 60 + numberPickerMinutes.value
        val adjustment = BalanceAdjustment()
        adjustment.id = record?.id
        adjustment.date = date?.time
        adjustment.description = descriptionEdit.text.toString()
        adjustment.minutes = if (minusButton.isChecked) -minutes else minutes
        adjustment.totalBalanceOnly = checkboxTotalBalance.isChecked
        // The key is the record's employees value when editing, otherwise the id of the current
        // employee's document. The value is always the current employee's reference.
        adjustment.employees = mapOf((record?.employees ?: employee.id) to employee)
        return adjustment
    }

    override fun onResult(result: Boolean?) {
        // Null counts as failure, as false does.
        if (result == true) {
            Toast.makeText(this, getString(message), Toast.LENGTH_SHORT).show()
            finish()
        } else {
            Snackbar.make(descriptionEdit, R.string.clock_balance_error, Snackbar.LENGTH_SHORT).show()
        }
    }

    private fun showDate() {
        // A null date clears the label.
        dateLabel.setText(date?.let { SimpleDateFormat(getString(R.string.mask_date), Locale.ROOT).format(it.time) })
    }
}
