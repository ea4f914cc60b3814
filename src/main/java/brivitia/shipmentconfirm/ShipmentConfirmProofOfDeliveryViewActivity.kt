/*
 * Shows the picture stored for one picture group, whose id comes from the launching intent. A new
 * picture from the camera or gallery can be uploaded into that group, and the current picture can
 * be deleted on the server. mPictureId is the single switch of the screen: getImageByGroup,
 * saveMPicture and removeImage set or clear it, and setStateImage then shows either the
 * placeholder or the image frame and sets the commit button's readOnly flag. A capture runs
 * through the permission check, openCamera or openGallery, onActivityResult, saveMPicture (encode
 * off the main thread, then upload) and finally setImageDrawable. The ids and the image path
 * survive recreation through the instance-state bundle, and a failed call is repeated by its tag
 * from the connection-lost dialog.
 */
package brivitia.shipmentconfirm

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.ChooseImageDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.Base64Util
import brivitia.common.utility.checkPermissions
import brivitia.common.utility.createStateListPressedDrawable
import brivitia.common.utility.getBitmapFromUri
import brivitia.common.utility.getColorX
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.loadUrl
import brivitia.common.utility.openCamera
import brivitia.common.utility.openGallery
import brivitia.common.utility.putInt
import brivitia.common.utility.resize
import brivitia.common.utility.rotate
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.XButton
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.imageapi.DelMPictureModel
import brivitia.imageapi.ImageApi
import brivitia.imageapi.SaveMPictureModel
import brivitia.shipmentconfirmapi.PictureGrpModel
import brivitia.shipmentconfirmapi.ShipmentConfirmApi


/**
 * Request codes passed to openCamera, openGallery and checkPermissions. Each step has its own
 * value so onActivityResult and onRequestPermissionsResult can tell the answers apart.
 */
private const val REQ_SUMMARY_CONFIRM = 1
private const val REQ_PERMISSION_CAMERA = 10
private const val REQ_OPEN_CAMERA = 11
private const val REQ_PERMISSION_GALLERY = 12
private const val REQ_OPEN_GALLERY = 13

/**
 * Tags given to the API listeners. onApiAlertDialogConnectionLostLeftClick and the listener
 * constructors use the same text as literals, so a change here must be made there too.
 */
private const val TAG_API_SAVE_M_PICTURE = "TAG_API_SAVE_M_PICTURE"
private const val TAG_API_GET_M_PICTURE_GROUP = "TAG_API_GET_M_PICTURE_GROUP"
private const val TAG_API_DELETE_M_PICTURE = "TAG_API_DELETE_M_PICTURE"

/**
 * Keys of the instance-state bundle. onSaveInstanceState and onRestoreInstanceState write the same
 * names as literals.
 */
private const val SS_M_PATH = "SS_M_PATH"
private const val SS_PICTURE_GRP_ID = "SS_PICTURE_GRP_ID"
private const val SS_PICTURE_ID = "SS_PICTURE_ID"

/**
 * Dialog tags. onAlertDialog2ButtonRightClick compares against the literal text of
 * TAG_DIALOG_DELETE_ITEM_IMAGE.
 */
private const val TAG_DIALOG_CHOOSE_IMAGE = "TAG_DIALOG_CHOOSE_IMAGE"
private const val TAG_DIALOG_DELETE_ITEM_IMAGE = "TAG_DIALOG_DELETE_ITEM_IMAGE"



