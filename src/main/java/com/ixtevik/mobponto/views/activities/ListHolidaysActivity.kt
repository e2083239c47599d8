/*
 * Lists the company's holidays for the current year, and lets roles 2 and 3 open the registration
 * screen. Each resume shows a blocking progress dialog and reloads national and custom holidays
 * through CompanyRepository. The callback turns both kinds into Holiday rows with dd/MM strings
 * and sorts them by day and month. It then hands the adapter that list, the national-only list and
 * the role.
 */
package com.ixtevik.mobponto.views.activities

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.adapter.HolidayAdapter
import com.ixtevik.mobponto.data.firestore.CompanyRepository
import com.ixtevik.mobponto.data.firestore.ResultCallback
import com.ixtevik.mobponto.helpers.DateHelper
import com.ixtevik.mobponto.helpers.isSameYear
import com.ixtevik.mobponto.models.Holiday
import com.ixtevik.mobponto.models.CustomHoliday
import kotlinx.android.synthetic.main.activity_list_holidays.*

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class ListHolidaysActivity : BaseActivity() {

    /**
     * Defaults to 2 when the intent carries no role, which also shows the add button.
     */
    private var role: Int = 2
    private var progressDialog: ProgressDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_list_holidays

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        role = intent.getIntExtra("role", 2)

        setupToolbar()
        setupAddButton()
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupAddButton() {
        // Only roles 2 and 3 may register new holidays
        if (role == 2 || role == 3) {
            addNewHoliday.visibility = View.VISIBLE


            addNewHoliday.setOnClickListener {
                startActivity(Intent(this, RegisterHolidayActivity::class.java))
            }
        } else {
            // Without the add button all list padding is removed and content is clipped to the
            // now-zero padding.
            recyclerViewHolidays.setPadding(0, 0, 0, 0)
            recyclerViewHolidays.clipToPadding = true

        }


    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from another screen shows the stored changes.
        loadHolidays()
    }

    override fun onDestroy() {
        // A load still pending must not leave its dialog attached to the destroyed window
        progressDialog?.dismiss()
        super.onDestroy()
    }

    private fun loadHolidays() {
        // Indeterminate and not cancellable; only the callback dismisses it.
        val progress = ProgressDialog.show(this, "", getString(R.string.loading_holidays), true, false)
        progressDialog = progress

        CompanyRepository(this).loadHolidays(object : ResultCallback<HashMap<String, Any?>> {
            override fun onResult(data: HashMap<String, Any?>?) {
                progress.dismiss()

                val nationalHolidays = data?.get("holidays") as ArrayList<Holiday>
                // Copied before custom rows are appended, so it holds only national entries, but
                // the entries are shared, so the date strings set below appear in both lists.
                val definitiveNationalHolidays = ArrayList<Holiday>().apply { addAll(nationalHolidays) }

                val customHolidays = data?.get("holidaysCustom") as List<CustomHoliday>

                val format = SimpleDateFormat("dd/MM", Locale.ROOT)

                val calendar = Calendar.getInstance()

                // Keeps only custom holidays in the current calendar year; a null date fails on
                // the !!.
                val filteredHolidays = customHolidays.asSequence().filter {
                    it.date?.let { date -> DateHelper.toCalendar(date) }!!.isSameYear(calendar)
                }.toList()

                nationalHolidays.forEach {
                    // Rebuilds each national date string from its calendar so every row has the
                    // dd/MM form the comparator parses.
                    it.date = format.format(it.calendar.time)
                }

                filteredHolidays.forEach {
                    val holiday = Holiday()
                    holiday.name = it.name
                    holiday.date = format.format(it.date)
                    nationalHolidays.add(holiday)
                }

                // Parsing dd/MM alone yields dates in one fixed year, so rows sort by month then
                // day; the 10th of one month comes before the 2nd of the next.
                val listHolidays = nationalHolidays.sortedWith(HolidayDateComparator<Holiday>(format))
                showHolidays(listHolidays, definitiveNationalHolidays)
            }

        })

    }

    private fun showHolidays(listHolidays: List<Holiday>?, nationalHolidays: List<Holiday>?) {
        val manager = LinearLayoutManager(this)
        recyclerViewHolidays.layoutManager = manager

        val adapter = HolidayAdapter(this, listHolidays!!, nationalHolidays!!, role)
        recyclerViewHolidays.adapter = adapter

    }
}
