package com.ixtevik.mobponto.views.balance

import com.ixtevik.mobponto.models.Employee
import com.ixtevik.mobponto.models.Point
import java.util.Calendar

/**
 * Recomputes the balance counters off the UI thread and posts the results to BalanceViewUpdater.
 */
class BalanceCalculator(val fragment: HomeFragment) : Runnable {
    override fun run() {
        fragment.points?.let { points ->
            val list: MutableList<Point> = mutableListOf()
            // Copies points so adding the synthetic current-time entry never changes fragment.points.
            list.addAll(points)
            // Appends a punch at the current time so an open interval can be measured up to now.
            list.add(Point().apply { date = Calendar.getInstance().getTime() })
            var dayValue = fragment.workedDay
            var weekValue = fragment.workedWeek
            var monthValue = fragment.workedMonth
            var dailyBalance = fragment.balanceDay
            var weeklyBalance = fragment.balanceWeek
            var monthlyBalance = fragment.balanceMonth
            var totalBalance = fragment.balanceTotal
            var bankOfHours = fragment.balanceBankOfHours
            // An even count means the last punch is still open and is closed at the current time
            if (list.size % 2 == 0) {
                // The day's worked minutes up to now less those of the closed intervals, already in
                // the counters (workedDayPoints), are added once to every counter: the open
                // interval. For example, 500 up to now with 480 already counted adds 20.
                val diff = Employee.getWorkedMinutes(list) - fragment.workedDayPoints
                dayValue += diff
                weekValue += diff
                monthValue += diff
                dailyBalance += diff
                weeklyBalance += diff
                monthlyBalance += diff
                totalBalance += diff
            }
            // Only minutes above minutesToWorkDay go to the bank. For example, a total of 540
            // against 480 adds 60.
            if (dayValue > fragment.minutesToWorkDay) {
                val overtime = dayValue - fragment.minutesToWorkDay
                bankOfHours += overtime
            }
            // If the fragment is detached and activity is null, the update is dropped silently.
            fragment.activity?.runOnUiThread(BalanceViewUpdater(
                dayValue,
                dailyBalance,
                weekValue,
                weeklyBalance,
                monthValue,
                monthlyBalance,
                totalBalance,
                bankOfHours,
                this
            ))
        }
    }
}
