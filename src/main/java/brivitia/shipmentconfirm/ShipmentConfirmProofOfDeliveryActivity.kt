/*
 * Lets the user take or pick one proof-of-delivery picture, upload it, delete it and go on to the
 * summary screen. On a fresh start, initial reads the picture group id from
 * ShipmentConfirmSingleton and, if there is one, fetches that group and shows its first picture. A
 * camera or gallery result sets uri, previews the bitmap with Glide, then saveMPicture uploads it
 * and records the returned picture and group ids, writing the group id back to the singleton.
 * mPictureId is the shared state: setStateImage shows the remove icon and enables Commit only
 * while it is non-null.
 */
package brivitia.shipmentconfirm

import android.Manifest.permission
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.ChooseImageDialog
import brivitia.common.listener.OnSingleClickListener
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
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XImageView
import brivitia.imageapi.DelMPictureModel
import brivitia.imageapi.ImageApi
import brivitia.imageapi.SaveMPictureModel
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmSingleton
import brivitia.shipmentconfirmapi.PictureGrpModel
import brivitia.shipmentconfirmapi.ShipmentConfirmApi


/**
 * Request codes that tell the permission and activity results apart; the camera and gallery each
 * have one code for the permission request and one for opening the picker.
 */
private const val REQ_SUMMARY_CONFIRM = 1
private const val REQ_PERMISSION_CAMERA = 10
private const val REQ_OPEN_CAMERA = 11
private const val REQ_PERMISSION_GALLERY = 12
private const val REQ_OPEN_GALLERY = 13

/**
 * These tag values are the same text as the string literals passed to the API listeners and
 * matched in onApiAlertDialogConnectionLostLeftClick.
 */
private const val TAG_API_SAVE_M_PICTURE = "TAG_API_SAVE_M_PICTURE"
private const val TAG_API_GET_M_PICTURE_GROUP = "TAG_API_GET_M_PICTURE_GROUP"
private const val TAG_API_DELETE_M_PICTURE = "TAG_API_DELETE_M_PICTURE"

private const val SS_M_PATH = "SS_M_PATH"
private const val SS_PICTURE_GRP_ID = "SS_PICTURE_GRP_ID"
private const val SS_PICTURE_ID = "SS_PICTURE_ID"

private const val TAG_DIALOG_CHOOSE_IMAGE = "TAG_DIALOG_CHOOSE_IMAGE"
private const val TAG_DIALOG_DELETE_ITEM_IMAGE = "TAG_DIALOG_DELETE_ITEM_IMAGE"



