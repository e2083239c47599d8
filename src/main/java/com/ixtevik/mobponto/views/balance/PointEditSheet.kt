/*
 * Shows a bottom sheet for editing one point's date and time, its photo, and for saving or
 * deleting it. newInstance puts the PointPhoto in the arguments, and onCreateDialog reads it back,
 * fills the fields and wires the buttons. The date and time pickers change that same object in
 * place, so Save hands the edited point to the callback. Taking a photo goes through a permission
 * check and then a chooser of camera and gallery apps; onActivityResult decodes and scales the
 * image, shows it and uploads it in the background, and a finished upload saves the point again
 * through the callback. The download button renders the main layout into a JPEG in the public
 * Downloads folder and offers it through a share chooser.
 */
package com.ixtevik.mobponto.views.balance

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
import android.app.Dialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.app.TimePickerDialog.OnTimeSetListener
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import com.bumptech.glide.signature.ObjectKey
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.data.firestore.PointRepository
import com.ixtevik.mobponto.helpers.ViewUtils
import com.ixtevik.mobponto.helpers.firestoreRecord
import com.ixtevik.mobponto.helpers.tintImage
import com.ixtevik.mobponto.models.Point
import com.ixtevik.mobponto.models.PointPhoto
import com.ixtevik.mobponto.utils.GlideUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Request codes that onRequestPermissionsResult uses to tell which permission prompt answered and
 * which action to resume.
 */
private const val WRITE_EXTERNAL_STORAGE_REQUEST = 1
private const val DOWNLOAD_RECEIPT_REQUEST = 2
private const val CAMERA_ACCESS_REQUEST = 3
private const val FULL_CAMERA_ACCESS = 4
/**
 * Passed with every capture chooser to startActivityForResult; onActivityResult treats any OK
 * result as a new photo without comparing against this code.
 */
private const val NEW_CAMERA_AND_SELECT_FROM_GALLERY_REQUEST = 200

class PointEditSheet : BottomSheetDialogFragment() {

    /**
     * Implemented by the host. onSave is called by the Save button and again after a photo upload
     * succeeds, and onDelete only by the Delete button. Each call passes the point's
     * firestoreRecord, which may be null.
     */
    interface Callback {
        fun onSave(point: Point?)
        fun onDelete(point: Point?)
    }

    /**
     * Either set by the caller before showing, or, if still null in onCreate, taken from a parent
     * fragment that implements Callback; when it is null, save and delete only dismiss.
     */
    var callback: Callback? = null

    /**
     * The point being edited; the pickers and the upload change it in place, and every callback
     * call sends its current state.
     */
    private var point: PointPhoto? = null
    private var pointRepository: PointRepository? = null

    private val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * photoBitmap holds the last decoded or returned image, which is what gets uploaded; photoUri
     * is where that image came from and is kept across recreation under pic_uri.
     */
    private var photoBitmap: Bitmap? = null
    private var photoUri: Uri? = null
    private var photoView: ImageView? = null
    private var addPhotoButton: ImageButton? = null
    private var mainLayout: View? = null
    private var closeButton: ImageButton? = null
    private var downloadButton: ImageButton? = null

