/*
 * Shows a punch receipt in a bottom sheet, filled from string arguments, and lets the user export
 * it. The download button checks the storage permission and requests it when missing. Once the
 * permission is granted, either at once or through onRequestPermissionsResult, the sheet draws
 * receiptLayout into a bitmap. It writes that bitmap as a PNG under the public Downloads folder
 * and opens a share chooser on it. receiptLayout is the one field linking the dialog to the
 * export.
 */
package com.ixtevik.mobponto.views.balance

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.ixtevik.mobponto.R
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Read-only receipt of one punch for company employees, opened from the timelines with the
 * arguments name, pis, date, cnpj, company, id and address.
 */
class EmployeeBottomSheet : BottomSheetDialogFragment() {

    /**
     * Set when the dialog is built; saveScreenshot returns without doing anything while it is
     * null.
     */
    private var receiptLayout: View? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(activity).inflate(R.layout.fragment_employee_bottom_sheet, null, false)

        // A missing argument leaves its TextView empty, since getString gives null. The ?. skips
        // any view the layout lacks.
        view.findViewById<TextView>(R.id.employeeLabel)?.text = arguments?.getString("name")
        view.findViewById<TextView>(R.id.employeePis)?.text = arguments?.getString("pis")
        view.findViewById<TextView>(R.id.employeeDatePoint)?.text = arguments?.getString("date")
        view.findViewById<TextView>(R.id.companyLabel)?.text = arguments?.getString("company")
        view.findViewById<TextView>(R.id.companyCnpj)?.text = arguments?.getString("cnpj")
        view.findViewById<TextView>(R.id.companyAddress)?.text = arguments?.getString("address")
        view.findViewById<TextView>(R.id.idValue)?.text = arguments?.getString("id")

        receiptLayout = view.findViewById(R.id.receiptLayout)
        view.findViewById<View>(R.id.closeButton)?.setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.downloadButton)?.setOnClickListener {
            if (ensureStoragePermission()) {
                saveScreenshot()
            }
        }

        // activity!! throws if the fragment is not attached when the dialog is built.
        val dialog = BottomSheetDialog(activity!!)
        dialog.setContentView(view)
        return dialog
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Saves only for this fragment's request code and a granted permission; a denial does
        // nothing.
        if (requestCode == STORAGE_REQUEST && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveScreenshot()
        }
    }

    private fun ensureStoragePermission(): Boolean {
        // Returns true only when the permission is already granted. Otherwise it asks, and the
        // export waits for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), STORAGE_REQUEST)
            return false
        }
        return true
    }

    // Draws the receipt into a PNG in Download/mobponto and offers it to share.
    private fun saveScreenshot() {
        val layoutView = receiptLayout ?: return
        // The bitmap takes the view's laid-out size. White is drawn first, so transparent parts of
        // the receipt come out white in the PNG.
        val bitmap = Bitmap.createBitmap(layoutView.width, layoutView.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        layoutView.draw(canvas)
        // If the folder cannot be made, the bitmap is dropped and nothing is shared.
        val receipt = createReceiptFile() ?: return
        val fOut = FileOutputStream(receipt)
        // The quality value 100 has no effect for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)
        fOut.flush()
        fOut.close()
        shareFile(receipt)
    }

    private fun shareFile(file: File) {
        val ctx = context ?: return
        val share = Intent(Intent.ACTION_SEND)
        share.type = "image/png"
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The authority is the package name plus ".provider" and must match a FileProvider the app
        // declares. The read-grant flag lets the chosen app open the URI.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ctx, ctx.applicationContext.packageName + ".provider", file))
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_share))
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name))
        ctx.startActivity(Intent.createChooser(share, getString(R.string.compartilhar)))
    }

    private fun createReceiptFile(): File? {
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mobponto")
        // An existing folder is reused; mkdirs also creates missing parents.
        if (!folder.exists() && !folder.mkdirs()) {
            return null
        }
        // The name has one-second resolution, so two exports in the same second share a name, and
        // the later one overwrites the earlier.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        return File(folder, "RECEIPT_$timeStamp.png")
    }

    companion object {
        /**
         * Request code matched in onRequestPermissionsResult.
         */
        private const val STORAGE_REQUEST = 1
    }
}
