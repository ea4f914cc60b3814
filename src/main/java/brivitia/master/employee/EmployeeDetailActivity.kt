/*
 * Drives a screen that creates or edits one employee: it loads reference data through getCmdGrp1
 * and the person record through getCmdGrp3, fills the form, and keeps the person's shop rows in
 * mData while saved rows that were removed wait in mDataDelete. Saving runs a fixed chain:
 * warpSaveMPicture uploads a newly picked photo when there is one, command sends the person with
 * its shop rows, and its success calls personObjSave to send the permission list held in
 * dataAuthentication. All screen state sits in fields that are written to and read back from the
 * instance-state Bundle, so onCreate fetches data only on a fresh start. Dialog and API callbacks
 * are routed by string tags, and finish clears the control session that came with the group-3
 * response.
 */
package brivitia.master.employee

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.ScrollView
import androidx.recyclerview.widget.RecyclerView
import brivitia.authenticationapi.Session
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
import brivitia.common.model.ControlSessionModel
import brivitia.common.utility.Base64Util
import brivitia.common.utility.checkPermissions
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getBitmapFromUri
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.openCamera
import brivitia.common.utility.openGallery
import brivitia.common.utility.putInt
import brivitia.common.utility.requestPermissionsResult
import brivitia.common.utility.resize
import brivitia.common.utility.rotate
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.setOnTouchHideKeyboardListener
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputImageCircle
import brivitia.common.widget.XInputText
import brivitia.common.widget.XRadioButton
import brivitia.master.R
import brivitia.master.authentication.AuthenticationMainActivity
import brivitia.master.employee.adapter.EmployeeDetailAdapter
import brivitia.masterapi.employee.AuthenticationModel
import brivitia.masterapi.employee.CmdGrp1Model
import brivitia.masterapi.employee.CmdGrp3Model
import brivitia.masterapi.employee.CommandModel
import brivitia.masterapi.employee.EmployeeApi
import brivitia.masterapi.employee.MDepPersonDepIdModel

/**
 * Request code for the shop lookup screen; its RESULT_OK carries the whole current selection in
 * EXT_DEV_DATA, not just the changes.
 */
private val REQ_SELECT_DEV = 1

/**
 * Request code for the permissions screen, whose RESULT_OK replaces dataAuthentication with its
 * EXT_DATA list.
 */
private val REQ_SET_AUTHENTICATION = 2

// #region ● TAG ●
private val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
/**
 * The show calls and the when branches below use string literals with these same values, so both
 * sides must keep identical text for a dialog callback to reach its branch.
 */
private val TAG_DIALOG_DELETE_ITEM = "TAG_DIALOG_DELETE_ITEM"
private val TAG_DIALOG_VALIDATE_USER_NAME = "TAG_DIALOG_VALIDATE_USER_NAME"
private val TAG_DIALOG_CHOOSE_IMAGE = "TAG_DIALOG_CHOOSE_IMAGE"

/**
 * Passed to the API listeners; the same text selects the retry branch in
 * onApiAlertDialogConnectionLostRightClick, and TAG_API_GET_AUTHENTICATION the retry in the
 * confirm-right handler.
 */
private val TAG_API_GET_AUTHENTICATION = "TAG_API_GET_AUTHENTICATION"
private val TAG_API_SAVE_AUTHENTICATION = "TAG_API_SAVE_AUTHENTICATION"
private val TAG_API_CMD_COMMAND = "TAG_API_CMD_COMMAND"
private val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private val TAG_API_SAVE_M_PICTURE = "TAG_API_SAVE_M_PICTURE"
// #endregion

// #region ● SS ●
private val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
/**
 * Bundle keys; onSaveInstanceState and onRestoreInstanceState both use literals of these values,
 * and a key that differs between the two brings its field back null or empty.
 */
private val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private val SS_ITEM_DELETE = "SS_ITEM_DELETE"
private val SS_DATA_LIST_DELETE = "SS_DATA_LIST_DELETE"
private val SS_IMAGE_PATH = "SS_IMAGE_PATH"
private val SS_PERSON_GRP_PICT = "SS_PERSON_GRP_PICT"

/**
 * Holds mData, the shop rows currently shown.
 */
private val SS_DATA_ITEM = "SS_DATA_ITEM"
private val SS_AUTHENTICATION_DATA = "SS_AUTHENTICATION_DATA"
// #endregion

