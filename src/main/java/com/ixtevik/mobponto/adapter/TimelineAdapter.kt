/*
 * Shows one day of an employee's timeline in a RecyclerView, mixing punch marks, the minutes
 * between them, justifications and balance adjustments. The constructor passes the points,
 * justifications and adjustments to IntervalBuilder once, and the resulting list drives every
 * other method. getItemViewType maps each item's runtime class to a code; onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder casts the item back to that class. The
 * pointType value is fixed for the whole adapter: 0, 1 and 4 open a receipt bottom sheet and show
 * no edit screens, while other values forward taps to the listener or open edit activities.
 * PointViewHolder also implements time-set and dialog callbacks that save or delete a point
 * through PointRepository, and these only work after bind has stored the point and context.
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
import com.ixtevik.mobponto.AppResources
import com.ixtevik.mobponto.data.firestore.PointRepository
import com.ixtevik.mobponto.dto.IntervalBuilder
import com.ixtevik.mobponto.dto.PunchMark
import com.ixtevik.mobponto.models.BalanceAdjustment
import com.ixtevik.mobponto.models.BalanceAdjustmentRecord
import com.ixtevik.mobponto.models.Company
import com.ixtevik.mobponto.models.Employee
import com.ixtevik.mobponto.models.Justification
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
 * Only the mixed list built from list, allowances and clockBalances is read after construction.
 * pointType, date, employee, company and fragmentManager are handed unchanged to the holders on
 * every bind.
 */
