/*
 * Shows the QR-payment proof picture for a picture group given in the launching intent; on first
 * creation the remove icon and the footer are hidden. getImageByGroup, saveMPicture and
 * removeImage set mPictureId, and setStateImage turns it into visibility and the commit button's
 * readOnly flag. Camera and gallery answers go through saveMPicture to setImageDrawable. The
 * screen also keeps command and the success-dialog path that opens the summary screen and ends in
 * finishAll. Failed calls are retried by tag from the connection-lost dialog's right button, and
 * state survives recreation through the bundle, with the picture reloaded when an id was saved.
 */
package brivitia.shipmentconfirm

import android.Manifest
import android.app.Activity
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
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.dialog.ChooseImageDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.Base64Util
import brivitia.common.utility.checkPermissions
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getBitmapFromUri
import brivitia.common.utility.getColorX
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.loadUrl
import brivitia.common.utility.openCamera
import brivitia.common.utility.openGallery
import brivitia.common.utility.putInt
import brivitia.common.utility.rotate
import brivitia.common.utility.resize
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.utility.createStateListPressedDrawable
import brivitia.common.widget.XButton
import brivitia.common.widget.XImageView
import brivitia.common.widget.status.Status
import brivitia.imageapi.DelMPictureModel
import brivitia.imageapi.ImageApi
import brivitia.imageapi.SaveMPictureModel
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmDataLayer
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmSingleton
import brivitia.shipmentconfirmapi.CommandModel
import brivitia.shipmentconfirmapi.PictureGrpModel
import brivitia.shipmentconfirmapi.ShipmentConfirmApi


/**
 * Request code of the summary screen. onActivityResult calls finishAll for it without looking at
 * resultCode.
 */
private const val REQ_SUMMARY_VIEW = 1
private const val REQ_PERMISSION_CAMERA = 10
private const val REQ_OPEN_CAMERA = 11
private const val REQ_PERMISSION_GALLERY = 12
private const val REQ_OPEN_GALLERY = 13
/**
 * The call sites and the connection-lost handler use literal copies of these tag texts.
 */
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"

private const val TAG_API_SAVE_M_PICTURE = "TAG_API_SAVE_M_PICTURE"
private const val TAG_API_GET_M_PICTURE_GROUP = "TAG_API_GET_M_PICTURE_GROUP"
private const val TAG_API_DELETE_M_PICTURE = "TAG_API_DELETE_M_PICTURE"

/**
 * Bundle keys, written as literals in onSaveInstanceState and onRestoreInstanceState.
 */
private const val SS_M_PATH = "SS_M_PATH"
private const val SS_PICTURE_GRP_ID = "SS_PICTURE_GRP_ID"
private const val SS_PICTURE_ID = "SS_PICTURE_ID"

private const val TAG_DIALOG_CHOOSE_IMAGE = "TAG_DIALOG_CHOOSE_IMAGE"
private const val TAG_DIALOG_DELETE_ITEM_IMAGE = "TAG_DIALOG_DELETE_ITEM_IMAGE"