class ShipmentConfirmProofOfDeliveryActivity :
    BaseActivity(),
    ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick,
    ChooseImageDialog.OnClickListener {

    /**
     * Source of the current picture: getBitmap decodes it for both the preview and the upload. It
     * is set only from a camera or gallery result and from saved state.
     */
    private var uri: Uri? = null

    /**
     * Server id of the stored picture. Null means nothing is stored, so Commit is read-only and
     * the remove icon is hidden.
     */
    internal var mPictureId: Int? = null
    /**
     * Picture group id, mirrored into the singleton's rcvGrpPict. It stays null until the first
     * successful save returns one.
     */
    internal var mGrpPict: Int? = null

    /**
     * String form of the Uri returned when the camera is opened. It is kept so the camera result
     * can be parsed back into uri, and it is saved because the activity may be recreated while the
     * camera is in front.
     */
    private var mImagePath: String? = null

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mPictureId = savedInstanceState?.getIntOrNull("SS_PICTURE_ID")
        mGrpPict = savedInstanceState?.getIntOrNull("SS_PICTURE_GRP_ID")
        mImagePath = savedInstanceState?.getString("SS_M_PATH")
        uri = savedInstanceState?.getString("uri")?.let { Uri.parse(it) }
        // A reload happens only when a picture was stored. The local uri is preferred because it
        // redraws without a network call; otherwise the group is fetched again.
        if (mPictureId != null) {
            if (uri != null) {
                setImageDrawable()
            } else if (mGrpPict != null) {
                getImageByGroup()
            }
        }
        // This runs even when nothing was restored, so the Remove and Commit controls always match
        // mPictureId.
        setStateImage()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("SS_PICTURE_ID", mPictureId)
        outState.putInt("SS_PICTURE_GRP_ID", mGrpPict)
        outState.putString("SS_M_PATH", mImagePath)
        outState.putString("uri", uri?.toString())
    }

    // Dashed border, filled when pressed
    private fun getBackgroundDrawable(): Drawable? {
        val defaultDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 10f
            // The stroke is 2 px wide, with 10 px dashes and 5 px gaps. The color comes from the
            // theme first, then from getColorX, then falls back to 0 (transparent).
            setStroke(
                2,
                (this@ShipmentConfirmProofOfDeliveryActivity.getColorResourceTheme(brivitia.common.R.color.color8)
                    ?: this@ShipmentConfirmProofOfDeliveryActivity.getColorX(brivitia.common.R.color.color8)) ?: 0,
                10f,
                5f
            )
        }
        val pressedDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 10f
            setStroke(
                2,
                (this@ShipmentConfirmProofOfDeliveryActivity.getColorResourceTheme(brivitia.common.R.color.color8)
                    ?: this@ShipmentConfirmProofOfDeliveryActivity.getColorX(brivitia.common.R.color.color8)) ?: 0,
                10f,
                5f
            )
            // Only the pressed state gets a fill, color7, which is the one difference from the
            // default drawable.
            setColor(
                (this@ShipmentConfirmProofOfDeliveryActivity.getColorResourceTheme(brivitia.common.R.color.color7)
                    ?: this@ShipmentConfirmProofOfDeliveryActivity.getColorX(brivitia.common.R.color.color7)) ?: 0
            )
        }
        return createStateListPressedDrawable(defaultDrawable, pressedDrawable)
    }

    private fun getImageByGroup() {
        showLoadingProgress(supportFragmentManager)
        ShipmentConfirmApi().getImageGroup(this, PictureGrpModel.Request(mGrpPict), object : ApiAlertActivityListener<PictureGrpModel.Response>(this, "TAG_API_GET_M_PICTURE_GROUP") {
            override fun alertSuccess(oResponse: ServiceResponse, data: PictureGrpModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                dismissProgress()
                // Only the first picture of the group is used. An empty or missing list leaves
                // picture null, so mPictureId becomes null and Commit stays disabled.
                val picture = data?.getMPictureGrpResponse?.firstOrNull()

                val info = XApp.instance?.info

                mPictureId = picture?.pictureId
                findViewById<XImageView>(R.id.imageView_Picture)?.loadUrl(this@ShipmentConfirmProofOfDeliveryActivity, "${info?.baseUrlAPI}${picture?.picturePath}")
                setStateImage()
            }
        })
    }

    /**
     * This is called only on a fresh create. With no group id in the singleton there is nothing to
     * fetch, so only the control state is set.
     */
    private fun initial() {
        mGrpPict = ShipmentConfirmSingleton.instance?.currentData?.cmdGrp?.tShipCfm?.rcvGrpPict
        mGrpPict?.let {
            getImageByGroup()
        } ?: run {
            setStateImage()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipment_confirm_proof_of_delivery)
        setDefaultToolbar(getString(R.string.proof_of_delivery))
        findViewById<ConstraintLayout>(R.id.constraint_Button_0).background = getBackgroundDrawable()
        setWidgetEvent()
        // On recreation, onRestoreInstanceState rebuilds the picture instead, so initial is
        // skipped here.
        if (savedInstanceState == null) {
            initial()
        }
    }

    /**
     * Callback from ChooseImageDialog. It goes through the private openCamera, which asks for
     * permissions first.
     */
    override fun onCameraClick() {
        super.onCameraClick()
        openCamera()
    }

    override fun onGalleryClick() {
        super.onGalleryClick()
        // When checkPermissions returns false, the grant arrives later in
        // onRequestPermissionsResult under REQ_PERMISSION_GALLERY, which opens the gallery then.
        if (!this@ShipmentConfirmProofOfDeliveryActivity.checkPermissions(REQ_PERMISSION_GALLERY, permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE)) {
            return
        }
        openGallery(REQ_OPEN_GALLERY)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result (a cancelled request) or any denied permission does nothing, so the user
        // has to tap again.
        if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) return
        when (requestCode) {
            REQ_PERMISSION_CAMERA -> openCamera()
            REQ_PERMISSION_GALLERY -> openGallery(REQ_OPEN_GALLERY)
        }
    }

    /**
     * If permissions are missing, this returns, and onRequestPermissionsResult calls it again once
     * REQ_PERMISSION_CAMERA is granted.
     */
    private fun openCamera() {
        if (!checkPermissions(REQ_PERMISSION_CAMERA, permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA)) {
            return
        }
        // With one Int argument, this call resolves to the imported openCamera extension, not to
        // this no-argument member. Its result is stored as a string for onActivityResult.
        mImagePath = openCamera(REQ_OPEN_CAMERA).toString()
    }

    /**
     * This does nothing without a picture id. On success only the picture is cleared; mGrpPict is
     * kept, so the next save reuses the same group.
     */
    private fun removeImage() {
        mPictureId ?: return
        showLoadingProgress(supportFragmentManager)
        ImageApi().deleteMPicture(this, DelMPictureModel.Request(mPictureId), object : ApiAlertActivityListener<DelMPictureModel.Response?>(this, "TAG_API_DELETE_M_PICTURE") {
            override fun alertSuccess(oResponse: ServiceResponse, data: DelMPictureModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                dismissProgress()
                mPictureId = null
                findViewById<XImageView>(R.id.imageView_Picture)?.setImageDrawable(null)
                setStateImage()
            }
        })
    }

    /**
     * Sends getBitmap as Base64 together with the current group id. onNext runs on both success
     * and error, so callers can always dismiss the progress they showed.
     */
    private fun saveMPicture(onNext: () -> Unit) {
        try {
            ImageApi().saveMPicture(this, SaveMPictureModel.Request().apply {
                pictureFile = Base64Util.toBase64(getBitmap())
                pictureGrpId = mGrpPict
            }, object : ApiAlertActivityListener<SaveMPictureModel.Response?>(this, "TAG_API_SAVE_M_PICTURE") {
                override fun alertSuccess(oResponse: ServiceResponse, data: SaveMPictureModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    // The first save creates the group and its id is adopted here; later saves
                    // keep the existing id.
                    if (mGrpPict == null) {
                        mGrpPict = data?.saveMPictureResponse?.firstOrNull()?.pictureGrpId
                    }
                    // Kept on the page at once, so leaving without Commit and coming back shows it.
                    ShipmentConfirmSingleton.instance?.currentData?.cmdGrp?.tShipCfm?.rcvGrpPict = mGrpPict
                    // The picture id is taken from the first response entry; an empty response
                    // leaves it null and keeps Commit disabled.
                    mPictureId = data?.saveMPictureResponse?.firstOrNull()?.pictureId
                    onNext()
                }

                override fun alertError(oResponse: ServiceResponse, data: SaveMPictureModel.Response?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    super.alertError(oResponse, data, title, message, responseAlert, cmdGrp3)
                    // On failure the preview and the id are cleared, so the screen does not show a
                    // picture the server lacks.
                    findViewById<XImageView>(R.id.imageView_Picture).setImageDrawable(null)
                    mPictureId = null
                    onNext()
                }
            })
        } finally {
        }
    }

    /**
     * Decodes the bitmap through getBitmap and hands it to Glide, with no_product as the
     * placeholder. A failure is only printed, and the finally block still refreshes the controls.
     */
    private fun setImageDrawable() {
        try {
            Glide.with(this)
                .asBitmap()
                .load(getBitmap())
                .placeholder(R.drawable.no_product)
                .fitCenter()
                .into(findViewById<XImageView>(R.id.imageView_Picture))
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            setStateImage()
        }
    }

    private fun setStateImage() {
        if (mPictureId == null) {
            findViewById<XImageView>(R.id.imageView_Remove).visibility = View.GONE
            findViewById<XButton>(R.id.button_Commit).readOnly = true
        } else {
            findViewById<XImageView>(R.id.imageView_Remove).visibility = View.VISIBLE
            findViewById<XButton>(R.id.button_Commit).readOnly = false
        }
    }

    private fun setWidgetEvent() {
        // The on-screen button opens the camera directly, without ChooseImageDialog;
        // OnSingleClickListener is the listener type used here.
        findViewById<ConstraintLayout>(R.id.constraint_Button_0).setOnClickListener(object :
            OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                openCamera()
            }
        })
        // Writes the current group id to the singleton before opening the summary with
        // REQ_SUMMARY_CONFIRM, so the summary sees the latest group.
        findViewById<XButton>(R.id.button_Commit).setOnXClickListener {
            ShipmentConfirmSingleton.instance?.currentData?.cmdGrp?.tShipCfm?.rcvGrpPict = mGrpPict
            ShipmentConfirmSummaryActivity.newInstance(this).start(this, REQ_SUMMARY_CONFIRM)
        }
        findViewById<XImageView>(R.id.imageView_Remove).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // The dialog cannot be cancelled. Its tag is matched in
                // onAlertDialog2ButtonRightClick, where the right (OK) button triggers
                // removeImage.
                AlertDialog2
                    .Builder()
                    .setIsCancelable(false)
                    .setMessage(getString(R.string.do_you_want_to_delete_picture))
                    .setButtonRightText(getString(R.string.ok))
                    .setButtonLeftText(getString(R.string.cancel))
                    .show(supportFragmentManager, "TAG_DIALOG_DELETE_ITEM_IMAGE")
            }
        })
    }

    /**
     * Decodes uri, resizes it to the app's base image width and height (0 each when info is
     * missing) and rotates it using uri. The preview and the upload each call this, so every pick
     * is decoded twice.
     */
    fun getBitmap(): Bitmap? {
        return (contentResolver.getBitmapFromUri(uri).resize(XApp.instance?.info?.baseImageWidth ?: 0,
                XApp.instance?.info?.baseImageHeight ?: 0)).rotate(this, uri)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both pickers.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQ_OPEN_CAMERA -> {
                    // The camera returns no data Uri here; the path saved when the camera was
                    // opened is what identifies the photo.
                    if (!mImagePath.isNullOrEmpty()) {
                        if (resultCode == RESULT_OK) {
                            try {
                                showLoadingProgress(supportFragmentManager)
                                uri = Uri.parse(mImagePath)
                                setImageDrawable()
                                // Progress is dismissed in the onNext callback, after the upload
                                // finishes, not when the preview is drawn.
                                saveMPicture {
                                    setStateImage()
                                    dismissProgress()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                dismissProgress()
                            }
                        }
                    }
                }
                // The gallery result carries the chosen Uri in data.data; a null Uri skips
                // everything.
                REQ_OPEN_GALLERY -> {
                    if (resultCode == RESULT_OK) {
                        data?.data?.let {
                            showLoadingProgress(supportFragmentManager)
                            uri = it
                            setImageDrawable()
                            saveMPicture {
                                setStateImage()
                                dismissProgress()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The retry button after a lost connection re-runs whichever call failed, chosen by its tag.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        when (tag) {
            "TAG_API_GET_M_PICTURE_GROUP" -> {
                getImageByGroup()
            }
            "TAG_API_SAVE_M_PICTURE" -> {
                // A save retry reuses the current uri and redraws the preview, because the error
                // path cleared the image view.
                showLoadingProgress(supportFragmentManager)
                setImageDrawable()
                saveMPicture {
                    setStateImage()
                    dismissProgress()
                }
            }
            "TAG_API_DELETE_M_PICTURE" -> {
                removeImage()
            }
        }
    }

    /**
     * The right button confirms the delete prompt shown from the remove icon.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_DELETE_ITEM_IMAGE" -> {
                removeImage()
            }
        }
    }
}
