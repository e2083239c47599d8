/*
 * Builds an .xls spreadsheet of an employee's clock punches on a background thread and then offers
 * it through the system share sheet. doInBackground calls generateReport, which creates a
 * timestamped file under Downloads/mobponto and fills it in writeWorkbook with a title, the
 * period, the employee name, a header row and one row per day. onPostExecute then calls
 * shareReport on the main thread, which dismisses the progress dialog and shares the file only if
 * it still exists. The context is held weakly, so every string lookup yields null once it is gone.
 */
package com.ixtevik.mobponto.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.dto.DailyPunches;
import com.ixtevik.mobponto.helpers.CalendarUtils;
import com.ixtevik.mobponto.helpers.DateHelper;
import com.ixtevik.mobponto.models.Employee;
import com.ixtevik.mobponto.models.Point;
import com.ixtevik.mobponto.models.WorkSchedule;
import com.ixtevik.mobponto.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import kotlin.collections.CollectionsKt;

public final class ReportTask extends AsyncTask<Void, Void, Void> {
    /**
     * Weak so the running task does not keep an Activity alive; each use checks both the reference
     * and its target.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Written in the background step and read in the post step. When it is null or deleted,
     * nothing is shared.
     */
    private File reportFile;
    private final ProgressDialog progressDialog;
    private final String type;
    private final List<Point> points;
    private final ArrayList<WorkSchedule> workSchedules;
    private final Map<String, Object> params;
    private final Employee employee;

    public ReportTask(WeakReference<Context> contextRef, ProgressDialog progressDialog, String type, List<Point> points, ArrayList<WorkSchedule> workSchedules, Map<String, ? extends Object> holidayData, Employee employee){
        this.contextRef = contextRef;
        this.progressDialog = progressDialog;
        this.type = type;
        this.points = points;
        this.workSchedules = workSchedules;
        // Unchecked cast; the map is only passed on to WorkSchedule.getMinutesToWork for each day.
        this.params = (Map<String, Object>) holidayData;
        this.employee = employee;
    }

    private File createReportFile(String extension) {
        File file = null;

        // Reports go to the public Downloads folder, inside a mobponto subfolder.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mobponto");

        // Continues whether the folder already exists or is created now; if neither, null is
        // returned.
        if (dir.exists() || dir.mkdirs()) {
            // The name is REPORT_ plus the current time in yyyyMMdd_HHmmss form, resolved to the
            // second.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String imageFileName = "REPORT_" + timeStamp;
            file = new File(dir.getPath() + File.separator + imageFileName + extension);
        }
        return file;
    }

    private String formatPoints(List<Point> list) {
        StringBuilder sb = new StringBuilder();
        // cont counts every point, including those without a date, so separators follow list
        // position rather than what was printed.
        int cont = 0;
        for (Point clockPoint : list){
            cont++;

            Date date = clockPoint.getDate();
            if (date != null) {
                sb.append(TimeUtils.Companion.formatCalendarOnlyTime(DateHelper.toCalendar(date)));
                // No separator follows the last point. With four dated points t1..t4, cont 1 adds
                // " > ", 2 adds " - ", 3 adds " > " and 4 adds nothing, giving "t1 > t2 - t3 >
                // t4".
                if (cont != list.size()) {
                    // entries and exits alternate: entry > exit - entry > exit
                    if (cont % 2 != 0)
                        sb.append(" > ");
                    else
                        sb.append(" - ");
                }
            }
        }
        return sb.toString();
    }

