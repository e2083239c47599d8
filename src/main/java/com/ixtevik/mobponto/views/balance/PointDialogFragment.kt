/*
 * Shows an alert dialog for creating or editing one Point, where tapping the date or time field
 * opens a platform picker that writes the chosen value straight back into that Point's date. The
 * Point and a type label come in through the arguments bundle built by create, and onCreateDialog
 * reads them back. Save or OK hands the possibly edited Point to a PointDialogListener, and Delete
 * does the same through onDelete. The listener is either assigned by the caller or, after the
 * fragment is recreated, recovered from the parent fragment in onCreate.
 */
package com.ixtevik.mobponto.views.balance

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.widget.EditText
import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.data.firestore.PointRepository
import com.ixtevik.mobponto.models.Point
import kotlinx.android.synthetic.main.fragment_point_dialog.view.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class PointDialogFragment: DialogFragment() {

    /**
     * The Point being created or edited. Both pickers change its date in place, and sendSave and
     * sendDelete hand this same reference to the listener.
     */
    private var point: Point? = null
    private var type: String? = null
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private lateinit var pointService: PointRepository

    //region Dialog Creation
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the listener is taken again from the fragment that opened the dialog.
        listener = listener ?: parentFragment as? PointDialogListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast has no null check, so the dialog needs a "point" argument, which create always
        // stores.
        point = arguments?.getSerializable("point") as Point
        type = arguments?.getString("type")
        val layoutInflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        pointService = PointRepository(activity!!)

        val dialogView = layoutInflater.inflate(R.layout.fragment_point_dialog, null, false)
        val dateTextBox = dialogView.dateEdit
        val timeTextBox = dialogView.timeEdit

        dateTextBox.setOnClickListener {
            showDatePicker(dateTextBox)
        }
        timeTextBox.setOnClickListener {
            showTimePicker(timeTextBox)
        }

        // Both boxes format the same instant: the date box as day/month/year and the time box as
        // 24-hour hours:minutes.
        dateTextBox.setText(dateFormat.format(point?.date))
        timeTextBox.setText(timeFormat.format(point?.date))

        // A Point without an id counts as new and gets OK and Cancel buttons. A Point with an id
        // counts as existing and gets Save and a neutral Delete button, with no cancel button.
        val dialogBuilder = if (point?.id == null) {

            // If the type contains the historical_key string, the title is a fixed text; otherwise
            // registro_ponto is formatted with the type.
            val textTitle = if (type?.contains(activity!!.getString(R.string.historical_key)) == true) "Registrar ponto" else activity!!.getString(R.string.registro_ponto, type)

            AlertDialog.Builder(activity!!)
                    .setView(dialogView)
                    .setTitle(textTitle)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        sendSave()
                    }
                    .setNegativeButton(R.string.cancel, null)
        }
        else {
            AlertDialog.Builder(activity!!)
                    .setView(dialogView)
                    .setTitle(R.string.registro_ponto_edit_delete)
                    .setPositiveButton(R.string.save) { _, _ ->
                        sendSave()
                    }
                    .setNeutralButton(R.string.delete) { _, _ ->
                        sendDelete()
                    }
            }

        return dialogBuilder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    //endregion

    //region Actions for Add and Remove
    private fun sendSave() {
        // The Point passed here already holds any date or time chosen in the pickers. With no
        // listener set, the tap does nothing beyond closing the dialog.
        listener?.onSave(point)
    }

    private fun sendDelete() {
        listener?.onDelete(point)
    }
    //endregion

    //region time picker
    private fun showDatePicker(dateTextBox: EditText) {
        // The calendar is seeded from the Point's current date, so the picker opens on that day
        // and the hour and minute survive when only the day changes.
        val calendar = Calendar.getInstance().apply { time = point?.date }
        val context = this.context!!

        // DatePicker months are zero-based, like Calendar.MONTH, so the month value is stored
        // unchanged.
        DatePickerDialog(context, R.style.DialogThemeDatePicker, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            calendar.apply { set(Calendar.YEAR, year) }
            calendar.apply { set(Calendar.MONTH, month) }
            calendar.apply { set(Calendar.DAY_OF_MONTH, dayOfMonth) }
            // Seconds and milliseconds are cleared so the stored instant matches what the two text
            // boxes can show.
            calendar.apply { set(Calendar.SECOND, 0) }
            calendar.apply { set(Calendar.MILLISECOND, 0) }

            point?.apply { date = calendar.time }

            dateTextBox.setText(dateFormat.format(point?.date))
        },
         calendar.get(Calendar.YEAR),
         calendar.get(Calendar.MONTH),
         calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun showTimePicker(timeTextBox: EditText) {

        // The calendar is seeded from the Point's date so that setting the hour and minute keeps
        // the day already chosen.
        val calendar = Calendar.getInstance().apply { time = point?.date }
        val context = this.context!!

         // The final true puts the picker in 24-hour mode, matching the HH:mm format. Picking
         // 9:05, for example, shows "09:05".
         TimePickerDialog(context, R.style.DialogThemeDatePicker, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            calendar.apply { set(Calendar.HOUR_OF_DAY, hourOfDay) }
            calendar.apply { set(Calendar.MINUTE, minute) }
            calendar.apply { set(Calendar.SECOND, 0) }
            calendar.apply { set(Calendar.MILLISECOND, 0) }

             point?.apply { date = calendar.time }

             timeTextBox.setText(timeFormat.format(point?.date))
        },
         calendar.get(Calendar.HOUR_OF_DAY),
         calendar.get(Calendar.MINUTE),
         true).show()

    }
    //endregion

    var listener: PointDialogListener? = null

    interface PointDialogListener {
        fun onSave (point: Point?)
        fun onDelete (point: Point?)
    }

    /**
     * The bundle keys written here must match the "point" and "type" keys read in onCreateDialog.
     */
    companion object FACTORY {
        fun create(point: Point, type: String) : PointDialogFragment {
            val pointDialogFragment = PointDialogFragment()
            val arguments = Bundle()
            arguments.putSerializable("point", point)
            arguments.putString("type", type)
            pointDialogFragment.arguments = arguments

            return pointDialogFragment
        }
    }
}
