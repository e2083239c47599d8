/*
 * Lets the user pick a day, shows that day's recorded points as entry/exit rows in a RecyclerView,
 * lets them edit or add rows, and submits an adjustment request. Opening the screen or picking a
 * date runs loadPoints, which fetches the day's points into currentPoints and rebuilds
 * adjustmentItems and the adapter. Submitting runs submitAdjustment, compareAndVerify, verifyDate,
 * then buildSameDayDialog if needed, then sendAdjustment and prepareRequest. The employee
 * reference, parsed date and reason are passed along each step. newsPoints and statusItems hold
 * one submission's state, and the comparison uses whatever currentPoints the last completed load
 * left.
 */
package com.ixtevik.mobponto.views.activities

import android.animation.ObjectAnimator
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.view.Menu
import android.view.MenuItem
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Toast
import com.google.firebase.firestore.DocumentReference
import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.AppResources.ViewIds
import com.ixtevik.mobponto.adapter.PointAdjustmentAdapter
import com.ixtevik.mobponto.data.firestore.EmployeeRepository
import com.ixtevik.mobponto.data.firestore.FirestoreRepository
import com.ixtevik.mobponto.data.firestore.PointRepository
import com.ixtevik.mobponto.data.firestore.RequestPointAdjustmentRepository
import com.ixtevik.mobponto.data.firestore.ResultCallback
import com.ixtevik.mobponto.helpers.DateHelper
import com.ixtevik.mobponto.helpers.endOfDayDate
import com.ixtevik.mobponto.helpers.startOfDayDate
import com.ixtevik.mobponto.models.Point
import com.ixtevik.mobponto.models.PointAdjustment
import com.ixtevik.mobponto.models.PointAdjustmentRecord
import com.ixtevik.mobponto.models.PointConfig
import com.ixtevik.mobponto.preferences.AppPreferences
import com.ixtevik.mobponto.utils.TimeUtils
import kotlinx.android.synthetic.main.activity_point_adjustment.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Also serves as the DatePickerDialog listener: showDatePicker passes this activity as the
 * callback, so the chosen day arrives in onDateSet.
 */
class PointAdjustmentActivity : BaseActivity(), DatePickerDialog.OnDateSetListener {

    /**
     * Created on first use; verifyDate uses it to check for pending requests on a day, and
     * sendAdjustment uses it to save the record.
     */
    private val adjustmentService by lazy {
        RequestPointAdjustmentRepository(this)
    }

    /**
     * Created on first use; loadPoints uses it to build the day-range query and fetch that day's
     * points.
     */
    private val pointService by lazy { PointRepository(this) }

    /**
     * The selected day. It starts as the current moment, and onDateSet changes only year, month
     * and day. prepareRequest stores its time as the record date.
     */
    private var currentTime = Calendar.getInstance()
    /**
     * Rows given to the adapter, one entry/exit pair per row. loadPoints clears and rebuilds it,
     * and addPeriodRow appends to it.
     */
    private val adjustmentItems: MutableList<PointConfig> = mutableListOf()
    /**
     * Comparison results from compareAndVerify, one per compared point with a numeric status.
     * prepareRequest sends them as the record's newsPoints.
     */
    private val statusItems: MutableList<PointAdjustment> = mutableListOf()


    /**
     * Points loaded for the selected day. An empty result sets it to null. A null result leaves
     * the previous load's value in place.
     */
    private var currentPoints: List<Point>? = null
    /**
     * Times read from the rows in row order, entry before exit, with blank fields skipped.
     * submitAdjustment fills it and compareAndVerify pairs it with currentPoints.
     */
    private var newsPoints = arrayListOf<Point>()

