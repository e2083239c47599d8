/*
 * Shows one RecyclerView row per day of punches, with the date, the weekday name, the minutes
 * worked and a balance against one shift. The adapter holds the day list, the shift, the
 * parameters, the two per-day maps and the extras flag, and passes all of them to the view holder
 * on each bind. The holder computes the row text and writes it. Allowance and clock-balance
 * minutes for the day are added to worked time before the balance is taken, so both maps must be
 * keyed by start-of-day calendars to match.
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
import com.ixtevik.mobponto.models.Employee;
import com.ixtevik.mobponto.models.WorkSchedule;
import com.ixtevik.mobponto.utils.TimeUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class PointAdapter extends RecyclerView.Adapter<PointAdapter.PointViewHolder> {
    private List<DailyPunches> points;
    private WorkSchedule shift;
    private HashMap<String, Object> parameters;
    /**
     * Unboxed on every bind, so it must not be null.
     */
    private final Boolean showExtras;
    /**
     * Keys are compared with Objects.equals against the row's start of day, so a key set to
     * another time of day never matches.
     */
    final private HashMap<Calendar, Long> allowancePerDay;
    final private HashMap<Calendar, Integer> clockBalancePerDay;

    public static final class PointViewHolder extends RecyclerView.ViewHolder {
        public PointViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Fills the date, weekday, title and subtitle views of the point_item layout from one
         * day's punches; the holder keeps no state, so every bind rewrites all four views.
         */
        public final void bind(final DailyPunches pointDateDTO, final WorkSchedule shift, HashMap<String, Object> parameters, final HashMap<Calendar, Long> mapAllowancePerDay, final HashMap<Calendar, Integer> mapClockBalancePerDay, boolean showExtras) {
            String day = String.format("%02d", pointDateDTO.getCalendar().get(Calendar.DAY_OF_MONTH));
            // Calendar months are zero-based, so January gives 0 and is shown as 01.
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
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the array is read at
                // indexes 0 to 6 and needs seven names starting with Sunday; without a context or
                // resources the weekday view gets null text.
                weekDayName = stringArray[(pointDateDTO.getCalendar().get(Calendar.DAY_OF_WEEK) - 1)];
            }

            weekDayTextView.setText(weekDayName);

            long workedMinutes = Employee.Companion.getWorkedMinutes(pointDateDTO.getPoints());

            TextView titleTextView = (TextView) itemView.findViewById(ViewIds.title);
            // The title shows punch time only, because it is set before the allowance and
            // clock-balance minutes are added below.
            titleTextView.setText(itemView.getContext().getString(R.string.tabalhado) + ": " + TimeUtils.Companion.formatMinutes(workedMinutes));

            Calendar start = CalendarUtils.startOfDay(pointDateDTO.getCalendar());
            Calendar now = pointDateDTO.getCalendar();

            // allowances and clock balances of this day count as worked time
            long allowanceSum = 0;
            boolean allowance = false;
            // Every entry is scanned rather than looked up directly, and each key equal to the
            // day's start adds its minutes and turns on its subtitle line.
            for (Map.Entry<Calendar, Long> entry : mapAllowancePerDay.entrySet()) {
                if (Objects.equals(entry.getKey(), CalendarUtils.startOfDay(pointDateDTO.getCalendar()))) {
                    workedMinutes += entry.getValue();
                    allowanceSum += entry.getValue();
                    allowance = true;
                }
            }

            boolean clockBalance = false;
            long clockBalanceSum = 0;
            for (Map.Entry<Calendar, Integer> entry : mapClockBalancePerDay.entrySet()) {
                if (Objects.equals(entry.getKey(), CalendarUtils.startOfDay(pointDateDTO.getCalendar()))) {
                    workedMinutes += entry.getValue().intValue();
                    clockBalanceSum += entry.getValue().intValue();
                    clockBalance = true;
                }
            }

            // With extras off nothing is expected, so the balance equals the worked minutes with
            // allowance and clock balance included. Example: 480 punched, 60 allowance, 30 clock
            // balance and 600 expected give 570 worked and a balance of -30.
            long minutesToWork = showExtras ? shift.getMinutesToWork(start, now, parameters) : 0L;
            long balance = workedMinutes - minutesToWork;

            // The allowance and clock-balance lines appear only for days that matched a map entry;
            // the balance line always comes last, with no trailing newline.
            StringBuilder subtitleText = new StringBuilder();
            if (allowance) {
                subtitleText.append(itemView.getContext().getString(R.string.abono_adapter) + ": " + TimeUtils.Companion.formatMinutes(allowanceSum));
                subtitleText.append("\n");
            }

            if (clockBalance) {
                subtitleText.append(itemView.getContext().getString(R.string.extra_adapter) + ": " + TimeUtils.Companion.formatMinutes(clockBalanceSum));
                subtitleText.append("\n");
            }

            subtitleText.append(itemView.getContext().getString(R.string.saldo) + ": " + TimeUtils.Companion.formatMinutes(balance));
            TextView subtitleView = (TextView) itemView.findViewById(ViewIds.subtitle);
            subtitleView.setText(subtitleText);
            subtitleView.setVisibility(View.VISIBLE);
        }
    }

    public PointAdapter(List<DailyPunches> list, WorkSchedule shift, HashMap<String, Object> parameters, HashMap<Calendar, Long> mapAllowancePerDay, HashMap<Calendar, Integer> mapClockBalancePerDay, Boolean showExtras) {
        this.points = list;
        this.shift = shift;
        this.parameters = parameters;
        this.allowancePerDay = mapAllowancePerDay;
        this.clockBalancePerDay = mapClockBalancePerDay;
        this.showExtras = showExtras;
    }

    public PointViewHolder createHolder(ViewGroup parent, int viewType) {
        return new PointViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.point_item, parent, false));
    }

    @Override
    public PointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PointViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(PointViewHolder holder, int position) {
        holder.bind(this.points.get(position), shift, parameters, allowancePerDay, clockBalancePerDay, showExtras.booleanValue());
    }

    @Override
    public int getItemCount() {
        // One row per element of the list given to the constructor.
        return this.points.size();
    }
}
