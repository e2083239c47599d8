/*
 * Lets the user rename, move or delete a holiday passed in through the intent, by rewriting the
 * whole company document in Firestore. The picked day is kept in currentTime. Both the date field
 * and the saved value read it. Saving checks both fields, then loads the company with this
 * activity as callback: onResult edits the matching custom holidays and updateHoliday writes the
 * company back. Deleting goes through a confirmation dialog and a second company load with its own
 * callback, then onHolidaysLoaded writes the result. Each of the two writes closes the screen and
 * shows a toast with its outcome.
 */
package com.ixtevik.mobponto.views.activities

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import android.widget.DatePicker
import android.widget.Toast

import com.google.firebase.firestore.FirebaseFirestore
import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.data.firestore.FirestoreRepository
import com.ixtevik.mobponto.data.firestore.ResultCallback
import com.ixtevik.mobponto.helpers.DateHelper
import com.ixtevik.mobponto.helpers.isSameYear
import com.ixtevik.mobponto.models.Company
import com.ixtevik.mobponto.models.Holiday
import com.ixtevik.mobponto.models.CustomHoliday
import com.ixtevik.mobponto.preferences.AppPreferences
import kotlinx.android.synthetic.main.activity_edit_holiday.*

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

/**
 * Serves as its own date-picker listener and as the callback for the company load that saving
 * starts.
 */
class EditHolidayActivity : BaseActivity(), DatePickerDialog.OnDateSetListener, ResultCallback<Company?> {

    private var holiday: Holiday? = null
    private var deleteDialog: AlertDialog? = null
    private var currentTime = Calendar.getInstance()
    private val firestoreHelper = FirestoreRepository()

    override fun getLayoutId(): Int = R.layout.activity_edit_holiday

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra must be a Holiday; the field display and the matching in both Firestore
        // callbacks read this field.
        holiday = intent.getSerializableExtra("holiday") as Holiday

        setupToolbar()
        populateFields()

    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun populateFields() {
        // From here on, the picker's starting day and the text in the date field both follow this
        // calendar.
        currentTime = holiday?.calendarEdit
        nameEdit.text = Editable.Factory.getInstance().newEditable(holiday?.name)
        dateEdit.text = Editable.Factory.getInstance().newEditable(getFormattedDate())

        saveHoliday.setOnClickListener {

            val name = nameEdit.text
            val date = dateEdit.text

            // Uses or, so both fields are checked; either one blank stops the save before any
            // Firestore read.
            if (name.isBlank() or date.isBlank()) {
                Snackbar.make(dateEdit, R.string.campos_requeridos, Snackbar.LENGTH_SHORT).show()
            } else {
                // The loaded company arrives in onResult, which does the edit and starts the
                // write.
                loadCompanyHolidays()
            }
        }

        dateEdit.setOnClickListener {
            showDatePicker()
            // Clearing the name's focus and hiding the keyboard keeps the keyboard closed while
            // the date is picked.
            nameEdit.clearFocus()
            currentFocus?.let {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(it.windowToken, 0)
            }
        }
    }

    private fun loadCompanyHolidays() {
        // The document path comes from saved preferences; loadItem passes the loaded Company to
        // this activity's onResult.
        val companyReference = firestoreHelper.firestore.document(AppPreferences.getCompanyReference(this))
        firestoreHelper.loadItem(companyReference, this)
    }

