/*
 * Builds an absence justification from intent extras or the form: a description, the daily hours,
 * start and end dates and two flags. On save, the form becomes a Justification holding one
 * ManualPunch per day. For requesting roles, submit wraps the justification in an AllowanceNotice
 * addressed to the users that FirestoreRepository.loadUsersByRole returns, and
 * RequestAllowanceRepository saves it. Otherwise AllowanceRepository saves or deletes the
 * justification. Every repository call reports to this activity's onResult, which shows the string
 * held in message. The request and delete paths switch that string just before their call.
 */
package com.ixtevik.mobponto.views.activities

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import com.google.firebase.firestore.FirebaseFirestore
import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.data.firestore.AllowanceRepository
import com.ixtevik.mobponto.data.firestore.FirestoreRepository
import com.ixtevik.mobponto.data.firestore.RequestAllowanceRepository
import com.ixtevik.mobponto.data.firestore.ResultCallback
import com.ixtevik.mobponto.helpers.toCalendar
import com.ixtevik.mobponto.models.AllowanceNotice
import com.ixtevik.mobponto.models.Justification
import com.ixtevik.mobponto.models.ManualPunch
import com.ixtevik.mobponto.preferences.AppPreferences

import kotlinx.android.synthetic.main.activity_allowance.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Justifies an absence ("lançar falta"): roles 0, 1 and 4 send it to the admins as a request,
 * the self-managed roles store it (and may delete it when opened from the timeline with an id).
 */
class AllowanceActivity : BaseActivity(), ResultCallback<Boolean?> {

    /**
     * Null for a new justification. When set from the "id" extra, it shows the delete item and
     * makes the saved Justification keep the same id.
     */
    private var id: String? = null
    private var startDate: Calendar? = null
    private var endDate: Calendar? = null
    /**
     * String resource that onResult shows on success. It starts as the saved text and is replaced
     * before a request or a delete.
     */
    private var message = R.string.allowance_saved
    /**
     * Read from preferences on every access. Roles 0, 1 and 4 make it true; any other role,
     * including an unset one, makes it false.
     */
    private val isRequest: Boolean get() = AppPreferences.getEmployeeRole(this) in listOf(0, 1, 4)

