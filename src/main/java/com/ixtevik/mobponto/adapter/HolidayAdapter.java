/*
 * Lists holidays from holidayList, one row each with name and date. The second list, holidays,
 * acts only as a membership set: a holiday found in it gets a disabled date and no editor. For any
 * other holiday, a tap opens EditHolidayActivity with the Holiday as an extra, unless displayMode
 * is 0, 1 or 4. The lists and mode come from the constructor and are passed down to each holder on
 * bind.
 */
package com.ixtevik.mobponto.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.AppResources;
import com.ixtevik.mobponto.models.Holiday;
import com.ixtevik.mobponto.views.activities.EditHolidayActivity;

import java.util.List;

public final class HolidayAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Only ever tested with contains, so membership depends on Holiday's equals.
     */
    private List<Holiday> holidays;
    /**
     * Drives the item count and the holiday shown at each position.
     */
    private List<Holiday> holidayList;
    /**
     * Only the values 0, 1 and 4 suppress the editor; any other value lets a tap open it.
     */
    private final int displayMode;

    public final HolidayAdapter.HolidayViewHolder createHolder(ViewGroup parent, int viewType) {
        return new HolidayAdapter.HolidayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_holiday, parent, false));
    }

    public final void bindHolder(HolidayAdapter.HolidayViewHolder holder, int position) {
        // Each holder receives its own holiday together with the shared membership list and mode.
        // Membership is therefore decided per row at bind time.
        holder.bind(this.holidayList.get(position), this.holidays, this.displayMode);
    }

    @Override
    public int getItemCount() {
        return this.holidayList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HolidayAdapter.HolidayViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public HolidayAdapter(Context context, List<Holiday> list, List<Holiday> holidays, int displayMode) {
        this.context = context;
        this.holidayList = list;
        this.holidays = holidays;
        this.displayMode = displayMode;
    }

    public static final class HolidayViewHolder extends RecyclerView.ViewHolder {

        public final void bind(final Holiday holiday, final List<Holiday> holidays, final int displayMode) {
            TextView nameText = (TextView)itemView.findViewById(AppResources.ViewIds.name);
            nameText.setText(holiday.getName());
            TextView dateText = (TextView)itemView.findViewById(AppResources.ViewIds.date);
            dateText.setText(holiday.getDate());
            // A holiday present in the membership list shows its date greyed out.
            dateText.setEnabled(!holidays.contains(holiday));
            RelativeLayout holidayLayout = (RelativeLayout)itemView.findViewById(AppResources.ViewIds.holidayLayout);
            holidayLayout.setClickable(!holidays.contains(holiday));
            // The listener captures the holiday, the membership list and the mode as they stand at
            // bind time.
            holidayLayout.setOnClickListener(new HolidayAdapter.HolidayViewHolder.HolidayClickListener(itemView, this, holiday, holidays, displayMode));
        }

        public HolidayViewHolder(View itemView) {
            super(itemView);
        }

        static final class HolidayClickListener implements View.OnClickListener {

            final View view;
            final HolidayAdapter.HolidayViewHolder holder;
            final Holiday holiday;
            final List holidays;
            final int displayMode;

            @Override
            public final void onClick(View it) {
                // Membership is checked again at tap time, so a holiday added to the list after
                // binding no longer opens the editor.
                if (!this.holidays.contains(this.holiday)) {
                    // Modes 0 and 4 ignore the tap. For example, a row bound with displayMode 2
                    // falls through to the Intent below.
                    if (this.displayMode == 0 || this.displayMode == 4) {
                        return;
                    }

                    if (this.displayMode == 1) {
                        return;
                    }

                    Intent intent = new Intent(this.view.getContext(), EditHolidayActivity.class);
                    // The Holiday object itself travels in the Intent under the key "holiday".
                    intent.putExtra("holiday", this.holiday);
                    this.view.getContext().startActivity(intent);
                }

            }

            HolidayClickListener(View view, HolidayAdapter.HolidayViewHolder holder, Holiday holiday, List holidays, int displayMode) {
                this.view = view;
                this.holder = holder;
                this.holiday = holiday;
                this.holidays = holidays;
                this.displayMode = displayMode;
            }
        }
    }
}