    private fun showDatePicker() {
        // Opens on the edited day; Calendar.MONTH is zero-based like the picker's month, so the
        // value passes through unchanged.
        DatePickerDialog(
                this,
                R.style.DialogThemeDatePicker,
                this,
                currentTime.get(Calendar.YEAR),
                currentTime.get(Calendar.MONTH),
                currentTime.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun getFormattedDate(): String {

        val dateString = with (currentTime.time) {
            // Shows the date in the app's mask_date pattern, which is separate from the dd/MM
            // pattern used for matching.
            val format = SimpleDateFormat(getString(R.string.mask_date), Locale.ROOT)
            format.format(this)
        }

        return dateString
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.edit_holiday, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDateSet(picker: DatePicker?, year: Int, month: Int, day: Int) {
        // Only year, month and day change, so the time of day already in currentTime is kept and
        // ends up in the saved date; the month arrives zero-based, e.g. 2 for March, as
        // Calendar.MONTH expects.
        currentTime.set(Calendar.YEAR, year)
        currentTime.set(Calendar.MONTH, month)
        currentTime.set(Calendar.DAY_OF_MONTH, day)

        // Only the shown text and currentTime change here; nothing is stored until save runs
        // onResult.
        dateEdit.text = Editable.Factory.getInstance().newEditable(getFormattedDate())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item?.itemId) {
            // Returning true marks the item as handled; the holiday is removed only after the
            // positive button is pressed.
            R.id.menu_delete -> {

                deleteDialog = AlertDialog.Builder(this).apply {
                    setMessage(getString(R.string.are_you_sure_delete_holiday))
                    setPositiveButton(R.string.sim, { dialog, which ->
                        removeHolidayFromCompany()
                    })
                    setNegativeButton(R.string.nao, null)
                }.show()

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    /**
     * Reads the company again so the removal works on the stored list, then hands the filtered
     * company to onHolidaysLoaded for the write.
     */
    private fun removeHolidayFromCompany() {
        val companyReference = firestoreHelper.firestore.document(AppPreferences.getCompanyReference(this))

        firestoreHelper.loadItem(companyReference, object : ResultCallback<Company?> {
            override fun onResult(company: Company?) {

                // dd/MM drops the year, matching the form of the listed holiday's date string.
                val format = SimpleDateFormat("dd/MM", Locale.ROOT)

                // Only custom holidays in the listed holiday's year can match; other years' custom
                // holidays are kept in the saved document.
                val sameYear = company?.holidays?.filter {
                    // A custom holiday with a null date fails on this !!.
                    it.date?.let { date -> DateHelper.toCalendar(date) }!!.isSameYear(holiday!!.calendarEdit)
                }

                // Holds for the list read from the document; a null company fails on this cast.
                val holidays = company?.holidays as ArrayList<CustomHoliday>
                // Built fresh and assigned back, so the company keeps, in their original order,
                // every entry that fails either test.
                val filteredHolidays = arrayListOf<CustomHoliday>()

                val iterator = holidays.iterator()
                while (iterator.hasNext()) {
                    val customHoliday = iterator.next()
                    // Every custom holiday of that year whose "dd/MM" equals the holiday's date
                    // string is removed, including repeats of that day.
                    if (holiday?.date!! != format.format(customHoliday.date) || sameYear?.contains(customHoliday) != true) {
                        filteredHolidays.add(customHoliday)
                    }
                }

                // Save once every holiday has been checked
                company.holidays = filteredHolidays
                onHolidaysLoaded(company)
            }
        })
    }

    private fun onHolidaysLoaded(company: Company) {
        // set replaces the whole company document with this object, so the stored holiday list
        // becomes exactly the filtered one; company.id must be set.
        FirebaseFirestore.getInstance().collection(FirestoreRepository().getCollectionName()).document(company.id!!).set(company).addOnCompleteListener {
            // The screen closes whatever the outcome; only the toast text differs.
            finish()

            val message = if (it.isSuccessful) {
                R.string.holiday_successfully_deleted

            } else {
                R.string.holiday_error_deleted
            }

            Toast.makeText(this, getString(message), Toast.LENGTH_SHORT).show()

        }
    }




    /**
     * The entries matched below are the same objects the company holds, since filter copies
     * references only, so changing them changes company.holidays.
     */
    override fun onResult(company: Company?) {
        // Every match receives the currently picked date, including its time of day.
        val newDate = currentTime.time
        val name = nameEdit.text.toString()
        val format = SimpleDateFormat("dd/MM", Locale.ROOT)




        // Only custom holidays in the listed holiday's year are matched; the company keeps the
        // other years' ones and saves them unchanged. An entry with a null date fails on the !!.
        val iterator = company?.holidays?.filter {
            it.date?.let { date -> DateHelper.toCalendar(date) }!!.isSameYear(holiday!!.calendarEdit)
        }?.iterator()

        // A null company fails here on the !!.
        while (iterator!!.hasNext()) {
            val customHoliday = iterator.next()
            // Custom holidays are matched by day and month only, so every entry of that year that
            // falls on the same "dd/MM" as the edited holiday is renamed and moved.
            if (holiday?.date!! == format.format(customHoliday.date)) {
                customHoliday.name = name
                customHoliday.date = newDate
            }
        }

        // Save once every holiday has been checked, also when there was none to check
        updateHoliday(company)

    }


    private fun updateHoliday(company: Company?) {
        // Like onHolidaysLoaded, this overwrites the whole company document and closes the screen
        // on either outcome, with edit-specific messages.
        FirebaseFirestore.getInstance().collection(FirestoreRepository().getCollectionName()).document(company?.id!!).set(company).addOnCompleteListener {
            finish()

            val message = if (it.isSuccessful) {
                R.string.holiday_successfully_edited

            } else {
                R.string.holiday_error_edited
            }

            Toast.makeText(this, getString(message), Toast.LENGTH_SHORT).show()

        }
    }




}
