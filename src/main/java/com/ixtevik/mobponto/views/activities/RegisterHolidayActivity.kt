/*
 * Lets the user add a named holiday to the company document stored in Firestore. A date picker
 * writes the chosen day into currentTime and shows it formatted in dateEdit. The register menu
 * item checks both fields, then loads the company referenced in AppPreferences, with this activity
 * as the callback. onResult adds a CustomHoliday built from currentTime and the typed name.
 * saveHoliday writes the whole company back, reports the outcome in a toast and, on success,
 * rebuilds the reminders for today.
 */
package com.ixtevik.mobponto.views.activities

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.text.Editable
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import android.widget.DatePicker
import android.widget.Toast

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FirebaseFirestore
import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.data.firestore.FirestoreRepository
import com.ixtevik.mobponto.data.firestore.ResultCallback
import com.ixtevik.mobponto.models.Company
import com.ixtevik.mobponto.models.CustomHoliday
import com.ixtevik.mobponto.reminders.NotificationScheduler
import com.ixtevik.mobponto.preferences.AppPreferences

import kotlinx.android.synthetic.main.activity_register_holiday.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class RegisterHolidayActivity : BaseActivity(), DatePickerDialog.OnDateSetListener, ResultCallback<Company?> {

    private val repository: FirestoreRepository = FirestoreRepository()
    /**
     * Holds the chosen holiday date. It starts at the moment the activity is created and seeds the
     * picker. onDateSet overwrites only its year, month and day, so the time of day stays from
     * creation.
     */
    private val currentTime: Calendar = Calendar.getInstance()

    override fun getLayoutId(): Int = R.layout.activity_register_holiday

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupToolbar()
        setupDateField()
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.holiday, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = true

        when (item?.itemId) {
            R.id.menu_register -> {

                val name = nameEdit.text
                val date = dateEdit.text

                // The `or` operator does not short-circuit, so both fields are checked. A value of
                // only spaces counts as blank and blocks the save.
                if (name.isBlank() or date.isBlank()) {
                    Snackbar.make(dateEdit, R.string.campos_requeridos, Snackbar.LENGTH_SHORT).show()
                } else {

                    // The load and save run asynchronously; the result is told once the write completes.
                    submitHoliday()
                }
            }

            else -> result = super.onOptionsItemSelected(item)
        }

        return result
    }


    // Appends the new holiday to the loaded company and saves it.
    override fun onResult(result: Company?) {
        val name = nameEdit.text.toString()
        val date = currentTime.time

        // With a null result neither branch runs and saveHoliday receives null, so nothing is
        // written. A company without a list gets a new one-item list.
        if (result?.holidays != null) {
            (result.holidays as ArrayList<CustomHoliday>).add(CustomHoliday(date, name))
        } else if (result != null) {
            result.holidays = listOf(CustomHoliday(date, name))
        }

        saveHoliday(result)
    }

    private fun saveHoliday(company: Company?) {

        company?.let {
            it.id?.let {
                // set replaces the entire document with the company object, so the holiday list
                // written is exactly the one built in onResult. The collection name comes from a
                // fresh FirestoreRepository.
                FirebaseFirestore.getInstance().collection(FirestoreRepository().getCollectionName()).document(it).set(company).addOnCompleteListener(object : OnCompleteListener<Void> {
                    override fun onComplete(task: Task<Void>) {
                        Toast.makeText(this@RegisterHolidayActivity, getString(if (task.isSuccessful) R.string.holiday_successfully_registered else R.string.error_default), Toast.LENGTH_SHORT).show()
                        if (!task.isSuccessful) return
                        // Reminders are rebuilt only after the write succeeds, so scheduling for
                        // today sees the new holiday list.
                        NotificationScheduler().cancelAlerts()
                        NotificationScheduler().scheduleDay(this@RegisterHolidayActivity, Calendar.getInstance())
                    }
                })
                // finish runs as soon as the write is started, before the completion callback
                // fires. With a null company or id the activity stays open.
                finish()
            }
        }
    }

    // MARK: Private Methods

    private fun setupToolbar() {
        setSupportActionBar(toolbar)

        val ab = supportActionBar

        ab?.also {
            ab.title = ""
            ab.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun setupDateField() {
        // Besides opening the picker, a tap moves focus off the name field and hides the soft
        // keyboard through whichever view still has focus.
        dateEdit.setOnClickListener {
            showDatePickerDialog()
            nameEdit.clearFocus()
            currentFocus?.let {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(it.windowToken, 0)
            }
        }
    }

    private fun showDatePickerDialog() {
        // The picker opens on currentTime's day, so reopening it shows the last chosen date.
        val dialog = DatePickerDialog(this, R.style.DialogThemeDatePicker, this, currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DAY_OF_MONTH))
        dialog.show()
    }

    private fun submitHoliday() {
        val companyRef = repository.getFirestore().document(AppPreferences.getCompanyReference(this))
        repository.loadItem(companyRef, this)
    }

    private fun formatCurrentDate(): String {
        // Locale.ROOT keeps the digits and names in the mask_date pattern independent of the
        // device locale.
        val dateFormat = SimpleDateFormat(getString(R.string.mask_date), Locale.ROOT)
        return dateFormat.format(currentTime.time)
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // month is zero-based as in Calendar, so choosing December arrives as 11 and is stored
        // unchanged.
        currentTime.set(Calendar.YEAR, year)
        currentTime.set(Calendar.MONTH, month)
        currentTime.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        dateEdit.setText(Editable.Factory.getInstance().newEditable(formatCurrentDate()))
    }
}
