/*
 * Shows the current user's profile and lets the user replace the profile picture. On first
 * creation it shows a loading indicator, requests CmdGrp1 and then CmdGrp3, and fills the views
 * from the first person in the CmdGrp3 response. A new picture goes from ChooseImageDialog through
 * a permission check to the camera or gallery, comes back in onActivityResult, is previewed by
 * setImageDrawable, uploaded as Base64 by saveMPicture, and then sent with the person data by
 * command(). The steps share mCmdGrp1, mCmdGrp3, mImagePath and mPersonGrpPict, where a null
 * picture id next to a set image path marks a picture still waiting for upload.
 */
package brivitia.master.employee

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager

import androidx.constraintlayout.widget.ConstraintLayout

import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.ChooseImageDialog
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.Base64Util
import brivitia.common.utility.checkPermissions
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getBitmapFromUri
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.GradientDrawableUtil
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.openCamera
import brivitia.common.utility.openGallery
import brivitia.common.utility.putInt
import brivitia.common.utility.requestPermissionsResult
import brivitia.common.utility.resize
import brivitia.common.utility.rotate
import brivitia.common.utility.setHomeAsUpIndicator
import brivitia.common.utility.setToolbarTitle
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XInputImageCircle
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XTextView
import brivitia.master.R
import brivitia.master.employee.dialog.QrUqDialogFragment
import brivitia.masterapi.employee.CmdGrp1Model
import brivitia.masterapi.employee.CmdGrp3Model
import brivitia.masterapi.employee.CommandModel
import brivitia.masterapi.employee.EmployeeApi
import brivitia.imageapi.ImageApi
import brivitia.imageapi.SaveMPictureModel
import brivitia.register.ChangePasswordActivity
import brivitia.setting.activity.SettingGlobalSessionActivity

/*** Post values ***/

private const val REQ_OPEN_CAMERA = 11
private const val REQ_OPEN_GALLERY = 13
private const val REQ_PERMISSION_CAMERA = 10
private const val REQ_PERMISSION_GALLERY = 12
private const val REQ_EMPLOYEE_EDIT_PROFILE = 1
private const val REQ_CHANGE_PASSWORD = 0
private const val REQ_SETTING_GLOBAL_PARAMETER = 2
private const val TAG_API_CMD_COMMAND = "TAG_API_CMD_COMMAND"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_SAVE_M_PICTURE = "TAG_API_SAVE_M_PICTURE"
private const val TAG_DIALOG_CHOOSE_IMAGE = "TAG_DIALOG_CHOOSE_IMAGE"
private const val TAG_DIALOG_QR = "TAG_DIALOG_QR"

/*** Bundle actual parameter ***/
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_PERSON_GRP_PICT = "SS_PERSON_GRP_PICT"

/**
 * Receives API alert button clicks (session and connection-lost retries) and the camera or gallery
 * choice from ChooseImageDialog.
 */
class EmployeeProfileErpActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener,
    ChooseImageDialog.OnClickListener {

    /**
     * Latest CmdGrp3 response; its first mPerson is both what setUI shows and the person that
     * command() sends.
     */
    private var mCmdGrp3: CmdGrp3Model.Response? = null

    /**
     * Uri string of the picked or captured image. For the camera it is set before the capture, to
     * the uri that openCamera returns.
     */
    private var mImagePath: String? = null
    /**
     * Picture id that command() sends and that getUrlImgMPicture puts in the image URL;
     * setImageDrawable clears it so saveMPicture knows a new upload is due.
     */
    private var mPersonGrpPict: Int? = null
    /**
     * Source that command() copies its request fields from; it is also handed to the edit-profile
     * screen.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null

    //region Api CmdGrp
    private fun initialCmdGrp() {
        // One indicator covers both requests. onNext runs only from alertSuccess, so CmdGrp3 is
        // requested only after CmdGrp1 has succeeded.
        showLoadingProgress(this, supportFragmentManager)
        getCmdGrp1 {
            getCmdGrp3 {
                dismissLoadingProgress(this, supportFragmentManager)
            }
        }
    }

    private fun getCmdGrp1(onNext: () -> Unit) {
        EmployeeApi().cmdGrp1(this,
            CmdGrp1Model.Request(),
            object : ApiAlertActivityListener<CmdGrp1Model.Response>(
                this,
                TAG_API_CMD_GRP_1
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp1Model.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Kept for command() and for the edit-profile screen; onNext carries on with
                    // the next request.
                    mCmdGrp1 = data
                    onNext()
                }
            })
    }

    internal fun getCmdGrp3(onNext: () -> Unit) {
        val request = CmdGrp3Model.Request()
        // controlSession is replaced in the session alert handler before this is called again, so
        // a retry sends the renewed session.
        request.controlSessionRequest = controlSession
        request.viewMode = 0

        // The person id goes to the EmployeeApi constructor and not into the request body.
        val userInfo = XApp.getInstance()?.userInfo
        val personId = userInfo?.personId

        EmployeeApi(personId).cmdGrp3(this,
            request,
            object : ApiAlertActivityListener<CmdGrp3Model.Response>(this, TAG_API_CMD_GRP_3) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Model.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Dismisses here as well as in initialCmdGrp's continuation, because the
                    // reloads after editing and after alerts pass an empty onNext.
                    dismissLoadingProgress(this@EmployeeProfileErpActivity, supportFragmentManager)
                    mCmdGrp3 = data
                    setUI()
                    onNext()
                }
            })
    }

    // Builds the command request from the loaded profile data, with the current picture id.
    private fun command() {
        // Gson round trip: fields of mCmdGrp1 whose JSON names match CommandModel.Request are
        // copied across. If mCmdGrp1 is null the JSON is "null", Gson returns null, and the elvis
        // falls back to an empty request, as it does when parsing throws.
        val requestJson = gsonCreate().toJson(mCmdGrp1)
        val request = (try {
            gsonCreate().fromJson(requestJson, CommandModel.Request::class.java)
        } catch (ex: Exception) {
            null
        }) ?: CommandModel.Request()
        // Without a loaded person, an empty MPerson is converted, so the request still carries one
        // person.
        val person = mCmdGrp3?.mPerson?.firstOrNull() ?: CmdGrp3Model.Response.MPerson()
        val personJson = gsonCreate().toJson(person)
        val personConverted = (try {
            gsonCreate().fromJson(personJson, CommandModel.Request.MPerson::class.java)
        } catch (ex: Exception) {
            null
        }) ?: CommandModel.Request.MPerson()
        // A null mDepPerson list also serializes to "null" and ends up as an empty array, so
        // mDepPerson on the sent person is never null.
        val depPersonJson = gsonCreate().toJson(mCmdGrp3?.mDepPerson)
        val depPersons = (try {
            gsonCreate().fromJson(
                depPersonJson,
                Array<CommandModel.Request.MPerson.MDepPerson>::class.java
            )
        } catch (ex: Exception) {
            null
        }) ?: arrayOf()
        personConverted.mDepPerson = depPersons.toCollection(ArrayList())
        // The id set by saveMPicture, either taken from the loaded person or returned by the
        // upload.
        personConverted.personGrpPict = mPersonGrpPict

        // The request always holds exactly one person, whatever mCmdGrp1 carried in mPerson.
        request.mPerson = ArrayList<CommandModel.Request.MPerson>()
        request.mPerson?.add(personConverted)
        EmployeeApi().command(
            this,
            request,
            object : ApiAlertActivityListener<CommandModel.Response>(
                this,
                TAG_API_CMD_COMMAND
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CommandModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Ends the indicator that warpSaveMPicture started, then reloads the picture
                    // from the server with the id just saved.
                    dismissLoadingProgress(this@EmployeeProfileErpActivity, supportFragmentManager)
                    findViewById<XInputImageCircle>(R.id.inputImage_EmployeeImage).loadUrl(
                        this@EmployeeProfileErpActivity,
                        getUrlImgMPicture(
                            mPersonGrpPict
                        )
                    )
                }
            })
    }
    //endregion

    private fun initial() {
        // Change Password.
        findViewById<XTextView>(R.id.textView_ChangePassword).visibility = View.INVISIBLE

        // The card is hidden only when login data has exactly one department and exactly one
        // level. With 1 department and 2 levels it shows, with 2 departments it shows whatever the
        // level count, and with no login data the size check fails, so it shows.
        findViewById<XMaterialCardView>(R.id.cardView_Change_Level).visibility =
            if (XApp.getInstance()?.loginData?.department?.size == 1) {
                //Set Visibility view change level
                val cmManagementLevel = XApp.getInstance()?.loginData?.level?.size ?: 0
                if (cmManagementLevel == 1) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            } else {
                View.VISIBLE
            }

        initialCmdGrp()
    }

    //region Api SaveMPicture & Image
    private fun warpSaveMPicture() {
        // The indicator stays up through the upload and the command and is dismissed in
        // command()'s success callback.
        showLoadingProgress(this, supportFragmentManager)
        saveMPicture {
            command()
        }
    }
    private fun saveMPicture(onNext: () -> Unit) {
        val person = mCmdGrp3?.mPerson?.firstOrNull()
        val personGrpPict = person?.personGrpPict

        // There is no new image, no current id, and the loaded person has a picture. Nothing is
        // uploaded, and the command runs with the loaded person's picture id.
        if (mImagePath.isNullOrEmpty() && mPersonGrpPict == null && personGrpPict != null) {
            mPersonGrpPict = personGrpPict
            onNext()
            return
        }

        // A picture is pending. Otherwise the id is already known, or there is neither a picture
        // nor a loaded id, and the command runs with mPersonGrpPict as it stands.
        if (mPersonGrpPict == null && !mImagePath.isNullOrEmpty()) {
            Thread(object : Runnable {

                // Initialized when the Runnable is created, which is on the calling thread, so
                // posts go back to that thread's looper while run() works on the new thread.
                var handler: Handler = Handler()
                override fun run() {
                    // Decoding, resizing and encoding run off the calling thread; the API call is
                    // then posted back to the handler's thread.
                    val base64Image = getImagePathBase64()
                    handler.post(object : Runnable {

                        override fun run() {
                            val request = SaveMPictureModel.Request()
                            request.pictureFile = base64Image

                            ImageApi().saveMPicture(this@EmployeeProfileErpActivity,
                                request,
                                object : ApiAlertActivityListener<SaveMPictureModel.Response?>(
                                    this@EmployeeProfileErpActivity,
                                    TAG_API_SAVE_M_PICTURE
                                ) {
                                    override fun alertSuccess(
                                        oResponse: ServiceResponse,
                                        data: SaveMPictureModel.Response?,
                                        responseAlert: BaseResponseAlert?,
                                        cmdGrp3: BaseCmdGrp3?
                                    ) {
                                        // The first returned pictureGrpId becomes the id; if the
                                        // response has none, the command is still sent with a null
                                        // id.
                                        mPersonGrpPict =
                                            data?.saveMPictureResponse?.firstOrNull()?.pictureGrpId
                                        onNext()
                                    }
                                })
                        }
                    })
                }
            }).start()
        } else {
            onNext()
        }
    }

    /**
     * The id is cleared before anything else, so that saveMPicture sees a pending upload. If
     * decoding fails (a null bitmap throws at the !!), the preview and mImagePath stay as they
     * were, the id stays null, and false is returned so that the caller saves nothing.
     */
    private fun setImageDrawable(uri: Uri?, rotate: Boolean? = null): Boolean {
        try {
            mPersonGrpPict = null
            // getBitmapFromUri may return null; the !! turns that into an exception, which the
            // catch below handles.
            val bitmapFromUri = contentResolver.getBitmapFromUri(uri)!!
            val info = XApp.getInstance()?.info
            // Scales to the app-wide base size; without app info both sizes are 0.
            val resizedBitmap = bitmapFromUri.resize(
                info?.baseImageWidth ?: 0,
                info?.baseImageHeight ?: 0
            )

            val bitmap = if (rotate == true) {
                resizedBitmap.rotate(this, uri)
            } else {
                resizedBitmap
            }

            mImagePath = uri?.toString()
            val inputImage = findViewById<XInputImageCircle>(R.id.inputImage_EmployeeImage)
            inputImage.setImageDrawable(BitmapDrawable(resources, bitmap))
        } catch (ex: Exception) {
            return false
        }
        return true
    }

    /**
     * Builds the upload payload from mImagePath by decoding it again, so it must still point at
     * readable content when the worker thread runs.
     */
    private fun getImagePathBase64(): String? {
        if (mImagePath.isNullOrEmpty()) {
            return null
        }
        val uri = Uri.parse(mImagePath)
        val bitmapFromUri = contentResolver.getBitmapFromUri(uri)

        val info = XApp.getInstance()?.info
        // Uses the same resize and rotation as the preview, so the uploaded picture matches what
        // was shown.
        val bitmap = bitmapFromUri.resize(
            info?.baseImageWidth ?: 0,
            info?.baseImageHeight ?: 0
        ).rotate(this, uri)
        // Null when the rotated bitmap is null, and then the upload request carries a null
        // pictureFile.
        return bitmap?.let { Base64Util.toBase64(it) }
    }
    //endregion

    private fun setUI() {
        // Only the first person is shown; fields stay empty when CmdGrp3 returned no person.
        val person = mCmdGrp3?.mPerson?.firstOrNull()

        // TextView FullName.
        val textFullName = findViewById<XTextView>(R.id.textView_FullName)
        textFullName.text = person?.personFirstname

        // TextView UserName.
        val textUserName = findViewById<XTextView>(R.id.textView_UserName)
        // User name, department and level come from the app's user info, not from CmdGrp3, so
        // setUI after a level change shows the new values.
        textUserName.text = XApp.getInstance()?.userInfo?.usrName

        // TextView Mobile.
        val textMobile = findViewById<XTextView>(R.id.textView_Mobile)
        textMobile.text = person?.mobile

        // TextView Email.
        val textEmail = findViewById<XTextView>(R.id.textView_Email)
        textEmail.text = person?.email

        // TextView Department.
        val textDepartment = findViewById<XTextView>(R.id.textView_Department)
        textDepartment.text = XApp.getInstance()?.userInfo?.depName

        // TextView Level.
        val textLevel = findViewById<XTextView>(R.id.textView_Level)
        textLevel.text = XApp.getInstance()?.userInfo?.levelName

        //Show image.
        if (person?.personGrpPict != null) {
            // Takes the loaded picture id as the current one, so a later command without a new
            // picture keeps it.
            mPersonGrpPict = person?.personGrpPict
            findViewById<XInputImageCircle>(R.id.inputImage_EmployeeImage).loadUrl(
                this@EmployeeProfileErpActivity,
                getUrlImgMPicture(
                    mPersonGrpPict
                )
            )
        }
    }

    private fun setWidgetEvent() {
        // Set color by code.
        val constraintHeader = findViewById<ConstraintLayout>(R.id.constraint_Header)
        // Vertical gradient from theme colour COLOR1 at the top to COLOR14 at the bottom.
        constraintHeader.background = GradientDrawableUtil.create(
            intArrayOf(
                getColor(ColorsTheme.COLOR1),
                getColor(ColorsTheme.COLOR14)
            ), GradientDrawable.Orientation.TOP_BOTTOM
        )

        // QR click.
        findViewById<XMaterialCardView>(R.id.cardView_Qr).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                QrUqDialogFragment().show(
                    supportFragmentManager,
                    TAG_DIALOG_QR
                )
            }
        })

        // Change Password.
        findViewById<XTextView>(R.id.textView_ChangePassword)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                start(ChangePasswordActivity::class.java,
                    this@EmployeeProfileErpActivity, RC_CHANGE_PASSWORD)
            }
        })

        // Edit Profile.
        findViewById<ConstraintLayout>(R.id.constraint_ButtonEditProfile)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // Opens the editor with the CmdGrp1 data and the user's person id; a RESULT_OK
                // under RC_EDIT_PROFILE reloads CmdGrp3.
                start(
                    EmployeeEditProfileActivity.newInstance(
                        this@EmployeeProfileErpActivity,
                        mCmdGrp1,
                        XApp.getInstance()?.userInfo?.personId
                    ), this@EmployeeProfileErpActivity, RC_EDIT_PROFILE
                )
            }
        })

        // Click camera|gallery.
        findViewById<XInputImageCircle>(R.id.inputImage_EmployeeImage).setOnXChooseImageClickListener {
            // The dialog answers through onCameraClick or onGalleryClick.
            ChooseImageDialog().show(
                supportFragmentManager,
                TAG_DIALOG_CHOOSE_IMAGE
            )
        }

        // Change Level.
        findViewById<ConstraintLayout>(R.id.constraint_ButtonEditChangeLevel)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // A RESULT_OK under RC_INITIAL redraws the views from the updated user info.
                start(
                    SettingGlobalSessionActivity.newInstance(
                        this@EmployeeProfileErpActivity,
                        XApp.getInstance()?.loginData,
                        true
                    ), this@EmployeeProfileErpActivity, RC_INITIAL
                )
            }
        })
    }

    /**
     * The id goes into the query as text. With id 42 the query ends in Prod_Grp_Pict=42, and with
     * a null id it ends in Prod_Grp_Pict=null.
     */
    private fun getUrlImgMPicture(prodGrpPict: Int? = null): String {
        val info = XApp.getInstance()?.info
        return "${info?.baseUrlAPI}ImageMaster/Img_MPicture?key=${info?.chName}&Prod_Grp_Pict=$prodGrpPict"
    }

    //region Gallery & Camera
    override fun onGalleryClick() {
        super.onGalleryClick()
        // If checkPermissions returns false, the picker opens from onRequestPermissionsResult
        // under the same request code.
        if (checkPermissions(
                RC_GALLERY_PERMISSION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            openGallery(RC_GALLERY)
        }
    }

    override fun onCameraClick() {
        super.onCameraClick()
        if (checkPermissions(
                RC_CAMERA_PERMISSION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        ) {
            // The returned uri is kept, since RC_CAMERA's result handler reads the capture from
            // mImagePath.
            mImagePath = openCamera(RC_CAMERA).toString()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Each case repeats the action that its click handler would have taken once the
        // permissions were granted.
        when (requestCode) {
            RC_GALLERY_PERMISSION -> {
                if (requestPermissionsResult(permissions, grantResults)) {
                    openGallery(RC_GALLERY)
                }
            }
            RC_CAMERA_PERMISSION -> {
                if (requestPermissionsResult(permissions, grantResults)) {
                    mImagePath = openCamera(RC_CAMERA).toString()
                }
            }
        }
    }
    //endregion

    //region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_employee_profile_erp)

        // Set supportActionBar.
        setSupportActionBar(setToolbarTitle(getString(R.string.personal_Information)))
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(null)
        setHomeAsUpIndicator(this, R.drawable.ic_back)

        // Let the layout extend under the status bar.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            -1
        )

        // Listeners are set on every creation; the requests run only on first creation, and after
        // recreation the models come back through onRestoreInstanceState.
        setWidgetEvent()
        if (savedInstanceState == null) {
            initial()
        }

        val profile = XApp.getInstance()?.settingMenu?.profile
        // The edit card shows only when the profile menu setting has edit set to true, and the QR
        // card only when uq is true; a missing setting hides both.
        if (profile != null && profile.edit == true) {
            findViewById<XMaterialCardView>(R.id.cardView_Edit).visibility = View.VISIBLE
        } else {
            findViewById<XMaterialCardView>(R.id.cardView_Edit).visibility = View.GONE
        }

        if (XApp.getInstance()?.settingMenu?.profile?.uq == true) {
            findViewById<XMaterialCardView>(R.id.cardView_Qr).visibility = View.VISIBLE
        } else {
            findViewById<XMaterialCardView>(R.id.cardView_Qr).visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                RC_GALLERY -> {
                    if (resultCode == Activity.RESULT_OK && data != null && data.data != null) {
                        // Gallery images come in with rotate true; the upload chain starts only if
                        // the preview decoded.
                        if (setImageDrawable(data.data, true)) {
                            warpSaveMPicture()
                        }
                    }
                }
                RC_CAMERA -> {
                    // Reads the capture from the uri stored in onCameraClick. An exception from
                    // parsing or saving is dropped, and the preview stays as it was.
                    if (!mImagePath.isNullOrEmpty() && resultCode == Activity.RESULT_OK) {
                        try {
                            if (setImageDrawable(Uri.parse(mImagePath), true)) {
                                warpSaveMPicture()
                            }
                        } catch (ex: Exception) {
                        }
                    }
                }
                // Reloads the profile after editing, with nothing chained after it.
                RC_EDIT_PROFILE -> getCmdGrp3 {}
                RC_INITIAL -> setUI()
            }
        }
    }

    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
        when (tag) {
            TAG_API_CMD_GRP_3 -> onAlertCase(responseAlert, object : AlertCaseListener {
                override fun onSession() {
                    super.onSession()
                    // Adopts the session request from the alert so that getCmdGrp3 sends it; only
                    // CmdGrp3 alerts are handled.
                    controlSession = cmdGrp3?.controlSessionRequest
                    getCmdGrp3 {}
                }
            })
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // Each retry runs only that one request: a retried CmdGrp1 does not go on to CmdGrp3, and
        // a lost picture upload is not retried.
        when (tag) {
            TAG_API_CMD_GRP_1  -> getCmdGrp1 {}
            TAG_API_CMD_GRP_3 -> getCmdGrp3 {}
            TAG_API_SAVE_M_PICTURE -> {}
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(SS_CMD_GRP_3, mCmdGrp3)
        outState.putParcelable(SS_CMD_GRP_1, mCmdGrp1)
        // The nullable id is written with the putInt helper and read back in
        // onRestoreInstanceState with getIntOrNull.
        outState.putInt(SS_PERSON_GRP_PICT, mPersonGrpPict)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restores what command() and the edit screen need; mImagePath is not part of the saved
        // state.
        mCmdGrp3 =  savedInstanceState?.getParcelable(SS_CMD_GRP_3)
        mCmdGrp1 = savedInstanceState?.getParcelable(SS_CMD_GRP_1)
        mPersonGrpPict = savedInstanceState?.getIntOrNull(SS_PERSON_GRP_PICT)
    }
    //endregion

    companion object {
        private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
        private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
        private const val TAG_API_CMD_COMMAND = "TAG_API_CMD_COMMAND"
        private const val TAG_API_SAVE_M_PICTURE = "TAG_API_SAVE_M_PICTURE"
        private const val TAG_DIALOG_QR = "TAG_DIALOG_QR"
        private const val TAG_DIALOG_CHOOSE_IMAGE = "TAG_DIALOG_CHOOSE_IMAGE"

        private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
        private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
        private const val SS_PERSON_GRP_PICT = "SS_PERSON_GRP_PICT"

        /**
         * Request codes shared by startActivityForResult calls, permission requests and the
         * results that come back to this activity.
         */
        private const val RC_CHANGE_PASSWORD = 0
        private const val RC_EDIT_PROFILE = 1
        private const val RC_INITIAL = 2
        private const val RC_CAMERA_PERMISSION = 10
        private const val RC_CAMERA = 11
        private const val RC_GALLERY_PERMISSION = 12
        private const val RC_GALLERY = 13
    }
}
