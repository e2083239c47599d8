/*
 * Shows one RecyclerView row per day of punches, with the date, the weekday name, the minutes
 * worked and a balance, and picks the shift for each day from the employee's contracts. Before
 * computing the balance, the holder goes through the contracts in reverse order. It takes the
 * shift stored in shiftsByDate under the admission date of the first contract admitted by the end
 * of that day. The day's allowance, when present, is not counted as worked time; it is added to
 * the shown balance and listed after it on the same subtitle line.
 */
package com.ixtevik.mobponto.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.AppResources.ViewIds;
import com.ixtevik.mobponto.dto.DailyPunches;
import com.ixtevik.mobponto.helpers.CalendarUtils;
import com.ixtevik.mobponto.helpers.DateHelper;
import com.ixtevik.mobponto.models.Employee;
import com.ixtevik.mobponto.models.EmployeeRecord;
import com.ixtevik.mobponto.models.WorkSchedule;
import com.ixtevik.mobponto.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ShiftPointAdapter extends RecyclerView.Adapter<ShiftPointAdapter.ShiftPointViewHolder> {
    private List<DailyPunches> points;
    /**
     * Keyed by each contract's admission date converted with DateHelper.toCalendar; bind needs an
     * equal key for every admission date it can select.
     */
    private LinkedHashMap<Calendar, WorkSchedule> shiftsByDate;
    private HashMap<String, Object> parameters;
    final private HashMap<Calendar, Long> allowancePerDay;
    private final Boolean showExtras;
    /**
     * When null, every day uses a default WorkSchedule.
     */
    private List<EmployeeRecord> contracts;

    public static final class ShiftPointViewHolder extends RecyclerView.ViewHolder {

        public ShiftPointViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Rewrites the date, weekday, title and subtitle views on each bind, because holders are
         * reused for different days.
         */
        public final void bind(final DailyPunches pointDateDTO, final LinkedHashMap<Calendar, WorkSchedule> shiftLinked, HashMap<String, Object> parameters, final HashMap<Calendar, Long> mapAllowancePerDay, List<EmployeeRecord> contracts, boolean showExtras) {
            String day = String.format("%02d", pointDateDTO.getCalendar().get(Calendar.DAY_OF_MONTH));

            // Calendar months are zero-based, so the value is shifted by one before padding to two
            // digits.
            String month = String.format("%02d", pointDateDTO.getCalendar().get(Calendar.MONTH) + 1);

            TextView timeTextView = (TextView) itemView.findViewById(ViewIds.time);
            timeTextView.setText(itemView.getContext().getString(R.string.ddMM, day, month));

            TextView weekDayTextView = (TextView) itemView.findViewById(ViewIds.weekDay);
            weekDayTextView.setVisibility(View.VISIBLE);

            Context context = itemView.getContext();

            Resources resources;
            String[] stringArray;
            String weekDayName = null;
            if (context != null && (resources = context.getResources()) != null
                    && (stringArray = resources.getStringArray(R.array.semana)) != null) {
                // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so the semana array is
                // indexed 0 to 6 and must start with Sunday; without resources the text is null.
                weekDayName = stringArray[(pointDateDTO.getCalendar().get(Calendar.DAY_OF_WEEK) - 1)];
            }

            weekDayTextView.setText(weekDayName);

            long workedMinutes = Employee.Companion.getWorkedMinutes(pointDateDTO.getPoints());

            TextView titleTextView = (TextView) itemView.findViewById(ViewIds.title);
            // The title carries punch minutes only; the allowance never enters workedMinutes here.
            titleTextView.setText(itemView.getContext().getString(R.string.tabalhado) + ": " + TimeUtils.Companion.formatMinutes(workedMinutes));

            Calendar start = CalendarUtils.startOfDay(pointDateDTO.getCalendar());
            Calendar now = pointDateDTO.getCalendar();

            // Default shift, used when no contract list is given or no contract was admitted by
            // the end of this day.
            WorkSchedule workSchedule = new WorkSchedule();

            // the shift of the first contract admitted by the end of this day applies
            if (contracts != null && (contracts = kotlin.collections.CollectionsKt.reversed(contracts)) != null) {
                boolean firstAdmission = false;

                // The loop visits every record, but firstAdmission keeps only the first match and
                // skips any later ones.
                for (EmployeeRecord record : contracts) {
                    Calendar endOfDay = CalendarUtils.endOfDay(now);
                    Date admissionDate = record.getAdmissionDate();

                    // Comparing against the end of the day lets a contract admitted at any hour of
                    // this day apply to it.
                    if (admissionDate != null && endOfDay.compareTo(DateHelper.toCalendar(admissionDate)) >= 0 && !firstAdmission) {
                        if (shiftLinked == null) {
                            throw new NullPointerException();
                        }
                        Date recordAdmissionDate = record.getAdmissionDate();
                        // A selected contract with no shift under its admission date ends the bind
                        // with a NullPointerException, as does a null map.
                        WorkSchedule shiftForDate = shiftLinked.get(recordAdmissionDate != null ? DateHelper.toCalendar(recordAdmissionDate) : null);
                        if (shiftForDate == null) {
                            throw new NullPointerException();
                        }

                        workSchedule = shiftForDate;
                        firstAdmission = true;
                    }
                }
            }

            // With extras off the expected minutes are zero, so the balance is just the punch
            // time.
            long minutesToWork = showExtras ? workSchedule.getMinutesToWork(start, now, parameters) : 0L;
            long balance = workedMinutes - minutesToWork;

            boolean hasAbono = false;

            // A key must equal the day's start exactly; a match replaces the subtitle with the
            // balance plus the allowance. Example: 400 punched, 480 expected and 60 allowance give
            // a balance of -80, shown as -20 followed by the 60 allowance.
            for (Map.Entry<Calendar, Long> abono : mapAllowancePerDay.entrySet()) {
                if (Objects.equals(abono.getKey(), CalendarUtils.startOfDay(pointDateDTO.getCalendar()))) {

                    TextView subtitleView = (TextView) itemView.findViewById(ViewIds.subtitle);

                    StringBuilder text = new StringBuilder();
                    text.append(itemView.getContext().getString(R.string.saldo) + ": " + TimeUtils.Companion.formatMinutes(abono.getValue().longValue() + balance) + " / ");
                    text.append(itemView.getContext().getString(R.string.abono_adapter) + ": " + TimeUtils.Companion.formatMinutes(abono.getValue().longValue()));
                    subtitleView.setText(text.toString());
                    subtitleView.setVisibility(View.VISIBLE);

                    hasAbono = true;
                }
            }

            // Days without an allowance show only the balance, followed by a trailing space.
            if (!hasAbono) {
                TextView subTitleTextView = (TextView) itemView.findViewById(ViewIds.subtitle);
                subTitleTextView.setText(itemView.getContext().getString(R.string.saldo) + ": " + TimeUtils.Companion.formatMinutes(balance) + " ");
                subTitleTextView.setVisibility(View.VISIBLE);
            }

        }
    }

    public ShiftPointAdapter(List<DailyPunches> list, LinkedHashMap<Calendar, WorkSchedule> shiftsByDate, HashMap<String, Object> parameters, HashMap<Calendar, Long> mapAllowancePerDay, List<EmployeeRecord> contracts, Boolean showExtras) {
        this.points = list;
        this.shiftsByDate = shiftsByDate;
        this.parameters = parameters;
        this.allowancePerDay = mapAllowancePerDay;
        this.contracts = contracts;
        this.showExtras = showExtras;
    }

    public ShiftPointViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ShiftPointViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.point_item, parent, false));
    }

    @Override
    public ShiftPointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ShiftPointViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(ShiftPointViewHolder holder, int position) {
        // showExtras is unboxed here, so the constructor must receive a non-null flag.
        holder.bind(this.points.get(position), shiftsByDate, parameters, allowancePerDay, contracts, showExtras.booleanValue());
    }

    @Override
    public int getItemCount() {
        return this.points.size();
    }
}
