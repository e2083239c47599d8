/*
 * Shows an employee's clock points, hours worked and hours balance for a chosen day, week or
 * month, and lets points be added, edited or removed. Loading is a chain of callbacks:
 * loadEmployee fetches holidays, loadEmployeeData then fetches the employee with its allocations
 * and balance adjustments, and loadWorkSchedules fetches every allocation's shift. Only after all
 * of those finish does registerButtons wire the period buttons and show the current week. Each
 * period view copies the shared selectedDate into startCalendar and endCalendar. It then takes the
 * multi-allocation path (updateTotalsAcrossAllocations) or the single-allocation path
 * (updateTotalsFor), and both end by fetching points and allowances, filling the totals and
 * installing an adapter. Fields such as points, clockMinutes and workedMinutes are shared by these
 * asynchronous callbacks, and every save or delete restarts the whole load.
 */
package com.ixtevik.mobponto.views.balance

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.Query
import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.adapter.PointAdapter
import com.ixtevik.mobponto.adapter.ShiftPointAdapter
import com.ixtevik.mobponto.adapter.TimelineAdapter
import com.ixtevik.mobponto.data.firestore.AllowanceRepository
import com.ixtevik.mobponto.data.firestore.ClockBalanceRepository
import com.ixtevik.mobponto.data.firestore.CompanyRepository
import com.ixtevik.mobponto.data.firestore.EmployeeRepository
import com.ixtevik.mobponto.data.firestore.FirestoreRepository
import com.ixtevik.mobponto.data.firestore.PointRepository
import com.ixtevik.mobponto.data.firestore.ResultCallback
import com.ixtevik.mobponto.data.firestore.ShiftRepository
import com.ixtevik.mobponto.helpers.RecordMapper
import com.ixtevik.mobponto.helpers.endDay
import com.ixtevik.mobponto.helpers.endOfDayDate
import com.ixtevik.mobponto.helpers.isSameDay
import com.ixtevik.mobponto.helpers.isSameDayMonth
import com.ixtevik.mobponto.helpers.startDay
import com.ixtevik.mobponto.helpers.startOfDayDate
import com.ixtevik.mobponto.helpers.toCalendar
import com.ixtevik.mobponto.models.Justification
import com.ixtevik.mobponto.models.BalanceAdjustment
import com.ixtevik.mobponto.models.Company
import com.ixtevik.mobponto.models.Employee
import com.ixtevik.mobponto.models.EmployeeRecord
import com.ixtevik.mobponto.models.Holiday
import com.ixtevik.mobponto.models.CustomHoliday
import com.ixtevik.mobponto.models.Point
import com.ixtevik.mobponto.models.WorkSchedule
import com.ixtevik.mobponto.preferences.AppPreferences
import com.ixtevik.mobponto.tasks.ReportTask
import com.ixtevik.mobponto.utils.TimeUtils
import kotlinx.android.synthetic.main.fragment_history.*
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date

/**
 * Implements the listener interfaces so that one object receives clicks from the period buttons,
 * point selection from TimelineAdapter, and results from PointEditSheet and PointDialogFragment.
 */
class HistoryFragment : Fragment(), View.OnClickListener, TimelineAdapter.OnPointSelectedListener, PointEditSheet.Callback, PointDialogFragment.PointDialogListener {
    /**
     * Kept from onCreateOptionsMenu so toggleReportItem can hide the report action in day mode and
     * show it for week and month.
     */
    private var reportMenuItem: MenuItem? = null
    /**
     * Holds the confirmation dialog built by requestReport.
     */
    private var reportDialog: AlertDialog? = null
    /**
     * Both calendars are assigned by resetCalendars, which every show method calls before reading
     * them; reading either before the first show call throws UninitializedPropertyAccessException.
     */
    private lateinit var startCalendar: Calendar
    private lateinit var endCalendar: Calendar
    private var pointRepository: PointRepository? = null
    private var employeeRepository: EmployeeRepository? = null
    /**
     * Set when loadEmployeeData's fetch returns; requestReport and the totals code do nothing that
     * needs it while it is null.
     */
    private var employee: Employee? = null
    /**
     * Stays null until loadCompany returns a company; addPointsForDay passes an empty Company in
     * the meantime.
     */
    private var company: Company? = null
    private var firestoreRepository: FirestoreRepository? = null
    private var clockBalanceRepository: ClockBalanceRepository? = null
    private var shiftRepository: ShiftRepository? = null
    private var workSchedule: WorkSchedule? = null
    /**
     * Filled in the order the shift fetches complete, not in allocation order, and passed as-is to
     * ReportTask.
     */
    internal var workSchedules: ArrayList<WorkSchedule>? = null
    /**
     * workedMinutes belongs to the single-schedule path (updateDayOrWeekOrMonth and the add
     * methods); clockMinutes and expectedMinutes belong to the multi-allocation path, which zeroes
     * all three before it sums.
     */
    private var workedMinutes: Long = 0
    private var clockMinutes: Long = 0
    private var expectedMinutes: Long = 0
    /**
     * Result of CompanyRepository.loadHolidays; addPointsForWeek reads its "holidays" and
     * "holidaysCustom" entries as lists.
     */
    private var holidayData: HashMap<String, Any>? = null
    /**
     * Starts as the admission date of the last allocation; the day branch of
     * updateTotalsAcrossAllocations can overwrite it, and updateTotalsFor does nothing while it is
     * null.
     */
    private var currentAdmissionDate: Date? = null
    private var employeeRecords: List<EmployeeRecord>? = null
    private var lastRecord: EmployeeRecord? = null
    /**
     * Taken from the employee document when it carries them, otherwise from a query in
     * loadEmployeeData; a null value is treated as no adjustments.
     */
    private var clockBalances: List<BalanceAdjustment>? = null

    // Ano, mês, dia e semana representados por um objeto data
    private val selectedDate: Calendar = Calendar.getInstance()
    /**
     * Used only to compute the end date printed in the week label; the totals range is derived
     * separately from endCalendar.
     */
    private val weekEndCalendar: Calendar = Calendar.getInstance()

