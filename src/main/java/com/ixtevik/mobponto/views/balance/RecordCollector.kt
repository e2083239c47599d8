/*
 * Receives a loaded work schedule as a callback result and records it in the history fragment's
 * schedule list and its date-keyed map.
 */
package com.ixtevik.mobponto.views.balance

import com.ixtevik.mobponto.data.firestore.ResultCallback
import com.ixtevik.mobponto.helpers.DateHelper
import com.ixtevik.mobponto.models.EmployeeRecord
import com.ixtevik.mobponto.models.WorkSchedule

// Stores a loaded schedule in the fragment, keyed by the employee's admission date.
class RecordCollector(
    private val employeeRecord: EmployeeRecord,
    private val historyFragment: HistoryFragment
) : ResultCallback<WorkSchedule> {
    override fun onResult(schedule: WorkSchedule?) {
        // A null result is ignored, so nothing is added.
        if (schedule != null) {
            historyFragment.workSchedules?.add(schedule)
            // Throws if the map exists but the admission date is null.
            historyFragment.workScheduleByDate?.put(
                DateHelper.toCalendar(employeeRecord.admissionDate!!),
                schedule
            )
        }
    }

}
