/*
 * Fills a RecyclerView with one day's timeline. The punch list, justifications and balance
 * adjustments go through IntervalAssembler, and its mixed result of PunchMark, Long gap,
 * Justification and BalanceAdjustment entries is kept in items. getItemViewType maps each entry's
 * runtime class to a number, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * casts the entry back for one of four nested holders. Status values 0, 1 and 4 make a punch tap
 * open a bottom sheet and leave justification and balance rows without a detail screen. Any other
 * status sends punch taps to the PointListener and opens AllowanceActivity or ClockBalanceActivity
 * instead.
 */
package com.ixtevik.mobponto.adapter

import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker
import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.AppResources.ViewIds
import com.ixtevik.mobponto.data.firestore.PointRepository
import com.ixtevik.mobponto.dto.IntervalAssembler
import com.ixtevik.mobponto.dto.PunchMark
import com.ixtevik.mobponto.models.Justification
import com.ixtevik.mobponto.models.BalanceAdjustmentRecord
import com.ixtevik.mobponto.models.BalanceAdjustment
import com.ixtevik.mobponto.models.Company
import com.ixtevik.mobponto.models.Employee
import com.ixtevik.mobponto.models.Point
import com.ixtevik.mobponto.utils.TimeUtils
import com.ixtevik.mobponto.views.activities.AllowanceActivity
import com.ixtevik.mobponto.views.activities.ClockBalanceActivity
import com.ixtevik.mobponto.views.balance.EmployeeBottomSheet
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The adapter keeps a reference to list and does not copy it, so addPoint adds to the caller's own
 * list object. The other constructor values stay fixed for the adapter's lifetime and are passed
 * into every bind.
 */
