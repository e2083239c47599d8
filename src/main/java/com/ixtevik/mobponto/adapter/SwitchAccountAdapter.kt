/*
 * A ListView adapter listing SwitchAccountDTO entries by display name, with a check mark on the
 * selected ones. getView inflates a row only when no reusable view is passed in, and caches its
 * two child views in a ViewHolder kept in the view's tag. On reuse the holder is read back from
 * the tag instead of searching the layout again.
 */
package com.ixtevik.mobponto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.dto.SwitchAccountDTO

class SwitchAccountAdapter(private val context: Context, list: List<SwitchAccountDTO>):BaseAdapter() {

    private val inflater = LayoutInflater.from(context)
    private var accounts = list

    override fun getItem(position: Int): Any? {
        return accounts.get(position)
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so it follows the slot rather than the account.
        return position.toLong()
    }

    override fun getCount(): Int {
        return accounts.size
    }

    /**
     * Selection mark and name are set on every call, so a recycled row view shows the account of
     * its new position.
     */
    override fun getView(position: Int, view: View?, viewGroup: ViewGroup?): View {
        var inflatedView = view
        val holder: ViewHolder
        if(inflatedView == null) {
            inflatedView = inflater.inflate(R.layout.item_switch_account, viewGroup, false)

            val textField = inflatedView.findViewById<TextView>(R.id.name)!!
            val check = inflatedView.findViewById<ImageView>(R.id.check)!!

            holder = ViewHolder(textField, check)
            inflatedView?.tag = holder
        }
        else {
            // A reused view must be one this method inflated, since only those carry a ViewHolder
            // tag.
            holder = inflatedView.tag as ViewHolder
        }

        val account = getItem(position) as SwitchAccountDTO

        val selected = account.selected
        // A null selected flag counts as not selected; GONE also frees the icon's space.
        holder.check.visibility = if(selected != null && selected) View.VISIBLE else View.GONE

        // Company name wins over employee name: an entry with both shows the company; with
        // neither, the undefined label.
        holder.name.text = account.company?.name ?: account.employee?.name ?: context.getString(R.string.label_undefined)

        return inflatedView!!
    }

    data class ViewHolder(val name: TextView, val check: ImageView)

}