// #region ● Extra ●
private val EXT_POINT_ID = "EXT_POINT_ID"
// #endregion

// #region ● REQ ●
private val REQ_PERMISSION_CAMERA = 10
/**
 * The camera pair: the permission request code first, then the activity-result code used once the
 * camera is launched.
 */
private val REQ_OPEN_CAMERA = 11

/**
 * Same pairing for the gallery: permission code, then the result code for the picked image.
 */
private val REQ_PERMISSION_GALLERY = 12
private val REQ_OPEN_GALLERY = 13
// #endregion

class EmployeeDetailActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss,
    ChooseImageDialog.OnClickListener{

    /**
     * Reference data from cmdGrp1; handed to the shop lookup and JSON-copied as the base of the
     * command request, so a save before it arrives starts from an empty request.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * Person record, its shop rows and control session from cmdGrp3; null until that call
     * succeeds, and command and personObjSave both read personId from its first mPerson.
     */
    var mCmdGrp3: CmdGrp3Model.Response? = null

    /**
     * Permission list: seeded with defaults by setObjectAuthenticationModel, its activeTyp flags
     * updated by getDataAuthentication, replaced by the permission screen's result and sent by
     * personObjSave.
     */
    private var dataAuthentication: ArrayList<AuthenticationModel.Response.PersonObjRetrieveResponse>? = null
    /**
     * Row awaiting the delete confirmation dialog.
     */
    private var itemDelete : CmdGrp3Model.Response.MDepPerson? = null

    /**
     * Uri string of a captured or picked photo; a non-empty value together with a null
     * mPersonGrpPict marks a new photo still to upload.
     */
    private var mImagePath: String? = null
    /**
     * Id of the stored picture: setUI copies it from the record, setImageDrawable clears it when a
     * new photo is chosen, and command sends it as personGrpPict.
     */
    var mPersonGrpPict: Int? = null
    /**
     * Shop rows bound to the adapter; setUI and state restore assign a new list, so setAdapter has
     * to hand the adapter the current reference each time.
     */
    private var mData : ArrayList<CmdGrp3Model.Response.MDepPerson> = arrayListOf()
    /**
     * Rows with a positive xsysId that were taken out of mData; command sends them as
     * mDepPersonDelete.
     */
    private var mDataDelete : ArrayList<CmdGrp3Model.Response.MDepPerson> = arrayListOf()

    /**
     * Runs on every exit through finish, including save success and the left confirm on a group-3
     * alert, and clears only the first control session's cSXsysId.
     */
    override fun finish() {
        if((mCmdGrp3?.controlSessionRequest?.size?:0) > 0){
            val sessionControl: ArrayList<ControlSessionModel> = arrayListOf(
                ControlSessionModel().apply {
                    // The size check above guarantees index 0 exists for this !!.
                    cSXsysId = mCmdGrp3?.controlSessionRequest!![0].cSXsysId
                }
            )
            Session(this).clear(sessionControl)
        }
        super.finish()
    }

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
    }

    /**
     * Only the delete confirmation acts on the right button; other tags fall through to the base
     * handler.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when(tag){
            "TAG_DIALOG_DELETE_ITEM" -> {
                // itemDelete holds the row across the confirm dialog and is kept in saved state,
                // so the confirm still works after recreation. The row is removed from mData, and
                // a row saved before is also queued for server deletion.
                itemDelete?.let {
                    // A positive xsysId means the row exists on the server; a new row has null or
                    // non-positive xsysId (null becomes -1 here) and is simply dropped.
                    if ((it.xsysId ?: -1) > 0) mDataDelete.add(it)
                    mData.remove(it)
                    itemDelete = null
                    // Validation runs before the refresh because removing the last row must
                    // disable the save button.
                    validate()
                    setAdapter()
                }
            }
        }
    }

    override fun onAlertDialog2Cancel(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(v, tag, dialog)
    }

    override fun onAlertDialog2Close(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Close(v, tag, dialog)
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when(tag){
            "TAG_DIALOG_SAVE_SUCCESS" -> {
                // Reports RESULT_OK to the caller before closing, once the success dialog for a
                // save is dismissed.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, alert, grp)
        when(tag){
            "TAG_API_CMD_GRP_3" -> {
                // Declining a group-3 confirmation leaves the screen, since the form has no record
                // to show.
                finish()
            }
        }
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, alert, grp)
        when(tag){
            "TAG_API_CMD_GRP_3" -> {
                // Accepting hands the alert and its group data to EmployeeDetailAlertCaseListener
                // to act on the alert case.
                alert.onAlertCase(EmployeeDetailAlertCaseListener(this, grp))
            }
            "TAG_API_GET_AUTHENTICATION" -> {
                // Accepting retries the permission fetch.
                getDataAuthentication()
            }
        }
    }

    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertMessageClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
    }

    /**
     * The right button retries the call matching the tag; the group-3 retry only calls setUI and,
     * unlike initial, does not call getDataAuthentication afterward.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when(tag){
            "TAG_API_SAVE_M_PICTURE" -> {
                warpSaveMPicture()
            }
            "TAG_API_CMD_GRP_3" -> {
                getCmdGrp3 {
                    setUI()
                }
            }
            "TAG_API_CMD_GRP_1" -> {
                getCmdGrp1()
            }
            "TAG_API_CMD_COMMAND" -> {
                command()
            }
            "TAG_API_SAVE_AUTHENTICATION" -> {
                personObjSave()
            }
        }
    }

    override fun onApiAlertDialogErrorDismiss(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogErrorDismiss(v, tag, dialog, alert, grp)
    }

    /**
     * Refills every field saved by onSaveInstanceState; onCreate skips initial when state exists,
     * so these values are all the screen has.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mCmdGrp1 = savedInstanceState?.getParcelable("SS_CMD_GRP_1")
        mCmdGrp3 = savedInstanceState?.getParcelable("SS_CMD_GRP_3")
        itemDelete = savedInstanceState?.getParcelable("SS_ITEM_DELETE")
        mImagePath = savedInstanceState?.getString("SS_IMAGE_PATH")
        mPersonGrpPict = savedInstanceState?.getIntOrNull("SS_PERSON_GRP_PICT")
        mData = savedInstanceState?.getParcelableArrayList("SS_DATA_ITEM")?: arrayListOf()
        mDataDelete = savedInstanceState?.getParcelableArrayList("SS_DATA_LIST_DELETE")?: arrayListOf()
        dataAuthentication = savedInstanceState?.getParcelableArrayList("SS_AUTHENTICATION_DATA")
        // The recreated RecyclerView has no adapter yet, so this builds one over the restored
        // mData.
        setAdapter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_CMD_GRP_1", mCmdGrp1)
        outState.putParcelable("SS_CMD_GRP_3", mCmdGrp3)
        outState.putParcelable("SS_ITEM_DELETE", itemDelete)
        outState.putString("SS_IMAGE_PATH", mImagePath)
        // This putInt extension takes a nullable Int and is read back with getIntOrNull, so a
        // missing picture id comes back as null.
        outState.putInt("SS_PERSON_GRP_PICT", mPersonGrpPict)
        outState.putParcelableArrayList("SS_DATA_ITEM", mData)
        outState.putParcelableArrayList("SS_DATA_LIST_DELETE", mDataDelete)
        outState.putParcelableArrayList("SS_AUTHENTICATION_DATA", dataAuthentication)

    }

    /**
     * Listeners are wired on every creation, while data loading through initial happens only on a
     * fresh start; after recreation the restored fields are used instead.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_employee_detail)
        setDefaultToolbar(getString(R.string.create_employee))
        setEvent()
        if (savedInstanceState != null) return
        initial()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            REQ_SELECT_DEV -> {
                if(resultCode == Activity.RESULT_OK){
                    // The extra is JSON-copied into an array; a missing extra or a failed copy
                    // yields an empty array, which removes every current row.
                    val listItem = (data?.getParcelableArrayListExtra<CmdGrp3Model.Response.MDepPerson>("EXT_DEV_DATA")?: arrayListOf())
                        .convertTo<Array<CmdGrp3Model.Response.MDepPerson>>() ?: arrayOf()

                    // Items no longer selected are removed; those already saved are also sent for deletion
                    val listRemoveItem = mData.filterNot { item -> item.depId in listItem.map { it.depId } }
                    // The lookup returns the full selection, so rows are diffed by depId. Example:
                    // mData depIds {1, 2}, returned {2, 3}: row 1 is removed (and queued when its
                    // xsysId is positive), row 2 is kept with its xsysId, and row 3 is appended.
                    val listDeleteItem = listRemoveItem.filter {
                        (it.xsysId ?: -1) > 0
                    }
                    mDataDelete.addAll(listDeleteItem)
                    mData.removeAll(listRemoveItem)
                    val listDepId = mData.map { it.depId }
                    // Only depIds not already present are appended, so kept rows retain their
                    // server xsysId.
                    val listAdd = listItem.filterNot { item -> item.depId in listDepId }
                    mData.addAll(listAdd)
                    validate()
                    setAdapter()
                }
            }
            REQ_SET_AUTHENTICATION -> {
                if(resultCode == Activity.RESULT_OK){
                    // Replaces the whole list, and a result without the extra leaves it null.
                    dataAuthentication = data?.getParcelableArrayListExtra("EXT_DATA")
                }
            }
            REQ_OPEN_GALLERY -> {
                val imageUri = data?.data
                if(resultCode == Activity.RESULT_OK && data != null && imageUri != null){
                    // Gallery images are rotated like camera images before showing.
                    setImageDrawable(imageUri, true)
                }
            }
            REQ_OPEN_CAMERA -> {
                // mImagePath was set when the camera was launched and is kept in saved state, so
                // it is still there if the activity was recreated while the camera was open.
                if(!mImagePath.isNullOrEmpty() && resultCode == Activity.RESULT_OK){
                    try {
                        setImageDrawable(Uri.parse(mImagePath), true)
                    }catch (e: Exception){

                    }
                }
            }
        }
    }

    /**
     * Each launch happens only when requestPermissionsResult reports the permissions granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when(requestCode){
            REQ_PERMISSION_CAMERA -> {
                if(requestPermissionsResult(permissions, grantResults)){
                    // The uri returned by openCamera is kept as a string so the result handler can
                    // reload the photo from it.
                    mImagePath = openCamera(REQ_OPEN_CAMERA).toString()
                }
            }
            REQ_PERMISSION_GALLERY -> {
                if(requestPermissionsResult(permissions, grantResults)){
                    openGallery(REQ_OPEN_GALLERY)
                }
            }
        }
    }

    override fun onCameraClick() {
        super.onCameraClick()
        // When checkPermissions returns false, the camera is launched from
        // onRequestPermissionsResult under the same request code once the permissions are granted
        // there.
        if (checkPermissions(REQ_PERMISSION_CAMERA, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")) {
            mImagePath = openCamera(REQ_OPEN_CAMERA).toString()
        }
    }

    override fun onGalleryClick() {
        super.onGalleryClick()
        if (checkPermissions(REQ_PERMISSION_GALLERY, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
            openGallery(REQ_OPEN_GALLERY)
        }
    }

    /**
     * Builds the picture URL from the app's base API URL, chName as key and the picture id; a null
     * id would print as the text null, but setUI calls it only with a non-null id.
     */
    private fun getUrlImgMPicture(prodGrpPict: Int? = null): String {
        val info = XApp.getInstance()?.info
        return "${info?.baseUrlAPI}ImageMaster/Img_MPicture?key=${info?.chName}&Prod_Grp_Pict=${prodGrpPict}"
    }

    /**
     * Null when the caller passed no point id; only the group-3 call uses it.
     */
    private fun getPointId(): Int?{
        return intent.getIntOrNull("EXT_POINT_ID")
    }

    /**
     * The defaults go in first so getDataAuthentication, called after group 3 returns a person,
     * can overwrite their activeTyp; the group-1 and group-3 calls run independently.
     */
    private fun initial(){
        setObjectAuthenticationModel()
        getCmdGrp1()
        getCmdGrp3 {
            setUI()
            getDataAuthentication()
        }

    }

    /**
     * Save is read-only when any of the four fields is empty while it has a require text, or when
     * mData is empty. Example: an empty email with no require text does not block saving.
     */
    private fun validate(){
        var isDisable = findViewById<XInputText>(R.id.inputText_EmployeeName).getText().toString().isEmpty() && !findViewById<XInputText>(R.id.inputText_EmployeeName).getRequireText().isNullOrEmpty()
        isDisable = findViewById<XInputText>(R.id.inputText_UserName).getText().toString().isEmpty() && !findViewById<XInputText>(R.id.inputText_UserName).getRequireText().isNullOrEmpty() || isDisable
        isDisable = findViewById<XInputText>(R.id.inputText_PhoneNo).getText().toString().isEmpty() && !findViewById<XInputText>(R.id.inputText_PhoneNo).getRequireText().isNullOrEmpty() || isDisable
        isDisable = findViewById<XInputText>(R.id.inputText_Email).getText().toString().isEmpty() && !findViewById<XInputText>(R.id.inputText_Email).getRequireText().isNullOrEmpty() || isDisable
        isDisable = mData.isNullOrEmpty() || isDisable

        findViewById<XButton>(R.id.buttonSave).setReadOnly(isDisable)
    }

    /**
     * Decodes the stored uri, resizes it to the app's base image size (0 when app info is
     * missing), rotates it and encodes it as Base64; null when there is no path or the rotation
     * yields null.
     */
    internal fun getImagePathBase64(): String?{

        if(mImagePath.isNullOrEmpty()) return null
        val mUri = Uri.parse(mImagePath)
        val info = XApp.getInstance()?.info
        val bitmap = contentResolver.getBitmapFromUri(mUri).resize(
                info?.baseImageWidth ?: 0,
                info?.baseImageHeight ?: 0
            ).rotate(this, mUri)?: return null
        return Base64Util.toBase64(bitmap)

    }

    /**
     * Failures are swallowed, so a file that cannot be decoded leaves the preview unchanged.
     */
    private fun setImageDrawable(uri: Uri?, rotate: Boolean? = null){
        try {
            val info = XApp.getInstance()?.info
            // A file that does not decode throws at the !!, before the id is cleared and the
            // path stored, so the preview, path and id stay as they were.
            val bitmap = contentResolver.getBitmapFromUri(uri)!!.resize(
                info?.baseImageWidth ?: 0,
                info?.baseImageHeight ?: 0
            )
            // Rotation applies only when rotate is true; both callers here pass true.
            val imageBitmap = if(rotate == true) bitmap.rotate(this, uri) else bitmap
            // Clearing the id marks the new photo as pending, which saveMPicture checks before
            // uploading.
            mPersonGrpPict = null
            mImagePath = uri?.toString()
            findViewById<XInputImageCircle>(R.id.inputImage_EmployeeImage).setImageDrawable(BitmapDrawable(resources, imageBitmap))
        }catch (e: Exception){

        }
    }

    /**
     * Sends the screen's controlSession with the point id from the intent; onNext and the tag go
     * to the listener, which also serves the retry path.
     */
    internal fun getCmdGrp3(onNext : () -> Unit){
        showLoadingProgress(supportFragmentManager)
        val requestBody = CmdGrp3Model.Request().apply {
            controlSessionRequest = controlSession
        }
        EmployeeApi(getPointId()).cmdGrp3(this, requestBody, EmployeeDetailCmdGrp3Listener(this, onNext, this, "TAG_API_CMD_GRP_3"))
    }

    /**
     * Only the success override dismisses the loading progress here; the result is just stored for
     * later save and lookup calls.
     */
    private fun getCmdGrp1(){
        showLoadingProgress(supportFragmentManager)
        val requestBody = CmdGrp1Model.Request()
        EmployeeApi().cmdGrp1(this, requestBody, object: ApiAlertActivityListener<CmdGrp1Model.Response>(this, "TAG_API_CMD_GRP_1"){
            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp1Model.Response?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
                dismissLoadingProgress(supportFragmentManager)
                mCmdGrp1 = data
            }
        })
    }

    private fun setEvent(){
        findViewById<ScrollView>(R.id.scrollView).setOnTouchHideKeyboardListener(this)

        findViewById<XButton>(R.id.button_Add_Shop).setOnXClickListener {
            // The current rows are JSON-copied into the lookup's model type so the lookup receives
            // the existing selection.
            val arrayList = (mData.convertTo<Array<MDepPersonDepIdModel.Response>>() ?: arrayOf()).toCollection(arrayListOf())
            EmployeeShopLookupActivity.newInstance(this, mCmdGrp1, arrayList).start(this, REQ_SELECT_DEV)
        }

        findViewById<XButton>(R.id.buttonSave).setOnXClickListener {
            when{
                // A separate length rule from validate, which only checks emptiness: a user name
                // shorter than 10 characters shows an alert with the field's header text and stops
                // the save.
                findViewById<XInputText>(R.id.inputText_UserName).getText().toString().length < 10 ->{
                    val msg = findViewById<XInputText>(R.id.inputText_UserName).getHeaderText()+"ต้องมีจำนวน 10 อักษรขึ้นไป"
                    AlertIntervalDialog.Builder("", msg).show(supportFragmentManager, "TAG_DIALOG_VALIDATE_USER_NAME")
                }
                else ->{
                    // Starts the save chain: picture upload when needed, then command, then
                    // personObjSave.
                    warpSaveMPicture()
                }
            }
        }

        findViewById<XButton>(R.id.buttonSetAuthentication).setOnXClickListener {
            AuthenticationMainActivity.newInstance(this, dataAuthentication).start(this, REQ_SET_AUTHENTICATION)
        }

        findViewById<XInputImageCircle>(R.id.inputImage_EmployeeImage).setOnXChooseImageClickListener {
            ChooseImageDialog().show(supportFragmentManager,"TAG_DIALOG_CHOOSE_IMAGE")
        }

        // Each of the four text watchers reruns validate after every edit so the save button
        // follows the required fields.
        findViewById<XInputText>(R.id.inputText_EmployeeName).setXTextChangedListener(object:
            XInputText.XTextChangedListener {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    validate()
                }
            })

        findViewById<XInputText>(R.id.inputText_UserName).setXTextChangedListener(object:
            XInputText.XTextChangedListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                validate()
            }
        })

        findViewById<XInputText>(R.id.inputText_PhoneNo).setXTextChangedListener(object:
            XInputText.XTextChangedListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                validate()
            }
        })

        findViewById<XInputText>(R.id.inputText_Email).setXTextChangedListener(object:
            XInputText.XTextChangedListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                validate()
            }
        })


    }

    /**
     * Creates the adapter once; later calls pass the current mData reference and redraw the whole
     * list.
     */
    private fun setAdapter(){
        if(findViewById<RecyclerView>(R.id.recyclerView).adapter == null){
            findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(this, true)
            findViewById<RecyclerView>(R.id.recyclerView).adapter = EmployeeDetailAdapter(mData).apply {
                setOnItemRemoveListener { _, data ->
                    itemDelete = data
                    // The row is held in itemDelete and the dialog is not cancelable, so the row
                    // is removed only after the right button is pressed.
                    AlertDialog2.Builder()
                        .setIsCancelable(false)
                        .setMessage(getString(R.string.do_you_want_to_delete_item))
                        .setButtonRightText(getString(R.string.ok))
                        .setButtonLeftText(getString(R.string.cancel))
                        .show(supportFragmentManager,"TAG_DIALOG_DELETE_ITEM")

                }
            }
        }
        else{
            (findViewById<RecyclerView>(R.id.recyclerView).adapter as? EmployeeDetailAdapter)?.apply {
                // Reassigned because setUI and state restore replace mData with a new list the
                // adapter does not hold yet.
                data = mData
                notifyDataSetChanged()
            }
        }
    }

    private fun getDataAuthentication(){
        val personId = mCmdGrp3?.mPerson?.firstOrNull()?.personId
        // Nothing to fetch for a new employee: a null personId becomes -1 and returns, while 0
        // passes.
        if((personId ?: -1)  < 0) return
        val requestBody = AuthenticationModel.Request().apply {
            personObjRetrieveRequest = AuthenticationModel.Request.PersonObjRetrieveRequest().apply {
                this.personId = personId
            }
        }
        showLoadingProgress(this@EmployeeDetailActivity.supportFragmentManager)
        EmployeeApi().personObjRetrieve(this, requestBody, object: ApiAlertActivityListener<AuthenticationModel.Response>(this, "TAG_API_GET_AUTHENTICATION"){
            override fun alertSuccess(oResponse: ServiceResponse, data: AuthenticationModel.Response?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
                this@EmployeeDetailActivity.dismissLoadingProgress(this@EmployeeDetailActivity.supportFragmentManager)
                data?.personObjRetrieveResponse?.let { responseList ->
                    for(item in responseList){
                        // Only entries already in dataAuthentication are updated, matched by
                        // objId; ids missing from the seeded list are ignored. Example: the server
                        // returns an objId with N and the default Y becomes N.
                        dataAuthentication?.find { it.objId == item?.objId }?.activeTyp = item?.activeTyp
                    }
                }
            }

            override fun error(oResponse: ServiceResponse, data: AuthenticationModel.Response?) {
                this@EmployeeDetailActivity.dismissLoadingProgress(this@EmployeeDetailActivity.supportFragmentManager)
            }
        })
    }

    /**
     * Seeds one entry for each id and label pair, all active with Y, before any server data
     * arrives.
     */
    private fun setObjectAuthenticationModel(){
        dataAuthentication = arrayListOf()
        listOf(
            Pair(262101, R.string.storefront),
            Pair(118101, R.string.manage_products),
            Pair(153101, R.string.stock_count_update),
            Pair(544001, R.string.stock_balance),
            Pair(29101, R.string.purchase_order),
            Pair(43101, R.string.receive_from_purchase),
            Pair(314101, R.string.sales_history),
            Pair(703002, R.string.sales_analysis),
            Pair(112101, R.string.product_group),
            Pair(138101, R.string.unit_product),
            Pair(105101, R.string.staff),
        ).forEach {
            dataAuthentication?.add(
                AuthenticationModel.Response.PersonObjRetrieveResponse().apply {
                    objId = it.first
                    menuName = getString(it.second)
                    activeTyp = "Y"
                }
            )
        }
    }

    internal fun setUI(){
        val inputText_EmployeeName =findViewById<XInputText>(R.id.inputText_EmployeeName)
        val inputText_UserName = findViewById<XInputText>(R.id.inputText_UserName)
        val inputText_PhoneNo = findViewById<XInputText>(R.id.inputText_PhoneNo)
        val inputText_Email = findViewById<XInputText>(R.id.inputText_Email)


        val mPerson = mCmdGrp3?.mPerson?.firstOrNull()
        val mDepPerson = mCmdGrp3?.mDepPerson

        inputText_EmployeeName.setText(mPerson?.personFirstname)
        inputText_UserName.setText(mPerson?.personCode)
        inputText_PhoneNo.setText(mPerson?.mobile)
        inputText_Email.setText(mPerson?.email)
        mPersonGrpPict = mPerson?.personGrpPict

        // Radio index 0 stands for activeTyp Y; anything else, including a missing person, selects
        // index 1.
        findViewById<XRadioButton>(R.id.radio_active_type).radioChecked = (if(mPerson?.activeTyp == "Y") 0 else 1)

        if(mPerson?.personGrpPict != null){
            findViewById<XInputImageCircle>(R.id.inputImage_EmployeeImage).loadUrl(this@EmployeeDetailActivity, getUrlImgMPicture(mPerson.personGrpPict))
        }

        // A personId means an existing employee: the server's shop rows replace mData and the
        // labels switch to edit; in create mode mData stays as it was.
        if(mPerson?.personId != null){
            mData = mDepPerson ?: arrayListOf()
            findViewById<XButton>(R.id.buttonSave).setText(getString(R.string.edit))
            setDefaultToolbar(getString(R.string.edit_employee))
        }
        else{
            findViewById<XButton>(R.id.buttonSave).setText(getString(R.string.create))

        }

        // Validation comes after the fields and mData are filled so the button reflects the loaded
        // data.
        validate()
        setAdapter()
    }

    /**
     * Three cases: no id, no new path and an old picture on the record continues without
     * uploading; a new path with no id uploads on a background thread and the runnable gets
     * onNext; anything else continues directly.
     */
    private fun saveMPicture(onNext: () -> Unit){

        val mPerson = mCmdGrp3?.mPerson?.firstOrNull()
        val oldPersonGrpPict = mPerson?.personGrpPict

        if(mPersonGrpPict == null && mImagePath.isNullOrEmpty() && oldPersonGrpPict != null){
            mPersonGrpPict = null
            onNext()
            return
        }
        if(!mImagePath.isNullOrEmpty() && mPersonGrpPict == null){
            // The upload runs off the main thread; onNext is handed to
            // EmployeeDetailSaveMPictureRunnable so the chain continues from there.
            Thread(EmployeeDetailSaveMPictureRunnable(this, onNext)).start()
            return
        }
        onNext()

    }

    private fun warpSaveMPicture(){
        // Progress is shown first because the upload can take time before command shows its own.
        showLoadingProgress(supportFragmentManager)
        saveMPicture {
            command()
        }
    }

    private fun command(){
        // The request starts as a JSON copy of mCmdGrp1, or an empty request when that data is
        // missing or the copy fails.
        val commandRequest = mCmdGrp1.convertTo<CommandModel.Request>()?: CommandModel.Request()

        commandRequest.controlSessionRequest = mCmdGrp3?.controlSessionRequest
        // The person is JSON-copied from the first loaded record, or an empty one when creating,
        // then overwritten with the form values below.
        val mPerson = ((mCmdGrp3?.mPerson?.firstOrNull() ?: CmdGrp3Model.Response.MPerson()).convertTo<CommandModel.Request.MPerson>()?:CommandModel.Request.MPerson()).apply person@{
            // Maps the radio back the same way setUI set it: index 0 is Y, otherwise N.
            activeTyp = if(findViewById<XRadioButton>(R.id.radio_active_type).radioChecked == 0) "Y" else "N"
            personFirstname = findViewById<XInputText>(R.id.inputText_EmployeeName).getText()
            personCode = findViewById<XInputText>(R.id.inputText_UserName).getText()
            mobile = findViewById<XInputText>(R.id.inputText_PhoneNo).getText()
            email = findViewById<XInputText>(R.id.inputText_Email).getText()
            personGrpPict = mPersonGrpPict
            mDepPerson = arrayListOf()
            depId = XApp.getInstance()?.userInfo?.depId
            // itemNo numbers rows in mData order starting at 1.0; three rows get 1.0, 2.0 and 3.0.
            var count = 1.0
            mData.forEach {
                mDepPerson?.add(CommandModel.Request.MPerson.MDepPerson().apply {
                    comId = XApp.getInstance()?.userInfo?.comId
                    cDepId = XApp.getInstance()?.userInfo?.depId
                    depId = it.depId
                    // Uses the personId of the person being built, which is null when creating.
                    personId = this@person.personId
                    itemNo = count
                    xsysId = it.xsysId
                })
                count += 1.0
            }
        }

        // The deletion list is attached only when at least one saved row was removed.
        if(mDataDelete.size > 0){
            commandRequest.mDepPersonDelete = (mDataDelete.convertTo<Array<CommandModel.Request.MDepPersonDelete>>() ?: arrayOf<CommandModel.Request.MDepPersonDelete>()).toCollection(arrayListOf())
        }

        commandRequest.mPerson = arrayListOf()
        commandRequest.mPerson?.add(mPerson)

        showLoadingProgress(supportFragmentManager)
        EmployeeApi().command(this, commandRequest, object: ApiAlertActivityListener<CommandModel.Response>(this, "TAG_API_CMD_COMMAND") {
            override fun alertSuccess(oResponse: ServiceResponse, data: CommandModel.Response?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
                dismissLoadingProgress(supportFragmentManager)
                // Writing the returned personId and personCode back into mCmdGrp3 lets
                // personObjSave, which runs next, send the new person's id after a create.
                mCmdGrp3?.mPerson?.firstOrNull()?.personId = data?.mPerson?.firstOrNull()?.personId
                mCmdGrp3?.mPerson?.firstOrNull()?.personCode = data?.mPerson?.firstOrNull()?.personCode

                personObjSave()

            }
        })
    }

    private fun personObjSave(){
        val requestBody = AuthenticationModel.RequestSave().apply {
            personObjSaveRequest = AuthenticationModel.RequestSave.PersonObjSaveRequest().apply {
                personId = mCmdGrp3?.mPerson?.firstOrNull()?.personId
                // The permission list is JSON-copied into the request's list type, which is
                // inferred from personObjSaveListRequest.
                personObjSaveListRequest = dataAuthentication.convertTo()
            }
        }
        showLoadingProgress(supportFragmentManager)
        // The listener gets the tag whose connection-lost retry calls personObjSave again.
        EmployeeApi().personObjSave(this, requestBody, EmployeeDetailPersonObjSaveListener(this, this, "TAG_API_SAVE_AUTHENTICATION"))
    }

    companion object{
        /**
         * Stores the point id under EXT_POINT_ID, which getPointId reads back and which may be
         * null.
         */
        fun newInstance(context: Context, pointId: Int?): Intent{
            return Intent().apply {
                setClass(context, EmployeeDetailActivity::class.java)
                putInt("EXT_POINT_ID", pointId)
            }
        }
    }

}

// Copies an object into another model type through a JSON round trip; null when parsing fails.
private inline fun <reified T> Any?.convertTo(): T? {
    // Gson copies fields by name, so fields with no match in T are dropped; a null receiver
    // serializes to null and parses back to null.
    val json = gsonCreate().toJson(this)
    return try {
        gsonCreate().fromJson(json, T::class.java)
    } catch (e: Exception) {
        null
    }
}
