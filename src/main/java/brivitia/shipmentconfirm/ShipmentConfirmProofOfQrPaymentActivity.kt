/*
 * Lets the user attach proof of a QR payment to the shipment confirm held in
 * ShipmentConfirmSingleton and then confirm the shipment. The picture group id starts as the
 * singleton's manualCloseQRGrpPict. The placeholder opens ChooseImageDialog, whose camera and
 * gallery callbacks lead through onActivityResult to saveMPicture and setImageDrawable; the remove
 * icon asks for confirmation before removeImage. mPictureId drives setStateImage, which switches
 * between placeholder and image and sets the commit button's readOnly flag. Commit writes the
 * group id and a "Y" flag into the singleton and runs command; dismissing the success dialog opens
 * the summary screen, and its return ends the flow through finishAll.
 */
package brivitia.shipmentconfirm

import android.app.Activity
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
import android.app.Dialog
import androidx.constraintlayout.widget.ConstraintLayout
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.dialog.ChooseImageDialog
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.start
import brivitia.common.utility.getBitmapFromUri
import brivitia.common.utility.resize
import brivitia.common.utility.rotate
import brivitia.common.utility.Base64Util
import brivitia.common.utility.getColorX
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.createStateListPressedDrawable
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.loadUrl
import brivitia.common.utility.openCamera
import brivitia.common.utility.openGallery
import brivitia.common.utility.checkPermissions
import brivitia.common.app.XApp
import brivitia.common.widget.XButton
import brivitia.common.widget.XImageView
import brivitia.common.widget.status.Status
import brivitia.imageapi.DelMPictureModel
import brivitia.imageapi.ImageApi
import brivitia.imageapi.SaveMPictureModel
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmDataLayer
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmSingleton
import brivitia.shipmentconfirmapi.PictureGrpModel
import brivitia.shipmentconfirmapi.ShipmentConfirmApi


/**
 * Request code of the summary screen. onActivityResult calls finishAll whenever this code comes
 * back, whatever the result code.
 */
private const val REQ_SUMMARY_VIEW = 1
private const val REQ_PERMISSION_CAMERA = 10
private const val REQ_OPEN_CAMERA = 11
private const val REQ_PERMISSION_GALLERY = 12
private const val REQ_OPEN_GALLERY = 13
/**
 * API and dialog tags. Their call sites and onApiAlertDialogConnectionLostRightClick, which
 * retries by them, use the same text as literals.
 */
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"

private const val TAG_API_SAVE_M_PICTURE = "TAG_API_SAVE_M_PICTURE"
private const val TAG_API_GET_M_PICTURE_GROUP = "TAG_API_GET_M_PICTURE_GROUP"
private const val TAG_API_DELETE_M_PICTURE = "TAG_API_DELETE_M_PICTURE"

/**
 * Bundle keys, repeated as literals in onSaveInstanceState and onRestoreInstanceState.
 */
private const val SS_M_PATH = "SS_M_PATH"
private const val SS_PICTURE_GRP_ID = "SS_PICTURE_GRP_ID"
private const val SS_PICTURE_ID = "SS_PICTURE_ID"

/**
 * Dialog tags. The show calls and onAlertDialog2ButtonRightClick use the same literal text.
 */
private const val TAG_DIALOG_CHOOSE_IMAGE = "TAG_DIALOG_CHOOSE_IMAGE"
private const val TAG_DIALOG_DELETE_ITEM_IMAGE = "TAG_DIALOG_DELETE_ITEM_IMAGE"



