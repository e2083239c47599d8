/*
 * Checks the "Saldo: " subtitle that ShiftPointAdapter binds for each day of punches. The test
 * expects each day to be measured against the WorkSchedule keyed by the admission date of the
 * latest EmployeeRecord admitted by that day. Helpers build Monday-only schedules that start at
 * 08:00, and a day with punches at 08:00 and 12:00, so four hours are worked. The subtitle then
 * shows hours worked minus hours due. A second test adds a record with no admission date and
 * expects the adapter to pass over it.
 */
package com.ixtevik.mobponto.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.dto.DailyPunches;
import com.ixtevik.mobponto.helpers.DateHelper;
import com.ixtevik.mobponto.models.EmployeeRecord;
import com.ixtevik.mobponto.models.Point;
import com.ixtevik.mobponto.models.TimePeriod;
import com.ixtevik.mobponto.models.WorkDay;
import com.ixtevik.mobponto.models.WorkSchedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/** A day's balance in the week/month list is measured against the shift of the allocation in force that day. */
@RunWith(RobolectricTestRunner.class)
public class ShiftPointAdapterTest {

    /**
     * The year is 2024, minutes are zero, and the time zone is the default one. month takes
     * Calendar's zero-based constants such as Calendar.FEBRUARY.
     */
    private static Date at(int month, int day, int hour) {
        return new GregorianCalendar(2024, month, day, hour, 0).getTime();
    }

    /** A schedule working Mondays from 08:00 to the given exit time. */
    private static WorkSchedule mondays(String exit) {
        WorkDay monday = new WorkDay();
        monday.setWeekDay(Calendar.MONDAY);
        // A single period from 08:00 to exit: "16:00" makes 8 hours due on a Monday, and "12:00"
        // makes 4.
        monday.setPeriods(new ArrayList<>(Arrays.asList(new TimePeriod("08:00", exit))));
        WorkSchedule schedule = new WorkSchedule();
        schedule.setWorkDays(new ArrayList<>(Arrays.asList(monday)));
        return schedule;
    }

    /**
     * Punches at 08:00 and 12:00, grouped under that day's midnight, give 4 hours worked. February
     * 5 and March 4 of 2024 are both Mondays, so the Monday schedules apply.
     */
    private static DailyPunches morning(int month, int day) {
        Point in = new Point();
        in.setDate(at(month, day, 8));
        Point out = new Point();
        out.setDate(at(month, day, 12));
        return new DailyPunches(Arrays.asList(in, out), at(month, day, 0));
    }

    @Test
    public void eachDayUsesTheShiftOfTheLatestAllocationAdmittedByThatDay() {
        EmployeeRecord first = new EmployeeRecord();
        first.setAdmissionDate(at(Calendar.JANUARY, 1, 0));
        EmployeeRecord second = new EmployeeRecord();
        second.setAdmissionDate(at(Calendar.MARCH, 1, 0));
        // Shifts are keyed by the Calendar form of each record's admission date. Insertion order
        // runs from the earliest admission to the latest.
        LinkedHashMap<Calendar, WorkSchedule> shifts = new LinkedHashMap<>();
        shifts.put(DateHelper.toCalendar(first.getAdmissionDate()), mondays("16:00"));
        shifts.put(DateHelper.toCalendar(second.getAdmissionDate()), mondays("12:00"));
        // Four hours worked on a Monday under each allocation: 8 hours due in February, 4 in March.
        List<DailyPunches> days = Arrays.asList(morning(Calendar.FEBRUARY, 5), morning(Calendar.MARCH, 4));

        // Adapter positions follow the order of days: position 0 is the February Monday and
        // position 1 is the March Monday.
        ShiftPointAdapter adapter = new ShiftPointAdapter(days, shifts, new HashMap<>(), new HashMap<>(),
                Arrays.asList(first, second), true);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // On February 5 only the January record is admitted, so 4 worked minus 8 due gives -04:00.
        // On March 4 the March record is the latest, so 4 minus 4 gives 00:00. If March used the
        // January shift it would read -04:00 too. The trailing space is part of the bound text.
        assertEquals("Saldo: -04:00 ", subtitle(adapter, parent, 0));
        assertEquals("Saldo: 00:00 ", subtitle(adapter, parent, 1));
    }

    @Test
    public void aContractWithoutAdmissionDateIsPassedOver() {
        EmployeeRecord admitted = new EmployeeRecord();
        admitted.setAdmissionDate(at(Calendar.JANUARY, 1, 0));
        // This record has no admission date and comes after the dated one. -04:00 is the 4 hours
        // worked against the 8 due under the 16:00 schedule, so the dated record's shift applies.
        EmployeeRecord undated = new EmployeeRecord();
        LinkedHashMap<Calendar, WorkSchedule> shifts = new LinkedHashMap<>();
        shifts.put(DateHelper.toCalendar(admitted.getAdmissionDate()), mondays("16:00"));

        ShiftPointAdapter adapter = new ShiftPointAdapter(Arrays.asList(morning(Calendar.FEBRUARY, 5)), shifts,
                new HashMap<>(), new HashMap<>(), Arrays.asList(admitted, undated), true);

        assertEquals("Saldo: -04:00 ", subtitle(adapter, new FrameLayout(RuntimeEnvironment.getApplication()), 0));
    }

    private static String subtitle(ShiftPointAdapter adapter, FrameLayout parent, int position) {
        // A new holder is created for each call, with view type 0, so binding one position leaves
        // nothing behind for the next.
        ShiftPointAdapter.ShiftPointViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.subtitle)).getText().toString();
    }
}
