/*
 * A RecyclerView adapter showing one row per DaySettings entry with its day, period and shift
 * text. The day list, mode and optional WorkSchedule are fixed at construction and handed to each
 * holder's bind, so all rows share one mode. Depending on that mode a row is either read-only or
 * opens SettingsDetailActivity on tap. The tap packs the day's fields and the shared schedule into
 * intent extras.
 */
package com.ixtevik.mobponto.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.AppResources.ViewIds
import com.ixtevik.mobponto.models.DaySettings
import com.ixtevik.mobponto.models.TimePeriod
import com.ixtevik.mobponto.models.WorkSchedule
import com.ixtevik.mobponto.views.activities.SettingsDetailActivity

/**
 * workShift is the same for every row and may be null.
 */
class DaySettingsAdapter(private val context: Context, list: List<DaySettings>, private val mode: Int,
                         private val workShift: WorkSchedule?): RecyclerView.Adapter<DaySettingsAdapter.DaySettingsViewHolder>() {

    private var days: List<DaySettings> = list

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DaySettingsAdapter.DaySettingsViewHolder {
        return DaySettingsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_day_settings, parent, false))
    }

    override fun onBindViewHolder(holder: DaySettingsAdapter.DaySettingsViewHolder, position: Int) {
        // position indexes days directly, so it stays below getItemCount for the same list.
        holder.bind(this.days[position], mode, workShift)
    }

    override fun getItemCount(): Int {
        return this.days.size
    }

    class DaySettingsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(daySettings: DaySettings, mode: Int, workShift: WorkSchedule?) {
            itemView.findViewById<TextView>(ViewIds.dayOfWeek)!!.text = daySettings.dayOfWeek
            itemView.findViewById<TextView>(ViewIds.periodWork)!!.text = daySettings.period
            itemView.findViewById<TextView>(ViewIds.workShift)!!.text = daySettings.workShift

            // In modes 0, 4 and 1 the days are shown read-only
            if (mode == 0 || mode == 4 || mode == 1) {
                // Clearing the listener leaves the row with no tap action; disabling the two text
                // views gives them their disabled look.
                itemView.findViewById<RelativeLayout>(ViewIds.daySettingsLayout)!!.setOnClickListener(null)
                itemView.findViewById<TextView>(ViewIds.periodWork)!!.isEnabled = false
                itemView.findViewById<TextView>(ViewIds.workShift)!!.isEnabled = false
            }
            else {
                // The listener captures this bind's daySettings and workShift, so a recycled
                // holder gets a new listener with the new row's data on each bind.
                itemView.findViewById<RelativeLayout>(ViewIds.daySettingsLayout)!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val intent = Intent(itemView.context, SettingsDetailActivity::class.java)
                        intent.putExtra("dayOfWeek", daySettings.dayOfWeek)
                        val periods = daySettings.periods
                        if(periods != null) {
                            // The cast passes the list to putExtra as an ArrayList; with null
                            // periods the extra is left out entirely rather than stored as null.
                            intent.putExtra("periods", periods as ArrayList<TimePeriod>)
                        }
                        // The schedule is stored under "shift" even when it is null.
                        intent.putExtra("shift", workShift)
                        intent.putExtra("weekDay", daySettings.weekDay)
                        intent.putExtra("isWorkDay", daySettings.isWorkDay)
                        itemView.context.startActivity(intent)
                    }
                })
            }
        }

    }

}
