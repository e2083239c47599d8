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
    private final int handleId;

    public final ConfigAdapter.ConfigViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_config, parent, false);
        int handleId = this.handleId;
        boolean dragEnabled = this.dragEnabled;
        return new ConfigAdapter.ConfigViewHolder(view, handleId, dragEnabled);
    }

    public final void bindHolder(ConfigAdapter.ConfigViewHolder holder, int position) {
        super.onBindViewHolder((ViewHolder)holder, position);
        Object item = this.getItemList().get(position);
        Pair pair = (Pair)item;
        List itemList = this.getItemList();
        holder.bind(pair, itemList);
    }

    @Override
    public long getUniqueItemId(int position) {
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
        return (RecyclerView.ViewHolder)createHolder(parent, viewType);
    }

    public ConfigAdapter(Context context, List<Pair<Long, Config>> list, int handleId, boolean dragEnabled) {
        super();
        this.context = context;
        this.handleId = handleId;
        this.dragEnabled = dragEnabled;
        this.setHasStableIds(true);
        this.setItemList(list);
    }

    public static final class ConfigViewHolder extends DragItemAdapter.ViewHolder {

        public ConfigViewHolder(View itemView, int handleResId, boolean dragOnLongPress) {
            super(itemView, handleResId, dragOnLongPress);
            this.setIsRecyclable(false);
        }

        public final void bind(final Pair<Long, Config> pair, final List<Pair<Long, Config>> itemList) {
            View view = this.itemView;
            CardLabels.CardLabelsCompanion labels = CardLabels.companion;
            String option = ((Config)pair.getSecond()).getOption();
            Context context = view.getContext();
            String label = labels.getLabel(option, context);
            boolean status = ((Config)pair.getSecond()).getStatus();
            View optionRow = this.itemView;
            TextView optionText = (TextView)optionRow.findViewById(AppResources.ViewIds.option);
            optionText.setText((CharSequence)label);
            View statusRow = this.itemView;
            Switch statusSwitch = (Switch)statusRow.findViewById(AppResources.ViewIds.status);
            statusSwitch.setChecked(status);
            View switchRow = this.itemView;
            ((Switch)switchRow.findViewById(AppResources.ViewIds.status)).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((Config)((Pair)itemList.get(ConfigViewHolder.this.getAdapterPosition())).getSecond()).setStatus(isChecked);
                }
            }));
        }
    }
}
