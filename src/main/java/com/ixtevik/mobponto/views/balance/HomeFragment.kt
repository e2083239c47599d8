/*
 * Runs the home tab. It loads the company and the employee, then the shifts of the employee's
 * allocations, then the clock-balance adjustments and a live listener on punches since the current
 * admission. From these it builds today's timeline and the dashboard figures. Each punch update
 * runs updateCurrentAllocation, which recomputes the public worked and balance fields and passes
 * the fragment to BalanceCalculator on a single-thread executor that also reruns it every 30
 * seconds. The loads are chained: adjustments and punches start only after every shift fetch has
 * ended. Registering a punch checks the network and, for employees who need location, the
 * fine-location permission, then stores a Point stamped with TrueTimeClient's time.
 */
package com.ixtevik.mobponto.views.balance

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.GeoPoint
import com.google.firebase.firestore.ListenerRegistration
import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.adapter.HomeTimelineAdapter
import com.ixtevik.mobponto.data.firestore.ClockBalanceRepository
import com.ixtevik.mobponto.data.firestore.EmployeeRepository
import com.ixtevik.mobponto.data.firestore.FirestoreRepository
import com.ixtevik.mobponto.data.firestore.PointRepository
import com.ixtevik.mobponto.data.firestore.ResultCallback
import com.ixtevik.mobponto.data.firestore.ShiftRepository
import com.ixtevik.mobponto.helpers.CalendarUtils
import com.ixtevik.mobponto.helpers.DateHelper
import com.ixtevik.mobponto.helpers.SnackbarUtils
import com.ixtevik.mobponto.models.BalanceAdjustment
import com.ixtevik.mobponto.models.Company
import com.ixtevik.mobponto.models.Employee
import com.ixtevik.mobponto.models.Point
import com.ixtevik.mobponto.models.WorkSchedule
import com.ixtevik.mobponto.preferences.AppPreferences
import com.ixtevik.mobponto.utils.CardLabels
import com.ixtevik.mobponto.utils.NetworkUtils
import com.ixtevik.mobponto.utils.TimeUtils
import com.ixtevik.mobponto.utils.TrueTimeClient
import kotlinx.android.synthetic.main.fragment_home.*
import java.util.Calendar
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Request code for the location permission, matched in onRequestPermissionsResult.
 */
private const val LOCATION_REQUEST = 2

class HomeFragment : Fragment() {

    //region Properties
    // Today's punches, oldest first.
    var points: List<Point>? = null
    // The employee's clock-balance adjustments (RecordsLoadedCallback fills it).
    val clockBalances: MutableList<BalanceAdjustment> = mutableListOf()
    // The allocations' shifts, also keyed by admission date (EmploymentLoadedCallback fills them).
    var workSchedulesArray: MutableList<WorkSchedule>? = mutableListOf()
    /**
     * updateCurrentAllocation looks up this map with a key built through DateHelper.toCalendar, so
     * a shift is found only when that Calendar equals the stored key.
     */
    var workSchedulesByDate: MutableMap<Calendar, WorkSchedule>? = mutableMapOf()
    // The identifiers of the three cards, in order.
    var labelKeys: List<String>? = null

    // Minutes counted from the closed punches. workedDayPoints is today's worked minutes already in
    // them, so BalanceCalculator adds only the time of a punch still open.
    var workedDay = 0L
    /**
     * Week and month figures count from the later of the period start and the current admission.
     */
    var workedWeek = 0L
    var workedMonth = 0L
    var balanceDay = 0L
    var balanceWeek = 0L
    var balanceMonth = 0L
    /**
     * Worked minutes of all listened punches, minus the time expected since admission, plus every
     * adjustment.
     */
    var balanceTotal = 0L
    /**
     * The sum of all adjustments' minutes, including those marked as total-balance-only.
     */
    var balanceBankOfHours = 0L
    var workedDayPoints = 0L
    /**
     * Today's expected minutes from the current shift: 0 without a shift, or when needPoint is
     * false.
     */
    var minutesToWorkDay = 0L

