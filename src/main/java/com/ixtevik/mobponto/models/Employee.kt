/*
 * Holds an employee record, with links to rule and company documents, and works out minute totals
 * from punch points and justifications. The public getWorkedMinutes sorts the points, widens their
 * span to whole days and passes it to the private overload, which walks the span day by day and
 * sums the time between pairs of punches. The two allowance functions turn hours:minutes strings
 * into minutes; the by-day version counts only one date and skips holidays.
 */
package com.ixtevik.mobponto.models

import androidx.annotation.Keep
import com.google.firebase.firestore.DocumentReference
import com.ixtevik.mobponto.helpers.endOfDay
import com.ixtevik.mobponto.helpers.isSameDay
import com.ixtevik.mobponto.helpers.isSameMonthDay
import com.ixtevik.mobponto.helpers.startOfDay
import com.ixtevik.mobponto.helpers.toCalendar
import com.ixtevik.mobponto.utils.TimeUtils
import java.util.Calendar
import java.util.Date

@Keep
class Employee : BaseEntity() {
    var name: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var status: Int? = null
    var role: Int? = null
    var photo: String? = null
    var needLocation = false
    var admissionDate: Date? = null
    var demissionDate: Date? = null
    var rule: DocumentReference? = null
    var company: DocumentReference? = null
    var configuration: Configuration? = null
    var clockBalances: MutableList<BalanceAdjustment>? = null
    var vacations: MutableList<Any>? = null
    var allocations: MutableList<EmployeeRecord>? = null

    var isCLT: Boolean? = false
    var needPoint: Boolean? = true

    var documentation = EmployeeDocuments()
    var contact = ContactInfo()
    var address = Address()


    companion object {
        // Runs days+1 times and moves firstDate forward one day in place on each pass, so the
        // caller's Calendar ends up past the range; lastDate only sets how many days are counted.
        private fun getWorkedMinutes(firstDate: Calendar, lastDate: Calendar, shiftDays: List<Point>): Long {

            val days = TimeUtils.instance.daysBetweenCalendars(lastDate, firstDate)

            var totalWorkedTime: Long = 0
            // loop through dates
            for (i in 0..days) {
                //Get all worked times
                val dayPoints = shiftDays
                    .filter { p ->
                        p.calendar.isSameDay(firstDate)
                    }.sortedBy { it.date }

                // Punches within a day are paired in order: index 1 closes index 0, index 3 closes
                // index 2, and so on, and an odd last punch adds nothing. For example, 08:00,
                // 12:00, 13:00 and 17:00 give 4h + 4h.
                for (j in dayPoints.indices) {
                    if (j % 2 != 0) {
                        val date1 = dayPoints[j].date
                        val date2 = dayPoints[j - 1].date

                        // A null result from millisBetweenDates counts as zero.
                        totalWorkedTime += TimeUtils.instance.millisBetweenDates(date1, date2) ?: 0
                    }
                }

                // increase date
                firstDate.add(Calendar.DAY_OF_MONTH, 1)
            }

            // Integer division truncates to whole minutes, so 90,500 ms becomes 1.
            return totalWorkedTime / (1000 * 60)
        }

        fun getWorkedMinutes(_points: List<Point>): Long {

            // With no points there is no range to build, and first() below would throw.
            if (_points.isEmpty()) {
                return 0
            }

            val points = _points.sortedBy { it.date }

            // Date Range
            val firstDate = points.first().calendar.startOfDay()
            val lastDate = points.last().calendar.endOfDay()

            return getWorkedMinutes(firstDate, lastDate, points)
        }

        // Uses only the first item's time from each justification. Each justification needs a
        // non-empty items list whose first item has a time, because first() and !! throw
        // otherwise. For example, "01:30" gives 1*60 + 30 = 90.
        fun getAllowancesMinutes(allowances: List<Justification>): Long {
            return allowances
                .map { f ->
                    f.items?.first()?.time
                }.map { time: String? ->
                    time?.split(":").let {
                        val h = it?.first()?.toInt()
                        val m = it?.last()?.toInt()
                        h!!*60 + m!!
                    }
                }.sum().toLong()
        }

        fun getAllowancesMinutesByDay(allowances: List<Justification>, date: Date, map: Map<String, Any>?): Long {

            val hours = mutableListOf<String>()

            // The map must hold both keys with these list types; a null map or a missing key fails
            // the non-null cast.
            @Suppress("UNCHECKED_CAST")
            val holidays = map?.get("holidays") as List<Holiday>
            @Suppress("UNCHECKED_CAST")
            val holidaysCustom = map?.get("holidaysCustom") as List<CustomHoliday>

            //Get days
            allowances.forEach { justification ->
                justification.items?.forEach { d ->

                    if (TimeUtils.instance.isSameDay(d.date!!, date)) {
                        // Standard holidays match on month and day in any year, and custom ones
                        // match the exact date. If either matches, the item is skipped.
                        val holidayByDate = holidays.filter {
                            it.calendar.isSameMonthDay(date.toCalendar())
                        }
                        val holidayCustomByDate = holidaysCustom.filter {
                            it.date!!.toCalendar().isSameDay(date.toCalendar())
                        }

                        if (holidayByDate.isEmpty() && holidayCustomByDate.isEmpty()) {
                            hours.add(d.time!!)
                        }
                    }
                }
            }

            return hours.map {
                val h = it.split(":")
                h.first().toInt() * 60 + h.last().toInt()
            }.sum().toLong()
        }

    }

}
