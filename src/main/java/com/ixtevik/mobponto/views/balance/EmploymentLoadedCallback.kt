/*
 * Records a loaded WorkSchedule on the fragment by appending it to workSchedulesArray. When the
 * record has an admission date, it also stores the schedule in workSchedulesByDate, keyed by that
 * date as a Calendar. A null result changes nothing, and a null list or map skips only that write.
 */
package com.ixtevik.mobponto.views.balance

import com.ixtevik.mobponto.data.firestore.ResultCallback
import com.ixtevik.mobponto.helpers.DateHelper
import com.ixtevik.mobponto.models.EmployeeRecord
import com.ixtevik.mobponto.models.WorkSchedule

class EmploymentLoadedCallback(val employeeRecord: EmployeeRecord, val fragment: HomeFragment) : ResultCallback<WorkSchedule?> {
    override fun onResult(value: WorkSchedule?) {
        value?.let {
            fragment.workSchedulesArray?.add(it)
            val schedulesByDate = fragment.workSchedulesByDate
            if (schedulesByDate != null) {
                val admDate = employeeRecord.admissionDate?.let { date -> DateHelper.toCalendar(date) }
                // Without an admission date there is no key, so the map write is skipped.
                if (admDate != null) schedulesByDate[admDate] = it
            }
        }
    }
}
