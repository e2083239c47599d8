package com.ixtevik.mobponto.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/** Minutes an employee owes, the base of the balance: holidays, days off and partial allocations. */
public class WorkScheduleTest {

    /** Monday to Friday, each day with the given periods. */
    private static WorkSchedule schedule(String... times) {
        List<WorkDay> days = new ArrayList<>();
        // Calendar.MONDAY to FRIDAY inclusive: five work days, no weekend days.
        for (int weekDay = Calendar.MONDAY; weekDay <= Calendar.FRIDAY; weekDay++) {
            List<TimePeriod> periods = new ArrayList<>();
            // Times come in start, end pairs; an odd count throws.
            for (int i = 0; i < times.length; i += 2) periods.add(new TimePeriod(times[i], times[i + 1]));
            WorkDay day = new WorkDay();
            day.setWeekDay(weekDay);
            day.setPeriods(periods);
            days.add(day);
        }
        WorkSchedule schedule = new WorkSchedule();
        schedule.setWorkDays(days);
        return schedule;
    }

    /**
     * Both lists go under the models' own KEY_ARRAY keys, the shape the minute counts read.
     */
    private static HashMap<String, Object> holidays(List<Holiday> national, List<CustomHoliday> custom) {
        HashMap<String, Object> config = new HashMap<>();
        config.put(Holiday.KEY_ARRAY, national);
        config.put(CustomHoliday.KEY_ARRAY, custom);
        return config;
    }

    @Test
    public void holidaysAndDaysOffOweNothing() {
        // Two four-hour periods: 480 minutes a day.
        WorkSchedule shift = schedule("08:00", "12:00", "13:00", "17:00");
        // Mon 2 to Sun 8 March 2026: a national holiday on Wednesday (month/day), a company one on
        // Thursday; the company's holiday of last year's Friday does not count this year.
        HashMap<String, Object> config = holidays(
                Collections.singletonList(new Holiday("03/04", "Feriado")),
                Arrays.asList(new CustomHoliday(new GregorianCalendar(2026, Calendar.MARCH, 5).getTime(), "Empresa"),
                        new CustomHoliday(new GregorianCalendar(2025, Calendar.MARCH, 6).getTime(), "Antigo")));
        Calendar start = new GregorianCalendar(2026, Calendar.MARCH, 2);
        Calendar end = new GregorianCalendar(2026, Calendar.MARCH, 8);
        // Monday, Tuesday and Friday at 8 h; Saturday and Sunday have no work day
        assertEquals(3 * 480, shift.getMinutesToWork(start, end, config));
        // Saturday to Sunday holds no work day, so nothing is owed.
        assertEquals(0, shift.getMinutesToWork(new GregorianCalendar(2026, Calendar.MARCH, 7), new GregorianCalendar(2026, Calendar.MARCH, 8), config));
        // a reversed range owes nothing
        assertEquals(0, shift.getMinutesToWork(end, start, config));
    }

    @Test
    public void eachAllocationCountsFromItsAdmissionOnItsOwnSchedule() {
        WorkSchedule fullTime = schedule("08:00", "12:00", "13:00", "17:00");
        // One four-hour period: 240 minutes a day.
        WorkSchedule partTime = schedule("08:00", "12:00");
        EmployeeRecord latest = new EmployeeRecord();
        latest.setAdmissionDate(new GregorianCalendar(2026, Calendar.MARCH, 11).getTime());
        EmployeeRecord earlier = new EmployeeRecord();
        earlier.setAdmissionDate(new GregorianCalendar(2026, Calendar.FEBRUARY, 2).getTime());
        LinkedHashMap<Calendar, WorkSchedule> byAdmission = new LinkedHashMap<>();
        // Map and records both list the latest admission first.
        byAdmission.put(new GregorianCalendar(2026, Calendar.MARCH, 11), fullTime);
        byAdmission.put(new GregorianCalendar(2026, Calendar.FEBRUARY, 2), partTime);
        HashMap<String, Object> config = holidays(new ArrayList<Holiday>(), new ArrayList<CustomHoliday>());

        // Mon 2 to Sun 15 March: 7 work days part time (2-10), 3 full time (Wed 11 - Fri 13)
        long owed = fullTime.getMinutesToWorkByAllocations(byAdmission, Arrays.asList(latest, earlier),
                new GregorianCalendar(2026, Calendar.MARCH, 2), new GregorianCalendar(2026, Calendar.MARCH, 15), config);
        // 7 × 240 + 3 × 480 = 1680 + 1440 = 3120: each day is priced by the schedule of the
        // admission in force that day, not by fullTime, the receiver.
        assertEquals(7 * 240 + 3 * 480, owed);

        // a range wholly after the latest admission takes only its schedule
        owed = fullTime.getMinutesToWorkByAllocations(byAdmission, Arrays.asList(latest, earlier),
                new GregorianCalendar(2026, Calendar.MARCH, 16), new GregorianCalendar(2026, Calendar.MARCH, 22), config);
        // 5 × 480 = 2400.
        assertEquals(5 * 480, owed);
    }

    @Test
    public void anAllocationWithoutAdmissionDateCoversNoDays() {
        WorkSchedule fullTime = schedule("08:00", "12:00", "13:00", "17:00");
        // No admission date: this record covers no day, and it must not make the call fail.
        EmployeeRecord undated = new EmployeeRecord();
        EmployeeRecord dated = new EmployeeRecord();
        dated.setAdmissionDate(new GregorianCalendar(2026, Calendar.MARCH, 11).getTime());
        LinkedHashMap<Calendar, WorkSchedule> byAdmission = new LinkedHashMap<>();
        byAdmission.put(new GregorianCalendar(2026, Calendar.MARCH, 11), fullTime);
        HashMap<String, Object> config = holidays(new ArrayList<Holiday>(), new ArrayList<CustomHoliday>());

        // Mon 2 to Sun 15 March: only Wed 11 - Fri 13 are under an admission
        long owed = fullTime.getMinutesToWorkByAllocations(byAdmission, Arrays.asList(undated, dated),
                new GregorianCalendar(2026, Calendar.MARCH, 2), new GregorianCalendar(2026, Calendar.MARCH, 15), config);
        // 3 × 480 = 1440; days before the only dated admission owe nothing.
        assertEquals(3 * 480, owed);
    }
}