    override fun getLayoutId() = R.layout.activity_point_adjustment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        setupViews()
    }

    /**
     * Reuses the holiday menu; its menu_register item is what onOptionsItemSelected treats as the
     * submit action.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.holiday, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * DatePicker and Calendar both count months from zero, so month is stored unchanged. The field
     * is then rewritten with the new day and loadPoints reloads the rows for it.
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {

        currentTime.set(Calendar.YEAR, year)
        currentTime.set(Calendar.MONTH, month)
        currentTime.set(Calendar.DAY_OF_MONTH, dayOfMonth)

        dateEdit.text = Editable.Factory.getInstance().newEditable(formatCurrentDate())

        loadPoints()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item?.itemId) {
            R.id.menu_register -> {

                // A blank reason stops submission with a snackbar. The item is reported as handled
                // (true) whether or not submission starts.
                if (findViewById<AppCompatEditText>(ViewIds.reason)!!.text.toString().isBlank())
                    showMessageResource(R.string.reason_required)
                else
                    submitAdjustment()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Pairs loaded and typed points by position and records a status for each. Status 3 keeps the
     * loaded point when the times match, and 0 takes the typed point when they differ. Extra typed
     * points get 2 and extra loaded points get 1. Example: loaded 08:00, 12:00 and typed 08:00,
     * 12:30, 13:00 give 3 for loaded 08:00, 0 for typed 12:30 and 2 for typed 13:00.
     */
    private fun compareAndVerify(
        employeeRef: DocumentReference,
        changedDate: Date,
        reason: String
    ) {


        currentPoints?.let {

            // Same count: every index has both a loaded and a typed point to compare.
            if (it.size == newsPoints.size) {

                it.indices.forEach { index ->

                    val currentCalendar = it[index].date!!
                    val newCalendar = newsPoints[index].date!!

                    if (TimeUtils.isSameTime(currentCalendar, newCalendar)) {
                        addStatusItem(it[index], 3)
                    } else
                        addStatusItem(newsPoints[index], 0)
                }


            } else if (newsPoints.size > it.size) {

                // More typed than loaded points: indexes beyond the loaded list have nothing to
                // compare against.
                newsPoints.indices.forEach { index ->
                    if (index < it.size) {

                        val currentCalendar = newsPoints[index].date!!
                        val newCalendar = it[index].date!!

                        if (TimeUtils.isSameTime(currentCalendar, newCalendar)) {
                            addStatusItem(it[index], 3)
                        } else
                            addStatusItem(newsPoints[index], 0)

                    } else {
                        // A typed point past the end of currentPoints gets status 2.
                        addStatusItem(newsPoints[index], 2)
                    }
                }


            } else {

                // Fewer typed than loaded points: iterates the loaded list so that its leftover
                // entries are still recorded.
                it.indices.forEach { index ->
                    if (index < newsPoints.size) {

                        val currentCalendar = it[index].date!!
                        val newCalendar = newsPoints[index].date!!

                        if (TimeUtils.isSameTime(currentCalendar, newCalendar)) {
                            addStatusItem(it[index], 3)
                        } else
                            addStatusItem(newsPoints[index], 0)

                    } else {
                        // A loaded point with no typed counterpart gets status 1, and the loaded
                        // point itself is kept.
                        addStatusItem(it[index], 1)
                    }
                }

            }


        } ?: run {

            // se estiver null significa que é o primeiro registro...
            newsPoints.forEach { p ->
                statusItems.add(PointAdjustment(p, 2))
            }
        }

        // Runs after every branch, including the first-record one, so a pending-request check
        // always precedes sending.
        verifyDate(employeeRef, changedDate, reason)


    }

    private fun addStatusItem(
        item: Point,
        status: Int
    ) {

        statusItems.add(PointAdjustment(item, status))

    }

    private fun showMessage(message: String) {
        Snackbar
            .make(rootView, message, Snackbar.LENGTH_SHORT)
            .show()
    }

    /**
     * Shows a non-cancelable progress dialog that stays up through both prepareRequest's receiver
     * lookup and the save. A true result finishes the screen; false or null shows the error
     * snackbar.
     */
    private fun sendAdjustment(
        employeeRef: DocumentReference,
        changedDate: Date,
        reason: String
    ) {
        val progress = ProgressDialog.show(
            this,
            "",
            getString(R.string.point_adjustment_progress_dialog),
            true,
            false
        )

        prepareRequest(employeeRef, reason) {
            adjustmentService.saveRequest(it, object :
                ResultCallback<Boolean?> {
                override fun onResult(result: Boolean?) {
                    progress.dismiss()
                    if (result == true) {
                        showRegisteredAndFinish()
                    } else
                        showErrorMessage()
                }
            })
        }
    }

    /**
     * Builds the request record only after loadUsersByRole returns the receivers map, then hands
     * the record to callback. previousPoints receives the loaded points, and newsPoints receives
     * the comparison statuses rather than the raw typed points.
     */
    private fun prepareRequest(
        employeeRef: DocumentReference,
        reason: String,
        callback: (PointAdjustmentRecord) -> Unit
    ) {

        FirestoreRepository().loadUsersByRole(this) { receivers: Map<String, DocumentReference> ->
            val record = PointAdjustmentRecord()
            val createdAt = Date()

            record.employee = employeeRef
            record.newsPoints = statusItems
            // The record date is currentTime, the day chosen in the picker, not the parsed
            // changedDate.
            record.date = currentTime.time
            record.reason = reason
            record.previousPoints = currentPoints
            record.status = 0
            record.receivers = receivers
            // createdAt and updatedAt share one Date instance, so a new record starts with equal
            // timestamps.
            record.createdAt = createdAt
            record.updatedAt = createdAt

            callback(record)
        }

    }

    /**
     * Asks the adjustment service whether requests are already pending on changedDate. A pending
     * request leads to a confirmation dialog, none sends immediately, and a null result only
     * dismisses the progress dialog.
     */
    private fun verifyDate(
        employeeRef: DocumentReference,
        changedDate: Date,
        reason: String
    ) {
        val progress = ProgressDialog.show(
            this,
            "",
            getString(R.string.point_adjustment_progress_dialog_verify),
            true,
            false
        )

        adjustmentService.hasPendingRequestsOn(
            changedDate, object :
                ResultCallback<Boolean?> {
                override fun onResult(result: Boolean?) {
                    progress.dismiss()

                    if (result == true)
                        buildSameDayDialog(employeeRef, changedDate, reason)
                    else if (result == false)
                        sendAdjustment(employeeRef, changedDate, reason)

                }
            })


    }

    private fun showMessageResource(resId: Int) {
        showMessage(getString(resId))
    }

    /**
     * A confirmation dialog for a day that already has a pending request. "No" just closes it, and
     * "Yes" continues with sendAdjustment.
     */
    private fun buildSameDayDialog(
        employeeRef: DocumentReference,
        changedDate: Date,
        reason: String
    ) {

        val dialog = AlertDialog.Builder(this)
            .setMessage(R.string.refuse_same_day_request_point_adjustment)
            .setNegativeButton(R.string.nao, null)
            .setPositiveButton(R.string.sim) { _, _ ->
                sendAdjustment(employeeRef, changedDate, reason)
            }
            .create()

        // The check result arrives asynchronously, so the dialog is skipped if the activity is
        // already finishing.
        if (!isFinishing && !dialog.isShowing) {
            dialog.show()
        }
    }

    private fun showErrorMessage() {

        showMessageResource(R.string.error_requesting_point_adjustment)
    }

    /**
     * The long toast is shown before finish so the message outlives the closing screen.
     */
    private fun showRegisteredAndFinish() {
        Toast.makeText(this, getString(R.string.request_point_adjustment_registred), Toast.LENGTH_LONG).show()
        finish()
    }

    private fun addPeriodRow() {

        // The new row takes the next ordinal, so with 2 rows it is labelled 3.
        val newIndex = (recyclerViewPointAdjustment.adapter?.itemCount ?: 0) + 1
        val firstEntry = getString(R.string.sort_entrada, newIndex)
        val firstExit = getString(R.string.sort_saida, newIndex)

        // The third argument is 1, as for every non-first row in loadPoints. Both time fields are
        // then blanked so the new row starts empty.
        PointConfig(firstEntry, firstExit, 1).apply {

            this.firstEntry = ""
            this.firstExit = ""

            adjustmentItems.add(this)
            // The adapter is told about an insertion at the last index of adjustmentItems rather
            // than being recreated.
            recyclerViewPointAdjustment.adapter?.notifyItemInserted(adjustmentItems.size - 1)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupViews() {

        dateEdit.text = Editable.Factory.getInstance().newEditable(formatCurrentDate())
        dateEdit.setOnClickListener {
            showDatePicker()
        }

        recyclerViewPointAdjustment.layoutManager = LinearLayoutManager(this)

        // Nested scrolling is turned off because the list sits inside scrollView, which does the
        // scrolling.
        recyclerViewPointAdjustment.isNestedScrollingEnabled = false
        // Keeps up to 50 off-screen row views cached instead of recycling them.
        recyclerViewPointAdjustment.setItemViewCacheSize(50)

        addPeriod.setOnClickListener {

            addPeriodRow()

            // The 100 ms delay lets the new row be laid out before addPeriod.bottom is read.
            // scrollView then animates to that position over 400 ms.
            Handler().postDelayed({
                val objectAnimation = ObjectAnimator.ofInt(
                    scrollView,
                    "scrollY",
                    addPeriod.bottom
                ).setDuration(400)

                objectAnimation.start()
            }, 100)
        }

        // The first load uses today's date, since currentTime still holds the current moment.
        loadPoints()
    }

    /**
     * Clears the rows and shows a blocking progress dialog. It then fetches points between the
     * start and end of the day typed in dateEdit and rebuilds adjustmentItems as entry/exit pairs:
     * point 0 and 1 in row 1, point 2 and 3 in row 2, and so on.
     */
    private fun loadPoints() {
        adjustmentItems.clear()

        val dialog = ProgressDialog.show(
            this,
            "", getString(R.string.dialog_loading_points), true, false
        )

        // The date is parsed back from the field text using the same mask_date pattern that
        // formatCurrentDate writes.
        SimpleDateFormat(getString(R.string.mask_date), Locale.getDefault()).also {
            val date = it.parse(dateEdit.text.toString())

            pointService.fetchPoints(
                pointService.queryByDateRange(
                    DateHelper.toCalendar(date).startOfDayDate(), DateHelper.toCalendar(date).endOfDayDate()
                ),
                object : ResultCallback<List<Point>?> {
                    override fun onResult(result: List<Point>?) {
                        // A null result rebuilds nothing and keeps the old adapter, but the
                        // progress dialog is still dismissed.
                        result?.let { points ->
                            if (points.isNotEmpty())
                                currentPoints = points as ArrayList<Point>
                            else
                                currentPoints = null

                            currentPoints?.let {
                                // With one or two points there is a single row. With one point
                                // only the entry is set: reading index 1 throws, is caught, and
                                // the exit is left as constructed.
                                if (it.size <= 2) {
                                    try {
                                        PointConfig(
                                            getString(R.string.sort_entrada, 1),
                                            getString(R.string.sort_saida, 1), 0
                                        ).apply {

                                            try {
                                                firstEntry = TimeUtils.formatTime(it[0].calendar)
                                            } catch (ex: IndexOutOfBoundsException) {
                                                ex.printStackTrace()
                                            }
                                            try {
                                                firstExit = TimeUtils.formatTime(it[1].calendar)
                                            } catch (ex: IndexOutOfBoundsException) {
                                                ex.printStackTrace()
                                            }
                                            adjustmentItems.add(this)
                                        }
                                    } catch (ex: IndexOutOfBoundsException) {
                                        ex.printStackTrace()
                                    }

                                } else {
                                    // Row count is half the point count rounded up. For 5 points,
                                    // 2.5 rounds to 3, so rows 0..2 are built and row 2's exit
                                    // index 5 is caught as out of bounds.
                                    val lastIndexRounded = ((it.size / 2.0).roundToInt() - 1)
                                    if (lastIndexRounded >= 0)
                                        (0..lastIndexRounded).forEach { index ->
                                            try {
                                                val newIndex = index + 1
                                                val firstEntry =
                                                    getString(R.string.sort_entrada, newIndex)
                                                val firstExit =
                                                    getString(R.string.sort_saida, newIndex)

                                                // Only the first row is built with 0 as its third
                                                // argument; later rows use 1, as addPeriodRow does.
                                                val row = if (index == 0)
                                                    PointConfig(firstEntry, firstExit, 0)
                                                else
                                                    PointConfig(firstEntry, firstExit, 1)


                                                try {
                                                    // Row index i takes its entry from point 2i and its
                                                    // exit from point 2i+1.
                                                    row.firstEntry = TimeUtils.formatTime(it[index + index].calendar)
                                                } catch (ex: IndexOutOfBoundsException) {
                                                    ex.printStackTrace()
                                                }
                                                try {
                                                    row.firstExit = TimeUtils.formatTime(it[(index + index) + 1].calendar)
                                                } catch (ex: IndexOutOfBoundsException) {
                                                    ex.printStackTrace()
                                                }

                                                adjustmentItems.add(row)
                                            } catch (ex: IndexOutOfBoundsException) {
                                                ex.printStackTrace()
                                            }
                                        } else Unit
                                }

                            } ?: run {

                                // No points for the day gives one blank row labelled 1, so there
                                // is always something to type into.
                                val firstEntry = getString(R.string.sort_entrada, 1)
                                val firstExit = getString(R.string.sort_saida, 1)

                                PointConfig(firstEntry, firstExit, 0).apply {
                                    this.firstEntry = ""
                                    this.firstExit = ""
                                    adjustmentItems.add(this)
                                }
                            }

                            recyclerViewPointAdjustment.run {

                                // A new adapter is created on every load, so rows from a previous
                                // date are not reused.
                                adapter = PointAdjustmentAdapter(
                                    this@PointAdjustmentActivity,
                                    adjustmentItems
                                )
                            }
                        }
                        dialog.dismiss()
                    }
                })
        }
    }

    /**
     * The picker opens on currentTime's day and reports the choice to onDateSet through this
     * activity.
     */
    private fun showDatePicker() {
        DatePickerDialog(
            this,
            R.style.DialogThemeDatePicker,
            this,
            currentTime.get(Calendar.YEAR),
            currentTime.get(Calendar.MONTH),
            currentTime.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    /**
     * Formats currentTime with the mask_date pattern for dateEdit. loadPoints and submitAdjustment
     * parse that text back.
     */
    private fun formatCurrentDate(): String {
        return SimpleDateFormat(
            getString(R.string.mask_date),
            Locale.ROOT
        ).format(currentTime.time)
    }

    /**
     * Rebuilds newsPoints from the row fields and checks that every time is not earlier than the
     * one before it. Only after the last point passes does it continue to compareAndVerify.
     */
    private fun submitAdjustment() {
        // newsPoints and statusItems are rebuilt on every submit.
        newsPoints.clear()
        statusItems.clear()

        // The employee document path comes from AppPreferences and is resolved against the
        // employee repository's Firestore instance.
        val employeeReference = EmployeeRepository()
            .getFirestore()
            .document(AppPreferences.getEmployeeReference(this))


        SimpleDateFormat(
            getString(R.string.mask_date),
            Locale.getDefault()
        ).also { simpleDateFormat ->

            val changedDate = simpleDateFormat.parse(dateEdit.text.toString())
            val reason = findViewById<AppCompatEditText>(ViewIds.reason)!!.text.toString()

            // Iterates the RecyclerView's attached child views, so a row contributes only if its
            // view is currently a child.
            for (i: Int in 0 until recyclerViewPointAdjustment.childCount) {
                val holder = recyclerViewPointAdjustment.getChildViewHolder(
                    recyclerViewPointAdjustment.getChildAt(i)
                )

                // entrada
                Point().apply {

                    // The field is split on ':', so "08:30" gives hour 8 and minute 30. An empty
                    // field yields a blank first part, and that point is skipped.
                    val split = holder.itemView
                        .findViewById<EditText>(ViewIds.firstEntryEdit)!!
                        .text.toString()
                        .split(":")

                    // validar preenchimento
                    if (split[0].isNotBlank()) {
                        // The parsed day is copied first and then hour and minute are set, so
                        // seconds and milliseconds are those of changedDate.
                        val entryCalendar = Calendar.getInstance()
                        entryCalendar.time = changedDate
                        entryCalendar.set(Calendar.HOUR_OF_DAY, split[0].toInt())
                        entryCalendar.set(Calendar.MINUTE, split[1].toInt())

                        this.employee = employeeReference
                        this.date = entryCalendar.time
                        this.localDate = DateHelper.toUtc(entryCalendar.time)

                        // o resultado será comparado com os pontos...
                        newsPoints.add(this)
                    }
                }

                // saida
                Point().apply {

                    val split = holder.itemView
                        .findViewById<EditText>(ViewIds.firstExitEdit)!!
                        .text.toString()
                        .split(":")

                    // validar preenchimento
                    if (split[0].isNotBlank()) {
                        val exitCalendar = Calendar.getInstance()
                        exitCalendar.time = changedDate
                        exitCalendar.set(Calendar.HOUR_OF_DAY, split[0].toInt())
                        exitCalendar.set(Calendar.MINUTE, split[1].toInt())

                        this.employee = employeeReference
                        this.date = exitCalendar.time
                        this.localDate = DateHelper.toUtc(exitCalendar.time)

                        newsPoints.add(this)
                    }
                }
            }

            // Regra para validar
            // entrada X menor que saida, então entrada X deve ser menor do que entrada X+1
            newsPoints.forEachIndexed { index, point ->

                try {
                    // For the last point, index + 1 is out of range and throws. The catch below is
                    // how the loop reaches compareAndVerify, at most once, after every adjacent
                    // pair has passed.
                    val isBefore = newsPoints[index + 1].date!!.before(point.date!!)

                    if (isBefore) {
                        Snackbar
                            .make(rootView, getString(R.string.fill_date_invalid), Snackbar.LENGTH_SHORT)
                            .show()
                        // forEachIndexed and also are inline, so this return leaves
                        // submitAdjustment itself and nothing is sent.
                        return
                    }

                } catch (ex: IndexOutOfBoundsException) {
                    // verifica se houve mudanças
                    compareAndVerify(employeeReference, changedDate, reason)
                }
            }
        }
    }


}