class TimelineAdapter(
    private val list: List<Point>,
    private val allowances: List<Justification>,
    clockBalances: List<BalanceAdjustment>,
    private val pointType: Int?,
    private val listener: OnPointSelectedListener?,
    private val date: Date,
    private val employee: Employee,
    private val company: Company,
    private val fragmentManager: FragmentManager
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list is built only once, when the adapter is created, so later changes to the input
     * lists do not reach it. A null result makes getItemCount return 0, and then no position is
     * ever bound.
     */
    private val items: List<Any>? = IntervalBuilder(list, allowances, clockBalances).getIntervals()

    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * The codes here must match the branches in onCreateViewHolder: 0 is a punch, 1 is an interval
     * in minutes, 3 is an adjustment, and any other item gets 2, which is bound as a
     * Justification.
     */
    override fun getItemViewType(pos: Int): Int {
        return when (items?.get(pos)) {
            is PunchMark -> 0
            is Long -> 1
            is BalanceAdjustment -> 3
            else -> {
                2
            }
        }
    }

    /**
     * Each cast depends on the holder having been created from the view type of the same item, so
     * the item's class always matches the holder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        when (holder) {
            is PointViewHolder -> holder.bind(
                items?.get(pos) as PunchMark,
                pointType,
                listener,
                employee,
                company,
                fragmentManager
            )
            is IntervalViewHolder -> holder.showDuration(
                items?.get(pos) as Long
            )
            is AllowanceViewHolder -> holder.bindAllowance(
                items?.get(pos) as Justification,
                pointType,
                date
            )
            is ClockBalanceViewHolder -> holder.bindClockBalance(
                items?.get(pos) as BalanceAdjustment,
                pointType
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                PointViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.point_item, parent, false)
                )
            }
            1 -> {
                IntervalViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.interval_item, parent, false)
                )
            }
            3 -> {
                ClockBalanceViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_clock_balance, parent, false)
                )
            }
            else -> {
                AllowanceViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_allowance, parent, false)
                )
            }
        }
    }

    /**
     * bind stores point and context as its last step. onClick and onTimeSet use both with !!, so
     * they must not run on a holder that has never been bound.
     */
    class PointViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        TimePickerDialog.OnTimeSetListener, DialogInterface.OnClickListener {

        var point: PunchMark? = null
            private set

        var context: Context? = null
            private set

        fun bind(
            dto: PunchMark,
            pointType: Int?,
            listener: OnPointSelectedListener?,
            employee: Employee,
            company: Company,
            fragmentManager: FragmentManager
        ) {
            with(itemView) {

                val weekDay = this.findViewById<TextView>(AppResources.ViewIds.weekDay)!!
                // The week-day label is hidden on every bind, so a recycled view never shows it.
                weekDay.visibility = View.GONE

                val time = this.findViewById<TextView>(AppResources.ViewIds.time)!!
                time.text = TimeUtils.formatTime(dto.point.calendar)

                // Type 0 uses the sort_saida string and type 1 uses sort_entrada, each filled in
                // with dto.sort. Any other type leaves the title text as it was.
                when (dto.type) {
                    0 -> {
                        val title = this.findViewById<TextView>(AppResources.ViewIds.title)!!
                        title.text = context.getString(R.string.sort_saida, dto.sort)
                    }
                    1 -> {
                        val title = this.findViewById<TextView>(AppResources.ViewIds.title)!!
                        title.text = context.getString(R.string.sort_entrada, dto.sort)
                    }
                }

                val layout = this.findViewById<RelativeLayout>(AppResources.ViewIds.pointLayout)!!
                // A new listener is set on every bind, so the click always captures the dto and
                // flags of the current row and not those of a recycled one.
                layout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (pointType == 0
                            || pointType == 4
                            || pointType == 1
                        ) {
                            val bottomSheet = EmployeeBottomSheet()
                            val bundle = Bundle()
                            bundle.putString("name", employee.name)
                            // The pis value is null when the employee has no documentation object.
                            bundle.putString("pis", employee.documentation?.pis)
                            bundle.putString(
                                "date",
                                SimpleDateFormat(
                                    context.getString(R.string.mask_date_bottom_sheet),
                                    Locale.ROOT
                                ).format(dto.point.date)
                            )
                            bundle.putString("cnpj", company.cnpj)
                            bundle.putString("company", company.name)
                            bundle.putString("id", dto.point.id)

                            // The address is assembled from address1, number and address2. A comma
                            // is added only when text is already present. For example, a null
                            // address1, number "12" and address2 "B" give "12, B". If no company
                            // address is set, the result is an empty string.
                            val address = StringBuilder()

                            company.address?.address1?.let {
                                address.append(it)
                            }

                            company.address?.number?.let {
                                if (address.isNotBlank()) {
                                    address.append(", ")
                                }

                                address.append(it)
                            }

                            company.address?.address2?.let {
                                if (address.isNotBlank()) {
                                    address.append(", ")
                                }

                                address.append(it)
                            }

                            bundle.putString("address", address.toString())

                            bottomSheet.arguments = bundle
                            bottomSheet.show(
                                fragmentManager,
                                "employeeBottomSheet"
                            )
                        } else {
                            dispatchClick(dto, listener)
                        }

                    }
                })


                // For pointType 0, 1 or 4 the receipt icon is shown. For other types, one of the
                // two attachment icons is shown, chosen by whether the point has a photo.
                if (pointType == 0
                    || pointType == 4
                    || pointType == 1
                ) {
                    val receipt = this.findViewById<ImageView>(AppResources.ViewIds.receipt)!!
                    receipt.visibility = View.VISIBLE
                } else {
                    if (dto.point.photo != null) {
                        this.findViewById<ImageView>(AppResources.ViewIds.attachment)!!.visibility = View.VISIBLE
                        this.findViewById<ImageView>(AppResources.ViewIds.attachmentFile)!!.visibility = View.GONE
                    } else {
                        this.findViewById<ImageView>(AppResources.ViewIds.attachment)!!.visibility = View.GONE
                        this.findViewById<ImageView>(AppResources.ViewIds.attachmentFile)!!.visibility = View.VISIBLE
                    }
                }

            }

            point = dto
            context = itemView.context
        }

        /**
         * Only the negative button acts. It asks for confirmation, and the point is deleted only
         * when the user answers with the positive button of that second dialog.
         */
        override fun onClick(dialog: DialogInterface?, which: Int) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                AlertDialog.Builder(context!!)
                    .setMessage(R.string.deseja_realmente_apagar)
                    .setPositiveButton(R.string.sim,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                // A repository is created for each action from the context stored
                                // at bind time.
                                val repository = PointRepository(context!!)
                                repository.deletePoint(point!!.point)
                            }

                        }
                    )
                    .setNegativeButton(R.string.nao, null)
                    .show()
            }
        }

        /**
         * The point keeps its date and has its hour and minute replaced, while seconds and
         * milliseconds stay the same. For example, 08:05:30 with the picker set to 9:15 becomes
         * 09:15:30. The changed point is then saved.
         */
        override fun onTimeSet(picker: TimePicker?, hourOfDay: Int, minute: Int) {
            // Calendar.getInstance uses the device's default time zone, so the hour and minute
            // chosen here are read in that zone.
            val calendar: Calendar = Calendar.getInstance()
            calendar.setTime(point?.point?.date)
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            calendar.set(Calendar.MINUTE, minute)
            point?.point?.date = calendar.getTime()

            val repository = PointRepository(context!!)
            repository.savePoint(point!!.point)
        }

        private fun dispatchClick(
            dto: PunchMark,
            listener: OnPointSelectedListener?
        ) {
            listener?.onPointSelected(dto.point)
        }
    }

    class IntervalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Shows the duration in minutes as a zero-padded HH:MM text
        fun showDuration(duration: Long) {
            with(itemView) {
                // Minutes are split into hours and a remainder. For example, 125 gives "02:05" and
                // 605 gives "10:05". Only values from 0 to 9 get a leading zero, so negative parts
                // are shown without padding.
                val minutes = duration % 60
                val hours = duration / 60
                val hhmm =
                    (if (0 > hours || 9 < hours) hours.toString() else "0$hours") + ":" + (if (0 > minutes || 9 < minutes) minutes.toString() else "0$minutes")
                val interval = this.findViewById<TextView>(AppResources.ViewIds.interval)!!
                interval.text = context.getString(R.string.duration_of, hhmm)
            }
        }
    }

    class AllowanceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindAllowance(
            allowance: Justification,
            pointType: Int?,
            date: Date
        ) {
            with(itemView) {
                // hora ends up as the time of the last item whose date falls on the same day as
                // the adapter's date. It stays null if no item matches. Every item must have a
                // date, because of the !!.
                var hora: String? = null
                allowance.items?.forEach {
                    if (TimeUtils.isSameDay(it.date!!, date)) {
                        hora = it.time
                    }
                }

                val withAllowance =
                    this.findViewById<TextView>(AppResources.ViewIds.withAllowance)!!

                // withAllowance is nullable. A null value leaves the label empty, and true or
                // false chooses between the two strings.
                withAllowance.text = when (allowance.withAllowance) {
                    true -> {
                        context.getString(R.string.with_allowance, hora)
                    }
                    false -> {
                        context.getString(R.string.without_allowance, hora)
                    }
                    else -> ""
                }

                val layout =
                    this.findViewById<RelativeLayout>(AppResources.ViewIds.allowanceItem)!!
                layout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // For these point types the branch is empty, so a tap on a justification
                        // does nothing.
                        if (pointType == 0
                            || pointType == 4
                            || pointType == 1
                        ) {

                        } else {
                            val intent = Intent(context, AllowanceActivity::class.java)

                            // The time sent to the activity comes from the first item, which may
                            // differ from the same-day time shown in the row.
                            val allowanceTime = allowance.items?.firstOrNull()?.time

                            intent.putExtra("description", allowance.description)
                            intent.putExtra("endDate", allowance.endDate)
                            intent.putExtra("startDate", allowance.startDate)
                            // The item count is sent as repeatAllowance; it is null when the
                            // justification has no items.
                            intent.putExtra("repeatAllowance", allowance.items?.size)
                            intent.putExtra("withAllowance", allowance.withAllowance)
                            intent.putExtra("id", allowance.id)
                            intent.putExtra("allDay", allowance.allDay)
                            intent.putExtra("time", allowanceTime)

                            context.startActivity(intent)
                        }

                    }
                })
            }


        }
    }

    class ClockBalanceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindClockBalance(clockBalance: BalanceAdjustment, pointType: Int?) {
            with(itemView) {

                // Unlike the other holders, this one looks up views without !!, so a layout
                // without the view simply skips that step. minutes, however, must not be null.
                val hours = this.findViewById<TextView>(AppResources.ViewIds.hoursClockBalance)
                hours?.let {
                    it.text = TimeUtils.formatMinutes(clockBalance.minutes!!.toLong())
                }

                // No listener is attached for pointType 0, 1 or 4. Because pointType is fixed for
                // the adapter, a recycled view never carries a listener set under a different
                // type.
                if (pointType != 0 && pointType != 4 && pointType != 1) {
                    val layout = this.findViewById<RelativeLayout>(AppResources.ViewIds.clockBalanceItem)
                    layout?.let {
                        layout.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                val intent = Intent(context, ClockBalanceActivity::class.java)

                                // The adjustment is copied into a record for the activity.
                                val record = BalanceAdjustmentRecord()
                                record.id = clockBalance.id
                                record.date = clockBalance.date
                                record.description = clockBalance.description
                                record.minutes = clockBalance.minutes
                                record.totalBalanceOnly = clockBalance.totalBalanceOnly
                                // Only the first key of the employees map is passed. A null map
                                // gives null, and an empty map makes first() throw
                                // NoSuchElementException.
                                record.employees = clockBalance.employees?.keys?.first()

                                intent.putExtra("clockBalance", record)

                                context.startActivity(intent)

                            }
                        })
                    }
                }
            }

        }
    }

    /**
     * It is called only from dispatchClick, so it fires only for punch rows whose pointType is not
     * 0, 1 or 4.
     */
    interface OnPointSelectedListener {
        fun onPointSelected(point: Point)
    }

}