    private void writeWorkbook() throws WriteException, IOException {

        // first and last throw when there are no points. generateReport catches the exception and
        // deletes the file, so no report is shared.
        List<DailyPunches> pointDays = Point.Companion.toPointDateDTOList(points);
        WorkbookSettings wbSettings = new WorkbookSettings();
        wbSettings.setLocale(new Locale("en", "EN"));

        WritableWorkbook workbook = Workbook.createWorkbook(reportFile, wbSettings);
        // The sheet name and the title cell both come from model_report filled with the report
        // type.
        WritableSheet sheet = workbook.createSheet(contextRef != null && contextRef.get() != null ? contextRef.get().getString(R.string.model_report, type) : null, 0);

        Label label = new Label(0, 0, contextRef != null && contextRef.get() != null ? contextRef.get().getString(R.string.model_report, type) : null);
        sheet.addCell(label);

        DailyPunches firstDayOfPoints = CollectionsKt.first(pointDays);
        String firstDay = String.format("%02d", firstDayOfPoints.getCalendar().get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH is zero-based, hence the +1. For 5 March the day is "05" and the month
        // "03" before ddMM formatting.
        String firstMonth = String.format("%02d", firstDayOfPoints.getCalendar().get(Calendar.MONTH) + 1);
        String startPeriod = contextRef != null && contextRef.get() != null ? contextRef.get().getString(R.string.ddMM, firstDay, firstMonth) : null;

        DailyPunches lastDayOfPoints = CollectionsKt.last(pointDays);
        String lastDay = String.format("%02d", lastDayOfPoints.getCalendar().get(Calendar.DAY_OF_MONTH));
        String lastMonth = String.format("%02d", lastDayOfPoints.getCalendar().get(Calendar.MONTH) + 1);
        String endPeriod = contextRef != null && contextRef.get() != null ? contextRef.get().getString(R.string.ddMM, lastDay, lastMonth) : null;

        // The period prefix is a literal string, not a resource, so it does not follow the app's
        // language.
        String period = "Per\u00edodo: " + startPeriod + " - " + endPeriod;
        label = new Label(3, 0, period);
        sheet.addCell(label);

        // Fixed layout: the title is at row 0 and the period at column 3, the name on row 2, and
        // the headers on row 4 in columns 0, 1, 4 and 5. Day rows start at row 5.
        label = new Label(0, 2, contextRef != null && contextRef.get() != null ? contextRef.get().getString(R.string.nome) : null);
        sheet.addCell(label);

        label = new Label(1, 2, employee.getName());
        sheet.addCell(label);

        label = new Label(0, 4, contextRef != null && contextRef.get() != null ? contextRef.get().getString(R.string.day) : null);
        sheet.addCell(label);

        label = new Label(1, 4, contextRef != null && contextRef.get() != null ? contextRef.get().getString(R.string.points_day) : null);
        sheet.addCell(label);

        label = new Label(4, 4, contextRef != null && contextRef.get() != null ? contextRef.get().getString(R.string.hours_day) : null);
        sheet.addCell(label);

        label = new Label(5, 4, contextRef != null && contextRef.get() != null ? contextRef.get().getString(R.string.balance_day) : null);
        sheet.addCell(label);

        int index = 0;
        for (DailyPunches pointDay : pointDays) {
            // one row per day, right below the header row
            int row = index + 5;
            index++;

            String day = String.format("%02d", pointDay.getCalendar().get(Calendar.DAY_OF_MONTH));
            String month = String.format("%02d", pointDay.getCalendar().get(Calendar.MONTH) + 1);

            long workedTotal = Employee.Companion.getWorkedMinutes(pointDay.getPoints());
            // Expected minutes are asked for the span from the start of that day up to the day's
            // own calendar value.
            Calendar calendarInit = CalendarUtils.startOfDay(pointDay.getCalendar());
            Calendar calendarEnd = pointDay.getCalendar();

            Long minutesToWork = null;

            // Only the first schedule in the list is used; a null or empty list leaves
            // minutesToWork null.
            if (workSchedules != null && CollectionsKt.firstOrNull(workSchedules) != null)
                minutesToWork = CollectionsKt.first(workSchedules).getMinutesToWork(calendarInit, calendarEnd, params);

            // without a schedule there is nothing to work, so the balance is the worked time
            long hoursBalance = workedTotal - (minutesToWork != null ? minutesToWork : 0L);

            label = new Label(0, row, contextRef != null && contextRef.get() != null ? contextRef.get().getString(R.string.ddMM, day, month) : null);
            sheet.addCell(label);

            label = new Label(1, row, formatPoints(pointDay.getPoints()));
            sheet.addCell(label);

            // With 500 minutes worked against 480 scheduled, the balance is 20. Working fewer
            // minutes than scheduled gives a negative balance.
            label = new Label(4, row, TimeUtils.Companion.formatMinutes(workedTotal));
            sheet.addCell(label);

            label = new Label(5, row, TimeUtils.Companion.formatMinutes(hoursBalance));
            sheet.addCell(label);

        }
        // The file is complete only after write and close. If an exception is thrown earlier, close
        // is skipped and generateReport deletes the partial or empty file.
        workbook.write();
        workbook.close();
    }

    /**
     * Exceptions are printed and the partial file is deleted. The share step decides what to do by
     * checking whether the file exists.
     */
    protected Void generateReport(Void... params) {
        try {
            // The file is created before writing, so the catch can delete it whichever step
            // failed.
            reportFile = createReportFile(".xls");
            writeWorkbook();
        } catch (Exception e) {
            e.printStackTrace();
            // reportFile is null when the folder could not be made, hence the check.
            if (reportFile != null) reportFile.delete();
        }

        return null;
    }

    protected void shareReport(Void aVoid) {
        super.onPostExecute(aVoid);

        // Dismissed first and on every path, including a failed report where nothing is shared.
        progressDialog.dismiss();

        Intent intentShareFile = new Intent(Intent.ACTION_SEND);

        if (reportFile != null && reportFile.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intentShareFile.setType("application/*");
                if (contextRef != null) {
                    Context context = contextRef.get();
                    if (context != null) {
                        Uri fileUri = FileProvider.getUriForFile(
                                context,
                                context.getApplicationContext()
                                        .getPackageName() + ".provider", reportFile);

                        intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intentShareFile.putExtra(Intent.EXTRA_STREAM, fileUri);
                    }
                }
            } else {
                intentShareFile.setType("application/*");
                intentShareFile.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + reportFile.getPath()));
            }

            // The subject is the file name and the body text is the app name.
            intentShareFile.putExtra(Intent.EXTRA_SUBJECT, reportFile.getName());
            intentShareFile.putExtra(Intent.EXTRA_TEXT, contextRef != null && contextRef.get() != null ? contextRef.get().getString(R.string.app_name) : null);

            if (contextRef != null) {
                Context context = contextRef.get();
                if (context != null) {
                    // The chooser starts only while the context still exists; otherwise the report
                    // stays in Downloads unshared.
                    context.startActivity(Intent.createChooser(intentShareFile, contextRef.get() != null ? contextRef.get().getString(R.string.compartilhar) : null));
                }
            }
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Runs on the background thread, and the result is always null.
        return generateReport(voids);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the main thread after doInBackground, where dismissing the dialog and starting
        // activities are allowed.
        shareReport(aVoid);
    }
}
