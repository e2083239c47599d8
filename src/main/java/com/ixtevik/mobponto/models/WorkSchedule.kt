/*
 * Describes a work schedule by weekday and counts the minutes it expects over a date range.
 * getMinutesToWork walks the range one day at a time, skips holidays taken from the config map,
 * and adds each weekday's minutesToWork. getMinutesToWorkByAllocations splits a range among the
 * schedules of successive allocations and sums getMinutesToWork over each piece.
 * getWorkDayFromWeekDay links a Calendar weekday to its WorkDay.
 */
package com.ixtevik.mobponto.models

import com.ixtevik.mobponto.helpers.CalendarUtils
import com.ixtevik.mobponto.helpers.DateHelper
import com.ixtevik.mobponto.utils.TimeUtils
import java.util.Calendar
import java.util.Date

class WorkSchedule : BaseEntity() {
    var name: String? = null
    var shiftType: Int? = null
    var tolerance: Int = 0
    var workDays: MutableList<WorkDay>? = null
    var dayOffs: MutableList<WorkDay>? = null
    var workHoliday: WorkDay? = null
    var ignoreHoliday: Boolean? = false
    var flexibleJourney: Boolean = true
    var preMarkedBreak: Boolean? = false
    var flexibleBreak: Boolean? = false
    var flexibleJourneyTolerance: Boolean? = false
    var active: Boolean? = null

    fun getMinutesToWork(
        starCalendar: Calendar,
        endCalendar: Calendar,
        config: Map<String, Any?>?
    ): Long {
        return getMinutesToWork(starCalendar.time, endCalendar.time, config)
    }

    fun getMinutesToWork(
        startDate: Date,
        endDate: Date,
        config: Map<String, Any?>?
    ): Long {
        // config may be null or may lack either key, and both cases count as no holidays; values
        // that are present are cast unchecked to the holiday lists.
        val holidays = (config?.get("holidays") as List<Holiday>?) ?: listOf()
        val holidaysCustom = (config?.get("holidaysCustom") as List<CustomHoliday>?) ?: listOf()

        if (startDate.after(endDate)) {
            return 0
        }

        // Adds one so the start day is counted too, and the loop then visits that many calendar
        // days starting at startDate.
        val numberOfDays = TimeUtils.daysBetween(endDate, startDate) + 1
        var totalMinutes = 0L

        val calendar = Calendar.getInstance()
        calendar.time = startDate
        var dayCounter = 1L

        while (dayCounter <= numberOfDays) {
            // A day that matches a fixed holiday by isSameMonthDay, or a custom holiday by
            // isSameDay, adds nothing whatever its weekday. Custom holidays need a non-null date.
            val isHoliday = holidays.filter { CalendarUtils.isSameMonthDay(it.calendar, calendar) }.isNotEmpty()
            val isHolidayCustom = holidaysCustom.filter {
                CalendarUtils.isSameDay(
                    DateHelper.toCalendar(it.date!!),
                    calendar
                )
            }.isNotEmpty()
            if (!isHoliday && !isHolidayCustom) {
                val workDay = getWorkDayFromWeekDay(calendar[Calendar.DAY_OF_WEEK])
                // A weekday without exactly one matching WorkDay adds zero minutes.
                totalMinutes += workDay?.minutesToWork ?: 0
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            dayCounter++
        }

        return totalMinutes
    }

    /**
     * Walks the allocations from the latest admission date to the earliest, and each one covers
     * the days from its date to the current endDate. Example: for a range of 1 to 31 March with
     * allocations dated 20 March, 10 March and 1 February, the 20 March schedule counts 20 to 31
     * March and endDate becomes 19 March. The 10 March schedule then counts 10 to 19 March. The 1
     * February date is not after the start, so that schedule counts 1 to 9 March and the method
     * returns.
     */
    fun getMinutesToWorkByAllocations(
        lastSchedule: LinkedHashMap<Calendar, WorkSchedule>?,
        allocations: List<EmployeeRecord>?,
        startCalendar: Calendar,
        endCalendar: Calendar,
        config: HashMap<String, Any>?
    ): Long {
        var index = 0
        var startDate = CalendarUtils.copyCalendar(startCalendar)
        var endDate = CalendarUtils.copyCalendar(endCalendar)
        val contractDate = allocations?.firstOrNull()?.admissionDate?.let { DateHelper.toCalendar(it) }

        // If the range starts on or after the first allocation's admission date, that allocation's
        // schedule covers the whole range.
        if (contractDate != null && startDate >= contractDate) {
            // lastSchedule must hold a schedule under every admission date used here; a null map
            // or a missing key throws.
            val workSchedule = lastSchedule!![contractDate]!!
            return workSchedule.getMinutesToWork(
                CalendarUtils.startOfDayDate(startDate),
                CalendarUtils.startOfDayDate(endDate),
                config
            )
        }

        var totalTime = 0L
        allocations?.forEach {
            //pega a data da alocação
            // An allocation without an admission date covers no days.
            val recordDate = it.admissionDate?.let { date -> DateHelper.toCalendar(date) } ?: return@forEach
            val lastJourney = lastSchedule!![recordDate]!!
            // An undated allocation that was skipped leaves index unchanged, so the next dated
            // allocation still takes this first branch.
            if (index == 0 || recordDate > startDate) {
                totalTime += lastJourney.getMinutesToWork(
                    CalendarUtils.startOfDayDate(recordDate),
                    CalendarUtils.endOfDayDate(endDate),
                    config
                )
                // Moves endDate to the day before this allocation's date, so the next allocation
                // is counted only up to there.
                endDate.time = recordDate.time
                endDate.add(Calendar.DAY_OF_MONTH, -1)
                index++
            } else {
                // An allocation dated on or before startDate covers the remaining days back to
                // startDate and ends the walk.
                totalTime += lastJourney.getMinutesToWork(
                    CalendarUtils.startOfDayDate(startDate),
                    CalendarUtils.endOfDayDate(endDate),
                    config
                )
                return totalTime
            }
        }
        return totalTime
    }

    /**
     * singleOrNull returns null both when no WorkDay has this weekday and when more than one does.
     */
    fun getWorkDayFromWeekDay(dayOfWeek: Int) = workDays?.singleOrNull { it.weekDay == dayOfWeek }
}