    /**
     * Maps each allocation's admission date, converted with toCalendar, to its fetched schedule;
     * lookups elsewhere use the same conversion so the keys compare equal.
     */
    internal var workScheduleByDate: LinkedHashMap<Calendar, WorkSchedule>? = LinkedHashMap()
    /**
     * The last fetched point list, replaced by each successful range fetch; the day timeline, the
     * totals and ReportTask all read it.
     */
    private var points: List<Point> = ArrayList()
    /**
     * pointsForPeriod and calendarDates are reset at the start of updateTotalsAcrossAllocations.
     */
    private var pointsForPeriod = ArrayList<Point>()
    /**
     * Written again on every loadEmployeeData call; an allocation whose key equals an existing one
     * replaces it, so repeated loads do not grow the map.
     */
    private var recordsByDate: LinkedHashMap<Calendar, EmployeeRecord>? = LinkedHashMap()
    private var calendarDates = ArrayList<Calendar>()
    /**
     * Shown in the report confirmation and passed to ReportTask; switching to day mode leaves the
     * previous label in place.
     */
    private var periodLabel = ""

    /**
     * Makes the layout's toolbar the support action bar with an empty title, so the host activity
     * must be an AppCompatActivity or the cast throws.
     */
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_history, group, false)
        val toolbar = view!!.findViewById<Toolbar>(R.id.toolbar)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        (activity as AppCompatActivity).title = ""
        // Without this call onCreateOptionsMenu would not run and the report action would never
        // appear.
        setHasOptionsMenu(true)
        return view
    }

    /**
     * Request code 1 matches the one used by ensureReportPermission; only one permission is asked,
     * so only the first result is checked, and a denial simply ends the flow.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestReport()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clearing first keeps items contributed by the activity or an earlier inflation from
        // appearing twice.
        menu!!.clear()
        inflater?.inflate(R.menu.report, menu)
        reportMenuItem = menu.findItem(R.id.menu_report)
    }

    /**
     * Sets up the list, creates the repositories, marks week mode and starts the load chain; the
     * button click listeners are attached later by registerButtons.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Seta Layout dos itens
        this@HistoryFragment.recyclerView.layoutManager = LinearLayoutManager(activity)
        this@HistoryFragment.recyclerView.isNestedScrollingEnabled = false

        // The repositories are created here because they need the activity context; before this
        // they are null, which is why later calls go through ?. and skip quietly.
        pointRepository = PointRepository(activity as Context)
        employeeRepository = EmployeeRepository()
        shiftRepository = ShiftRepository(activity as Context)
        clockBalanceRepository = ClockBalanceRepository(activity as Context)
        firestoreRepository = FirestoreRepository()

        // Seleciona Semana por padrão
        periodLabel = getString(R.string.weekly)
        // Only marks the week button; the week itself is drawn by registerButtons once the
        // schedules have loaded.
        weekButton.isSelected = true
        // Obtem todo o Histórico
        loadEmployee()

        // Elevação da toolbar conforme o scroll
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Elevation is removed when the scroll is back at the top and is added only while it
            // is still 0, so repeated scroll events do not reset it each time.
            scrollView.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, scrollY, _, _ ->
                if (scrollY == 0) {
                    applyToolbarElevation(false)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && appBarLayout.elevation == 0.0f) {
                    applyToolbarElevation(true)
                }
            })
        }

        // The button's visibility is decided in loadEmployeeData from the stored employee role.
        pointFab.setOnClickListener {
            addPoint()
        }
    }

    /**
     * Opens the edit sheet on a local copy of the selected point; the sheet reports back through
     * onSave or onDelete because callback is set to this fragment.
     */
    override fun onPointSelected(point: Point) {
        val sheet = PointEditSheet.newInstance(RecordMapper.toLocalRecord(point))
        val ft = childFragmentManager.beginTransaction()
        sheet.callback = this
        sheet.show(ft, "dialog")
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.menu_report) {
            if (ensureReportPermission())
                requestReport()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A point with a null id is new and receives an id from newId before saving; after the save,
     * whatever the result, the whole history reloads and a message is shown if the scroll view
     * still exists.
     */
    override fun onSave(point: Point?) {
        if (point != null) {
            point.id = if (point.id == null) pointRepository?.newId() else point.id
            pointRepository?.savePointWithCallback(point, object : ResultCallback<Boolean> {
                override fun onResult(result: Boolean?) {
                    loadEmployee()
                    scrollView?.let {
                        Snackbar.make(it, if (result == true) R.string.ponto_registrato else R.string.erro_ponto, Snackbar.LENGTH_SHORT).show()
                    }
                }
            })
        }
    }

    /**
     * The progress dialog cannot be cancelled by the user and is dismissed only in the delete
     * callback.
     */
    override fun onDelete(point: Point?) {
        val dialog = ProgressDialog.show(activity, "", getString(R.string.home_dialog_removing_allowance), true, false)
        if (point != null) {
            pointRepository?.deletePointWithCallback(point, object : ResultCallback<Boolean> {
                override fun onResult(result: Boolean?) {
                    dialog.dismiss()
                    // The message and the reload sit in a try so that a failure in the callback,
                    // such as the view no longer being present, is printed instead of propagating.
                    try {
                        (if (result == true)
                            Snackbar.make(scrollView, R.string.ponto_removido, Snackbar.LENGTH_SHORT)
                        else
                            Snackbar.make(scrollView, R.string.erro_ponto, Snackbar.LENGTH_SHORT)).show()
                        loadEmployee()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        }
    }

    // Carrega o funcionário, suas alocações e ajustes de banco de horas
    fun loadEmployeeData() {
        // The employee document path comes from preferences; without it no fetch is made and
        // nothing further in the chain runs.
        var employeeReference: DocumentReference? = null
        val employeePath = AppPreferences.getEmployeeReference(activity)
        if (employeePath != null) {
            employeeReference = employeeRepository?.firestore?.document(employeePath)
        }
        val reference = employeeReference
        if (reference != null) {
            employeeRepository?.fetchDocument(reference, object : ResultCallback<Employee> {
                override fun onResult(result: Employee?) {
                    employeeRecords = result?.allocations
                    employee = result
                    // The add-point button is made visible only when the stored role is none of 0,
                    // 4 and 1; otherwise it keeps whatever visibility the layout gives it.
                    val pointType: Int = AppPreferences.getEmployeeRole(activity)
                    if (pointFab != null && pointType != 0 && pointType != 4 && pointType != 1) {
                        pointFab.visibility = View.VISIBLE
                    }
                    // Allocations are keyed by admission day at start of day so day lookups in
                    // updateTotalsAcrossAllocations match exactly.
                    employeeRecords?.forEach { record ->
                        val admissionDateCalendar = Calendar.getInstance()
                        admissionDateCalendar.time = record.admissionDate
                        admissionDateCalendar.startOfDayDate()
                        recordsByDate?.put(admissionDateCalendar, record)
                    }
                    // lastRecord and currentAdmissionDate both take the last allocation in the list.
                    lastRecord = employeeRecords?.lastOrNull()
                    currentAdmissionDate = employeeRecords?.lastOrNull()?.admissionDate
                    // When the employee document embeds balance adjustments they are used
                    // directly, and the return leaves onResult so the adjustment query below is
                    // skipped.
                    employee?.clockBalances?.let { balances ->
                        clockBalances = balances
                        loadWorkSchedules().addOnCompleteListener { registerButtons() }
                        return
                    }
                    // The company reference is stored as the text "null" when absent; in that case
                    // no adjustments are queried and neither loadWorkSchedules nor registerButtons
                    // is reached from here.
                    if (AppPreferences.getCompanyReference(context) != "null") {
                        // Selects adjustments whose employees map has an entry under this
                        // employee's id equal to the employee's document reference.
                        val clockBalanceQuery: Query? = clockBalanceRepository?.collectionReference
                                ?.whereEqualTo("employees.${employee?.id}", employeeReference)
                        clockBalanceRepository?.fetchByQuery(clockBalanceQuery!!, object : ResultCallback<List<BalanceAdjustment>> {
                            override fun onResult(result: List<BalanceAdjustment>?) {
                                clockBalances = result
                                // registerButtons runs only after every shift fetch has finished,
                                // whether it succeeded or failed, so the first week view finds the
                                // schedules already mapped.
                                loadWorkSchedules().addOnCompleteListener { registerButtons() }
                            }
                        })
                    }
                }
            })
        }
    }

    /**
     * Does nothing until the options menu has been created.
     */
    private fun toggleReportItem(value: Boolean) {
        reportMenuItem?.isVisible = value
    }

    /**
     * Converts 6 dp to pixels: at density 2.0 the elevation is 12 px, at 3.0 it is 18 px.
     */
    private fun applyToolbarElevation(add: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (add) {
                val elevation = (6 * resources.displayMetrics.density).toInt()
                appBarLayout.elevation = elevation.toFloat()
            } else {
                appBarLayout.elevation = 0.0f
            }
        }
    }

    /**
     * Exactly one of the three buttons ends up selected and only its label layout is shown; day
     * mode hides the report action and leaves periodLabel unchanged.
     */
    override fun onClick(view: View?) {
        dayButton.isSelected = view == dayButton
        weekButton.isSelected = view == weekButton
        monthButton.isSelected = view == monthButton
        dayLayout.visibility = if (dayButton.isSelected) View.VISIBLE else View.GONE
        weekLayout.visibility = if (weekButton.isSelected) View.VISIBLE else View.GONE
        monthLayout.visibility = if (monthButton.isSelected) View.VISIBLE else View.GONE
        showLoading()

        if (view == dayButton) {
            toggleReportItem(false)
            showDay(selectedDate)
        } else if (view == weekButton) {
            periodLabel = getString(R.string.weekly)
            toggleReportItem(true)
            showWeek(selectedDate)
        } else if (view == monthButton) {
            periodLabel = getString(R.string.monthly)
            toggleReportItem(true)
            showMonth(selectedDate)
        }
    }

    /**
     * Hides both the list and the empty message so that only the spinner shows while a fetch is
     * running.
     */
    private fun showLoading() {
        recyclerView?.visibility = View.GONE
        emptyList?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE
    }

    /**
     * Moves the shared selectedDate in place by one unit of the active mode, so switching modes
     * keeps the position. Calendar.add clamps the day: going back a month from 31 March gives 28
     * or 29 February.
     */
    private fun showPreviousPeriod() {
        showLoading()
        if (dayButton.isSelected) {
            selectedDate.add(Calendar.DATE, -1)
            showDay(selectedDate)
        } else if (monthButton.isSelected) {
            selectedDate.add(Calendar.MONTH, -1)
            showMonth(selectedDate)
        } else if (weekButton.isSelected) {
            // Adding WEEK_OF_MONTH moves the date by seven days and rolls across month boundaries
            // as needed.
            selectedDate.add(Calendar.WEEK_OF_MONTH, -1)
            showWeek(selectedDate)
        }
    }

    /**
     * Mirror of showPreviousPeriod; the unit is still chosen from whichever button is selected.
     */
    private fun showNextPeriod() {
        showLoading()
        if (dayButton.isSelected) {
            selectedDate.add(Calendar.DATE, 1)
            showDay(selectedDate)
        } else if (monthButton.isSelected) {
            selectedDate.add(Calendar.MONTH, 1)
            showMonth(selectedDate)
        } else if (weekButton.isSelected) {
            selectedDate.add(Calendar.WEEK_OF_MONTH, 1)
            showWeek(selectedDate)
        }
    }

    /**
     * Exibe um dia do Histórico
     *
     * Apresenta (dia, dia semana, total de horas)
     */
    private fun showDay(calendar: Calendar) {
        val mDia = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes a seven-entry array;
        // MONTH is already zero-based.
        val mDS = activity?.resources?.getStringArray(R.array.semana)?.get(calendar.get(Calendar.DAY_OF_WEEK) - 1)
        val mMes = activity?.resources?.getStringArray(R.array.mes)?.get(calendar.get(Calendar.MONTH))
        val mAno = calendar.get(Calendar.YEAR)
        dayText?.text = getString(R.string.dia_e_dia_semana, mDia, mDS)
        // The year is printed only when the selected date falls outside the current year.
        if (mAno == Calendar.getInstance().get(Calendar.YEAR)) {
            dayMonthText?.text = mMes
        } else {
            dayMonthText?.text = getString(R.string.mes_de_ano, mMes, mAno)
        }
        // The day's range is selectedDate on both ends; updateRange later widens it to start of
        // day and end of day.
        resetCalendars()

        activity?.let {
            // When preferences report that there are no points, zero totals and the empty state
            // are shown without any fetch.
            if (!AppPreferences.hasNoPoints(it)) {
                employeeRecords?.let { records ->
                    if (records.size > 1) {
                        updateTotalsAcrossAllocations(startCalendar, endCalendar)
                    } else if (startCalendar.time != null) {
                        updateTotalsFor(startCalendar, endCalendar)
                    }
                }
            } else {
                hoursTotalText?.text = TimeUtils.formatClock(0L)
                balanceText?.text = TimeUtils.formatClock(0L)
                showEmptyState()
            }
        }
    }

    /**
     * Exibe uma semana do Histórico
     *
     * Apresenta (Semana do mês, Mês) e o período (data início, data fim)
     *
     * @param weekDay dia da semana
     */
    private fun showWeek(weekDay: Calendar) {
        val mDay = weekDay.get(Calendar.DAY_OF_MONTH)
        val mWeek = weekDay.get(Calendar.WEEK_OF_MONTH)
        val mMonth = weekDay.get(Calendar.MONTH)
        val mMonthStr = String.format("%02d", mMonth + 1)

        val mMonthShort = activity?.resources?.getStringArray(R.array.month_short)?.get(mMonth)
        val mWeekMMM_YYYY = getString(R.string.semana_e_mes, mWeek, mMonthShort)
        val mYear = weekDay.get(Calendar.YEAR)
        val mDayStr = String.format("%02d", mDay)
        // Último dia da semana
        weekEndCalendar.set(Calendar.DAY_OF_MONTH, weekDay.get(Calendar.DAY_OF_MONTH))
        weekEndCalendar.set(Calendar.MONTH, weekDay.get(Calendar.MONTH))
        weekEndCalendar.set(Calendar.YEAR, weekDay.get(Calendar.YEAR))
        weekEndCalendar.add(Calendar.DAY_OF_MONTH, 6)
        val mEndDay = weekEndCalendar.get(Calendar.DAY_OF_MONTH)
        val mEndMonth = weekEndCalendar.get(Calendar.MONTH) + 1
        val mEndYear = weekEndCalendar.get(Calendar.YEAR)
        val mEndMonthStr = String.format("%02d", mEndMonth)
        val mEndDayStr = String.format("%02d", mEndDay)
        val mPeriod = getString(R.string.period_ddMMYYYY, mDayStr, mMonthStr, mYear, mEndDayStr, mEndMonthStr, mEndYear)
        weekNumberText.text = mWeekMMM_YYYY
        weekText.text = mPeriod

        resetCalendars()
        // Setting a day past the month's length relies on Calendar leniency: day 28 + 6 = 34 in
        // February 2023 normalizes to 6 March.
        endCalendar.set(Calendar.DAY_OF_MONTH, weekDay.get(Calendar.DAY_OF_MONTH) + 6)
        activity?.let {
            if (!AppPreferences.hasNoPoints(it)) {
                if (employeeRecords?.size!! > 1) {
                    updateTotalsAcrossAllocations(startCalendar, endCalendar)
                } else {
                    updateTotalsFor(startCalendar, endCalendar)
                }
            } else {
                hoursTotalText?.text = TimeUtils.formatClock(0L)
                balanceText?.text = TimeUtils.formatClock(0L)
                showEmptyState()
            }
        }
    }

    /**
     * Exibe um mês do Histórico
     *
     * Apresenta (Período, Mês)
     *
     * @param month Mês atual
     */
    private fun showMonth(month: Calendar) {
        val mMonth = month.get(Calendar.MONTH)
        val mMonth_Str = activity?.resources?.getStringArray(R.array.mes)?.get(mMonth)
        val mMonthNumber = String.format("%02d", mMonth + 1)
        val mYear = month.get(Calendar.YEAR)
        val mFirstDay = String.format("%02d", 1)
        val mLastDay = String.format("%02d", month.getActualMaximum(Calendar.DAY_OF_MONTH))
        val mPeriod = getString(R.string.period_ddMMYYYY, mFirstDay, mMonthNumber, mYear, mLastDay, mMonthNumber, mYear)
        monthPeriodText.text = mPeriod
        monthText.text = mMonth_Str
        resetCalendars()

        // The range bounds are pinned to the month's first and last day after resetCalendars has
        // copied selectedDate's month and year.
        startCalendar.set(Calendar.DAY_OF_MONTH, 1)
        endCalendar.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH))
        activity?.let {
            if (!AppPreferences.hasNoPoints(it)) {
                if (employeeRecords?.size!! > 1) {
                    updateTotalsAcrossAllocations(startCalendar, endCalendar)
                } else {
                    updateTotalsFor(startCalendar, endCalendar)
                }
            } else {
                hoursTotalText?.text = TimeUtils.formatClock(0L)
                balanceText?.text = TimeUtils.formatClock(0L)
                showEmptyState()
            }
        }
    }

    // Carrega os feriados e depois o funcionário
    private fun loadEmployee() {
        context?.let {
            CompanyRepository(it).loadHolidays(object : ResultCallback<HashMap<String, Any?>> {
                override fun onResult(result: HashMap<String, Any?>?) {
                    // Unchecked cast of the nullable-value map; values are read later by key and
                    // cast again where they are used.
                    holidayData = result as HashMap<String, Any>?
                    loadEmployeeData()
                    loadCompany()
                }
            })
        }
    }

    /**
     * Loads the company shown by the day timeline; a null result keeps whatever company was loaded
     * before.
     */
    private fun loadCompany() {
        var companyReference: DocumentReference? = null
        if (AppPreferences.getCompanyReference(context) != "null") {
            companyReference = employeeRepository?.firestore?.document(AppPreferences.getCompanyReference(context))
        }
        if (companyReference != null) {
            firestoreRepository?.loadItem(companyReference, object : ResultCallback<Company?> {
                override fun onResult(result: Company?) {
                    if (result != null) {
                        company = result
                    }
                }
            })
        }
    }

    // Recupera e monta lista de horários de trabalho; the task completes once every shift fetch has
    // returned, so the period views find each allocation's schedule.
    private fun loadWorkSchedules(): Task<List<Task<*>>> {
        // workSchedules is rebuilt on each load, while workScheduleByDate is only overwritten key
        // by key.
        workSchedules = ArrayList()
        val shiftTasks = ArrayList<Task<*>>()
        // Each allocation's shift path is asserted non-null, so an allocation without a shift
        // throws here.
        employeeRecords?.forEach { record ->
            val shiftReference = shiftRepository?.firestore?.document(record.shift!!.path)
            if (shiftReference != null) {
                shiftTasks.add(ShiftRepository(context).fetchDocument(shiftReference, object : ResultCallback<WorkSchedule> {
                    override fun onResult(result: WorkSchedule?) {
                        if (result != null) {
                            workSchedules?.add(result)
                            record.admissionDate?.let { workScheduleByDate?.put(it.toCalendar(), result) }
                        }
                    }
                }))
            }
        }
        // whenAllComplete also completes when some fetches fail, so callers cannot assume every
        // schedule arrived.
        return Tasks.whenAllComplete(shiftTasks)
    }

    // Ação aos Botões
    private fun registerButtons() {
        dayButton?.setOnClickListener(this)
        weekButton?.setOnClickListener(this)
        monthButton?.setOnClickListener(this)
        previousButton?.setOnClickListener { showPreviousPeriod() }
        nextButton?.setOnClickListener { showNextPeriod() }
        // The initial week is drawn only while the fragment is still attached to an activity.
        if (activity != null) {
            // Exibe Semana como padrão
            showWeek(selectedDate)
            toggleReportItem(true)
        }
    }

    /**
     * Entry point for the add button; a new point is always created through the dialog.
     */
    private fun addPoint() {
        showNewPointDialog()
    }

    /**
     * The new point is dated now; the key tells the dialog which screen it was opened from.
     */
    private fun showNewPointDialog() {
        val point = Point()
        val calendar = Calendar.getInstance()
        point.date = calendar.time
        openPointDialog(point, getString(R.string.historical_key))
    }

    /**
     * Returns true only when write permission is already granted; otherwise it requests it and
     * returns false, and onRequestPermissionsResult calls requestReport if the user grants it.
     */
    private fun ensureReportPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        } else {
            return true
        }
        return false
    }

    /**
     * Asks for confirmation, then runs ReportTask on the points from the last fetch with the
     * current label, so the report reflects whatever period was last loaded. The context is passed
     * through a WeakReference.
     */
    private fun requestReport() {
        context?.let { dialogContext ->
            reportDialog = AlertDialog.Builder(dialogContext)
                    .setMessage(getString(R.string.confirmar_relatorio, periodLabel))
                    .setPositiveButton(R.string.sim) { _, _ ->
                        val progressDialog = ProgressDialog(activity)
                        progressDialog.setMessage(getString(R.string.carregando))
                        progressDialog.setCancelable(false)
                        progressDialog.show()
                        context?.let { reportContext ->
                            employee?.let { currentEmployee ->
                                ReportTask(WeakReference(reportContext), progressDialog, periodLabel, points, workSchedules, holidayData, currentEmployee).execute()
                            }
                        }
                    }
                    .setNegativeButton(R.string.nao, null)
                    .show()
        }
    }

    /**
     * Copies only the day, month and year of selectedDate into two fresh calendars, so both keep
     * the current time of day; callers then move start or end and normalize where needed.
     */
    private fun resetCalendars() {
        startCalendar = Calendar.getInstance().clone() as Calendar
        endCalendar = Calendar.getInstance().clone() as Calendar
        startCalendar.set(Calendar.DAY_OF_MONTH, selectedDate.get(Calendar.DAY_OF_MONTH))
        startCalendar.set(Calendar.MONTH, selectedDate.get(Calendar.MONTH))
        startCalendar.set(Calendar.YEAR, selectedDate.get(Calendar.YEAR))
        endCalendar.set(Calendar.DAY_OF_MONTH, selectedDate.get(Calendar.DAY_OF_MONTH))
        endCalendar.set(Calendar.MONTH, selectedDate.get(Calendar.MONTH))
        endCalendar.set(Calendar.YEAR, selectedDate.get(Calendar.YEAR))
    }

    /**
     * Ends a load with no data: the spinner is hidden and both totals read zero hours.
     */
    private fun showEmptyState() {
        progressBar?.visibility = View.GONE
        emptyList?.visibility = View.VISIBLE
        balanceText?.text = getString(R.string.label_zero_hours)
        hoursTotalText?.text = getString(R.string.label_zero_hours)
    }

    // Período de um funcionário com mais de uma alocação
    private fun updateTotalsAcrossAllocations(calendarStart: Calendar, calendarEnd: Calendar) {
        val calendarSearchedDay = Calendar.getInstance()
        // The searched day is normalized to start of day so it can be compared with, and looked up
        // against, the start-of-day admission keys.
        calendarSearchedDay.time = calendarStart.startOfDayDate()

        // Empregado já era funcionário?
        val calendarFirstAdmissionDate = Calendar.getInstance()
        calendarFirstAdmissionDate.time = employee?.admissionDate
        calendarFirstAdmissionDate.time = calendarFirstAdmissionDate.startOfDayDate()

        // Alterado de nova admissão?
        val calendarLastAdmissionDate = Calendar.getInstance()
        calendarLastAdmissionDate.time = employeeRecords?.lastOrNull()?.admissionDate
        calendarLastAdmissionDate.time = calendarLastAdmissionDate.startOfDayDate()

        // Accumulators are reset so that totals from an earlier period are not carried into this
        // one.
        calendarDates = ArrayList()
        pointsForPeriod = ArrayList()
        clockMinutes = 0
        expectedMinutes = 0
        workedMinutes = 0
        val calendarAdmissionDate = Calendar.getInstance()
        if (dayButton != null && weekButton != null && monthButton != null) {
            // A day before the first admission fails this test and also the week or month test
            // below, so it ends in showEmptyState.
            if (dayButton.isSelected && calendarSearchedDay >= calendarFirstAdmissionDate) {
                // Three cases: the day is an admission day, the day is on or after the last
                // admission, or the most recent allocation that began no later than the day is
                // used.
                if (recordsByDate?.get(calendarSearchedDay) != null) {
                    val record = recordsByDate?.get(calendarStart)
                    currentAdmissionDate = record?.admissionDate
                    AppPreferences.setShiftReference(context, record?.shift?.path)
                    updateRange(calendarStart, calendarEnd)
                } else if (calendarSearchedDay >= calendarLastAdmissionDate) {
                    AppPreferences.setShiftReference(context, employeeRecords?.lastOrNull()?.shift?.path)
                    updateRange(calendarStart, calendarEnd)
                } else {
                    // Alocação mais recente iniciada até o dia pesquisado
                    employeeRecords?.reversed()?.forEach { record ->
                        calendarAdmissionDate.time = record.admissionDate
                        calendarAdmissionDate.time = calendarAdmissionDate.startOfDayDate()
                        if (calendarAdmissionDate <= calendarSearchedDay) {
                            val admissionRecord = recordsByDate?.get(calendarAdmissionDate)
                            AppPreferences.setShiftReference(context, admissionRecord?.shift?.path)
                            updateRange(calendarStart, calendarEnd)
                            return
                        }
                    }
                }
            } else if ((weekButton.isSelected || monthButton.isSelected) && calendarEnd >= calendarFirstAdmissionDate) {
                pointRepository?.let { repository ->
                    repository.fetchPoints(repository.queryByDateRange(calendarStart.startOfDayDate(), calendarEnd.endOfDayDate()), object : ResultCallback<List<Point>> {
                        override fun onResult(result: List<Point>?) {
                            if (result != null) {
                                points = result
                                // clockMinutes is the worked time from the fetched points plus
                                // adjustments dated inside the range, except those flagged
                                // totalBalanceOnly.
                                clockMinutes += Employee.getWorkedMinutes(result)
                                clockBalances?.forEach { balance ->
                                    if (balance.date!!.toCalendar() in calendarStart.startDay()..calendarEnd.endDay()) {
                                        if (!balance.totalBalanceOnly!!) {
                                            clockMinutes += balance.minutes!!
                                        }
                                    }
                                }
                                // Used to decide whether the whole range falls under the latest
                                // allocation.
                                val lastAdmission = employeeRecords?.lastOrNull()?.admissionDate?.toCalendar()
                                var records: List<EmployeeRecord>? = null
                                employee?.let { currentEmployee ->
                                    if (currentEmployee.needPoint!!) {
                                        // If the range starts on or after the last admission, only
                                        // that allocation's schedule counts. Otherwise every
                                        // allocation admitted by calendarEnd is passed on: with
                                        // admissions on 1 January and 10 March, a March range uses
                                        // both.
                                        if (calendarStart.compareTo(lastAdmission) >= 0) {
                                            val schedule = workScheduleByDate!![lastAdmission]
                                            expectedMinutes += schedule!!.getMinutesToWork(calendarStart.startOfDayDate(), calendarEnd.startOfDayDate(), holidayData)
                                        } else {
                                            employeeRecords?.let { list ->
                                                records = list.filter { record ->
                                                    record.admissionDate?.let { it.toCalendar() <= calendarEnd } ?: false
                                                }
                                            }
                                            expectedMinutes += WorkSchedule().getMinutesToWorkByAllocations(workScheduleByDate, records, calendarStart, calendarEnd, holidayData)
                                        }
                                        // The list and totals are drawn only for employees flagged
                                        // as needing points.
                                        updatePeriodWithRecords(calendarStart, calendarEnd, result, workScheduleByDate, employeeRecords)
                                    }
                                }
                            }
                        }
                    })
                }
            } else {
                showEmptyState()
            }
        }
    }

    /**
     * Passes its arguments unchanged to showPeriodWithRecords.
     */
    private fun updatePeriodWithRecords(calendarStart: Calendar, calendarEnd: Calendar, periodPoints: List<Point>,
                                  scheduleMap: LinkedHashMap<Calendar, WorkSchedule>?, records: List<EmployeeRecord>?) {
        showPeriodWithRecords(calendarStart, calendarEnd, periodPoints, scheduleMap, records)
    }

    /**
     * Fetches the employee's allowances and finishes the multi-allocation view. The balance starts
     * as clockMinutes minus expectedMinutes and gains each allowance item that falls inside the
     * range on a workday of the latest allocation's schedule. For example, 2400 clocked minus 2640
     * expected is -240, and an item worth 240 minutes brings it to 0.
     */
    private fun showPeriodWithRecords(calendarStart: Calendar, calendarEnd: Calendar, periodPoints: List<Point>,
                                   scheduleMap: LinkedHashMap<Calendar, WorkSchedule>?, records: List<EmployeeRecord>?) {
        activity?.let {
            AllowanceRepository(it).fetchForEmployee(object : ResultCallback<List<Justification>> {
                override fun onResult(result: List<Justification>?) {
                    progressBar?.visibility = View.GONE
                    var minutesBalance = clockMinutes - expectedMinutes
                    val balances = clockBalances ?: listOf()
                    if (result != null) {
                        // The empty message is shown only when allowances, points and adjustments
                        // are all empty; the adjustment check uses the full list, not just those
                        // in the range.
                        if (result.isEmpty() && periodPoints.isEmpty() && balances.isEmpty()) {
                            emptyList?.visibility = View.VISIBLE
                        } else if (!result.isEmpty() || !periodPoints.isEmpty() || !balances.isEmpty()) {
                            recyclerView?.visibility = View.VISIBLE
                            emptyList?.visibility = View.GONE
                            periodPoints.sortedWith(Comparator { first, second -> compareValues(first.date, second.date) })
                        }
                        // Sums allowance minutes per start-of-day key so the adapter can show them
                        // beside each day.
                        val mapAllowancePerDay = HashMap<Calendar, Long>()
                        result.map { allowance ->
                            allowance.items?.forEach { allowanceItem ->
                                val date = Calendar.getInstance()
                                date.time = allowanceItem.date
                                val weekDay = date.get(Calendar.DAY_OF_WEEK)
                                // The weekday test always uses the schedule of the last record
                                // passed in, not the allocation that covered the allowance's date.
                                val schedule = scheduleMap!![records!!.last().admissionDate?.toCalendar()!!]
                                if (schedule != null && schedule.getWorkDayFromWeekDay(weekDay) != null) {
                                    // Both comparisons are strict, so an item stamped exactly at
                                    // the range's start or end instant is not counted.
                                    if (allowanceItem.date!!.after(calendarStart.time)) {
                                        if (allowanceItem.date!!.before(calendarEnd.time)) {
                                            minutesBalance += TimeUtils.timeToMinutes(allowanceItem.time)
                                            if (mapAllowancePerDay[allowanceItem.date!!.toCalendar().startDay()] == null) {
                                                mapAllowancePerDay[allowanceItem.date!!.toCalendar().startDay()] = TimeUtils.timeToMinutes(allowanceItem.time)
                                            } else {
                                                mapAllowancePerDay[allowanceItem.date!!.toCalendar().startDay()] =
                                                        mapAllowancePerDay[allowanceItem.date!!.toCalendar().startDay()]!! + TimeUtils.timeToMinutes(allowanceItem.time)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The total shows clocked time only; allowance minutes affect the balance
                        // and not the total.
                        hoursTotalText?.text = TimeUtils.formatClock(clockMinutes)
                        balanceText?.text = TimeUtils.formatClock(minutesBalance)
                        // The schedule map and records go to ShiftPointAdapter so each day can be
                        // shown with its own allocation's schedule.
                        val adapter = ShiftPointAdapter(Point.Companion.toPointDateDTOList(periodPoints, calendarStart, calendarEnd), scheduleMap, holidayData, mapAllowancePerDay, records, employee?.needPoint)
                        recyclerView?.adapter = adapter
                        return
                    }
                }
            })
        }
    }

    // Soma todos os pontos do período do Dia, Semana ou Mês
    private fun updateDayOrWeekOrMonth(mWorkSchedule: WorkSchedule, mStartCalendar: Calendar, mEndCalendar: Calendar) {
        workedMinutes = 0
        if (dayButton != null && dayButton.isSelected) {
            addPointsForDay(points, mStartCalendar, mWorkSchedule)
            return
        }
        if (weekButton != null && weekButton.isSelected) {
            addPointsForWeek(points, mStartCalendar, mEndCalendar, mWorkSchedule)
            return
        }
        if (monthButton != null && monthButton.isSelected) {
            addPointsForWeek(points, mStartCalendar, mEndCalendar, mWorkSchedule)
        }
    }

    /**
     * Adiciona pontos de uma lista para um período
     */
    private fun addPointsForWeek(mPoints: List<Point>, mStartCalendar: Calendar, mEndCalendar: Calendar, mWorkSchedule: WorkSchedule) {
        activity?.let {
            AllowanceRepository(it).fetchForEmployee(object : ResultCallback<List<Justification>> {
                override fun onResult(result: List<Justification>?) {
                    progressBar?.visibility = View.GONE
                    if (result != null) {
                        // Selects allowances that start on or after the range start or end on or
                        // before the range end.
                        val periodAllowances = result.filter { allowance ->
                            allowance.startDate?.toCalendar()!! >= mStartCalendar || allowance.endDate?.toCalendar()!! <= mEndCalendar
                        }
                        val periodBalances = ArrayList<BalanceAdjustment>()
                        clockBalances?.let { balances ->
                            balances.forEach { balance ->
                                if (balance.date!!.toCalendar() in mStartCalendar.startDay()..mEndCalendar.endDay()) {
                                    periodBalances.add(balance)
                                }
                            }
                        }
                        // The empty state requires no allowances in range, no points and no
                        // adjustments in range.
                        if (periodAllowances.isEmpty() && points.isEmpty() && periodBalances.isEmpty()) {
                            emptyList?.visibility = View.VISIBLE
                            recyclerView?.visibility = View.GONE
                        } else if (!result.isEmpty() || !points.isEmpty() || !periodBalances.isEmpty()) {
                            recyclerView?.visibility = View.VISIBLE
                            emptyList?.visibility = View.GONE
                            points.sortedWith(Comparator { first, second -> compareValues(first.date, second.date) })
                            workedMinutes = Employee.getWorkedMinutes(points)
                        }
                        // Sums adjustment minutes per start-of-day key for the adapter, alongside
                        // the running worked total.
                        val mapBalancePerDay = HashMap<Calendar, Int>()
                        clockBalances?.let { balances ->
                            balances.forEach { balance ->
                                if (balance.date!!.toCalendar() in mStartCalendar.startDay()..mEndCalendar.endDay()) {
                                    if (!balance.totalBalanceOnly!!) {
                                        workedMinutes += balance.minutes!!
                                        if (mapBalancePerDay[balance.date!!.toCalendar().startDay()] == null) {
                                            mapBalancePerDay[balance.date!!.toCalendar().startDay()] = balance.minutes!!
                                        } else {
                                            mapBalancePerDay[balance.date!!.toCalendar().startDay()] =
                                                    mapBalancePerDay[balance.date!!.toCalendar().startDay()]!! + balance.minutes!!
                                        }
                                    }
                                }
                            }
                        }
                        employee?.let { currentEmployee ->
                            val minutesToWork = if (currentEmployee.needPoint!!) mWorkSchedule.getMinutesToWork(mStartCalendar, mEndCalendar, holidayData) else 0L
                            var minutesBalance = workedMinutes - minutesToWork
                            val mapAllowancePerDay = HashMap<Calendar, Long>()
                            result.map { allowance ->
                                allowance.items?.forEach { allowanceItem ->
                                    if (allowanceItem.date!!.after(mStartCalendar.time)) {
                                        if (allowanceItem.date!!.before(mEndCalendar.time)) {
                                            // Both entries are cast to lists, so holidayData must
                                            // hold them under these keys when allowances fall in
                                            // the range.
                                            val holidays = holidayData?.get("holidays") as List<Holiday>
                                            val holidaysCustom = holidayData?.get("holidaysCustom") as List<CustomHoliday>
                                            // Fixed holidays match on day and month in any year,
                                            // while custom holidays must match the exact date.
                                            val dayHolidays = holidays.filter { holiday ->
                                                holiday.calendar.isSameDayMonth(allowanceItem.date!!.toCalendar())
                                            }
                                            val dayCustomHolidays = holidaysCustom.filter { holiday ->
                                                holiday.date?.toCalendar()!!.isSameDay(allowanceItem.date!!.toCalendar())
                                            }
                                            // Abonos em feriados não contam
                                            if (dayHolidays.isEmpty() and dayCustomHolidays.isEmpty()) {
                                                val date = Calendar.getInstance()
                                                date.time = allowanceItem.date
                                                val weekDay = date.get(Calendar.DAY_OF_WEEK)
                                                if (mWorkSchedule.getWorkDayFromWeekDay(weekDay) != null) {
                                                    workedMinutes += TimeUtils.timeToMinutes(allowanceItem.time)
                                                    minutesBalance += TimeUtils.timeToMinutes(allowanceItem.time)
                                                    if (mapAllowancePerDay[allowanceItem.date!!.toCalendar().startDay()] == null) {
                                                        mapAllowancePerDay[allowanceItem.date!!.toCalendar().startDay()] = TimeUtils.timeToMinutes(allowanceItem.time)
                                                    } else {
                                                        mapAllowancePerDay[allowanceItem.date!!.toCalendar().startDay()] =
                                                                mapAllowancePerDay[allowanceItem.date!!.toCalendar().startDay()]!! + TimeUtils.timeToMinutes(allowanceItem.time)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Unlike the multi-allocation view, this total includes allowance
                            // minutes.
                            hoursTotalText?.text = TimeUtils.formatClock(workedMinutes)
                            balanceText?.text = TimeUtils.formatClock(minutesBalance)
                            val adapter = PointAdapter(Point.Companion.toPointDateDTOList(mPoints, mStartCalendar, mEndCalendar), mWorkSchedule, holidayData, mapAllowancePerDay, mapBalancePerDay, currentEmployee.needPoint)
                            recyclerView?.adapter = adapter
                        }
                        return
                    }
                }
            })
        }
    }

    // Período de um funcionário com uma única alocação
    private fun updateTotalsFor(calendarStart: Calendar, calendarEnd: Calendar) {
        val admissionCal = Calendar.getInstance()
        if (currentAdmissionDate != null) {
            admissionCal.time = currentAdmissionDate
            admissionCal.time = admissionCal.startOfDayDate()
            // The start is normalized so the comparisons with the start-of-day admission date are
            // exact.
            calendarStart.time = calendarStart.startOfDayDate()
            if (dayButton != null && weekButton != null && monthButton != null) {
                if (dayButton.isSelected && calendarStart >= admissionCal) {
                    updateRange(calendarStart, calendarEnd)
                } else if (weekButton.isSelected
                        && calendarStart <= admissionCal
                        && calendarEnd > admissionCal) {
                    // Keeps the shared startCalendar in step with the clamped range that is
                    // actually queried.
                    setStartCalendarFrom(admissionCal)
                    updateRange(admissionCal, calendarEnd)
                } else if (weekButton.isSelected && calendarStart > admissionCal) {
                    updateRange(calendarStart, calendarEnd)
                } else if (monthButton.isSelected && calendarEnd > admissionCal) {
                    // In a month view the start moves to the admission date only when admission is
                    // in that same month and year; later months keep day 1.
                    if (admissionCal.get(Calendar.MONTH) == calendarStart.get(Calendar.MONTH)
                            && admissionCal.get(Calendar.YEAR) == calendarStart.get(Calendar.YEAR)) {
                        setStartCalendarFrom(admissionCal)
                        updateRange(admissionCal, calendarEnd)
                    } else {
                        updateRange(calendarStart, calendarEnd)
                    }
                } else {
                    // Reached for a day before admission, or for a week or month that ends on or
                    // before the admission day.
                    showEmptyState()
                }
            }
        }
    }

    /**
     * Copies only the date fields, leaving startCalendar's time of day as it was.
     */
    private fun setStartCalendarFrom(startDate: Calendar) {
        startCalendar.set(Calendar.DAY_OF_MONTH, startDate.get(Calendar.DAY_OF_MONTH))
        startCalendar.set(Calendar.MONTH, startDate.get(Calendar.MONTH))
        startCalendar.set(Calendar.YEAR, startDate.get(Calendar.YEAR))
    }

    /**
     * Fetches the points between the start of the first day and the end of the last, then picks a
     * schedule. The workSchedule field is used when set; otherwise the shift path stored in
     * preferences, for example by the day branch of updateTotalsAcrossAllocations, is fetched
     * first.
     */
    private fun updateRange(calendarStart: Calendar, calendarEnd: Calendar) {
        pointRepository?.let { repository ->
            progressBar?.visibility = View.VISIBLE
            repository.fetchPoints(repository.queryByDateRange(calendarStart.startOfDayDate(), calendarEnd.endOfDayDate()), object : ResultCallback<List<Point>> {
                override fun onResult(result: List<Point>?) {
                    if (result != null) {
                        // A null result keeps the previous points, so the views may show data from
                        // the last successful fetch.
                        points = result
                    }
                    val schedule = workSchedule
                    if (schedule != null) {
                        updateDayOrWeekOrMonth(schedule, calendarStart, calendarEnd)
                    } else {
                        activity?.let { fragmentActivity ->
                            val shiftReference = shiftRepository?.firestore?.document(AppPreferences.getShiftReference(context))
                            if (shiftReference != null) {
                                ShiftRepository(fragmentActivity).fetchDocument(shiftReference, object : ResultCallback<WorkSchedule> {
                                    override fun onResult(result: WorkSchedule?) {
                                        if (result != null) {
                                            updateDayOrWeekOrMonth(result, calendarStart, calendarEnd)
                                        }
                                    }
                                })
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Builds the day timeline. Worked minutes are the points, adjustments on that day not flagged
     * totalBalanceOnly, and the day's allowance minutes from getAllowancesMinutesByDay. Expected
     * minutes come from the shared startCalendar and endCalendar.
     */
    private fun addPointsForDay(mPoints: List<Point>, date: Calendar, mWorkSchedule: WorkSchedule) {
        activity?.let {
            AllowanceRepository(it).fetchByDate(date.time, object : ResultCallback<List<Justification>> {
                override fun onResult(result: List<Justification>?) {
                    progressBar?.visibility = View.GONE
                    if (result != null) {
                        val dayBalances = ArrayList<BalanceAdjustment>()
                        clockBalances?.forEach { balance ->
                            if (TimeUtils.isSameDay(balance.date!!, date.time)) {
                                dayBalances.add(balance)
                            }
                        }
                        if (result.isEmpty() && points.isEmpty() && dayBalances.isEmpty()) {
                            emptyList?.visibility = View.VISIBLE
                            recyclerView?.visibility = View.GONE
                        } else if (!result.isEmpty() || !points.isEmpty() || !dayBalances.isEmpty()) {
                            recyclerView?.visibility = View.VISIBLE
                            emptyList?.visibility = View.GONE
                            (points as MutableList<Point>).sortWith(Comparator { first, second -> compareValues(first.date, second.date) })
                            workedMinutes = Employee.getWorkedMinutes(points)
                        }
                        clockBalances?.forEach { balance ->
                            if (TimeUtils.isSameDay(balance.date!!, date.time)) {
                                if (!balance.totalBalanceOnly!!) {
                                    workedMinutes += balance.minutes!!
                                }
                            }
                        }
                        // Holiday data is passed in so the allowance sum can handle holidays
                        // itself.
                        workedMinutes += Employee.getAllowancesMinutesByDay(result, date.time, holidayData)
                        employee?.let { currentEmployee ->
                            val minutesToWork = if (currentEmployee.needPoint!!) mWorkSchedule.getMinutesToWork(startCalendar, endCalendar, holidayData) else 0L
                            val minutesBalance = workedMinutes - minutesToWork
                            hoursTotalText?.text = TimeUtils.formatClock(workedMinutes)
                            balanceText?.text = TimeUtils.formatClock(minutesBalance)
                            // The timeline receives only the adjustments dated on this day, or an
                            // empty list when there are none.
                            clockBalances?.let { balances ->
                                val balancesOfDay = balances.filter { balance -> TimeUtils.isSameDay(balance.date!!, date.time) }
                                // fragmentManager is asserted non-null; while loadCompany has not
                                // returned a company, an empty one stands in.
                                val adapter = TimelineAdapter(mPoints, result, balancesOfDay, AppPreferences.getEmployeeRole(activity), this@HistoryFragment, date.time, currentEmployee, company ?: Company(), fragmentManager!!)
                                this@HistoryFragment.recyclerView?.let { view -> view.adapter = adapter }
                            } ?: run {
                                val adapter = TimelineAdapter(mPoints, result, ArrayList(), AppPreferences.getEmployeeRole(activity), this@HistoryFragment, date.time, currentEmployee, company ?: Company(), fragmentManager!!)
                                this@HistoryFragment.recyclerView?.let { view -> view.adapter = adapter }
                            }
                        }
                    }
                }
            })
        }
    }

    // Exibe dialog de nova batida
    private fun openPointDialog(point: Point, key: String) {
        val dialog = PointDialogFragment.create(point, key)
        val ft = childFragmentManager.beginTransaction()
        dialog.listener = this
        dialog.show(ft, "dialog")
    }
}