class ShipmentConfirmProofOfQrPaymentActivity : BaseActivity()
    , ApiDialog.OnApiAlertListener
    , AlertDialog2.Listener.OnButtonClick
    , AlertIntervalDialog.Listener.OnDialogDismiss
    , ChooseImageDialog.OnClickListener {

    // Id of the picture currently stored in the group, or null. setStateImage switches on it, and
    // removeImage needs it.
    private var mPictureId: Int? = null
    // Group id, taken from the singleton in initial, or from the first save answer while still
    // null. The commit button writes it back to the singleton.
    private var mGrpPict: Int? = null
    // Uri text of the picture being saved or shown. The camera launch sets it before the camera
    // returns.
    private var mImagePath: String? = null

    // Sends the CONFIRM status through ShipmentConfirmDataLayer under a progress dialog. The
    // callback shows a success dialog whose sub message is the shipCfmNo of the first returned
    // entry, or an empty text. Its dismissal, matched by tag in onAlertIntervalDialogDismissClick,
    // opens the summary screen.
    private fun command() {
        showLoadingProgress(this, this.supportFragmentManager)
        ShipmentConfirmDataLayer(this)
            .command(Status.Type.CONFIRM.no, "TAG_API_COMMAND") { response ->
                dismissLoadingProgress(this, this.supportFragmentManager)
                val firstData = response?.tShipCfm?.firstOrNull()
                val message = getString(R.string.shipment_confirm_successfully)
                val subMessage = "${firstData?.shipCfmNo ?: ""}"
                val dialog = AlertIntervalDialog.Builder("", message, subMessage)
                    .setImageTop(R.drawable.success)
                dialog.show(supportFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")
            }
    }

    // Placeholder background: a rectangle with 10 px corners and a dashed 2 px outline (10 px
    // dashes, 5 px gaps), plus the same shape filled with color7 as the pressed state. Each color
    // comes from the theme, then getColorX, then 0.
    private fun getBackgroundDrawable(): Drawable {
        //normal
        val shapeDrawableNormal = GradientDrawable()
        shapeDrawableNormal.shape = GradientDrawable.RECTANGLE
        shapeDrawableNormal.cornerRadius = 10f
        shapeDrawableNormal.setStroke(2, getColorResourceTheme(this, brivitia.common.R.color.color8)
            ?: getColorX(brivitia.common.R.color.color8) ?: 0
            , 10f, 5f)

        //pressed
        val colorShape = GradientDrawable()
        colorShape.shape = GradientDrawable.RECTANGLE
        colorShape.cornerRadius = 10f
        colorShape.setStroke(2, getColorResourceTheme(this, brivitia.common.R.color.color8)
            ?: getColorX(brivitia.common.R.color.color8) ?: 0
            , 10f, 5f)
        colorShape.setColor(getColorResourceTheme(this, brivitia.common.R.color.color7)
            ?: getColorX(brivitia.common.R.color.color7) ?: 0)

        return createStateListPressedDrawable(shapeDrawableNormal, colorShape)
    }

    // Loads the pictures of mGrpPict and keeps only the first. Its id becomes mPictureId, and its
    // path is loaded after the API base URL. An empty list gives a null id, so the placeholder
    // returns. A lost connection is retried under TAG_API_GET_M_PICTURE_GROUP.
    private fun getImageByGroup() {
        showLoadingProgress(this, this.supportFragmentManager)
        val request = PictureGrpModel.Request(mGrpPict)
        ShipmentConfirmApi().getImageGroup(this, request
            , object : ApiAlertActivityListener<PictureGrpModel.Response>(this, "TAG_API_GET_M_PICTURE_GROUP") {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: PictureGrpModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    dismissProgress()
                    val response = data?.getMPictureGrpResponse?.firstOrNull()
                    val info = XApp.getInstance()?.info
                    mPictureId = response?.pictureId
                    findViewById<XImageView?>(R.id.imageView_Picture)?.let {
                        it.loadUrl(this@ShipmentConfirmProofOfQrPaymentActivity, "${info?.baseUrlAPI}${response?.picturePath}")
                    }
                    setStateImage()
                }
            })
    }

    // Returns null when there is no path. Otherwise it reads the image, scales it to the base size
    // from the app info (0 for a side when that info is absent), rotates it using the Uri and
    // encodes it as Base64. Runs on saveMPicture's worker thread.
    internal fun getImagePathBase64(): String? {
        if (mImagePath.isNullOrEmpty()) return null

        val imagePublicUri = Uri.parse(mImagePath)
        val bitmap = contentResolver.getBitmapFromUri(imagePublicUri)
            .resize(XApp.getInstance()?.info?.baseImageWidth ?: 0, XApp.getInstance()?.info?.baseImageHeight ?: 0)
            .rotate(this, imagePublicUri)

        return bitmap?.let { Base64Util.toBase64(it) }
    }

    // First-creation setup. Without a group id in the singleton there is nothing to load, so only
    // the placeholder state is set. Otherwise the group's picture is fetched, and setStateImage
    // runs from its answer.
    private fun initial() {
        val data = ShipmentConfirmSingleton.getInstance()?.currentData
        mGrpPict = data?.cmdGrp?.tShipCfm?.manualCloseQRGrpPict
        if (mGrpPict == null) {
            setStateImage()
            return
        }
        getImageByGroup()
    }


    // Does nothing without a picture id. On success the id and the shown image are cleared and the
    // placeholder returns; mGrpPict stays, so the next upload lands in the same group.
    private fun removeImage() {
        mPictureId?.let {
            showLoadingProgress(this, this.supportFragmentManager)
            ImageApi().deleteMPicture(this, DelMPictureModel.Request(it)
                , object : ApiAlertActivityListener<DelMPictureModel.Response?>(this, "TAG_API_DELETE_M_PICTURE") {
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
    }

    // Stores the Uri text first because getImagePathBase64 reads mImagePath. Encoding runs on a
    // new thread. The handler, made while the Runnable is built, posts the upload and the onNext
    // call back to the caller's thread. With nothing to encode, onNext runs without any upload.
    private fun saveMPicture(uri: Uri?, onNext: (() -> Unit)) {
        mImagePath = uri?.toString()

        //connect server
        Thread(object : Runnable {
            var handler: Handler = Handler()

            override fun run() {
                val pictBase64 = getImagePathBase64()

                if (pictBase64 == null) {
                    handler.post { onNext.invoke() }
                    return
                }

                handler.post(object : Runnable {
                    override fun run() {
                        val request = SaveMPictureModel.Request()
                        request.pictureFile = pictBase64
                        request.pictureGrpId = mGrpPict

                        ImageApi().saveMPicture(
                            this@ShipmentConfirmProofOfQrPaymentActivity, request
                            , object : ApiAlertActivityListener<SaveMPictureModel.Response?>(
                                this@ShipmentConfirmProofOfQrPaymentActivity,
                                "TAG_API_SAVE_M_PICTURE"
                            ) {
                                // On failure the image view and mPictureId are cleared, so the
                                // placeholder returns. onNext is skipped, so setImageDrawable does
                                // not run.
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
                                    // An existing group id is never replaced. Example: a null
                                    // mGrpPict and a response group of 42 give 42, while an
                                    // mGrpPict of 5 stays 5.
                                    mGrpPict = mGrpPict ?: data?.saveMPictureResponse?.firstOrNull()?.pictureGrpId
                                    mPictureId = data?.saveMPictureResponse?.firstOrNull()?.pictureId

                                    onNext.invoke()
                                }
                            })
                    }
                })
            }
        }).start()
    }

    // Decodes and scales the image at the Uri and shows it, rotating only when isRotateImage is
    // true; the callers in this file pass no flag. mImagePath is replaced by the given Uri.
    // Exceptions are swallowed and leave the view and state untouched.
    private fun setImageDrawable(uri: Uri?, isRotateImage: Boolean? = null) {
        try {
            val bitmap = contentResolver.getBitmapFromUri(uri)
                .resize(XApp.getInstance()?.info?.baseImageWidth ?: 0, XApp.getInstance()?.info?.baseImageHeight ?: 0)

            var rotateResult = bitmap
            if (isRotateImage == true) {
                rotateResult = rotateResult.rotate(this, uri)
            }

            mImagePath = uri?.toString()
            findViewById<XImageView>(R.id.imageView_Picture).setImageDrawable(BitmapDrawable(resources, rotateResult))
            setStateImage()
        } catch (e: Exception) {
            //pass
        }
    }

    // Without a picture id, the placeholder is shown, the image frame is hidden and the commit
    // button is readOnly; with an id, the reverse. In this file only this method sets that flag.
    internal fun setStateImage() {
        if (mPictureId == null) {
            findViewById<ConstraintLayout>(R.id.constraint_Button_0).let {
                it.visibility = View.VISIBLE
            }
            findViewById<FrameLayout>(R.id.frame_Image).let {
                it.visibility = View.GONE
            }
            findViewById<XButton>(R.id.button_Commit).let {
                it.setReadOnly(true)
            }
        } else {
            findViewById<ConstraintLayout>(R.id.constraint_Button_0).let {
                it.visibility = View.GONE
            }
            findViewById<FrameLayout>(R.id.frame_Image).let {
                it.visibility = View.VISIBLE
            }
            findViewById<XButton>(R.id.button_Commit).let {
                it.setReadOnly(false)
            }
        }
    }

    // Wires three views. The placeholder opens ChooseImageDialog, whose choices come back in
    // onCameraClick and onGalleryClick. The commit button stores values in the singleton and runs
    // command. The remove icon shows a non-cancellable confirmation whose right button leads to
    // removeImage.
    private fun setWidgetEvent() {
        //เลือก รูป
        findViewById<ConstraintLayout>(R.id.constraint_Button_0).setOnClickListener(object :
            OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                val dialog = ChooseImageDialog()
                dialog.show(supportFragmentManager, "TAG_DIALOG_CHOOSE_IMAGE")
            }
        })

        //save data
        findViewById<XButton>(R.id.button_Commit).also {
            it.setOnXClickListener {
                val data = ShipmentConfirmSingleton.getInstance()?.currentData
                // If the singleton, its cmdGrp or its tShipCfm is null, the safe calls skip both
                // writes silently and command still runs.
                data?.cmdGrp?.tShipCfm?.manualCloseQRGrpPict = mGrpPict
                data?.cmdGrp?.tShipCfm?.manualCloseQRFlag = "Y"

                command()
            }
        }

        //ลบ รูป
        findViewById<XImageView>(R.id.imageView_Remove).also {
            it.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    val dialog = AlertDialog2.Builder()
                        .setIsCancelable(false)
                        .setMessage(getString(R.string.do_you_want_to_delete_picture))
                        .setButtonRightText(getString(R.string.ok))
                        .setButtonLeftText(getString(R.string.cancel))
                    dialog.show(supportFragmentManager, "TAG_DIALOG_DELETE_ITEM_IMAGE")
                }
            })
        }
    }

    // The first block handles only RESULT_OK picture answers: the camera Uri comes from mImagePath
    // set at launch, the gallery Uri from data.data. The summary check sits outside that block, so
    // its return reaches finishAll with any result code.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQ_OPEN_CAMERA -> {
                    if (!mImagePath.isNullOrEmpty() && resultCode == Activity.RESULT_OK) {
                        try {
                            showLoadingProgress(this, this.supportFragmentManager)
                            saveMPicture(Uri.parse(mImagePath)) {
                                dismissProgress()
                                setImageDrawable(Uri.parse(mImagePath))
                            }
                        } catch (e: Exception) {
                            //pass
                        }
                    }
                }
                REQ_OPEN_GALLERY -> {
                    if (requestCode == REQ_OPEN_GALLERY
                        && resultCode == Activity.RESULT_OK && data != null
                        && data.data != null
                    ) {
                        showLoadingProgress(this, this.supportFragmentManager)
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
                finishAll(Intent()
                    .putExtra("BASE_FINISH_ALL_TO_NEW_DOC", true))
            }
        }
    }

    // The ids go through the nullable putInt helper and come back through getIntOrNull in
    // onRestoreInstanceState.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("SS_PICTURE_ID", mPictureId)
        outState.putInt("SS_PICTURE_GRP_ID", mGrpPict)
        outState.putString("SS_M_PATH", mImagePath)
    }

    // Restores the saved ids and path and updates visibility. No reload is requested here, so the
    // image view is not refilled from the server after recreation.
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mPictureId = savedInstanceState?.getIntOrNull("SS_PICTURE_ID")
        mGrpPict = savedInstanceState?.getIntOrNull("SS_PICTURE_GRP_ID")
        mImagePath = savedInstanceState?.getString("SS_M_PATH")

        setStateImage()
    }

    // The background and listeners are set on every creation. initial runs only on the first,
    // because recreation restores state in onRestoreInstanceState.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipment_confirm_proof_of_qr_payment)
        this.setDefaultToolbar(getString(R.string.confirm_payment))

        findViewById<ConstraintLayout>(R.id.constraint_Button_0).let {
            it.background = getBackgroundDrawable()
        }

        setWidgetEvent()

        if (savedInstanceState == null) {
            this.initial()
        }
    }

    // Callback from ChooseImageDialog. If all three permissions are already present, the camera
    // opens now and its returned value is stored as text in mImagePath. Otherwise
    // onRequestPermissionsResult opens it under REQ_PERMISSION_CAMERA.
    override fun onCameraClick() {
        super.onCameraClick()
        if (this.checkPermissions(REQ_PERMISSION_CAMERA
                , android.Manifest.permission.READ_EXTERNAL_STORAGE
                , android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                , android.Manifest.permission.CAMERA)
        ) {
            mImagePath = this.openCamera(REQ_OPEN_CAMERA).toString()
        }
    }

    // Same path as the camera, with storage permissions only.
    override fun onGalleryClick() {
        super.onGalleryClick()
        if (this.checkPermissions(REQ_PERMISSION_GALLERY
                , android.Manifest.permission.READ_EXTERNAL_STORAGE
                , android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {
            openGallery(REQ_OPEN_GALLERY)
        }
    }

    // An empty result array, given when the request is interrupted, or any denial ends here. A
    // full grant resumes the camera or gallery step.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) return
        when (requestCode) {
            REQ_PERMISSION_CAMERA -> mImagePath = this.openCamera(REQ_OPEN_CAMERA).toString()
            REQ_PERMISSION_GALLERY -> openGallery(REQ_OPEN_GALLERY)
        }
    }

    // Retries the call named by the tag. The upload parses mImagePath again; command, the group
    // load and the delete are simply called again.
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            "TAG_API_SAVE_M_PICTURE" -> {
                showLoadingProgress(this, this.supportFragmentManager)
                saveMPicture(Uri.parse(mImagePath)) {
                    dismissProgress()
                    setImageDrawable(Uri.parse(mImagePath))
                }
            }
            "TAG_API_DELETE_M_PICTURE" -> removeImage()
            "TAG_API_COMMAND" -> command()
            "TAG_API_GET_M_PICTURE_GROUP" -> getImageByGroup()
        }
    }

    // The right button of the delete confirmation removes the picture. Null or empty tags return
    // after the base handling.
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        if (tag.isNullOrEmpty()) {
            return
        }

        when (tag) {
            "TAG_DIALOG_DELETE_ITEM_IMAGE" -> removeImage()
        }
    }

    // Dismissing the success dialog opens the summary screen for the singleton's shipCfmId with
    // REQ_SUMMARY_VIEW. The !! throws a NullPointerException here when that id is missing.
    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        if (tag.isNullOrEmpty()) {
            return
        }
        if (tag == "TAG_DIALOG_SAVE_SUCCESS") {
            val shipCfmId = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipCfmId
            ShipmentConfirmSummaryViewDocumentActivity.newInstance(this, shipCfmId!!)
                .start(this, REQ_SUMMARY_VIEW)
        }
    }

}
