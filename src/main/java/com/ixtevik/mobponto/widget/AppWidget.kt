/*
 * Fills a home-screen widget with the employee's name, the company name, the minutes worked in the
 * current period and the day's balance, all taken from live Firestore listeners. For each widget
 * id, updateWidget listens to the period's points. Each result stores the worked minutes and
 * starts the company and employee listeners, and each employee result loads holidays, which then
 * starts a shift listener that computes the balance. The companion's state (employee,
 * balanceMinutes, widgetData) is written by one step, read by the next and shared by all widget
 * ids. Each listener is stored under a key made of its kind and the widget id, and the listener it
 * replaces is removed.
 */
package com.ixtevik.mobponto.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews
import com.google.firebase.firestore.ListenerRegistration
import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.data.firestore.CompanyRepository
import com.ixtevik.mobponto.data.firestore.EmployeeRepository
import com.ixtevik.mobponto.data.firestore.FirestoreRepository
import com.ixtevik.mobponto.data.firestore.PointRepository
import com.ixtevik.mobponto.data.firestore.ResultCallback
import com.ixtevik.mobponto.data.firestore.ShiftRepository
import com.ixtevik.mobponto.helpers.CalendarUtils
import com.ixtevik.mobponto.helpers.DateHelper
import com.ixtevik.mobponto.models.Company
import com.ixtevik.mobponto.models.Employee
import com.ixtevik.mobponto.models.Holiday
import com.ixtevik.mobponto.models.CustomHoliday
import com.ixtevik.mobponto.models.Point
import com.ixtevik.mobponto.models.WorkSchedule
import com.ixtevik.mobponto.preferences.AppPreferences
import com.ixtevik.mobponto.utils.TimeUtils
import java.util.Calendar

/**
 * Implementation of App Widget functionality.
 */
class AppWidget : AppWidgetProvider() {

    companion object {
        /**
         * Last employee received; loadShift reads the shift of its first allocation.
         */
        private var employee: Employee? = null
        /**
         * Minutes worked in the current period, from the latest points result; the day balance
         * subtracts today's scheduled minutes from this value.
         */
        private var balanceMinutes: Long = 0
        /**
         * Result of the holidays load, expected to hold the "holidays" and "holidaysCustom" lists
         * that loadShift casts.
         */
        private var widgetData: Map<String, Any?>? = null
        private val companyRepository = FirestoreRepository()
        private val employeeRepository = EmployeeRepository()
        // Each widget's live listeners by kind and widget id; a new one replaces and removes the last.
        private val registrations = HashMap<String, ListenerRegistration>()

        /**
         * The RemoteViews created here is shared by every callback in the chain, so each partial
         * update sends all texts set so far. A null points result changes nothing on the widget.
         */
        fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
            val views: RemoteViews = RemoteViews(context.packageName, R.layout.app_widget)
            val periodStart = TimeUtils.periodStart()
            val periodEnd = TimeUtils.periodEnd()

            PointRepository(context).apply {
                registrations.put("points$appWidgetId", fetchPointsLive(queryByDateRange(periodStart, periodEnd), object: ResultCallback<List<Point>?> {
                    override fun onResult(result: List<Point>?) {
                        result?.apply {
                            // An empty list gives 0 without calling getWorkedMinutes.
                            balanceMinutes = if (isEmpty()) 0 else Employee.getWorkedMinutes(this)
                            // These listeners are started again on every points result, and the
                            // key replacement removes the earlier ones.
                            loadCompany(context, views, appWidgetId, appWidgetManager)
                            loadEmployee(context, views, appWidgetId, appWidgetManager)
                            views.setTextViewText(R.id.dayHours, TimeUtils.formatMinutes(balanceMinutes))
                            // Instruct the widget manager to update the widget
                            appWidgetManager.updateAppWidget(appWidgetId, views)
                        }
                    }

                }))?.remove()
            }

        }

        private fun loadHolidays(
            context: Context,
            views: RemoteViews,
            appWidgetId: Int,
            appWidgetManager: AppWidgetManager
        ) {
            CompanyRepository(context).loadHolidays(object: ResultCallback<HashMap<String, Any?>> {
                override fun onResult(result: HashMap<String, Any?>) {
                    widgetData = result
                    loadShift(context, views, appWidgetId, appWidgetManager)
                }
            })
        }

