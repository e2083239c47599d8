/*
 * Schedules one-time reminder jobs for the punches still ahead in the current day. When a user
 * reference is stored, doWork starts an asynchronous Tasks chain: it loads the employee document,
 * picks the newest allocation that has already started, then loads that allocation's shift
 * document and maps it to a WorkSchedule. The success listener then cancels earlier tagged
 * reminders and enqueues one NotificationWorker request per upcoming period time. The repositories
 * and the reference calendar are created lazily on first use and reused afterwards, so "now" is
 * the instant of the first calendar access.
 */
package com.ixtevik.mobponto.workers;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.ixtevik.mobponto.data.firestore.EmployeeRepository;
import com.ixtevik.mobponto.data.firestore.ShiftRepository;
import com.ixtevik.mobponto.helpers.CalendarUtils;
import com.ixtevik.mobponto.models.TimePeriod;
import com.ixtevik.mobponto.models.WorkDay;
import com.ixtevik.mobponto.models.WorkSchedule;
import com.ixtevik.mobponto.preferences.AppPreferences;
import com.ixtevik.mobponto.reminder.PunchType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class DailyNotificationWorker extends Worker {

	/**
	 * Kotlin property references for the three lazy-backed properties, in the same order as the
	 * delegate fields below.
	 */
	static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(DailyNotificationWorker.class), "employeeService", "getEmployeeService()Lcom/ixtevik/mobponto/data/firestore/EmployeeRepository;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(DailyNotificationWorker.class), "shiftService", "getShiftService()Lcom/ixtevik/mobponto/data/firestore/ShiftRepository;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(DailyNotificationWorker.class), "calendar", "getCalendar()Ljava/util/Calendar;"))};
	public static final Companion Companion = new Companion(null);
	private final Lazy employeeService$delegate;
	private final Lazy shiftService$delegate;
	private final Lazy calendar$delegate;

	public DailyNotificationWorker(Context context, WorkerParameters workerParameters) {
		super(context, workerParameters);
		// This is a local class because the repository needs this worker's application context,
		// unlike the shared singleton factories.
		final class ShiftServiceFactory extends Lambda implements kotlin.jvm.functions.Function0 {
			ShiftServiceFactory() {
				super(0);
			}

			@Override
			public Object invoke() {
				return create();
			}

			public final ShiftRepository create() {
				return new ShiftRepository(DailyNotificationWorker.this.getApplicationContext());
			}
		}
		// Each lazy runs its factory once, on the first getter call, and reuses the result for the
		// worker's lifetime.
		this.employeeService$delegate = LazyKt.lazy(EmployeeServiceFactory.INSTANCE);
		this.shiftService$delegate = LazyKt.lazy(new ShiftServiceFactory());
		this.calendar$delegate = LazyKt.lazy(CalendarFactory.INSTANCE);
	}

	/**
	 * Static accessors like this one let the anonymous listener and continuation reach the private
	 * methods below.
	 */
	public static final Calendar parseTimeOf(DailyNotificationWorker dailyNotificationWorker, String text) {
		return dailyNotificationWorker.parseTime(text);
	}

	public static final void scheduleAt(DailyNotificationWorker dailyNotificationWorker, Date date, PunchType punchType, String time) {
		dailyNotificationWorker.scheduleNotification(date, punchType, time);
	}

	public static final void cancelPendingWorkOf(DailyNotificationWorker dailyNotificationWorker) {
		dailyNotificationWorker.cancelPendingWork();
	}

	public static final Calendar getCalendarOf(DailyNotificationWorker dailyNotificationWorker) {
		return dailyNotificationWorker.getCalendar();
	}

	public static final List getPeriodTimesOf(DailyNotificationWorker dailyNotificationWorker, TimePeriod timePeriod) {
		return dailyNotificationWorker.getPeriodTimes(timePeriod);
	}

	public static final Calendar advanceIfPastOf(DailyNotificationWorker dailyNotificationWorker, Calendar end, Calendar time) {
		return dailyNotificationWorker.advanceIfPast(end, time);
	}

	public static final Task fetchShiftOf(DailyNotificationWorker dailyNotificationWorker, DocumentReference reference) {
		return dailyNotificationWorker.fetchShift(reference);
	}

	private final Task<DocumentSnapshot> fetchEmployee(DocumentReference reference) {
		return getEmployeeService().fetchDocument(reference, null);
	}

	private final Task<DocumentSnapshot> fetchShift(DocumentReference reference) {
		// The $default helper with mask 2 has ShiftRepository fill in its own default for the
		// parameter passed as null.
		return ShiftRepository.fetchDocument$default(getShiftService(), reference, null, 2, null);
	}

	private final EmployeeRepository getEmployeeService() {
		return (EmployeeRepository) this.employeeService$delegate.getValue();
	}

	private final ShiftRepository getShiftService() {
		return (ShiftRepository) this.shiftService$delegate.getValue();
	}

	private final Calendar getCalendar() {
		return (Calendar) this.calendar$delegate.getValue();
	}

	// Returns today's date with the hour and minute of the given text, or of now when it cannot be parsed
	private final Calendar parseTime(String text) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		Calendar parsed = Calendar.getInstance();
		Date time;
		try {
			// Any exception, including one for null or malformed text, falls back to the current
			// time.
			time = simpleDateFormat.parse(text);
		} catch (Exception exception) {
			time = parsed.getTime();
		}
		parsed.setTime(time);
		// Example: "17:30" parses to 17:30 on the epoch day, and only its hour and minute are
		// copied into today.
		Calendar result = Calendar.getInstance();
		// Seconds and milliseconds stay those of the current moment.
		result.set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY));
		result.set(Calendar.MINUTE, parsed.get(Calendar.MINUTE));
		return result;
	}

	// Moves the time to the next day when it lies after the reference (the day's end)
	private final Calendar advanceIfPast(Calendar end, Calendar time) {
		// Example: with the end at 00:00 today, a period at 08:00 is after it and moves to 08:00
		// tomorrow; with the end at 23:59, every period stays today.
		if (time.getTimeInMillis() > end.getTimeInMillis()) {
			// add rolls over month and year ends, so 31 December becomes 1 January.
			time.add(Calendar.DAY_OF_YEAR, 1);
		}
		return time;
	}

	private final List<String> getPeriodTimes(TimePeriod timePeriod) {
		return timePeriod.getTimes();
	}

	private final void scheduleNotification(Date date, PunchType punchType, String time) {
		Calendar calendar = getCalendar();
		// The delay is measured from the cached calendar, not from the moment of enqueueing; a
		// 17:30 target with the calendar at 14:00 gives 12,600,000 ms.
		long timeInMillis = date.getTime() - calendar.getTimeInMillis();
		// The tag lets cancelPendingWork remove these requests together, and the input carries the
		// punch code and display time that NotificationWorker reads.
		OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotificationWorker.class).addTag("TAG_NOTIFICATION_POINT").setInitialDelay(timeInMillis, TimeUnit.MILLISECONDS).setInputData(new Data.Builder().putInt("index", punchType.getCode()).putString("time", time).build()).build();
		WorkManager.getInstance().enqueue(request);
	}

	private final void cancelPendingWork() {
		// Cancels all work carrying the reminder tag.
		WorkManager.getInstance().cancelAllWorkByTag("TAG_NOTIFICATION_POINT");
	}

	// Loads the employee's current allocation and its shift, then schedules a notification
	// for every period time of today that is still ahead
	@Override
	public ListenableWorker.Result doWork() {
		ListenableWorker.Result result;
		// A stored user reference is the only precondition; without it the worker fails at once.
		if (AppPreferences.getUserReference(getApplicationContext()) != null) {
			String employeeReference = AppPreferences.getEmployeeReference(getApplicationContext());
			DocumentReference employeeDocument = getEmployeeService().getFirestore().document(employeeReference);
			// Each continuation maps the previous result and passes null along. A failed step
			// makes the next getResult throw, which fails the rest of the chain.
			fetchEmployee(employeeDocument).continueWith(EmployeeDocumentMapper.INSTANCE).continueWith(AllocationsExtractor.INSTANCE).continueWith(AdmissionSorter.INSTANCE).continueWith(ActiveAllocationFinder.INSTANCE).continueWith(ShiftExtractor.INSTANCE).continueWithTask(new Continuation() {
				@Override
				public Object then(Task task) {
					return fetchShiftTask(task);
				}

				public final Task<DocumentSnapshot> fetchShiftTask(Task<DocumentReference> task) {
					DocumentReference shiftReference = task.getResult();
					// A missing shift fails the chain here, so the listener never runs and earlier
					// reminders stay scheduled.
					if (shiftReference == null) {
						throw rethrow(new Exception("ShiftReferenece is null"));
					}
					return DailyNotificationWorker.fetchShiftOf(DailyNotificationWorker.this, shiftReference);
				}

				// Throws a checked exception without declaring it
				private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
					throw (T) thrown;
				}
			}).continueWith(WorkScheduleMapper.INSTANCE).addOnSuccessListener(new OnSuccessListener<WorkSchedule>() {
				@Override
				public final void onSuccess(WorkSchedule workSchedule) {
					// Cancelling first means each successful run replaces, rather than adds to,
					// the reminders of the previous run.
					DailyNotificationWorker.cancelPendingWorkOf(DailyNotificationWorker.this);
					if (workSchedule != null) {
						// The weekday comes from the cached calendar, using Calendar's numbering
						// where Sunday is 1 and Saturday is 7.
						WorkDay workDay = workSchedule.getWorkDayFromWeekDay(DailyNotificationWorker.getCalendarOf(DailyNotificationWorker.this).get(Calendar.DAY_OF_WEEK));
						String endDay;
						if (workDay == null || (endDay = workDay.getEndDay()) == null) {
							// A missing workday or end value falls back to midnight as the
							// reference end.
							endDay = "00:00";
						}
						Calendar endCalendar = DailyNotificationWorker.parseTimeOf(DailyNotificationWorker.this, endDay);
						if (workDay != null) {
							List<TimePeriod> periods = workDay.getPeriods();
							if (periods != null) {
								ArrayList<String> times = new ArrayList<>();
								for (TimePeriod period : periods) {
									// All period times are flattened in period order, and their
									// positions drive the punch types below.
									CollectionsKt.addAll(times, DailyNotificationWorker.getPeriodTimesOf(DailyNotificationWorker.this, period));
								}
								ArrayList<Calendar> calendars = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(times, 10));
								for (String time : times) {
									calendars.add(DailyNotificationWorker.parseTimeOf(DailyNotificationWorker.this, time));
								}
								ArrayList<Calendar> advancedCalendars = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(calendars, 10));
								for (Calendar calendar : calendars) {
									advancedCalendars.add(DailyNotificationWorker.advanceIfPastOf(DailyNotificationWorker.this, endCalendar, calendar));
								}
								ArrayList<Calendar> upcomingCalendars = new ArrayList<>();
								for (Calendar calendar : advancedCalendars) {
									// Times at or before the cached now are dropped.
									if (calendar.getTimeInMillis() > DailyNotificationWorker.getCalendarOf(DailyNotificationWorker.this).getTimeInMillis()) {
										upcomingCalendars.add(calendar);
									}
								}
								ArrayList<Date> dates = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(upcomingCalendars, 10));
								for (Calendar calendar : upcomingCalendars) {
									// dates stays parallel to upcomingCalendars, so index i
									// addresses both lists.
									dates.add(calendar.getTime());
								}
								for (int i = 0; i < dates.size(); i++) {
									// A time's place in the day gives its punch: the first starts the day, the
									// last ends it, and those between start and end breaks in turn.
									int position = advancedCalendars.indexOf(upcomingCalendars.get(i));
									// Example with 08:00, 12:00, 13:00 and 17:00: positions 0, 1,
									// 2 and 3 give start of day, start break, end break and end of
									// day.
									PunchType punchType = position == 0 ? PunchType.START_WORK_DAY : position == times.size() - 1 ? PunchType.END_WORK_DAY : position % 2 == 1 ? PunchType.START_BREAK : PunchType.END_BREAK;
									DailyNotificationWorker.scheduleAt(DailyNotificationWorker.this, dates.get(i), punchType, CalendarUtils.formatTime(upcomingCalendars.get(i)));
								}
							}
						}
					}
				}
			});
			// Success is returned as soon as the chain starts, before any fetch completes, and the
			// chain's outcome never changes it.
			result = ListenableWorker.Result.success();
		} else {
			result = ListenableWorker.Result.failure();
		}
		return result;
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(Object marker) {
			this();
		}
	}
}
