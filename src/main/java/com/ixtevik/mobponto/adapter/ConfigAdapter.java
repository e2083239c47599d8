/*
 * Backs a drag-reorderable list of Config entries, each paired with a Long id. Each row shows a
 * label that CardLabels derives from the entry's option, plus a switch holding its status. Both
 * onBindViewHolder overloads route to bindHolder. bindHolder runs the DragItemAdapter base binding
 * and then the holder's bind. Toggling a switch writes the new status straight into the shared
 * item list, so the caller sees the edits without any copy-back step.
 */
package com.ixtevik.mobponto.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import kotlin.Pair;

import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.AppResources;
import com.ixtevik.mobponto.models.Config;
import com.ixtevik.mobponto.utils.CardLabels;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

public final class ConfigAdapter extends DragItemAdapter {

    private final Context context;
    private final boolean dragEnabled;
    /**
     * Id of the view that acts as the drag handle in each row. dragEnabled is passed to each
     * holder as its drag-on-long-press flag.
     */
    private final int handleId;

    public final ConfigAdapter.ConfigViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_config, parent, false);
        return new ConfigAdapter.ConfigViewHolder(view, this.handleId, this.dragEnabled);
    }

    public final void bindHolder(ConfigAdapter.ConfigViewHolder holder, int position) {
        // The base DragItemAdapter binding runs first, so the library's own per-row drag state is
        // in place before the row content is filled.
        super.onBindViewHolder((ViewHolder)holder, position);
        holder.bind((Pair)this.getItemList().get(position), this.getItemList());
    }

    @Override
    public long getUniqueItemId(int position) {
        // The Long in each pair is the row's stable id. Two pairs with the same first value would
        // give two rows the same id, and RecyclerView could not tell them apart during drags or
        // animations.
        return ((Number)((Pair)this.getItemList().get(position)).getFirst()).longValue();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ConfigAdapter.ConfigViewHolder)holder, position);
    }

    @Override
    public void onBindViewHolder(DragItemAdapter.ViewHolder holder, int position) {
        bindHolder((ConfigAdapter.ConfigViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ConfigAdapter(Context context, List<Pair<Long, Config>> list, int handleId, boolean dragEnabled) {
        this.context = context;
        this.handleId = handleId;
        this.dragEnabled = dragEnabled;
        // Set in the constructor, before any RecyclerView attaches, because RecyclerView refuses
        // to change this flag once observers are registered.
        this.setHasStableIds(true);
        this.setItemList(list);
    }

    public static final class ConfigViewHolder extends DragItemAdapter.ViewHolder {

        public ConfigViewHolder(View itemView, int handleResId, boolean dragOnLongPress) {
            super(itemView, handleResId, dragOnLongPress);
            // Holders are never recycled, so each row keeps the switch listener from its own bind.
            this.setIsRecyclable(false);
        }

        public final void bind(final Pair<Long, Config> pair, final List<Pair<Long, Config>> itemList) {
            String label = CardLabels.companion.getLabel(pair.getSecond().getOption(), itemView.getContext());
            boolean status = pair.getSecond().getStatus();
            TextView optionText = (TextView)itemView.findViewById(AppResources.ViewIds.option);
            optionText.setText(label);
            Switch statusSwitch = (Switch)itemView.findViewById(AppResources.ViewIds.status);
            // The checked state is restored before this bind's listener is attached, so restoring
            // it does not go through the new listener.
            statusSwitch.setChecked(status);
            statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The position is read at toggle time rather than captured at bind time. If a
                    // row was dragged from position 0 to 2, the toggle writes to itemList.get(2),
                    // which is where its entry now sits.
                    itemList.get(ConfigViewHolder.this.getAdapterPosition()).getSecond().setStatus(isChecked);
                }
            });
        }
    }
}