    /**
     * Running sum fed by accumulateClockBalance. Nothing here resets it, so each call adds on top
     * of the last.
     */
    private var clockBalance = 0L
    /**
     * Every punch from the current admission, or from today's start, to the end of today, oldest
     * first. worked() and balanceTotal read it.
     */
    private var periodPoints: List<Point> = listOf()
    private var employee: Employee? = null
    private var company: Company? = null
    private val employeeRepository = EmployeeRepository()
    private var pointRepository: PointRepository? = null
    /**
     * The live punch listener; removed in onDestroyView.
     */
    private var registration: ListenerRegistration? = null
    /**
     * Created in onViewCreated and shut down in onDestroyView. Once it is null,
     * updateCurrentAllocation skips its immediate run.
     */
    private var executor: ScheduledExecutorService? = null
    //endregion

    //region Lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        pointRepository = PointRepository(requireContext())
        btnRegister.setOnClickListener { registerPoint() }
        loadCompany()
        loadEmployee()
        // The cards are recomputed off the UI thread every half minute, so an open punch keeps
        // counting.
        executor = Executors.newSingleThreadScheduledExecutor()
        // With an initial delay of 0 the first run happens at once, before any data has loaded,
        // while every figure is still 0.
        executor?.scheduleAtFixedRate(BalanceCalculator(this), 0, 30, TimeUnit.SECONDS)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the listener so no punch update reaches a destroyed view, and stops the
        // 30-second timer.
        registration?.remove()
        executor?.shutdownNow()
        executor = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Granted or not, the punch asked for is registered; without the permission it has no place.
        if (requestCode == LOCATION_REQUEST) {
            savePointNow()
        }
    }
    //endregion

    //region Loading
    private fun loadCompany() {
        // With no stored company path, company stays null and showPoints passes an empty Company.
        val companyPath = AppPreferences.getCompanyReference(context) ?: return
        FirestoreRepository().loadItem(employeeRepository.firestore.document(companyPath), object : ResultCallback<Company?> {
            override fun onResult(result: Company?) {
                company = result
                // The company may arrive after the punches, so the timeline is rebuilt with it.
                points?.let { showPoints(it) }
            }
        })
    }

    // The employee, then the shifts of its allocations, then its clock balances and its punches.
    private fun loadEmployee() {
        // Without a stored employee path nothing below loads, and every figure keeps its value of
        // 0.
        val employeePath = AppPreferences.getEmployeeReference(context) ?: return
        val employeeReference = employeeRepository.firestore.document(employeePath)
        employeeRepository.fetchDocument(employeeReference, object : ResultCallback<Employee> {
            override fun onResult(result: Employee?) {
                // The fragment may have been detached by the time the read returns; the result is
                // then dropped.
                val currentContext = context ?: return
                employee = result ?: return
                AppPreferences.setEmployeeName(currentContext, result.name)
                welcome?.text = getString(R.string.home_welcome, result.name ?: "")
                // Keeps only the cards switched on, by identifier and in stored order. CardLabels'
                // defaults apply when the employee has no configuration.
                labelKeys = (result.configuration?.homeConfiguration ?: CardLabels.companion.getDashboardItems())
                        .filter { it.value == true }.mapNotNull { it.identifier }
                val shiftTasks = ArrayList<Task<*>>()
                // One fetch per allocation that has a shift. Each EmploymentLoadedCallback
                // receives its allocation record and this fragment.
                result.allocations?.forEach { record ->
                    record.shift?.let { shiftTasks.add(ShiftRepository(currentContext).fetchDocument(it, EmploymentLoadedCallback(record, this@HomeFragment))) }
                }
                // whenAllComplete fires once every fetch has ended, failed or not, and at once for
                // an empty list. So punches load even when no shifts exist.
                Tasks.whenAllComplete(shiftTasks).addOnCompleteListener {
                    loadClockBalances(result)
                    listenForPoints()
                }
            }
        })
    }

    private fun loadClockBalances(employee: Employee) {
        val callback = RecordsLoadedCallback(this)
        // Adjustments embedded in the employee document are used as they are, and no query runs.
        employee.clockBalances?.let {
            callback.onResult(it)
            return
        }
        val currentContext = context ?: return
        val repository = ClockBalanceRepository(currentContext)
        // An adjustment names its employees under its "employees" field, whichever collection they are in.
        val query = repository.collectionReference.whereEqualTo("employees.${employee.id}",
                employeeRepository.firestore.document(AppPreferences.getEmployeeReference(currentContext)))
        // The same RecordsLoadedCallback handles both sources.
        repository.fetchByQuery(query, callback)
    }

    // Listens from the current allocation's admission on, so the total balance can be counted.
    private fun listenForPoints() {
        val repository = pointRepository ?: return
        // With no current admission, only today is listened to.
        val start = currentAdmission() ?: CalendarUtils.startOfDayDate(Calendar.getInstance())
        val query = repository.queryByDateRange(start, CalendarUtils.endOfDayDate(Calendar.getInstance()))
        registration = repository.listenForPoints(query) { result ->
            periodPoints = result.sortedWith(AscendingDateComparator())
            progressPoints?.visibility = View.GONE
            // Only today's punches go to the timeline; the full period list feeds the balances.
            showPoints(periodPoints.filter { TimeUtils.isSameDay(it.date!!, Date()) })
            // Rerun on every listener update, so a new punch changes the figures at once.
            updateCurrentAllocation()
        }
    }
    //endregion

    //region Timeline and cards
    fun showPoints(points: List<Point>) {
        this.points = points
        // The empty state is set even before the employee loads; the adapter waits for the
        // employee and the fragment manager.
        emptyList?.visibility = if (points.isEmpty()) View.VISIBLE else View.GONE
        val currentEmployee = employee ?: return
        val manager = fragmentManager ?: return
        // Only today's adjustments are passed to the timeline.
        val dayBalances = clockBalances.filter { TimeUtils.isSameDay(it.date!!, Date()) }
        recyclerView?.adapter = HomeTimelineAdapter(points.toMutableList(), ArrayList(), dayBalances, AppPreferences.getEmployeeRole(activity),
                null, Date(), currentEmployee, company ?: Company(), manager)
    }

    fun accumulateClockBalance(adjustment: BalanceAdjustment) {
        // A null minutes value counts as 0.
        clockBalance += adjustment.minutes ?: 0
    }

    /**
     * Counts the cards against the shift of the allocation in force today: hours and balance of
     * the day, the week and the month, and the total since that allocation's admission plus the
     * clock-balance adjustments.
     */
    fun updateCurrentAllocation() {
        val admission = currentAdmission()
        // Looks up the shift by the current allocation's admission date. With no match, schedule
        // is null and every expected time is 0.
        val schedule = currentRecordDate()?.let { workSchedulesByDate?.get(DateHelper.toCalendar(it)) }
        val today = CalendarUtils.startOfDay(Calendar.getInstance())
        val week = CalendarUtils.startOfDay(Calendar.getInstance())
        // The week starts at midnight on the locale's first weekday. Example: with Sunday first,
        // on Wednesday the 10th it starts on Sunday the 7th at 00:00.
        week.set(Calendar.DAY_OF_WEEK, week.firstDayOfWeek)
        val month = CalendarUtils.startOfDay(Calendar.getInstance())
        month.set(Calendar.DAY_OF_MONTH, 1)

        workedDay = worked(today.time)
        minutesToWorkDay = expected(schedule, today.time)
        // Example: 300 minutes worked against 480 expected gives balanceDay = -180.
        balanceDay = workedDay - minutesToWorkDay
        workedWeek = worked(later(week.time, admission))
        balanceWeek = workedWeek - expected(schedule, later(week.time, admission))
        workedMonth = worked(later(month.time, admission))
        balanceMonth = workedMonth - expected(schedule, later(month.time, admission))
        // Worked time counts every period punch, but expected time counts only from admission, or
        // from today's start when there is none.
        balanceTotal = Employee.getWorkedMinutes(periodPoints) - expected(schedule, admission ?: today.time) + clockBalance
        balanceBankOfHours = clockBalance
        // Counts today's punches alone, without the adjustments that workedDay adds.
        workedDayPoints = Employee.getWorkedMinutes(points ?: listOf())
        // One immediate run on the executor, besides the 30-second timer.
        executor?.execute(BalanceCalculator(this))
    }

    // Worked minutes from start until now: closed punch pairs plus the adjustments that count as
    // worked time.
    private fun worked(start: Date): Long {
        // Adjustments marked totalBalanceOnly are left out here; they reach balanceTotal only
        // through clockBalance.
        return Employee.getWorkedMinutes(periodPoints.filter { !it.date!!.before(start) }) +
                clockBalances.filter { it.totalBalanceOnly != true && !it.date!!.before(start) }.map { it.minutes ?: 0 }.sum()
    }

    private fun expected(schedule: WorkSchedule?, start: Date): Long {
        // needPoint false means nothing is expected. A null needPoint, or no employee, still
        // counts the shift.
        if (schedule == null || employee?.needPoint == false) {
            return 0
        }
        // The shift counts the expected minutes from start up to the present moment.
        return schedule.getMinutesToWork(start, Date(), null)
    }

    /**
     * Example: the week starts on the 7th and admission was on the 9th, so the week counts from
     * the 9th.
     */
    private fun later(date: Date, other: Date?) = if (other != null && other.after(date)) other else date

    private fun currentRecordDate(): Date? {
        // The latest admission date that is not in the future marks the allocation in force; later
        // admissions count only from their date.
        return employee?.allocations?.mapNotNull { it.admissionDate }?.filter { !it.after(Date()) }?.max()
    }

    /**
     * Moved to midnight so the admission day's punches are included.
     */
    private fun currentAdmission(): Date? = currentRecordDate()?.let { CalendarUtils.startOfDayDate(DateHelper.toCalendar(it)) }
    //endregion

    //region Register
    private fun registerPoint() {
        val currentContext = context ?: return
        // Checked first, so no permission prompt appears while offline.
        if (!NetworkUtils.isNetworkAvailable(currentContext)) {
            SnackbarUtils.showNoConnectionSnackbar(this)
            return
        }
        // The permission is asked for only when the employee needs location; the punch then
        // continues in onRequestPermissionsResult.
        if (employee?.needLocation == true
                && ContextCompat.checkSelfPermission(currentContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_REQUEST)
            return
        }
        savePointNow()
    }

    // Stores a punch at the time server's time; it shows in the timeline at once.
    private fun savePointNow() {
        val currentContext = context ?: return
        // A null date means no network time was obtained; no punch is made and the no-connection
        // snackbar shows if the view still exists.
        TrueTimeClient.getInstance().fetchNetworkTime(currentContext) { date ->
            if (date == null) {
                view?.let { SnackbarUtils.showNoConnectionSnackbar(this) }
            } else {
                val point = Point()
                // The id is taken before the save, so the timeline row and the stored punch share
                // it.
                point.id = pointRepository?.newId()
                point.date = date
                // localDate holds DateHelper.toUtc of the same instant.
                point.localDate = DateHelper.toUtc(date)
                point.latLng = lastLocation(currentContext)
                (recyclerView?.adapter as? HomeTimelineAdapter)?.addPoint(point)
                pointRepository?.savePointWithCallback(point, object : ResultCallback<Boolean> {
                    override fun onResult(result: Boolean?) {
                        if (result == true) {
                            // The punch count grows only on a successful save.
                            AppPreferences.incrementPointsCount(currentContext)
                        }
                        // content is null once the view is gone, and then no snackbar is shown.
                        content?.let {
                            Snackbar.make(it, if (result == true) R.string.ponto_registrato else R.string.erro_ponto, Snackbar.LENGTH_SHORT).show()
                        }
                    }
                })
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun lastLocation(context: Context): GeoPoint? {
        // Returns null when location is not needed or not granted; the punch then has no latLng.
        if (employee?.needLocation != true
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Uses the last known GPS fix, then the network one, without requesting a fresh fix; with
        // neither, the result is null.
        val location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) ?: return null
        return GeoPoint(location.latitude, location.longitude)
    }
    //endregion
}
