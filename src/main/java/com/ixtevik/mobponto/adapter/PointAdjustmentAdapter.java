/*
 * Shows an editable list of PointConfig cards, each with an entry label and time and an exit label
 * and time. Tapping a time field opens a 24-hour picker seeded from the stored "HH:mm" value. The
 * picked time is written both into the card and into the field. The delete button calls
 * removeItem, which renumbers the labels and first-point flag of every remaining card. The adapter
 * works directly on the caller's list, so removals and time edits show up in that list without any
 * copy step.
 */
package com.ixtevik.mobponto.adapter;

import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.AppResources;
import com.ixtevik.mobponto.models.PointConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class PointAdjustmentAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * The caller's own list. removeItem mutates it and the holders' setters edit its elements, so
     * it must not be replaced or changed elsewhere without notifying the adapter.
     */
    private final List<PointConfig> pointAdjustmentCardList;

    public final PointAdjustmentAdapter.PointAdjustmentViewHolder createHolder(ViewGroup parent, int viewType) {
        return new PointAdjustmentAdapter.PointAdjustmentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_point_adjustment, parent, false));
    }

    /**
     * Notifies the removal first, then renumbers every card that remains and notifies each row, so
     * visible rows rebind with their new labels and delete-button visibility.
     */
    public final void removeItem(int position) {
        this.pointAdjustmentCardList.remove(position);
        this.notifyItemRemoved(position);
        // Example: with three cards, removing index 0 leaves two. The first becomes entry/exit 1
        // with typePoint 0, and the second becomes 2 with typePoint 1.
        int count = 0;

        // Renumber the remaining cards; only the first one is marked as the first point
        for (PointConfig card : this.pointAdjustmentCardList) {
            // itemPosition keeps the zero-based index, while count becomes the one-based number
            // shown in the labels.
            int itemPosition = count++;
            card.setFirstEntryLabel(this.context.getString(R.string.sort_entrada, count));
            card.setFirstExitLabel(this.context.getString(R.string.sort_saida, count));
            // Because typePoint 0 hides the delete button in bind, whichever card ends up first
            // after a removal can no longer be deleted.
            card.setTypePoint(itemPosition == 0 ? 0 : 1);
            this.notifyItemChanged(itemPosition);
        }

    }

    public final void bindHolder(PointAdjustmentAdapter.PointAdjustmentViewHolder holder, int position) {
        // The holder receives the adapter itself so its delete button can call removeItem.
        holder.bind(this.pointAdjustmentCardList.get(position), this, this.context);
    }

    @Override
    public int getItemCount() {
        return this.pointAdjustmentCardList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PointAdjustmentAdapter.PointAdjustmentViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PointAdjustmentAdapter(Context context, List<PointConfig> pointAdjustmentCardList) {
        this.context = context;
        this.pointAdjustmentCardList = pointAdjustmentCardList;
    }

    public static final class PointAdjustmentViewHolder extends RecyclerView.ViewHolder {

        /**
         * Formats picked times as two-digit 24-hour "HH:mm" in the device locale, for example 7:05
         * becomes "07:05".
         */
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        /**
         * Static accessor that the picker's listener uses to reach this holder's formatter.
         */
        public static final SimpleDateFormat getTimeFormat(PointAdjustmentAdapter.PointAdjustmentViewHolder holder) {
            return holder.timeFormat;
        }

        /**
         * Chooses which of the card's two times to read and later write by comparing the
         * EditText's id with R.id.firstEntryEdit. Any other id is treated as the exit field.
         */
        private final void showTimePicker(Context context, EditText editText, PointConfig pointConfig) {
            final Calendar calendar = Calendar.getInstance();

            String[] firstEntry;
            String[] firstExit;

            int entryHour;
            int exitHour;
            int entryMinute;
            int exitMinute;

            // Start the picker at the stored "HH:mm" time, if there is one
            if (editText.getId() == R.id.firstEntryEdit ) {
                // A null, empty or whitespace-only value leaves the picker at the current time.
                // Otherwise the value must be "HH:mm": "08:30" splits into "08" and "30", giving
                // hour 8 and minute 30, but a value without a colon fails at index 1.
                if (!TextUtils.isEmpty(pointConfig.getFirstEntry()) && !pointConfig.getFirstEntry().trim().isEmpty()) {
                    firstEntry = pointConfig.getFirstEntry().split(":", -1);
                    entryHour = Integer.parseInt(firstEntry[0]);
                    entryMinute = Integer.parseInt(firstEntry[1]);
                    calendar.set(Calendar.HOUR_OF_DAY, entryHour);
                    calendar.set(Calendar.MINUTE, entryMinute);
                }
            } else {
                // Same seeding for the exit time, with the same "HH:mm" requirement.
                if (!TextUtils.isEmpty(pointConfig.getFirstExit()) && !pointConfig.getFirstExit().trim().isEmpty()) {
                    firstExit = pointConfig.getFirstExit().split(":", -1);
                    exitHour = Integer.parseInt(firstExit[0]);
                    exitMinute = Integer.parseInt(firstExit[1]);
                    calendar.set(Calendar.HOUR_OF_DAY, exitHour);
                    calendar.set(Calendar.MINUTE, exitMinute);
                }
            }
            // The dialog opens at the seeded hour and minute in 24-hour mode, and the calendar is
            // updated again once the user confirms.
            TimePickerDialog picker = new TimePickerDialog(context, R.style.DialogThemeDatePicker, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public final void onTimeSet(TimePicker timePicker, int hour, int minute) {
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    // Seconds and milliseconds are cleared so the calendar holds exactly the
                    // picked minute.
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    // The same id test as above decides whether the entry time or the exit time is
                    // stored.
                    if (editText.getId() == R.id.firstEntryEdit) {
                        pointConfig.setFirstEntry(getTimeFormat(PointAdjustmentViewHolder.this).format(calendar.getTime()));
                    } else {
                        pointConfig.setFirstExit(getTimeFormat(PointAdjustmentViewHolder.this).format(calendar.getTime()));
                    }

                    // The field gets the same formatted string as the card, so what is shown
                    // always matches what was saved.
                    editText.setText(getTimeFormat(PointAdjustmentViewHolder.this).format(calendar.getTime()));
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
            picker.show();
        }

        public static final void showTimePickerFor(PointAdjustmentViewHolder holder, Context context, EditText editText, PointConfig pointConfig) {
            holder.showTimePicker(context, editText, pointConfig);
        }

        /**
         * Holders are recycled. Every bind therefore resets texts, delete-button visibility and
         * all three listeners, so a reused row never carries the previous card's state or
         * callbacks.
         */
        public final void bind(final PointConfig pointAdjustmentCard, final PointAdjustmentAdapter pointAdjustmentAdapter, final Context context) {
            TextView label = (TextView)itemView.findViewById(AppResources.ViewIds.firstEntryLabel);
            label.setText(pointAdjustmentCard.getFirstEntryLabel());
            label = (TextView)itemView.findViewById(AppResources.ViewIds.firstExitLabel);
            label.setText(pointAdjustmentCard.getFirstExitLabel());
            EditText edit = (EditText)itemView.findViewById(AppResources.ViewIds.firstEntryEdit);
            edit.setText(Editable.Factory.getInstance().newEditable(pointAdjustmentCard.getFirstEntry()));
            edit = (EditText)itemView.findViewById(AppResources.ViewIds.firstExitEdit);
            edit.setText(Editable.Factory.getInstance().newEditable(pointAdjustmentCard.getFirstExit()));
            // A null typePoint is treated like any non-first card, so its delete button is shown.
            Integer typePoint = pointAdjustmentCard.getTypePoint();
            ImageButton deleteButton;
            int visibility;
            // The first point cannot be deleted
            if (typePoint != null && typePoint == 0) {
                deleteButton = (ImageButton)itemView.findViewById(AppResources.ViewIds.deleteView);
                visibility = View.GONE;
            } else {
                deleteButton = (ImageButton)itemView.findViewById(AppResources.ViewIds.deleteView);
                visibility = View.VISIBLE;
            }

            // Visibility is set in both branches; otherwise a reused row could keep the previous
            // card's GONE or VISIBLE state.
            deleteButton.setVisibility(visibility);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // A second tap while the removal is pending finds the row without a position
                    int position = PointAdjustmentAdapter.PointAdjustmentViewHolder.this.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        pointAdjustmentAdapter.removeItem(position);
                    }
                }
            });
            // The field is looked up again at tap time and passed to the picker, which uses its id
            // to tell entry from exit.
            itemView.findViewById(AppResources.ViewIds.firstEntryEdit).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    EditText entryEdit = (EditText)itemView.findViewById(AppResources.ViewIds.firstEntryEdit);
                    showTimePickerFor(PointAdjustmentViewHolder.this, context, entryEdit, pointAdjustmentCard);
                }
            });
            // Same wiring for the exit time of this card.
            itemView.findViewById(AppResources.ViewIds.firstExitEdit).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    EditText exitEdit = (EditText)itemView.findViewById(AppResources.ViewIds.firstExitEdit);
                    showTimePickerFor(PointAdjustmentViewHolder.this, context, exitEdit, pointAdjustmentCard);
                }
            });
        }

        public PointAdjustmentViewHolder(View itemView) {
            super(itemView);
        }
    }
}