class ShipmentConfirmProofOfQrPaymentViewActivity :
    BaseActivity(),
    ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss,
    ChooseImageDialog.OnClickListener {
    /**
     * newInstance builds the launch intent with manualCloseQRGrpPict stored under
     * ARG_CMD_GRP_PICT, the key getGrpPict reads.
     */
    companion object {
        private const val ARG_CMD_GRP_PICT = "ARG_CMD_GRP_PICT"
        fun newInstance(context: Context, manualCloseQRGrpPict: Int?) =
            Intent().apply {
                setClass(context, ShipmentConfirmProofOfQrPaymentViewActivity::class.java)
                putInt(ARG_CMD_GRP_PICT, manualCloseQRGrpPict)
            }
    }

    // Variable ==>
    private var mGrpPict: Int? = null
    /**
     * Uri text of the picture being saved or shown; the camera launch sets it before the camera
     * answers.
     */
    private var mImagePath: String? = null
    /**
     * Server id of the group's current picture, or null; the only input of setStateImage.
     */
    private var mPictureId: Int? = null
    // <== Variable

    // Function ==>
    private fun command() {
        // Runs the CONFIRM command under a progress dialog. The callback shows a success dialog
        // carrying the first entry's shipCfmNo, or an empty text, and
        // onAlertIntervalDialogDismissClick handles its dismissal.
        showLoadingProgress(this, supportFragmentManager)
        ShipmentConfirmDataLayer(this).command(
            Status.Type.CONFIRM.no,
            "TAG_API_COMMAND"
        ) { data: CommandModel.Response? ->
            dismissLoadingProgress(this, supportFragmentManager)
            val cfm: CommandModel.Response.TShipCfm? =
                data?.tShipCfm?.firstOrNull()
            AlertIntervalDialog.Builder(
                "",
                getString(R.string.shipment_confirm_successfully),
                cfm?.shipCfmNo ?: ""
            )
                .setImageTop(R.drawable.success)
                .show(supportFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")
        }
    }

    /**
     * Colors come from this module's R, looked up through getColorResourceTheme, then getColorX,
     * then 0. Both rectangles have 10 px corners and a dashed 2 px outline (10 px dashes, 5 px
     * gaps); the pressed one is also filled with color7.
     */
    private fun getBackgroundDrawable(): Drawable {
        val drawableBackground = GradientDrawable()
        drawableBackground.shape = GradientDrawable.RECTANGLE
        drawableBackground.cornerRadius = 10F
        drawableBackground.setStroke(
            2,
            getColorResourceTheme(R.color.color8) ?: getColorX(R.color.color8) ?: 0,
            10F,
            5F
        )
        val drawablePressed = GradientDrawable()
        drawablePressed.shape = GradientDrawable.RECTANGLE
        drawablePressed.cornerRadius = 10F
        drawablePressed.setStroke(
            2,
            getColorResourceTheme(R.color.color8) ?: getColorX(R.color.color8) ?: 0,
            10F,
            5F
        )
        drawablePressed.setColor(getColorResourceTheme(R.color.color7) ?: getColorX(R.color.color7) ?: 0)
        return createStateListPressedDrawable(drawableBackground, drawablePressed)
    }
    /**
     * Null when the intent carries no group id.
     */
    private fun getGrpPict(): Int? = intent.getIntOrNull(ARG_CMD_GRP_PICT)
    /**
     * Fetches the group's pictures and keeps the first. Its id becomes mPictureId, and its path
     * after the API base URL is loaded into the image view. An empty answer leaves the id null and
     * the placeholder shown.
     */
    private fun getImageByGroup() {
        showLoadingProgress(this, supportFragmentManager)
        ShipmentConfirmApi().getImageGroup(
            this,
            PictureGrpModel.Request(mGrpPict),
            object : ApiAlertActivityListener<PictureGrpModel.Response>(this, "TAG_API_GET_M_PICTURE_GROUP") {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: PictureGrpModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    this@ShipmentConfirmProofOfQrPaymentViewActivity.dismissProgress()
                    val response: PictureGrpModel.Response.GetMPictureGrpResponse? =
                        data?.getMPictureGrpResponse?.firstOrNull()
                    val info = XApp.getInstance()?.info
                    mPictureId = response?.pictureId
                    findViewById<XImageView>(R.id.imageView_Picture)?.let {
                        it.loadUrl(
                            this@ShipmentConfirmProofOfQrPaymentViewActivity,
                            "${info?.baseUrlAPI}${response?.picturePath}"
                        )
                    }
                    setStateImage()
                }
            }
        )
    }
    /**
     * Null for a missing path. Otherwise the image is read, scaled to the base size from the app
     * info (0 when absent), rotated using the Uri and encoded as Base64. Called from
     * saveMPicture's worker thread.
     */
    private fun getImagePathBase64(): String? {
        if (mImagePath.isNullOrEmpty()) return null
        val uri = Uri.parse(mImagePath)
        val bitmap = contentResolver.getBitmapFromUri(uri)
        val info = XApp.getInstance()?.info
        return bitmap.resize(
            info?.baseImageWidth ?: 0,
            info?.baseImageHeight ?: 0
        ).rotate(
            this,
            uri
        )?.let { Base64Util.toBase64(it) }
    }
    /**
     * The group id is taken from the intent even when null, and the load starts either way. The
     * remove icon and the footer are then hidden.
     */
    private fun initial() {
        mGrpPict = getGrpPict()
        getImageByGroup()
        findViewById<XImageView>(R.id.imageView_Remove).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.constraint_Footer).visibility = View.GONE
    }
    /**
     * Returns at once without a picture id. On success the id and the shown image are cleared and
     * the placeholder returns; the group id stays.
     */
    private fun removeImage() {
        mPictureId ?: return
        showLoadingProgress(this, supportFragmentManager)
        ImageApi().deleteMPicture(
            this,
            DelMPictureModel.Request(mPictureId),
            object : ApiAlertActivityListener<DelMPictureModel.Response?>(this, "TAG_API_DELETE_M_PICTURE") {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: DelMPictureModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    this@ShipmentConfirmProofOfQrPaymentViewActivity.dismissProgress()
                    mPictureId = null
                    findViewById<XImageView>(R.id.imageView_Picture)?.let { it.setImageDrawable(null) }
                    setStateImage()
                }
            }
        )
    }
    /**
     * Stores the Uri text first because getImagePathBase64 reads the field. A new thread encodes
     * the image, and the handler, created on the calling thread, posts the upload and onNext back
     * there. When encoding gives null, onNext runs without an upload.
     */
    private fun saveMPicture(uri: Uri?, onNext: () -> Unit) {
        mImagePath = uri?.toString()
        Thread(object : Runnable {
            var handler: Handler = Handler()
            override fun run() {
                val imagePath = getImagePathBase64()
                if (imagePath == null) {
                    handler.post { onNext.invoke() }
                    return
                }
                handler.post(object : Runnable {
                    override fun run() {
                        val request = SaveMPictureModel.Request().apply {
                            pictureFile = imagePath
                            pictureGrpId = this@ShipmentConfirmProofOfQrPaymentViewActivity.mGrpPict
                        }
                        ImageApi().saveMPicture(
                            this@ShipmentConfirmProofOfQrPaymentViewActivity,
                            request,
                            object : ApiAlertActivityListener<SaveMPictureModel.Response?>(
                                this@ShipmentConfirmProofOfQrPaymentViewActivity,
                                "TAG_API_SAVE_M_PICTURE"
                            ) {
                                override fun alertError(
                                    oResponse: ServiceResponse,
                                    data: SaveMPictureModel.Response?,
                                    title: String?,
                                    message: String?,
                                    responseAlert: BaseResponseAlert?,
                                    cmdGrp3: BaseCmdGrp3?
                                ) {
                                    super.alertError(
                                        oResponse,
                                        data,
                                        title,
                                        message,
                                        responseAlert,
                                        cmdGrp3
                                    )
                                    // Failure clears the shown picture and the id and restores the
                                    // placeholder. onNext does not run.
                                    findViewById<XImageView>(R.id.imageView_Picture).setImageDrawable(null)
                                    mPictureId = null
                                    setStateImage()
                                }

                                override fun alertSuccess(
                                    oResponse: ServiceResponse,
                                    data: SaveMPictureModel.Response?,
                                    responseAlert: BaseResponseAlert?,
                                    cmdGrp3: BaseCmdGrp3?
                                ) {
                                    // The group id from the answer is used only while none is
                                    // known. Example: null and 42 give 42, while 5 stays 5.
                                    mGrpPict = mGrpPict ?: data?.saveMPictureResponse?.firstOrNull()?.pictureGrpId
                                    mPictureId = data?.saveMPictureResponse?.firstOrNull()?.pictureId
                                    onNext.invoke()
                                }
                            }
                        )
                    }
                })
            }
        }).start()
    }
    /**
     * Shows the image at the Uri, scaled to the base size and rotated only when rotate is true; no
     * caller here passes the flag. mImagePath is replaced by the Uri. A failure still runs
     * setStateImage, so the views follow mPictureId even when no bitmap could be shown.
     */
    private fun setImageDrawable(uri: Uri?, rotate: Boolean? = null) {
        try {
            val bitmap = contentResolver.getBitmapFromUri(uri)
            val info = XApp.getInstance()?.info
            val resizedBitmap = bitmap.resize(info?.baseImageWidth ?: 0, info?.baseImageHeight ?: 0)
            val bit = if (rotate == true) resizedBitmap.rotate(this, uri) else resizedBitmap
            mImagePath = uri?.toString()
            findViewById<XImageView>(R.id.imageView_Picture).setImageDrawable(
                BitmapDrawable(resources, bit)
            )
            setStateImage()
        } catch (ex: Exception) {
            setStateImage()
        }
    }
    /**
     * Null id: placeholder visible, image frame hidden, commit button readOnly. An id reverses all
     * three.
     */
    private fun setStateImage() {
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
    private fun setWidgetEvent() {}
    // <== Function

    // Event ==>
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // RESULT_OK camera answers read the picture from mImagePath, set at launch; gallery
        // answers use data.data. Both upload before showing. The summary-screen branch below runs
        // for any result code and closes the flow with finishAll.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQ_OPEN_CAMERA -> {
                    if (!mImagePath.isNullOrEmpty() && resultCode == Activity.RESULT_OK) {
                        try {
                            showLoadingProgress(this, supportFragmentManager)
                            saveMPicture(Uri.parse(mImagePath)) {
                                dismissProgress()
                                setImageDrawable(Uri.parse(mImagePath))
                            }
                        } catch (ex: Exception) {

                        }
                    }
                }
                REQ_OPEN_GALLERY -> {
                    if (resultCode == Activity.RESULT_OK && data != null && data.data != null) {
                        showLoadingProgress(this, supportFragmentManager)
                        saveMPicture(data.data) {
                            dismissProgress()
                            setImageDrawable(Uri.parse(mImagePath))
                        }
                    }
                }
            }
        }

        when (requestCode) {
            REQ_SUMMARY_VIEW -> {
                val intent = Intent().apply { putExtra("BASE_FINISH_ALL_TO_NEW_DOC", true) }
                finishAll(intent)
            }
        }
    }
    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
    }
    /**
     * The right button of the delete-picture confirmation calls removeImage; a null tag returns.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)

        if (tag == null) return
        when (tag) {
            "TAG_DIALOG_DELETE_ITEM_IMAGE" -> removeImage()
        }
    }
    override fun onAlertDialog2Cancel(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(view, tag, dialog)
    }
    override fun onAlertDialog2Close(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Close(view, tag, dialog)
    }
    /**
     * The success dialog's dismissal opens the summary screen for the singleton's shipCfmId. The
     * !! throws when that id is null.
     */
    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_SAVE_SUCCESS" -> {
                ShipmentConfirmSummaryViewDocumentActivity.newInstance(
                    this,
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipCfmId!!
                ).start(this, REQ_SUMMARY_VIEW)
            }
        }
    }
    override fun onApiAlertDialogAlertConfirmLeftClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?,
    ) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, alert, grp)
    }
    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?,
    ) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, alert, grp)
    }
    override fun onApiAlertDialogAlertErrorClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?,
    ) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, alert, grp)
    }
    override fun onApiAlertDialogAlertMessageClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?,
    ) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, alert, grp)
    }
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)

    }
    /**
     * Retries by tag: the group load, the command, the upload of the stored mImagePath, or the
     * delete.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            "TAG_API_GET_M_PICTURE_GROUP" -> getImageByGroup()
            "TAG_API_COMMAND" -> command()
            "TAG_API_SAVE_M_PICTURE" -> {
                showLoadingProgress(this, supportFragmentManager)
                saveMPicture(Uri.parse(mImagePath)) {
                    dismissProgress()
                    setImageDrawable(Uri.parse(mImagePath))
                }
            }
            "TAG_API_DELETE_M_PICTURE" -> removeImage()
        }
    }
    override fun onApiAlertDialogErrorDismiss(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?,
    ) {
        super.onApiAlertDialogErrorDismiss(v, tag, dialog, alert, grp)
    }
    override fun onApiAlertDialogServiceErrorClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?,
    ) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, alert, grp)
    }
    /**
     * With all three permissions present, the camera opens now and its return value is stored as
     * text in mImagePath. Otherwise the grant in onRequestPermissionsResult does it.
     */
    override fun onCameraClick() {
        super.onCameraClick()
        if (checkPermissions(REQ_PERMISSION_CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,)
        ) {
            mImagePath = "${openCamera(REQ_OPEN_CAMERA)}"
        }
    }
    /**
     * The background and widget events are set on every creation. initial runs only when there is
     * no saved state, so a recreation relies on onRestoreInstanceState.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipment_confirm_proof_of_qr_payment)
        setDefaultToolbar(getString(R.string.confirm_payment))
        findViewById<ConstraintLayout>(R.id.constraint_Button_0).background = getBackgroundDrawable()
        setWidgetEvent()
        if (savedInstanceState == null) {
            initial()
        }
    }
    /**
     * Gallery path with storage permissions; the picture comes back under REQ_OPEN_GALLERY.
     */
    override fun onGalleryClick() {
        super.onGalleryClick()
        if (checkPermissions(REQ_PERMISSION_GALLERY, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,)
        ) {
            openGallery(REQ_OPEN_GALLERY)
        }
    }
    /**
     * Empty results (an interrupted request) or any denial stop here. Otherwise the camera or
     * gallery step resumes.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) return
        when (requestCode) {
            REQ_PERMISSION_CAMERA -> mImagePath = "${openCamera(REQ_OPEN_CAMERA)}"
            REQ_PERMISSION_GALLERY -> openGallery(REQ_OPEN_GALLERY)
        }
    }
    /**
     * Restores both ids and the path, updates visibility and reloads the picture when an id was
     * saved, because the image view content is not kept across recreation.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mPictureId = savedInstanceState?.getIntOrNull("SS_PICTURE_ID")
        mGrpPict = savedInstanceState?.getIntOrNull("SS_PICTURE_GRP_ID")
        mImagePath = savedInstanceState?.getString("SS_M_PATH")
        setStateImage()
        if (mPictureId != null) getImageByGroup()
    }
    /**
     * The ids are written with the nullable putInt helper and read back through getIntOrNull.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("SS_PICTURE_ID", mPictureId)
        outState.putInt("SS_PICTURE_GRP_ID", mGrpPict)
        outState.putString("SS_M_PATH", mImagePath)
    }
    // <== Event
}