        private fun loadEmployee(context: Context, views: RemoteViews, appWidgetId: Int, appWidgetManager: AppWidgetManager) {
            val employeeReference = employeeRepository.firestore.document(AppPreferences.getEmployeeReference(context))

            registrations.put("employee$appWidgetId", employeeRepository.fetchByReference(employeeReference, object: ResultCallback<Employee?> {
                override fun onResult(result: Employee?) {
                    employee = result
                    // Holidays are reloaded on every employee result, even a null one, so
                    // loadShift then runs with the new employee; with a null employee loadShift
                    // does nothing.
                    loadHolidays(context, views, appWidgetId, appWidgetManager)
                    employee?.apply {
                        views.setTextViewText(R.id.employeeName, name)
                        // Instruct the widget manager to update the widget
                        appWidgetManager.updateAppWidget(appWidgetId, views)
                    }
                }
            }))?.remove()
        }

        private fun loadShift(context: Context, views: RemoteViews, appWidgetId: Int, appWidgetManager: AppWidgetManager) {
            // Only the first allocation's shift is followed. With no employee, allocation or
            // shift, no listener is set and the balance text stays unchanged.
            employee?.allocations?.firstOrNull()?.shift?.apply {
                registrations.put("shift$appWidgetId", ShiftRepository(context).listenToDocument(this, object: ResultCallback<WorkSchedule?> {

                    override fun onResult(result: WorkSchedule?) {
                        // Today, as of this result, so a widget kept past midnight uses the new day.
                        val calendar = Calendar.getInstance()
                        val holidays = widgetData?.get("holidays") as List<Holiday>
                        val holidaysCustom = widgetData?.get("holidaysCustom") as List<CustomHoliday>
                        val holiday = holidays.filter {
                            CalendarUtils.isSameMonthDay(it.calendar, calendar)
                        }
                        // When a fixed holiday already matches, the custom list is left
                        // unfiltered; it no longer matters, because that holiday alone makes
                        // minutesToWork 0.
                        val customHoliday = if (holiday.isNotEmpty())
                            holidaysCustom
                        else
                            holidaysCustom.filter {
                                CalendarUtils.isSameDay(it.date?.let { date -> DateHelper.toCalendar(date) }!!, calendar)
                            }
                        val weekDay = calendar[Calendar.DAY_OF_WEEK]
                        val daySchedule = result?.getWorkDayFromWeekDay(weekDay)
                        // On any holiday the day needs 0 minutes. Otherwise the shift's entry for
                        // this weekday gives the minutes, or null when the shift result or its day
                        // entry is null.
                        val minutesToWork: Long? = if (holiday.isEmpty() and customHoliday.isEmpty()) daySchedule?.minutesToWork else 0

                        // Example: 500 worked minutes and a 480-minute day give 20. On a holiday
                        // the balance is the full 500, and with a null schedule it is also 500.
                        val balance =
                        if (minutesToWork != null)
                            balanceMinutes - minutesToWork
                        else
                            balanceMinutes

                        views.setTextViewText(R.id.balanceDay, TimeUtils.formatMinutes(balance))
                        appWidgetManager.updateAppWidget(appWidgetId, views)

                    }

                }))?.remove()
            }
        }

        private fun loadCompany(context: Context, views: RemoteViews, appWidgetId: Int, appWidgetManager: AppWidgetManager) {
            // Follows the employee listener's pattern, but the result only sets the company text
            // and starts nothing further; a null company or name leaves the text as it was.
            val companyReference = companyRepository.firestore.document(AppPreferences.getCompanyReference(context))

            registrations.put("company$appWidgetId", companyRepository.listenItem(companyReference, object: ResultCallback<Company?> {
                override fun onResult(result: Company?) {
                    result?.name?.apply {
                        views.setTextViewText(R.id.companyInfo, this)
                        appWidgetManager.updateAppWidget(appWidgetId, views)
                    }
                }
            }))?.remove()
        }
    }

    /**
     * Each id gets its own set of listeners, keyed by that id in registrations.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId)
        }
    }

}
