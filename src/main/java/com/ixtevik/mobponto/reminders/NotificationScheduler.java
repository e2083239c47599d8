/*
 * Plans the day's punch reminder notifications through WorkManager. scheduleDay first makes sure a
 * daily periodic worker exists, then loads the company holidays and the employee's justifications.
 * A holiday or an all-day justification moves on to the next day; otherwise scheduleAlerts reads
 * the employee's last allocation and its shift to find that weekday's break and work times. atTime
 * turns those times into calendars, and enqueueAlerts queues one delayed notification for each
 * time still ahead. Each step runs inside an asynchronous repository callback, and the same
 * calendar instance is shared and moved by scheduleNextDay along the chain.
 */
package com.ixtevik.mobponto.reminders;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.ListenerRegistration;
import com.ixtevik.mobponto.data.firestore.AllowanceRepository;
import com.ixtevik.mobponto.data.firestore.CompanyRepository;
import com.ixtevik.mobponto.data.firestore.EmployeeRepository;
import com.ixtevik.mobponto.data.firestore.ResultCallback;
import com.ixtevik.mobponto.data.firestore.ShiftRepository;
import com.ixtevik.mobponto.helpers.CalendarUtils;
import com.ixtevik.mobponto.helpers.DateHelper;
import com.ixtevik.mobponto.models.CustomHoliday;
import com.ixtevik.mobponto.models.Employee;
import com.ixtevik.mobponto.models.EmployeeRecord;
import com.ixtevik.mobponto.models.Holiday;
import com.ixtevik.mobponto.models.Justification;
import com.ixtevik.mobponto.models.TimePeriod;
import com.ixtevik.mobponto.models.WorkDay;
import com.ixtevik.mobponto.models.WorkSchedule;
import com.ixtevik.mobponto.preferences.AppPreferences;
import com.ixtevik.mobponto.reminder.PunchType;
import com.ixtevik.mobponto.workers.DailyNotificationWorker;
import com.ixtevik.mobponto.workers.NotificationWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class NotificationScheduler {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(Object marker) {
            this();
        }
    }

    // Returns the day of calendar at the given "HH:mm" time; missing parts count as zero.
    private final Calendar atTime(String time, Calendar calendar) {
        // A null time gives an empty list of parts, so both hour and minute fall back to zero;
        // "08:30" splits into "08" and "30" and gives 08:30.
        List parts = time != null ? StringsKt.split(time, new String[]{":"}, false, 0) : null;
        if (parts == null) {
            parts = CollectionsKt.emptyList();
        }
        String hourText = (String) CollectionsKt.firstOrNull(parts);
        String minuteText = (String) CollectionsKt.lastOrNull(parts);
        // A new instance is filled from calendar, so the caller's calendar keeps its value and
        // only the date is taken from it.
        Calendar result = Calendar.getInstance();
        result.setTime(calendar.getTime());
        Integer hour;
        int hourValue;
        if (hourText != null && (hour = StringsKt.toIntOrNull(hourText)) != null) {
            hourValue = hour;
        } else {
            hourValue = 0;
        }
        // Seconds and milliseconds are zeroed.
        result.set(Calendar.HOUR_OF_DAY, hourValue);
        Integer minute;
        int minuteValue;
        if (minuteText != null && (minute = StringsKt.toIntOrNull(minuteText)) != null) {
            minuteValue = minute;
        } else {
            minuteValue = 0;
        }
        result.set(Calendar.MINUTE, minuteValue);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }

    /**
     * Each alert carries its PunchType code under "index" and its formatted time under "time" for
     * NotificationWorker. All requests go under the unique name "notification" with REPLACE, so a
     * new batch cancels any reminders still pending from an earlier run. An empty list enqueues
     * nothing and leaves earlier pending reminders in place.
     */
    private final void enqueueAlerts(List<Pair<PunchType, Calendar>> list) {
        Calendar now = Calendar.getInstance();
        List<OneTimeWorkRequest> notificationWorks = new ArrayList<>();
        for (Pair<PunchType, Calendar> pair : list) {
            Data.Builder dataBuilder = new Data.Builder();
            dataBuilder.putInt("index", pair.getFirst().getCode());
            Data inputData = dataBuilder.putString("time", CalendarUtils.formatTime(pair.getSecond())).build();
            OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(NotificationWorker.class);
            long timeInMillis = pair.getSecond().getTimeInMillis();
            // The delay is the alert time minus the current time; for example, an alert at 12:00
            // with the clock at 11:30 waits 1,800,000 ms.
            OneTimeWorkRequest notificationWork = requestBuilder.setInitialDelay(timeInMillis - now.getTimeInMillis(), TimeUnit.MILLISECONDS).setInputData(inputData).build();
            notificationWorks.add(notificationWork);
        }
        if (!notificationWorks.isEmpty()) {
            WorkManager.getInstance().beginUniqueWork("notification", ExistingWorkPolicy.REPLACE, notificationWorks).enqueue();
        }
    }

    /**
     * Used whenever the current day needs no reminders. Calling scheduleDay again runs every
     * holiday, justification and shift check for the following day, so a run of holidays is walked
     * one day at a time. The caller's calendar is changed by this call.
     */
    private final void scheduleNextDay(Context context, Calendar calendar) {
        // Assumes startOfDay modifies calendar in place; adding a day of the month then moves
        // to the next midnight.
        CalendarUtils.startOfDay(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        scheduleDay(context, calendar);
    }

    /**
     * Only the pending one-off reminders are cancelled; the "daily" periodic worker stays
     * enqueued.
     */
    public final void cancelAlerts() {
        WorkManager.getInstance().cancelUniqueWork("notification");
    }

    // Days with a holiday or an all-day justification are skipped.
    public final void scheduleDay(final Context context, final Calendar calendar) {
        // With notifications turned off nothing happens at all, not even the enqueue of the daily
        // worker.
        if (AppPreferences.shouldShowNotifications(context)) {
            // The daily worker plans each day's reminders just after that day's midnight; KEEP starts it once.
            Calendar midnight = CalendarUtils.startOfDay(Calendar.getInstance());
            midnight.add(Calendar.DAY_OF_MONTH, 1);
            // Delay to one minute past the next midnight; for example, at 22:00 it is 2 h 1 min,
            // or 7,260,000 ms.
            long delay = midnight.getTimeInMillis() + TimeUnit.MINUTES.toMillis(1) - System.currentTimeMillis();
            WorkManager.getInstance().enqueueUniquePeriodicWork("daily", ExistingPeriodicWorkPolicy.KEEP, new PeriodicWorkRequest.Builder(DailyNotificationWorker.class, 1, TimeUnit.DAYS).setInitialDelay(delay, TimeUnit.MILLISECONDS).build());
            CompanyRepository companyRepository = new CompanyRepository(context);
            final AllowanceRepository allowanceRepository = new AllowanceRepository(context);
            // A null or empty company map stops the chain here, so no reminders are scheduled and
            // the day is not moved.
            companyRepository.loadHolidays(new ResultCallback<HashMap<String, Object>>() {
                @Override
                public void onResult(HashMap<String, Object> companyData) {
                    if (companyData != null && !companyData.isEmpty()) {
                        Object holidaysValue = companyData.get("holidays");
                        // A value that is missing or not a List is treated as no holidays rather
                        // than causing a cast failure.
                        List holidays = (List) (!(holidaysValue instanceof List) ? null : holidaysValue);
                        if (holidays == null) {
                            holidays = CollectionsKt.emptyList();
                        }
                        Object customHolidaysValue = companyData.get("holidaysCustom");
                        List customHolidays = (List) (!(customHolidaysValue instanceof List) ? null : customHolidaysValue);
                        if (customHolidays == null) {
                            customHolidays = CollectionsKt.emptyList();
                        }
                        List matchingHolidays = new ArrayList();
                        for (Object holiday : holidays) {
                            // Fixed holidays match on month and day only, so they recur every
                            // year; custom holidays below must match the exact date.
                            if (CalendarUtils.isSameMonthDay(((Holiday) holiday).getCalendar(), calendar)) {
                                matchingHolidays.add(holiday);
                            }
                        }
                        List matchingCustomHolidays = new ArrayList();
                        for (Object customHoliday : customHolidays) {
                            if (CalendarUtils.isSameDay(((CustomHoliday) customHoliday).getCalendar(), calendar)) {
                                matchingCustomHolidays.add(customHoliday);
                            }
                        }
                        if (matchingHolidays.isEmpty() && matchingCustomHolidays.isEmpty()) {
                            // Reached only when no holiday of either kind falls on the day; the
                            // employee's justifications decide between scheduling and skipping.
                            allowanceRepository.fetchForEmployee(new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    handleEvents((List) result);
                                }

                                public void handleEvents(List<Justification> list) {
                                    List<Justification> events = list;
                                    if (events == null) {
                                        events = CollectionsKt.emptyList();
                                    }
                                    if (events.isEmpty()) {
                                        NotificationScheduler.this.scheduleAlerts(context, calendar);
                                        return;
                                    }
                                    // The first justification that covers the day ends the loop.
                                    // Justifications missing a start or end date, or not marked
                                    // all day, are never matched.
                                    for (Justification justification : events) {
                                        boolean isAllDay;
                                        Boolean allDay = justification.getAllDay();
                                        if (allDay != null) {
                                            isAllDay = allDay.booleanValue();
                                        } else {
                                            isAllDay = false;
                                        }
                                        Date startDate = justification.getStartDate();
                                        if (startDate != null) {
                                            Calendar startCalendar = DateHelper.toCalendar(startDate);
                                            if (startCalendar != null) {
                                                Calendar startOfDay = CalendarUtils.startOfDay(startCalendar);
                                                if (startOfDay != null) {
                                                    Date endDate = justification.getEndDate();
                                                    if (endDate != null) {
                                                        Calendar endCalendar = DateHelper.toCalendar(endDate);
                                                        if (endCalendar != null) {
                                                            Calendar endOfDay = CalendarUtils.endOfDay(endCalendar);
                                                            // The range is widened to whole days. For example,
                                                            // an all-day justification from the 10th at 14:00 to
                                                            // the 12th at 09:00 covers the 10th at 00:00 through
                                                            // the end of the 12th, so a calendar on the 11th is
                                                            // skipped.
                                                            if (endOfDay != null && isAllDay && calendar.compareTo(startOfDay) >= 0 && calendar.compareTo(endOfDay) <= 0) {
                                                                NotificationScheduler.this.scheduleNextDay(context, calendar);
                                                                return;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // No justification covered the day, so the shift's alerts are
                                    // scheduled for it.
                                    NotificationScheduler.this.scheduleAlerts(context, calendar);
                                }
                            });
                        } else {
                            NotificationScheduler.this.scheduleNextDay(context, calendar);
                        }
                    }
                }
            });
        }
    }

    // Schedules the break and work day alerts of the employee's current shift for the given day.
    private final void scheduleAlerts(final Context context, final Calendar calendar) {
        // Both a user reference and an employee reference must be stored in preferences; without
        // either, nothing is scheduled and the day does not move on.
        if (AppPreferences.getUserReference(context) != null) {
            EmployeeRepository employeeRepository = new EmployeeRepository();
            String employeeId = AppPreferences.getEmployeeReference(context);
            if (employeeId != null) {
                DocumentReference employeeReference = employeeRepository.getFirestore().document(employeeId);
                // One read per scheduling run: the live listener is removed at its first result.
                final ListenerRegistration[] registration = new ListenerRegistration[1];
                registration[0] = employeeRepository.fetchByReference(employeeReference, new ResultCallback<Employee>() {
                    @Override
                    public void onResult(Employee employee) {
                        registration[0].remove();
                        if (employee != null) {
                            List<EmployeeRecord> allocations = employee.getAllocations();
                            if (allocations == null) {
                                allocations = CollectionsKt.emptyList();
                            }
                            if (allocations.isEmpty()) {
                                return;
                            }
                            // The last entry in the allocations list is taken as the current
                            // allocation, and its shift decides the times.
                            EmployeeRecord lastAllocation = CollectionsKt.last(allocations);
                            ShiftRepository shiftRepository = new ShiftRepository(context);
                            DocumentReference shift = lastAllocation.getShift();
                            if (shift != null) {
                                shiftRepository.fetchDocument(shift, new ResultCallback<WorkSchedule>() {
                                    @Override
                                    public void onResult(WorkSchedule workSchedule) {
                                        if (workSchedule != null) {
                                            // A day with no work day
                                            // configured schedules nothing.
                                            WorkDay workDay = workSchedule.getWorkDayFromWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
                                            if (workDay != null) {
                                                TimePeriod mainBreak = workDay.getMainBreak();
                                                String workEndTime = null;
                                                String breakStartTime = mainBreak != null ? mainBreak.getEntryTime() : null;
                                                // A break or period time that is missing resolves
                                                // through atTime to 00:00 of the day.
                                                Calendar breakStart = NotificationScheduler.this.atTime(breakStartTime, calendar);
                                                TimePeriod mainBreakForEnd = workDay.getMainBreak();
                                                String breakEndTime = mainBreakForEnd != null ? mainBreakForEnd.getExitTime() : null;
                                                Calendar breakEnd = NotificationScheduler.this.atTime(breakEndTime, calendar);
                                                List<TimePeriod> periods = workDay.getPeriods();
                                                TimePeriod firstPeriod;
                                                String workStartTime;
                                                // Work start comes from the first period's entry and
                                                // work end from the last period's exit, so inner
                                                // period boundaries get no alerts; only the main
                                                // break adds two more.
                                                if (periods != null && (firstPeriod = CollectionsKt.firstOrNull(periods)) != null) {
                                                    workStartTime = firstPeriod.getEntryTime();
                                                } else {
                                                    workStartTime = null;
                                                }
                                                Calendar workStart = NotificationScheduler.this.atTime(workStartTime, calendar);
                                                List<TimePeriod> periodsForEnd = workDay.getPeriods();
                                                if (periodsForEnd != null) {
                                                    TimePeriod lastPeriod = CollectionsKt.lastOrNull(periodsForEnd);
                                                    if (lastPeriod != null) {
                                                        workEndTime = lastPeriod.getExitTime();
                                                    }
                                                }
                                                Calendar workEnd = NotificationScheduler.this.atTime(workEndTime, calendar);
                                                // If calendar is already past the work end, the day
                                                // is over and planning moves to the next day. For
                                                // example, a calendar at 19:00 with an 18:00 end
                                                // moves on.
                                                if (calendar.after(workEnd)) {
                                                    NotificationScheduler.this.scheduleNextDay(context, calendar);
                                                    return;
                                                }
                                                List<Pair<PunchType, Calendar>> alerts = new ArrayList<>();
                                                // Only times still ahead of the current time are
                                                // queued. For example, at 13:00 with a 12:00 to
                                                // 13:30 break and 08:00 to 18:00 periods, only
                                                // END_BREAK at 13:30 and END_WORK_DAY at 18:00 are
                                                // added.
                                                Calendar now = Calendar.getInstance();
                                                if (now.before(breakStart) && breakStart != null) {
                                                    alerts.add(new Pair<>(PunchType.START_BREAK, breakStart));
                                                }
                                                if (now.before(breakEnd) && breakEnd != null) {
                                                    alerts.add(new Pair<>(PunchType.END_BREAK, breakEnd));
                                                }
                                                if (now.before(workStart) && workStart != null) {
                                                    alerts.add(new Pair<>(PunchType.START_WORK_DAY, workStart));
                                                }
                                                if (now.before(workEnd) && workEnd != null) {
                                                    alerts.add(new Pair<>(PunchType.END_WORK_DAY, workEnd));
                                                }
                                                NotificationScheduler.this.enqueueAlerts(alerts);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }
}