class HomeTimelineAdapter(
    private val list: MutableList<Point>,
    private val allowances: List<Justification>,
    private val clockBalances: List<BalanceAdjustment>,
    private val status: Int?,
    private val listener: PointListener?,
    private val date: Date,
    private val employee: Employee,
    private val company: Company,
    private val fragmentManager: FragmentManager
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is null only until init runs, and getItemCount treats null as zero rows.
     */
    private var items: List<Any>? = null

    /**
     * The items must be built before RecyclerView first asks for getItemCount.
     */
    init {
        loadIntervals()
    }

    /**
     * Adding one punch can create, split or shift gap entries, so the whole sequence is rebuilt
     * and every row refreshed, not just one inserted.
     */
    fun addPoint(point: Point) {
        list.add(point)
        loadIntervals()
        notifyDataSetChanged()
    }

    /**
     * A new IntervalAssembler is built on every call, so items always reflect the current contents
     * of list, allowances and clockBalances.
     */
    private fun loadIntervals() {
        items = IntervalAssembler(list, allowances, clockBalances).intervals
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * These numbers must match the cases in onCreateViewHolder. For example, a Long entry returns
     * 1, which is inflated as interval_item and bound by IntervalViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val item: Any? = items?.get(position)
        return when (item) {
            is PunchMark -> 0
            is Long -> 1
            is BalanceAdjustment -> 3
            else -> 2
        }
    }

    /**
     * Each cast depends on the holder having been created for this position's view type. A holder
     * of any other class is left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items?.get(position)
        if (holder is PointViewHolder) {
            holder.bind(item as PunchMark, status, listener, employee, company, fragmentManager)
        } else if (holder is IntervalViewHolder) {
            holder.bindDuration(item as Long)
        } else if (holder is AllowanceViewHolder) {
            holder.bindAllowance(item as Justification, status, date)
        } else if (holder is ClockBalanceViewHolder) {
            holder.bindClockBalance(item as BalanceAdjustment, status)
        }
    }

    /**
     * View type 2 is the fallback in getItemViewType for anything that is not a PunchMark, Long or
     * BalanceAdjustment, so it is bound as a Justification and cast there; adding a new item kind without
     * its own type number would reach that cast.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> PointViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.point_item, parent, false)
            )
            1 -> IntervalViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.interval_item, parent, false)
            )
            3 -> ClockBalanceViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_clock_balance, parent, false)
            )
            else -> AllowanceViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_allowance, parent, false)
            )
        }
    }

    /**
     * The dialog callbacks get no item of their own, so they act on the dto and context stored at
     * the end of bind. They need bind to have run first, or the !! checks throw.
     */
    class PointViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        TimePickerDialog.OnTimeSetListener, DialogInterface.OnClickListener {

        var dto: PunchMark? = null
            private set
        var context: Context? = null
            private set

        fun bind(
            dto: PunchMark,
            status: Int?,
            listener: PointListener?,
            employee: Employee,
            company: Company,
            fragmentManager: FragmentManager
        ) {

            // The week-day label is hidden on every punch row.
            itemView.findViewById<TextView>(ViewIds.weekDay)!!.visibility = View.GONE

            val timestampTextView = itemView.findViewById<TextView>(ViewIds.time)!!

            timestampTextView.text = TimeUtils.formatTime(dto.point.calendar)
            // Type 0 sets the exit title and type 1 the entry title, both with the sort number.
            // Any other type leaves the title text as it is.
            when (dto.type) {
                0 -> itemView.findViewById<TextView>(ViewIds.title)!!.text =
                    itemView.context.getString(R.string.sort_saida, dto.sort)
                1 -> itemView.findViewById<TextView>(ViewIds.title)!!.text =
                    itemView.context.getString(R.string.sort_entrada, dto.sort)
            }

            // The listener is replaced on every bind, so it always captures this row's dto, status
            // and employee data.
            itemView.findViewById<RelativeLayout>(ViewIds.pointLayout)!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (status == 0 || status == 4 || status == 1) {
                        val employeeBottomSheet = EmployeeBottomSheet()

                        // These arguments pass the employee, company and punch details to
                        // EmployeeBottomSheet by key name, so the keys must match what the sheet
                        // reads.
                        val args = Bundle()
                        args.putString("name", employee.name)
                        args.putString("pis", employee.documentation?.pis)
                        args.putString(
                            "date",
                            SimpleDateFormat(itemView.context.getString(R.string.mask_date_bottom_sheet), Locale.ROOT)
                                .format(dto.point.date)
                        )
                        args.putString("cnpj", company.cnpj)
                        args.putString("company", company.name)
                        args.putString("id", dto.point.id)

                        // The address parts are joined with ", " only after a non-blank part. With
                        // just address1 = A and address2 = B, the result is "A, B". With only
                        // number = 10, it is "10". With all three null, an empty string is stored.
                        val addressBuilder = StringBuilder()
                        company.address?.address1?.let { addressBuilder.append(it) }
                        company.address?.number?.let {
                            if (addressBuilder.isNotBlank()) {
                                addressBuilder.append(", ")
                            }
                            addressBuilder.append(it)
                        }
                        company.address?.address2?.let {
                            if (addressBuilder.isNotBlank()) {
                                addressBuilder.append(", ")
                            }
                            addressBuilder.append(it)
                        }
                        args.putString("address", addressBuilder.toString())

                        employeeBottomSheet.arguments = args

                        employeeBottomSheet.show(fragmentManager, "employeeBottomSheet")
                    } else {
                        notifyListener(dto, listener)
                    }
                }
            })

            // Inside the status set, only the receipt icon is made visible. Outside it, a punch
            // with a photo shows the attachment icon and hides the file icon, and a punch without
            // a photo does the reverse.
            if (status == 0 || status == 4 || status == 1) {
                val justification = itemView.findViewById<ImageView>(ViewIds.receipt)!!
                justification.visibility = View.VISIBLE
            } else if (dto.point.photo != null) {
                val imageView = itemView.findViewById<ImageView>(ViewIds.attachment)!!
                imageView.visibility = View.VISIBLE
                val imageFileView = itemView.findViewById<ImageView>(
                    ViewIds.attachmentFile)!!
                imageFileView.visibility = View.GONE
            } else {
                val image = itemView.findViewById<ImageView>(ViewIds.attachment)!!
                image.visibility = View.GONE
                val file = itemView.findViewById<ImageView>(ViewIds.attachmentFile)!!
                file.visibility = View.VISIBLE
            }

            // These are saved last so that onClick and onTimeSet can reach the punch bound to this
            // row.
            this.dto = dto
            this.context = itemView.context
        }

        private fun notifyListener(dto: PunchMark, listener: PointListener?) {
            listener?.onPointClicked(dto.point)
        }

        /**
         * Only the negative button does anything. It asks for confirmation, and only the "sim"
         * answer deletes the stored punch through a PointRepository built from the saved context.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                AlertDialog.Builder(context!!)
                    .setMessage(R.string.deseja_realmente_apagar)
                    .setPositiveButton(R.string.sim) { _, _ ->
                        val repository = PointRepository(context!!)
                        repository.deletePoint(dto!!.point)
                    }
                    .setNegativeButton(R.string.nao, null)
                    .show()
            }
        }

        /**
         * The punch keeps its calendar day and its seconds, and only the hour and minute are
         * replaced. For example, 08:30 on a given day with a pick of 9:15 becomes 09:15 on that
         * same day. The changed point is then saved.
         */
        override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
            val calendar = Calendar.getInstance()
            calendar.time = dto?.point?.date
            calendar[Calendar.HOUR_OF_DAY] = hourOfDay
            calendar[Calendar.MINUTE] = minute
            dto?.point?.date = calendar.time
            val repository = PointRepository(context!!)
            repository.savePoint(dto!!.point)
        }
    }

    class IntervalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindDuration(duration: Long) {
            // IntervalAssembler gives the gap in minutes, so this shows hours:minutes, e.g. 125
            // becomes "02:05". Negative values skip the zero padding, so -5 shows as "0:-5".
            val seconds = duration % 60
            val minutes = duration / 60
            val minutesString = if (10 > minutes && 0 <= minutes) "0$minutes" else minutes.toString()
            val secondsString = if (10 > seconds && 0 <= seconds) "0$seconds" else seconds.toString()
            val time = "$minutesString:$secondsString"

            itemView.findViewById<TextView>(
                ViewIds.interval
            )!!.text = itemView.context.getString(R.string.duration_of, time)
        }
    }

    class AllowanceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Every justification item is scanned, and the last one dated on the adapter's day
         * supplies the time. If none matches, time stays null and is formatted into the string as
         * it is. An item with a null date throws at the !! check.
         */
        fun bindAllowance(allowance: Justification, status: Int?, date: Date) {
            var time: String? = null
            allowance.items?.let {
                for (item in it) {
                    if (TimeUtils.isSameDay(item.date!!, date)) {
                        time = item.time
                    }
                }
            }

            itemView.findViewById<TextView>(
                ViewIds.withAllowance
            )!!.text = when (allowance.withAllowance) {
                true -> itemView.context.getString(R.string.with_allowance, time)
                false -> itemView.context.getString(R.string.without_allowance, time)
                null -> ""
            }

            itemView.findViewById<RelativeLayout>(ViewIds.allowanceItem)!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The detail screen opens only outside statuses 0, 1 and 4. It always gets the
                    // first item's time, not the time matched to this day, and it gets the item
                    // count as repeatAllowance.
                    if (status != 0 && status != 4 && status != 1) {
                        val viewIntent = Intent(itemView.context, AllowanceActivity::class.java)

                        val item = allowance.items?.firstOrNull()

                        viewIntent.putExtra("description", allowance.description)
                        viewIntent.putExtra("endDate", allowance.endDate)
                        viewIntent.putExtra("startDate", allowance.startDate)
                        viewIntent.putExtra("repeatAllowance", allowance.items?.size)
                        viewIntent.putExtra("withAllowance", allowance.withAllowance)
                        viewIntent.putExtra("id", allowance.id)
                        viewIntent.putExtra("allDay", allowance.allDay)
                        viewIntent.putExtra("time", item?.time)

                        itemView.context.startActivity(viewIntent)
                    }
                }
            })
        }
    }

    class ClockBalanceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The minutes value must be non-null or the !! check throws. If the layout has no such
         * TextView, the text step is skipped.
         */
        fun bindClockBalance(clockBalance: BalanceAdjustment, status: Int?) {
            itemView.findViewById<TextView>(ViewIds.hoursClockBalance)?.let {
                it.text = TimeUtils.formatMinutes(clockBalance.minutes!!.toLong())
            }

            // A click listener is attached only outside statuses 0, 1 and 4.
            if (status != 0 && status != 4 && status != 1) {
                itemView.findViewById<RelativeLayout>(ViewIds.clockBalanceItem)?.let {
                    it.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val viewIntent = Intent(itemView.context, ClockBalanceActivity::class.java)

                            // The adjustment is copied into a BalanceAdjustmentRecord so it can
                            // travel as one intent extra. Only the first key of the employees map
                            // is kept, and an empty map makes first() throw.
                            val record = BalanceAdjustmentRecord().apply {
                                id = clockBalance.id
                                date = clockBalance.date
                                description = clockBalance.description
                                minutes = clockBalance.minutes
                                totalBalanceOnly = clockBalance.totalBalanceOnly
                                employees = clockBalance.employees?.keys?.first()
                            }
                            viewIntent.putExtra("clockBalance", record)

                            itemView.context.startActivity(viewIntent)
                        }
                    })
                }
            }
        }
    }

    /**
     * This is called with the tapped punch's Point only when the adapter's status is outside 0, 1
     * and 4.
     */
    interface PointListener {
        fun onPointClicked(point: Point)
    }
}