    override fun getLayoutId(): Int = R.layout.activity_allowance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.lancar_falta)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Extras of a timeline row; a new justification comes with none.
        id = intent.getStringExtra("id")
        descriptionEdit.setText(intent.getStringExtra("description"))
        officeHourEdit.setText(intent.getStringExtra("time"))
        // getSerializableExtra gives null when the extra is absent, so a new justification leaves
        // both dates null.
        startDate = (intent.getSerializableExtra("startDate") as Date?)?.toCalendar()
        endDate = (intent.getSerializableExtra("endDate") as Date?)?.toCalendar()
        (intent.extras?.get("allDay") as Boolean?)?.let { allDay.isChecked = it }
        (intent.extras?.get("withAllowance") as Boolean?)?.let { withAllowance.isChecked = it }
        // Shows whatever dates the extras gave; a null date leaves its label empty.
        showDates()

        startDateLabel.setOnClickListener { pickDate(startDate) { startDate = it } }
        // The end picker opens on the end date, or on the start date if no end is chosen yet, or
        // on today if neither is set.
        endDateLabel.setOnClickListener { pickDate(endDate ?: startDate) { endDate = it } }
        officeHourEdit.setOnClickListener {
            // Starts at 00:00 in 24-hour mode. The result is zero-padded with Locale.ROOT: 8 and 5
            // become "08:05".
            TimePickerDialog(this, TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                officeHourEdit.setText(String.format(Locale.ROOT, "%02d:%02d", hour, minute))
            }, 0, 0, true).show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.allowance, menu)
        // Deletion is offered only for a stored justification (id present) and only to roles that
        // store directly.
        menu?.findItem(R.id.action_delete_alowance)?.isVisible = id != null && !isRequest
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_save -> {
                // All four inputs must be present; submit's !! on both dates relies on this check.
                if (descriptionEdit.text.isBlank() || officeHourEdit.text.isBlank() || startDate == null || endDate == null) {
                    Snackbar.make(descriptionEdit, R.string.campos_requeridos, Snackbar.LENGTH_SHORT).show()
                } else {
                    submit()
                }
                true
            }
            R.id.action_delete_alowance -> {
                AlertDialog.Builder(this)
                        .setMessage(R.string.allowance_delete_question)
                        .setPositiveButton(R.string.sim) { _, _ ->
                            message = R.string.allowance_deleted
                            // Only the id is set; the delete needs nothing else from the form.
                            AllowanceRepository(this).delete(Justification().also { it.id = id }, this)
                        }
                        .setNegativeButton(R.string.nao, null)
                        .show()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun submit() {
        // The employee preference is a document path. The same reference goes on the justification
        // and, for requests, on the notice.
        val employee = FirebaseFirestore.getInstance().document(AppPreferences.getEmployeeReference(this))
        val allowance = Justification()
        allowance.id = id
        allowance.description = descriptionEdit.text.toString()
        allowance.startDate = startDate!!.time
        allowance.endDate = endDate!!.time
        allowance.allDay = allDay.isChecked
        allowance.withAllowance = withAllowance.isChecked
        allowance.employee = employee
        // The hours typed once are copied into every daily item.
        allowance.items = items(officeHourEdit.text.toString())

        if (isRequest) {
            message = R.string.allowance_requested
            // The notice is built inside the callback, once the receivers have arrived; its status
            // starts at 0.
            FirestoreRepository().loadUsersByRole(this) { receivers ->
                val notice = AllowanceNotice()
                notice.allowance = allowance
                notice.date = Date()
                notice.employee = employee
                notice.status = 0
                notice.receivers = receivers
                RequestAllowanceRepository(this).saveRequest(notice, this)
            }
        } else {
            AllowanceRepository(this).save(allowance, this)
        }
    }

    // One item per day from the start date to the end date, each with the hours of absence.
    private fun items(time: String): ArrayList<ManualPunch> {
        val items = arrayListOf<ManualPunch>()
        // Cloned so that day.add in the loop never moves startDate itself.
        val day = startDate!!.clone() as Calendar
        // The limit is moved to 23:59 of the end day, so the end day is included even when day
        // carries a later time of day than endDate. Example: start on the 3rd at 14:00 and end on
        // the 5th at 09:00 give items for the 3rd, 4th and 5th. An end before the start gives an
        // empty list.
        val last = (endDate!!.clone() as Calendar).apply { set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59) }
        while (!day.after(last)) {
            items.add(ManualPunch().also { it.date = day.time; it.time = time })
            day.add(Calendar.DAY_OF_MONTH, 1)
        }
        return items
    }

    override fun onResult(result: Boolean?) {
        // Null and false both count as failure; the activity stays open and shows the error
        // snackbar.
        if (result == true) {
            Toast.makeText(this, getString(message), Toast.LENGTH_SHORT).show()
            finish()
        } else {
            Snackbar.make(descriptionEdit, R.string.allowance_error, Snackbar.LENGTH_SHORT).show()
        }
    }

    private fun pickDate(current: Calendar?, onPicked: (Calendar) -> Unit) {
        // Works on a clone, so cancelling the dialog leaves the field untouched. set(year, month,
        // day) changes only the date, so the picked Calendar keeps the time of day of the clone,
        // or of now. The month is 0-based, as the picker gives it.
        val calendar = current?.clone() as Calendar? ?: Calendar.getInstance()
        DatePickerDialog(this, R.style.DialogThemeDatePicker, DatePickerDialog.OnDateSetListener { _, year, month, day ->
            calendar.set(year, month, day)
            onPicked(calendar)
            showDates()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun showDates() {
        // The pattern comes from the mask_date string; Locale.ROOT keeps the digits ASCII.
        val format = SimpleDateFormat(getString(R.string.mask_date), Locale.ROOT)
        startDateLabel.setText(startDate?.let { format.format(it.time) })
        endDateLabel.setText(endDate?.let { format.format(it.time) })
    }
}