    companion object Factory {
        /**
         * Stores the point as a Serializable argument under the key point, which onCreateDialog
         * reads back; a sheet built without this factory has no such argument, and the cast there
         * throws.
         */
        fun newInstance(point: PointPhoto): PointEditSheet {
            val sheet = PointEditSheet()
            val bundle = Bundle()
            bundle.putSerializable("point", point)
            sheet.arguments = bundle
            return sheet
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the callback is taken again from the fragment that opened the sheet.
        callback = callback ?: parentFragment as? Callback
        savedInstanceState?.apply {
            // Reads back the URI that onSaveInstanceState stored under pic_uri.
            getParcelable<Parcelable>("pic_uri")?.let { photoUri = it as Uri }
        }
    }

    /**
     * Keeps the aspect ratio while making the width proportionalWidth. proportion is width over
     * height, which is positive for any real bitmap: a 1400x1050 image gives 1.333 and becomes
     * 700x525, and a 1050x1400 one gives 0.75 and becomes 700x933.
     */
    private fun scaleToWidth(bitmap: Bitmap, proportionalWidth: Int): Bitmap {
        val proportion = bitmap.width.toFloat() / bitmap.height.toFloat()
        val newWidth: Int
        val newHeight: Int
        if (proportion > 0) {
            newWidth = proportionalWidth
            newHeight = newWidth.div(proportion).toInt()
        } else {
            newHeight = proportionalWidth
            newWidth = (newHeight.times(proportion)).toInt()
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)

    }

    /**
     * Draws the view into a new ARGB bitmap of the given size, painting the view's background
     * first, or plain white when it has none. Note that height comes before width in the
     * parameters.
     */
    private fun renderViewToBitmap(view: View, height: Int, width: Int): Bitmap {
        val mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(mBitmap)
        val bgDrawable = view.background
        if (bgDrawable != null)
            bgDrawable.draw(canvas)
        else
            canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return mBitmap
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Reads the argument set by newInstance; if the argument is missing, this cast throws.
        point = arguments?.getSerializable("point") as PointPhoto
        val inflater: LayoutInflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        pointRepository = PointRepository(activity!!)
        val view = inflater.inflate(R.layout.fragment_no_company_bottom_sheet, null, false)

        val dateEdit = view.findViewById<EditText>(R.id.dateEdit)!!
        val timeEdit = view.findViewById<EditText>(R.id.timeEdit)!!
        val saveButton = view.findViewById<Button>(R.id.save)!!
        val deleteButton = view.findViewById<Button>(R.id.delete)!!
        closeButton = view.findViewById(R.id.closeButton)
        downloadButton = view.findViewById(R.id.downloadButton)

        photoView = view.findViewById(R.id.photo)
        addPhotoButton = view.findViewById(R.id.addAPhotoButton)
        mainLayout = view.findViewById(R.id.mainLayout)

        point?.let {
            val date = it.date

            dateEdit.setOnClickListener { showDatePicker(dateEdit) }
            timeEdit.setOnClickListener { showTimePicker(timeEdit) }

            // Both fields show the same point date, split into its day part and its time part by
            // the two formats.
            dateEdit.setText(dateFormat.format(date))
            timeEdit.setText(timeFormat.format(date))

            saveButton.setOnClickListener { notifySave() }

            deleteButton.setOnClickListener { notifyDelete() }

            closeButton?.setOnClickListener { this.dismiss() }

            // When write access is still missing, the request is made here and saveScreenshot runs
            // later from onRequestPermissionsResult.
            downloadButton?.setOnClickListener {
                if (ensureStoragePermission()) {
                    saveScreenshot()
                }
            }

            // With a stored photo the add button is hidden, and a tap on the photo starts a new
            // capture instead.
            it.photo?.let { photo ->
                addPhotoButton?.visibility = View.GONE
                // Create a storage reference from our app
                val storageRef = FirebaseStorage.getInstance().reference
                // Reference to the point's photo
                val photoRef = storageRef.child(photo)
                val glide = GlideUtils.getRequestManager(this)
                // The signature changes on every call, so Glide uses a new cache key for each load
                // and fetches the current photo rather than a cached older one.
                val request = glide.load(photoRef).signature(ObjectKey(System.currentTimeMillis()))
                request.into(photoView!!)
                photoView?.setOnClickListener {
                    if (ensureCameraPermissions()) {
                        startActivityForResult(createCaptureIntent(), NEW_CAMERA_AND_SELECT_FROM_GALLERY_REQUEST)
                    }
                }
                // The header buttons are tinted white here, as onActivityResult also does once a
                // photo is added.
                context?.let { context ->
                    closeButton?.tintImage(context, R.color.white)
                    downloadButton?.tintImage(context, R.color.white)
                }
            }

            addPhotoButton?.setOnClickListener {
                if (ensureCameraPermissions()) {
                    startActivityForResult(createCaptureIntent(), NEW_CAMERA_AND_SELECT_FROM_GALLERY_REQUEST)
                }
            }

        }

        val dialog = BottomSheetDialog(activity!!)
        dialog.setContentView(view)
        return dialog
    }

    /**
     * Captures mainLayout at its current on-screen size, so the layout must already be laid out; a
     * zero width or height makes createBitmap throw.
     */
    private fun saveScreenshot() {
        if (mainLayout != null) {
            val progress = ProgressDialog.show(
                activity,
                "",
                getString(R.string.generate_screenshot),
                true,
                false
            )

            val layoutView = mainLayout!!
            val bitmap = renderViewToBitmap(layoutView, layoutView.height, layoutView.width)
            val receipt = createReceiptFile(".jpg")
            // Without a receipt file (the folder could not be made) nothing is written or shared.
            if (receipt != null) {
                val fOut = FileOutputStream(receipt)
                // Quality 100 writes the receipt at full JPEG quality, unlike the 50 used for
                // uploads.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
                fOut.flush()
                fOut.close()
            }
            progress.dismiss()
            // A null file is passed on as well; shareFile then does nothing.
            shareFile(receipt)
        }
    }

    private fun shareFile(file: File?) {
        if (file != null && file.exists()) {
            val share = Intent(Intent.ACTION_SEND)
            // From Android N, file URIs cannot be handed to other apps. So a content URI from the
            // FileProvider, with the package-based authority, is sent along with a read grant;
            // older versions send the plain file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                share.type = "application/*"
                // Without a context, no stream is attached, and the chooser below is skipped too,
                // since it also needs the context.
                context?.let { ctx ->
                    val photoURI = FileProvider.getUriForFile(ctx, ctx.applicationContext.packageName + ".provider", file)
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    share.putExtra(Intent.EXTRA_STREAM, photoURI)
                }
            } else {
                share.type = "application/*"
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.path))
            }
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_share))
            share.putExtra(Intent.EXTRA_TEXT, context?.getString(R.string.app_name))

            context?.startActivity(Intent.createChooser(share, context?.getString(R.string.compartilhar)))
        }
    }

    private fun notifySave() {
        // The pickers have already written the new date into point, so the record passed here
        // carries the edits; the sheet is dismissed even when no callback is set.
        this.callback?.onSave(point?.firestoreRecord)
        dismiss()
    }

    private fun notifyDelete() {
        this.callback?.onDelete(point?.firestoreRecord)
        dismiss()
    }

    /**
     * Returns true only when camera and storage write are both granted. Otherwise it asks for
     * exactly the missing ones under a code for each case and returns false, and
     * onRequestPermissionsResult opens the chooser once they are granted.
     */
    private fun ensureCameraPermissions(): Boolean {
        var allow = false
        val ctx = context!!
        val writePermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val cameraPermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA)
        // When both are missing, one prompt asks for both, with CAMERA first so that its answer is
        // grantResults[0].
        if(cameraPermission != PackageManager.PERMISSION_GRANTED && writePermission != PackageManager.PERMISSION_GRANTED) {
            val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            requestPermissionsCompat(permissions, FULL_CAMERA_ACCESS)
        } else if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            val permissions = arrayOf(Manifest.permission.CAMERA)
            requestPermissionsCompat(permissions, CAMERA_ACCESS_REQUEST)
        } else if (writePermission != PackageManager.PERMISSION_GRANTED) {
            val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            requestPermissionsCompat(permissions, WRITE_EXTERNAL_STORAGE_REQUEST)
        } else {
            allow = true
        }
        return allow
    }

    /**
     * Same pattern for the download button: returns true when write access is granted; otherwise
     * it makes a request whose grant runs saveScreenshot.
     */
    private fun ensureStoragePermission(): Boolean {
        var allow = false
        val writePermission = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            requestPermissions(permissions, DOWNLOAD_RECEIPT_REQUEST)
        } else {
            allow = true
        }
        return allow
    }

    /**
     * Each code resumes the action that asked for it. For single permissions only the first result
     * is checked; the combined request needs both results granted, in the order they were asked.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            DOWNLOAD_RECEIPT_REQUEST -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) saveScreenshot()
            WRITE_EXTERNAL_STORAGE_REQUEST -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(createCaptureIntent(), NEW_CAMERA_AND_SELECT_FROM_GALLERY_REQUEST)
                }
            }
            CAMERA_ACCESS_REQUEST -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(createCaptureIntent(), NEW_CAMERA_AND_SELECT_FROM_GALLERY_REQUEST)
                }
            }
            FULL_CAMERA_ACCESS -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(createCaptureIntent(), NEW_CAMERA_AND_SELECT_FROM_GALLERY_REQUEST)
                }
            }
        }
    }

    /**
     * Builds one explicit intent per camera app, each told to write into photoOutputUri when that
     * URI exists, and one per image picker, then wraps them all in a single chooser.
     */
    private fun createCaptureIntent(): Intent {

        val imagePath = photoOutputUri()

        val allIntents = ArrayList<Intent>()

        // camera
        val packageManager = activity!!.packageManager

        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val listCam = packageManager.queryIntentActivities(captureIntent, 0)

        if (listCam != null) {
            for (res in listCam) {
                val intent = Intent(captureIntent)
                val cn = ComponentName(res.activityInfo.packageName, res.activityInfo.name)
                intent.component = cn
                intent.setPackage(res.activityInfo.packageName)
                if (imagePath != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imagePath)
                }
                allIntents.add(intent)
            }
        }

        // gallery
        val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
        galleryIntent.type = "image/*"
        val listGal = packageManager.queryIntentActivities(galleryIntent, 0)

        if (listGal != null) {
            for (res in listGal) {
                val intent = Intent(galleryIntent)
                val cn = ComponentName(res.activityInfo.packageName, res.activityInfo.name)
                intent.component = cn
                intent.setPackage(res.activityInfo.packageName)
                allIntents.add(intent)
            }
        }

        // the documents UI, if present, becomes the main intent; the rest are offered as extra choices
        var mainIntent = allIntents[allIntents.size - 1]
        // Example: with two camera apps and one gallery app the list is camera1, camera2, gallery.
        // The gallery intent stays the main one unless the documents UI is found, and the
        // remaining two are shown as extra choices.
        for (intent in allIntents) {
            if (intent.component!!.className == "com.android.documentsui.DocumentsActivity") {
                mainIntent = intent
                break
            }
        }
        // Removed so that the main intent does not appear twice in the chooser.
        allIntents.remove(mainIntent)

        val chooserIntent = Intent.createChooser(mainIntent, getString(R.string.select_take_the_picture))
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toTypedArray())

        return chooserIntent
    }

    /**
     * Cancelled results change nothing. An OK result hides the add button, finds the image, shows
     * it and uploads it in the background.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            context?.let {
                closeButton?.tintImage(it, R.color.white)
                downloadButton?.tintImage(it, R.color.white)
            }


            addPhotoButton?.let {
                ViewUtils.hide(it)
            }

            // A null intent or the capture action means a camera app wrote into the cache file
            // from photoOutputUri; otherwise the picked image's URI is in intent.data.
            val selectedImage = if (intent == null || intent.action == MediaStore.ACTION_IMAGE_CAPTURE){
                photoOutputUri()
            } else {
                intent.data
            }

            var isDone = false

            if (selectedImage != null) {
                photoUri = selectedImage

                // The image is decoded, scaled to 700 pixels wide and shown. A failing read is
                // logged and also counts as done, so the fallback below is skipped.
                try {
                    photoBitmap = MediaStore.Images.Media.getBitmap(activity!!.contentResolver, photoUri)
                    photoBitmap = scaleToWidth(photoBitmap!!, 700)
                    photoView?.let {
                        it.setImageBitmap(photoBitmap)
                        isDone = true
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    isDone = true
                }

            }

            // Reached when no URI was found or there is no photo view. The small bitmap that a
            // camera app may put in the data extra is used instead, and it can be null.
            if (!isDone) {
                val photo = (intent?.extras)?.get("data") as Bitmap?
                photoBitmap = photo
                photoView?.setImageBitmap(photo)
            }

            // Runs off the main thread; a null bitmap uploads nothing.
            AsyncTask.execute {
                uploadPhoto(photoBitmap)
            }
        }
    }

    /**
     * Always points at the same profile.png in the external cache, so each capture overwrites the
     * previous one; returns null when there is no external cache directory. The authority matches
     * the one used in shareFile.
     */
    private fun photoOutputUri(): Uri? {
        val cacheDir = activity!!.externalCacheDir ?: return null
        val imagePath = File(cacheDir.path, "profile.png")
        return FileProvider.getUriForFile(activity!!, activity!!.packageName + ".provider", imagePath)
    }

    /**
     * Stores the bitmap at points/<user id>/<point id>, so a new photo replaces the point's
     * previous one at the same path.
     */
    private fun uploadPhoto(bitmap: Bitmap?) {
        // Create a storage reference from our app
        val storageRef = FirebaseStorage.getInstance().reference
        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser
        val userId = user?.uid
        // Reference where the point's photo is uploaded
        val photoRef = storageRef.child("points/$userId/${this.point?.id}")

        bitmap?.let {
            val baos = ByteArrayOutputStream()
            // Quality 50 keeps uploads smaller than the full-quality receipts.
            it.compress(Bitmap.CompressFormat.JPEG, 50, baos)
            val uploadTask = photoRef.putBytes(baos.toByteArray())
            // The point names the photo only once it is stored.
            uploadTask.addOnSuccessListener {
                this.point?.photo = "points/$userId/${this.point?.id}"
                // This second onSave lets the host store the new photo path even if the user never
                // presses Save.
                this.callback?.onSave(point?.firestoreRecord)
            }
        }
    }

    /**
     * Starts at the point's current date. On confirm it changes only the year, month and day,
     * keeping hour and minute and zeroing seconds and milliseconds; Calendar and the dialog both
     * count months from 0.
     */
    private fun showDatePicker(dateEdit: EditText) {
        val calendar = Calendar.getInstance()
        calendar.time = point?.date
        DatePickerDialog(
                context!!,
                R.style.DialogThemeDatePicker,
                OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    calendar.set(Calendar.YEAR, year)
                    calendar.set(Calendar.MONTH, monthOfYear)
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    calendar.set(Calendar.SECOND, 0)
                    calendar.set(Calendar.MILLISECOND, 0)
                    point?.date = calendar.time
                    dateEdit.setText(dateFormat.format(point?.date))
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    /**
     * Changes only the hour and minute of the same date, shown in 24-hour mode, so the date and
     * time pickers can be used in either order.
     */
    private fun showTimePicker(timeEdit: EditText) {
        val calendar = Calendar.getInstance()
        calendar.time = point?.date
        TimePickerDialog(
                context!!,
                R.style.DialogThemeDatePicker,
                OnTimeSetListener { _, hourOfDay, minuteOfHour ->
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                    calendar.set(Calendar.MINUTE, minuteOfHour)
                    calendar.set(Calendar.SECOND, 0)
                    calendar.set(Calendar.MILLISECOND, 0)
                    point?.date = calendar.time
                    timeEdit.setText(timeFormat.format(point?.date))
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true
        ).show()
    }

    /**
     * Creates the mobponto folder under public Downloads if needed and returns null only when that
     * creation fails. Files are named RECEIPT_ followed by the local date and time down to the
     * second.
     */
    private fun createReceiptFile(extension: String): File? {
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mobponto")
        if (!folder.exists()) {
            val created = folder.mkdirs()
            if (!created) {
                return null
            }
        }
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val fileName = "RECEIPT_$timeStamp"
        return File(folder.path + File.separator + fileName + extension)
    }

    /**
     * Keeps photoUri across recreation; onCreate reads it back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("pic_uri", photoUri)
    }

    /**
     * Forwards to the fragment's own requestPermissions, so the results arrive in this fragment's
     * onRequestPermissionsResult.
     */
    private fun requestPermissionsCompat(permissions: Array<String>, requestCode: Int) {
        requestPermissions(permissions, requestCode)
    }
}