class ShipmentConfirmProofOfDeliveryViewActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick,
    ChooseImageDialog.OnClickListener {
    /**
     * Server id of the picture now in the group, or null when there is none. setStateImage reads
     * only this field to choose what is shown, and removeImage returns at once while it is null.
     */
    internal var mPictureId: Int? = null
    /**
     * Picture group id, read from the intent in initial. A save made while it is null keeps the
     * group id returned by the server, so later uploads land in the same group.
     */
    internal var mGrpPict: Int? = null

    /**
     * Uri text of the picture being saved or shown. The camera launch sets it before the camera
     * returns, saveMPicture and setImageDrawable overwrite it, and getImagePathBase64 and the
     * onNext callbacks parse it again.
     */
    private var mImagePath: String? = null

    /**
     * Builds the placeholder background from two rectangles with 10 px corners and a dashed
     * outline 2 px wide (10 px dashes, 5 px gaps); the second rectangle also gets a color7 fill.
     * Each color is looked up in the theme first, then with getColorX, and is 0 when both give
     * null.
     */
    private fun getBackgroundDrawable(): Drawable? {

        val normal = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 10f
            setStroke(2,
                getColorResourceTheme(this@ShipmentConfirmProofOfDeliveryViewActivity,
                    brivitia.common.R.color.color8) ?: getColorX(this@ShipmentConfirmProofOfDeliveryViewActivity,
                    brivitia.common.R.color.color8) ?: 0, 10f, 5f)
        }
        val readOnly = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 10f
            setStroke(2,
                getColorResourceTheme(this@ShipmentConfirmProofOfDeliveryViewActivity,
                    brivitia.common.R.color.color8) ?: getColorX(this@ShipmentConfirmProofOfDeliveryViewActivity,
                    brivitia.common.R.color.color8) ?: 0, 10f, 5f)
            setColor(getColorResourceTheme(this@ShipmentConfirmProofOfDeliveryViewActivity,
                brivitia.common.R.color.color7) ?: getColorX(this@ShipmentConfirmProofOfDeliveryViewActivity,
                brivitia.common.R.color.color7) ?: 0)
        }
        return createStateListPressedDrawable(normal, readOnly)
    }

    /**
     * Gives null when the intent carries no group id, as read through getIntOrNull.
     */
    private fun getGrpPict(): Int? {
        return intent.getIntOrNull(ARG_CMD_GRP_PICT)
    }

    /**
     * Asks the server for the pictures of mGrpPict behind a loading progress and uses only the
     * first entry. Its id goes to mPictureId, and its path, appended to the API base URL, is
     * loaded into the image view. Only success is handled here; other outcomes go to the
     * ApiAlertActivityListener base under TAG_API_GET_M_PICTURE_GROUP, which the connection-lost
     * handler uses to retry.
     */
    private fun getImageByGroup() {
        showLoadingProgress(this, supportFragmentManager)
        ShipmentConfirmApi().getImageGroup(this,
            PictureGrpModel.Request(mGrpPict),
            object :
                ApiAlertActivityListener<PictureGrpModel.Response>(
                    this@ShipmentConfirmProofOfDeliveryViewActivity,
                    "TAG_API_GET_M_PICTURE_GROUP"
                ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: PictureGrpModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    dismissProgress()
                    val info = XApp.getInstance()?.info
                    val response =
                        if (data?.getMPictureGrpResponse != null) data.getMPictureGrpResponse?.firstOrNull() else null
                    // An empty or missing list leaves the id null, so setStateImage below brings
                    // back the placeholder.
                    mPictureId = if (response != null) response.pictureId else null
                    val img =
                        findViewById<XImageView>(R.id.imageView_Picture)
                    if (img != null) {
                        img.loadUrl(this@ShipmentConfirmProofOfDeliveryViewActivity,
                            "${info?.baseUrlAPI}${response?.picturePath}")
                    }
                    setStateImage()
                }
            }
        )
    }

    /**
     * Reads the picture at mImagePath and scales it to baseImageWidth and baseImageHeight from the
     * app info (0 for a side when that info is missing). It then rotates the bitmap using the same
     * Uri and returns it as Base64. Returns null for a null or empty path, or when rotate yields
     * null. saveMPicture calls it on its worker thread, so it must not touch views.
     */
    internal fun getImagePathBase64(): String? {
        if (mImagePath.isNullOrEmpty()) return null
        val bitmapFromUri = this.contentResolver.getBitmapFromUri(Uri.parse(mImagePath))
        val bitmap = bitmapFromUri.resize(XApp.getInstance()?.info?.baseImageWidth ?: 0,
            XApp.getInstance()?.info?.baseImageHeight ?: 0)
            .rotate(this, Uri.parse(mImagePath))
        return if (bitmap != null) Base64Util.toBase64(bitmap) else null
    }

    /**
     * First-creation setup, skipped by onCreate after recreation. It sets the header, takes the
     * group id from the intent, starts the load and hides the remove icon and the footer view.
     */
    private fun initial() {
        findViewById<XTextView>(R.id.textView_Header).text = getString(R.string.proof_of_delivery1)
        mGrpPict = getGrpPict()

        getImageByGroup()

        findViewById<XImageView>(R.id.imageView_Remove).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.constraint_Footer).visibility = View.GONE
    }

    /**
     * Deletes mPictureId on the server; a null id returns before any progress is shown. On success
     * the id and the shown image are cleared before setStateImage, which then restores the
     * placeholder. mGrpPict is kept, so a new upload goes into the same group.
     */
    private fun removeImage() {
        if (mPictureId == null) return
        showLoadingProgress(this, supportFragmentManager)
        ImageApi().deleteMPicture(this,
            DelMPictureModel.Request(mPictureId),
            object :
                ApiAlertActivityListener<DelMPictureModel.Response?>(
                    this@ShipmentConfirmProofOfDeliveryViewActivity,
                    "TAG_API_DELETE_M_PICTURE"
                ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: DelMPictureModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    dismissProgress()
                    mPictureId = null
                    findViewById<XImageView?>(R.id.imageView_Picture)?.setImageDrawable(null)
                    setStateImage()
                }
            })
    }

    // Encodes the image on a worker thread, then uploads it from the thread that called this method.
    private fun saveMPicture(
        uri: Uri?,
        onNext: () -> Unit
    ) {
        // Stored before the thread starts because getImagePathBase64 reads the field, not the
        // parameter, and the onNext callbacks parse it again.
        mImagePath = uri?.toString()
        Thread(object : Runnable {
            // Created while the Runnable object is constructed, which happens on the calling
            // thread, so handler.post hands work back to that thread.
            var handler = Handler()
            override fun run() {
                val base64 = getImagePathBase64()
                // Nothing to upload: onNext still runs, so the callers in this file dismiss their
                // progress and try setImageDrawable with the same path.
                if (base64 == null) {
                    handler.post { onNext.invoke() }
                    return
                }
                // The upload is posted back so the API call and its listener start on the calling
                // thread rather than the worker.
                handler.post(object : Runnable {
                    override fun run() {
                        val request = SaveMPictureModel.Request()
                        request.pictureFile = base64
                        request.pictureGrpId = mGrpPict
                        ImageApi().saveMPicture(this@ShipmentConfirmProofOfDeliveryViewActivity,
                            request,
                            object :
                                ApiAlertActivityListener<SaveMPictureModel.Response?>(
                                    this@ShipmentConfirmProofOfDeliveryViewActivity,
                                    "TAG_API_SAVE_M_PICTURE"
                                ) {
                                // Upload failure: after the base handling, the shown image and
                                // mPictureId are cleared and the placeholder returns. onNext is
                                // not invoked, so setImageDrawable does not run.
                                override fun alertError(
                                    oResponse: ServiceResponse,
                                    data: SaveMPictureModel.Response?,
                                    title: String?,
                                    message: String?,
                                    responseAlert: BaseResponseAlert?,
                                    cmdGrp3: BaseCmdGrp3?
                                ) {
                                    super.alertError(oResponse,
                                        data,
                                        title,
                                        message,
                                        responseAlert,
                                        cmdGrp3)
                                    findViewById<XImageView>(R.id.imageView_Picture).setImageDrawable(
                                        null)
                                    mPictureId = null
                                    setStateImage()
                                }

                                override fun alertSuccess(
                                    oResponse: ServiceResponse,
                                    data: SaveMPictureModel.Response?,
                                    responseAlert: BaseResponseAlert?,
                                    cmdGrp3: BaseCmdGrp3?
                                ) {
                                    // The group id from the response is taken only while none is
                                    // known. Example: opened with no group id, a first save
                                    // answering group 42 and picture 7 sets mGrpPict to 42 and
                                    // mPictureId to 7; a later save keeps 42 whatever the response
                                    // holds.
                                    mGrpPict = mGrpPict
                                        ?: data?.saveMPictureResponse?.firstOrNull()?.pictureGrpId
                                    // Taken from the first response entry. A missing entry sets
                                    // null, which setStateImage, reached through onNext, turns
                                    // into the placeholder view.
                                    mPictureId = data?.saveMPictureResponse?.firstOrNull()?.pictureId
                                    onNext.invoke()
                                }
                            })
                    }
                })
            }
        }).start()
    }

    /**
     * Decodes the Uri, scales it as getImagePathBase64 does and shows it. It rotates only when
     * rotate is true, and every call in this file leaves the default null. mImagePath is replaced
     * by the given Uri. Any exception is swallowed, leaving the view and the state as they were.
     */
    private fun setImageDrawable(
        uri: Uri?,
        rotate: Boolean? = null
    ) {
        try {
            val bitmapFromUri = this.contentResolver.getBitmapFromUri(uri)
            val resized = bitmapFromUri.resize(XApp.getInstance()?.info?.baseImageWidth ?: 0,
                XApp.getInstance()?.info?.baseImageHeight ?: 0)
            val bitmap = if (rotate == true) resized.rotate(this, uri) else resized
            mImagePath = uri?.toString()
            findViewById<XImageView>(R.id.imageView_Picture).setImageDrawable(
                BitmapDrawable(this.resources,
                    bitmap))
            setStateImage()
        } catch (_: Exception) {
        }
    }

    /**
     * mPictureId alone decides the layout. Null shows constraint_Button_0, hides the image frame
     * and makes the commit button readOnly; a value does the reverse. Every caller sets mPictureId
     * before calling.
     */
    internal fun setStateImage() {
        if (mPictureId == null) {
            findViewById<ConstraintLayout>(R.id.constraint_Button_0).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.frame_Image).visibility = View.GONE

            findViewById<XButton>(R.id.button_Commit).readOnly = true
        } else {
            findViewById<ConstraintLayout>(R.id.constraint_Button_0).visibility = View.GONE
            findViewById<FrameLayout>(R.id.frame_Image).visibility = View.VISIBLE

            findViewById<XButton>(R.id.button_Commit).readOnly = false
        }
    }

    private fun setWidgetEvent() {

    }

    /**
     * Only RESULT_OK answers are handled. The camera answer brings no Uri, so the picture is read
     * from mImagePath, which was set when the camera was opened; the gallery answer gives its Uri
     * in data.data. Both flows upload first and show the image only in onNext, after the server
     * accepts it or when there was nothing to encode.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK)
            when (requestCode) {
                REQ_OPEN_CAMERA -> {
                    if (!mImagePath.isNullOrEmpty() && resultCode == RESULT_OK) {
                        try {
                            showLoadingProgress(this, supportFragmentManager)
                            saveMPicture(Uri.parse(mImagePath)) {
                                dismissProgress()
                                setImageDrawable(Uri.parse(mImagePath))
                            }
                        } catch (_: Exception) {
                        }
                    }
                }
                REQ_OPEN_GALLERY -> if (resultCode == RESULT_OK && data != null && data.data != null) {
                    showLoadingProgress(this, supportFragmentManager)
                    saveMPicture(data.data) {
                        dismissProgress()
                        setImageDrawable(Uri.parse(mImagePath))
                    }
                }
            }
    }

    override fun onAlertDialog2ButtonLeftClick(
        v: View?,
        tag: String?,
        dismiss: Dialog?
    ) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dismiss)
    }

    /**
     * Only the delete-picture confirmation acts: its right button deletes the current picture. A
     * null tag returns after the base handling.
     */
    override fun onAlertDialog2ButtonRightClick(
        v: View?,
        tag: String?,
        dismiss: Dialog?
    ) {
        super.onAlertDialog2ButtonRightClick(v, tag, dismiss)
        when (tag) {
            null -> return
            "TAG_DIALOG_DELETE_ITEM_IMAGE" -> removeImage()
        }
    }

    override fun onAlertDialog2Cancel(
        v: View?,
        tag: String?,
        dismiss: Dialog?
    ) {
        super.onAlertDialog2Cancel(v, tag, dismiss)
    }

    override fun onAlertDialog2Close(
        v: View?,
        tag: String?,
        dismiss: Dialog?
    ) {
        super.onAlertDialog2Close(v, tag, dismiss)
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(
        v: View?,
        tag: String?,
        dismiss: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dismiss, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?,
        tag: String?,
        dismiss: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dismiss, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertErrorClick(
        v: View?,
        tag: String?,
        dismiss: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dismiss, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertMessageClick(
        v: View?,
        tag: String?,
        dismiss: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dismiss, responseAlert, cmdGrp3)
    }

    /**
     * Retries the call named by the connection-lost dialog's tag: the group load, the delete, or
     * the save, which parses the stored mImagePath again. A null or unknown tag only gets the base
     * handling.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(
        v: View?,
        tag: String?,
        dismiss: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dismiss)
        when (tag) {
            null -> return
            "TAG_API_GET_M_PICTURE_GROUP" -> getImageByGroup()
            "TAG_API_DELETE_M_PICTURE" -> removeImage()
            "TAG_API_SAVE_M_PICTURE" -> {
                showLoadingProgress(this, supportFragmentManager)
                saveMPicture(Uri.parse(mImagePath)) {
                    dismissProgress()
                    setImageDrawable(Uri.parse(mImagePath))
                }
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(
        v: View?,
        tag: String?,
        dismiss: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dismiss)
    }

    override fun onApiAlertDialogErrorDismiss(
        v: View?,
        tag: String?,
        dismiss: Dialog?,
        error: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogErrorDismiss(v, tag, dismiss, error, cmdGrp3)
    }

    override fun onApiAlertDialogServiceErrorClick(
        v: View?,
        tag: String?,
        dismiss: Dialog?,
        error: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dismiss, error, cmdGrp3)
    }

    /**
     * When checkPermissions reports the permissions present, the camera opens at once and its
     * returned value is kept as text in mImagePath. Otherwise onRequestPermissionsResult continues
     * under REQ_PERMISSION_CAMERA.
     */
    override fun onCameraClick() {
        super.onCameraClick()
        if (this.checkPermissions(REQ_PERMISSION_CAMERA,
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA")
        ) {
            mImagePath = "${this.openCamera(REQ_OPEN_CAMERA)}"
        }
    }

    /**
     * The background and setWidgetEvent run on every creation, initial only on the first; after
     * recreation, onRestoreInstanceState restores the state instead.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipment_confirm_proof_of_delivery)
        setDefaultToolbar(getString(R.string.evidence))
        val constraintLayout0 =
            findViewById<ConstraintLayout>(R.id.constraint_Button_0)
        constraintLayout0.background = getBackgroundDrawable()
        setWidgetEvent()
        if (savedInstanceState == null) {
            initial()
        }
    }

    /**
     * Same pattern as onCameraClick, with storage permissions only. The chosen picture arrives in
     * onActivityResult under REQ_OPEN_GALLERY.
     */
    override fun onGalleryClick() {
        super.onGalleryClick()
        if (this.checkPermissions(REQ_PERMISSION_GALLERY,
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE")
        ) {
            this.openGallery(REQ_OPEN_GALLERY)
        }
    }

    /**
     * An empty result array, which Android gives when the request is interrupted, or any denial
     * ends here. A full grant resumes the step that asked.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) return
        when (requestCode) {
            REQ_PERMISSION_CAMERA -> mImagePath = "${this.openCamera(REQ_OPEN_CAMERA)}"
            REQ_PERMISSION_GALLERY -> this.openGallery(REQ_OPEN_GALLERY)
        }
    }

    /**
     * Restores the two ids and the path written by onSaveInstanceState and updates visibility. The
     * picture is reloaded only when an id was saved, since the image view content is not kept and
     * onCreate skipped initial.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mPictureId = if (savedInstanceState != null) savedInstanceState.getIntOrNull("SS_PICTURE_ID") else null
        mGrpPict = if (savedInstanceState != null) savedInstanceState.getIntOrNull("SS_PICTURE_GRP_ID") else null
        mImagePath = savedInstanceState?.getString("SS_M_PATH")
        setStateImage()
        if (mPictureId != null) getImageByGroup()
    }

    /**
     * The ids go through the putInt helper that takes a nullable Int and are read back with
     * getIntOrNull.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("SS_PICTURE_ID", mPictureId)
        outState.putInt("SS_PICTURE_GRP_ID", mGrpPict)
        outState.putString("SS_M_PATH", mImagePath)
    }

    companion object {
        private const val ARG_CMD_GRP_PICT = "ARG_CMD_GRP_PICT"

        /**
         * Builds the launch intent, storing rcvGrpPict under ARG_CMD_GRP_PICT, the key getGrpPict
         * reads.
         */
        fun newInstance(
            context: Context,
            rcvGrpPict: Int?
        ): Intent {
            val intent = Intent()
            intent.setClass(context, ShipmentConfirmProofOfDeliveryViewActivity::class.java)
            intent.putInt(ARG_CMD_GRP_PICT, rcvGrpPict)
            return intent
        }
    }
}
