/*
 * Registers a new product or edits one by hand: name, unit, group, prices, opening stock, picture,
 * status and the shop sales button flag. initial sets mRegisterFlag from whether the first product
 * in CmdGrp3 has a prodId and picks mShopSalesButtonFlag, then bindData fills the views. Flag "N"
 * swaps the picture and group fields for a barcode field, and command then also sends a barcode
 * row. Saving checks the visible required fields, then runs saveMPicture and command. A new
 * registration ends through the dialog tagged TAG_DIALOG_SAVE_SUCCESS.
 */
package brivitia.master.product

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.ScrollView

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.Base64Util
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getBitmapFromUri
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.getStringOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.checkPermissions
import brivitia.common.utility.openCamera
import brivitia.common.utility.openGallery
import brivitia.common.utility.requestPermissionsResult
import brivitia.common.utility.putInt
import brivitia.common.utility.resize
import brivitia.common.utility.rotate
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setHomeAsUpIndicator
import brivitia.common.utility.setOnTouchHideKeyboardListener
import brivitia.common.utility.setToolbarTitle
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.slideBottomTop
import brivitia.common.utility.slideTopBottom
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputImage
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XInputText
import brivitia.common.widget.XRadioButton
import brivitia.imageapi.ImageApi
import brivitia.imageapi.SaveMPictureModel
import brivitia.master.R
import brivitia.master.product.lookup.ProductGroupLookupActivity
import brivitia.master.product.lookup.ProductUOMLookupActivity
import brivitia.masterapi.Module
import brivitia.masterapi.product.CmdGrp1Model
import brivitia.masterapi.product.CmdGrp3Model
import brivitia.masterapi.product.CommandModel
import brivitia.masterapi.product.ProductApi

private const val EXT_CMD_GRP_1             = "EXT_CMD_GRP_1"
private const val EXT_CMD_GRP_3             = "EXT_CMD_GRP_3"
private const val EXT_BARCODE               = "EXT_BARCODE"
private const val EXT_SHOP_SALES_BUTTON_FLAG= "EXT_SHOP_SALES_BUTTON_FLAG"
private const val EXT_DEFAULT               = "EXT_DEFAULT"

private const val SS_PROD_GRP_PICT          = "SS_PROD_GRP_PICT"
private const val SS_SHOP_SALES_BUTTON_FLAG = "SS_PROD_GRP_PICT"
private const val SS_REGISTER_FLAG          = "SS_REGISTER_FLAG"
private const val SS_PROD_GRP_ID            = "SS_PROD_GRP_ID"
private const val SS_CMD_GRP_1              = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3              = "SS_CMD_GRP_3"
private const val SS_UOM_ID                 = "SS_UOM_ID"
private const val SS_IMAGE_PATH             = "SS_IMAGE_PATH"

private const val TAG_API_COMMAND           = "TAG_API_COMMAND"
private const val TAG_API_SAVE_M_PICTURE    = "TAG_API_SAVE_M_PICTURE"
private const val TAG_DIALOG_SAVE_SUCCESS   = "TAG_DIALOG_SAVE_SUCCESS"
private const val REQ_PERMISSION_CAMERA     = 10
private const val REQ_OPEN_CAMERA           = 11

private const val REQ_PERMISSION_GALLERY    = 20
private const val REQ_OPEN_GALLERY          = 21
private const val REQ_PRODUCT_UOM_LOOKUP    = 30
private const val REQ_PRODUCT_GROUP_LOOKUP  = 40

class ProductRegisterManualActivity : BaseActivity()
    , ApiDialog.OnApiAlertListener
    , AlertIntervalDialog.Listener.OnDialogDismiss {

    companion object {
        private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
        private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"
        private const val EXT_SHOP_SALES_BUTTON_FLAG = "EXT_SHOP_SALES_BUTTON_FLAG"
        private const val EXT_BARCODE = "EXT_BARCODE"
        private const val EXT_DEFAULT = "EXT_DEFAULT"

        private const val SS_IMAGE_PATH = "SS_IMAGE_PATH"
        private const val SS_CAMERA_PATH = "SS_CAMERA_PATH"
        private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
        private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
        private const val SS_REGISTER_FLAG = "SS_REGISTER_FLAG"

        private const val SS_UOM_ID = "SS_UOM_ID"
        private const val SS_PROD_GRP_ID = "SS_PROD_GRP_ID"
        private const val SS_PROD_GRP_PICT = "SS_PROD_GRP_PICT"

        private const val SS_SHOP_SALES_BUTTON_FLAG = "SS_SHOP_SALES_BUTTON_FLAG"

        /**
         * All arguments are optional. The scan screen passes "N" and the scanned barcode;
         * ProductRegisterActivity passes only the two models.
         */
        fun newInstance(context: Context
                        , cmdGrp1Model: CmdGrp1Model.Response? = null
                        , cmdGrp3Model: CmdGrp3Model.Response? = null
                        , shopSalesButtonFlag: String? = null
                        , barcode: String? = null
                        , default: Default? = null): Intent {
            val intent = Intent()
            intent.setClass(context, ProductRegisterManualActivity::class.java)
            intent.putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
            intent.putExtra(EXT_CMD_GRP_3, cmdGrp3Model)
            intent.putExtra(EXT_SHOP_SALES_BUTTON_FLAG, shopSalesButtonFlag)
            intent.putExtra(EXT_BARCODE, barcode)
            intent.putExtra(EXT_DEFAULT, default)
            return intent
        }
    }

    //region Variable
    private var mImagePath: String? = null
    // Camera output uri, set before the camera opens and read when its result arrives.
    private var mCameraPath: String? = null
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    private var mCmdGrp3: CmdGrp3Model.Response? = null
    // "N" for a new product and "Y" when the loaded product has a prodId; set in initial and
    // restored after recreation.
    private var mRegisterFlag: String? = null
    // "Y" or "N" from the radio button or the caller. "N" shows the barcode field and hides the
    // picture and group.
    private var mShopSalesButtonFlag: String?=null
    // Unit id from the loaded pack or the unit lookup; validation needs it while the unit field is
    // visible.
    private var mUomId: Int? = null
    // Group id from the loaded product, the Default extra or the group lookup.
    private var mProdGrpId: Int? = null
    // Picture id sent by command. Picking an image or removing the picture clears it, and an
    // upload sets it.
    var mProdGrpPict: Int? = null
    //endregion

    //region Class
    class Default() : Parcelable {
        /**
         * A preset group passed by the caller; setDefault copies it into mProdGrpId and the group
         * field.
         */
        var prodGrpId: Int? = null
        var prodGrpName: String? = null

        constructor(parcel: Parcel) : this() {
            // The id is written with writeValue so a null survives the parcel; fields are read in
            // the order they were written.
            prodGrpId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodGrpName = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(prodGrpId)
            parcel.writeString(prodGrpName)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Parcelable creator that rebuilds Default from a parcel.
         */
        companion object CREATOR : Parcelable.Creator<Default> {
            override fun createFromParcel(parcel: Parcel): Default {
                return Default(parcel)
            }

            override fun newArray(size: Int): Array<Default?> {
                return arrayOfNulls(size)
            }
        }
    }
    //endregion

    //region Override activity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_register_manual)
        setDefaultToolbar(this, getString(R.string.product_register))
        setHomeAsUpIndicator(this, R.drawable.ic_close)
        this.setWidgetEvent()
        // The intent is read only on first creation; after recreation onRestoreInstanceState
        // brings the fields back.
        if (savedInstanceState === null) {
            this.initial()
        }
    }

    override fun finish() {
        // Called on every finish, including after a save.
        Session(this).clear(mCmdGrp3)
        super.finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(SS_IMAGE_PATH, this.mImagePath)
        outState.putString(SS_CAMERA_PATH, this.mCameraPath)
        outState.putParcelable(SS_CMD_GRP_1, this.mCmdGrp1)
        outState.putParcelable(SS_CMD_GRP_3, this.mCmdGrp3)
        outState.putString(SS_REGISTER_FLAG, this.mRegisterFlag)

        // putInt stores nullable ints, so getIntOrNull can read a missing value back as null.
        putInt(outState, SS_UOM_ID, this.mUomId)
        putInt(outState, SS_PROD_GRP_ID, this.mProdGrpId)
        putInt(outState, SS_PROD_GRP_PICT, this.mProdGrpPict)

        outState.putString(SS_SHOP_SALES_BUTTON_FLAG, this.mShopSalesButtonFlag)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // The fields are restored first, then the views that depend on them.
        this.mImagePath = savedInstanceState.getStringOrNull(SS_IMAGE_PATH)
        this.mCameraPath = savedInstanceState.getStringOrNull(SS_CAMERA_PATH)
        this.mCmdGrp1 = savedInstanceState?.getParcelable(SS_CMD_GRP_1)
        this.mCmdGrp3 = savedInstanceState?.getParcelable(SS_CMD_GRP_3)
        this.mRegisterFlag = savedInstanceState?.getString(SS_REGISTER_FLAG)

        this.mUomId = getIntOrNull(savedInstanceState, SS_UOM_ID)
        this.mProdGrpId = getIntOrNull(savedInstanceState, SS_PROD_GRP_ID)
        this.mProdGrpPict = getIntOrNull(savedInstanceState, SS_PROD_GRP_PICT)

        this.mShopSalesButtonFlag = savedInstanceState?.getString(SS_SHOP_SALES_BUTTON_FLAG)

        // Views are recreated, so their visibility, the title and the preview are applied again.
        if (this.mRegisterFlag == "Y") setToolbarTitle(getString(R.string.edit_product))
        findViewById<XRadioButton>(R.id.radioButton_ShopSalesButtonFlag).visibility = if (this.mRegisterFlag == "Y") View.VISIBLE else View.GONE
        findViewById<XRadioButton>(R.id.radioButton_Status).visibility = if (this.mRegisterFlag == "Y") View.VISIBLE else View.GONE
        this.setShopSalesButtonFlagUI()
        if (!this.mImagePath.isNullOrEmpty()) {
            this.setImageDrawable(Uri.parse(this.mImagePath), true)
            // Read again because setImageDrawable just cleared mProdGrpPict; a saved 42 is put
            // back.
            this.mProdGrpPict = getIntOrNull(savedInstanceState, SS_PROD_GRP_PICT)
        } else if (this.mProdGrpPict != null) {
            // With no picked image, the stored picture id reloads the image from the server.
            findViewById<XInputImage>(R.id.inputImage_ProductImage).loadUrl(this.getUrlImgMPicture(this.mProdGrpPict))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        when (requestCode) {
            REQ_PERMISSION_CAMERA -> if (requestPermissionsResult(permissions, grantResults))
                // The camera target uri is kept in mCameraPath now, because for code 11
                // onActivityResult reads it from there rather than from data. onSaveInstanceState
                // keeps it if the activity is recreated while the camera is open.
                this.mCameraPath = openCamera(REQ_OPEN_CAMERA).toString()
            REQ_PERMISSION_GALLERY -> if (requestPermissionsResult(permissions, grantResults))
                openGallery(REQ_OPEN_GALLERY)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // The result is ignored when no camera uri is recorded, and a failure while
                // loading is swallowed.
                REQ_OPEN_CAMERA -> if (!this.mCameraPath.isNullOrEmpty())
                    try {
                        setImageDrawable(Uri.parse(this.mCameraPath), true)
                    } catch (e: Exception) {
                    }
                REQ_OPEN_GALLERY -> if (data != null && data.data != null) setImageDrawable(data.data, true)
                REQ_PRODUCT_UOM_LOOKUP -> if (data != null) {
                    // The unit lookup returns an id and a code; the id is what validation and
                    // command use.
                    this.mUomId = getIntOrNull(data, "EXT_UOM_ID")
                    findViewById<XInputText>(R.id.inputText_Unit).text = data.getStringExtra("EXT_UOM_CODE")
                }
                // The group lookup's result sets mProdGrpId and the group field text.
                REQ_PRODUCT_GROUP_LOOKUP -> if (data != null) {
                    this.mProdGrpId = getIntOrNull(data, "EXT_UOM_ID")
                    findViewById<XInputText>(R.id.inputText_ProductGroup).text = data.getStringExtra("EXT_UOM_NAME")
                }
            }
        }
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        // A null tag returns; only the save-success dialog is acted on.
        when (tag ?: return) {
            "TAG_DIALOG_SAVE_SUCCESS" -> {
                // Returns RESULT_OK with no data.
                setResult(Activity.RESULT_OK)
                this.finish()
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // After a lost connection, either the command alone is retried, or the upload followed by
        // the command.
        when (tag ?: return) {
            "TAG_API_COMMAND" -> warpCommand()
            "TAG_API_SAVE_M_PICTURE" -> warpSaveMPicture()
        }
    }

    override fun getOnStartTransition() = slideBottomTop()

    override fun getOnFinishTransition() = slideTopBottom()
    //endregion

    private fun initial() {
        this.mCmdGrp1 = this.getCmdGrp1()
        this.mCmdGrp3 = this.getCmdGrp3()
        // A product with prodId 12 gives "Y"; no product, or a null prodId, gives "N".
        this.mRegisterFlag = when (this.mCmdGrp3?.mProduct?.firstOrNull()?.prodId) {
            null -> "N"
            else -> "Y"
        }
        // The intent value wins. Without it, an edit keeps the product's flag and a new product
        // starts with "Y".
        this.mShopSalesButtonFlag = this.getShopSalesButtonFlag() ?:
                if (this.mRegisterFlag == "Y") this.mCmdGrp3?.mProduct?.firstOrNull()?.shopSalesButtonFlag else "Y"

        this.bindData()
        this.initialApi()

        // Runs after bindData, so a Default group replaces the one bound from the product.
        this.setDefault()
    }

    private fun getCmdGrp1() = intent?.getParcelableExtra<CmdGrp1Model.Response?>(EXT_CMD_GRP_1)
    private fun getCmdGrp3() = intent?.getParcelableExtra<CmdGrp3Model.Response?>(EXT_CMD_GRP_3)
    private fun getShopSalesButtonFlag() = intent?.getStringExtra(EXT_SHOP_SALES_BUTTON_FLAG)
    private fun getBarcode() = intent?.getStringExtra(EXT_BARCODE)
    private fun getDefault() = intent?.getParcelableExtra<Default?>(EXT_DEFAULT)

    private fun initialApi() { }

    private fun setDefault() {
        this.getDefault()?.let {
            this.mProdGrpId = it.prodGrpId
            findViewById<XInputText>(R.id.inputText_ProductGroup).text = it.prodGrpName
        }
    }

    private fun setWidgetEvent() {
        findViewById<ScrollView>(R.id.scrollView).setOnTouchHideKeyboardListener(this)

        // When permissions are missing, the gallery opens from onRequestPermissionsResult after a
        // grant.
        findViewById<XInputImage>(R.id.inputImage_ProductImage).setOnXButton0ClickListener {
            if (checkPermissions(
                    REQ_PERMISSION_GALLERY, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                openGallery(REQ_OPEN_GALLERY)
            }
        }

        findViewById<XInputImage>(R.id.inputImage_ProductImage).setOnXButton1ClickListener {
            if (checkPermissions(
                    REQ_PERMISSION_CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA)) {
                this.mCameraPath = openCamera(REQ_OPEN_CAMERA).toString()
            }
        }

        findViewById<XButton>(R.id.button_Register).setOnXClickListener {
            // Nothing is saved until every visible required field is filled.
            if (this.validateRequireFieldOnSave()) this.warpSaveMPicture()
        }

        // Removing the picture clears both the path and the id, so command sends a null picture
        // id.
        findViewById<XInputImage>(R.id.inputImage_ProductImage).setOnXButtonRemoveClickListener {
            this.mImagePath = null
            this.mProdGrpPict = null
        }

        // The lookup receives the current unit id and Module.PRODUCT.id.
        findViewById<XInputText>(R.id.inputText_Unit).setOnXClickOnlyClickListener {
            start(ProductUOMLookupActivity.newInstance(
                this, this.mCmdGrp1, this.mUomId, Module.PRODUCT.id), this,REQ_PRODUCT_UOM_LOOKUP)
        }

        findViewById<XInputText>(R.id.inputText_ProductGroup).setOnXClickOnlyClickListener {
            start(ProductGroupLookupActivity.newInstance(
                this, this.mCmdGrp1, this.mProdGrpId, Module.PRODUCT.id), this,REQ_PRODUCT_GROUP_LOOKUP)
        }

        findViewById<XRadioButton>(R.id.radioButton_ShopSalesButtonFlag).setOnXCheckedChangeListener { _, _ ->
            this.mShopSalesButtonFlag = when (findViewById<XRadioButton>(R.id.radioButton_ShopSalesButtonFlag).radioChecked) {
                // Index 0 means "Y" and any other index "N"; the field layout updates at once.
                0 -> "Y"
                else -> "N"
            }
            this.setShopSalesButtonFlagUI()
        }
    }

    private fun bindData() {
        // An edit fills every field from the first product, pack and barcode.
        if (this.mRegisterFlag == "Y") {
            val product = mCmdGrp3?.mProduct?.firstOrNull()
            val prodPack = mCmdGrp3?.mProdPack?.firstOrNull()
            val prodBarcode = mCmdGrp3?.mProdBarcode?.firstOrNull()

            findViewById<XInputText>(R.id.inputText_ProductName).text = product?.prodName
            // 12.5 shows as 12.5, 12.0 as 12, and a null price as empty text.
            findViewById<XInputText>(R.id.inputText_SalePrice).text = "${prodBarcode?.salePrice.defaultFormat("#.##")}"
            this.mUomId = prodPack?.uomId
            findViewById<XInputText>(R.id.inputText_Unit).text = prodPack?.uomIdXShow
            this.mProdGrpId = product?.prodGrpId
            findViewById<XInputText>(R.id.inputText_ProductGroup).text = product?.prodGrpIdXShow

            findViewById<XInputNumberIncrementer>(R.id.inputNumberIncrement_StockBegin).text = "${prodBarcode?.bfQty.defaultFormat("#.##")}"
            findViewById<XInputText>(R.id.inputText_UnitCost).text = "${prodBarcode?.unitCost.defaultFormat("#.##")}"

            findViewById<XInputImage>(R.id.inputImage_ProductImage).loadUrl(this.getUrlImgMPicture(product?.prodGrpPict))
            this.mProdGrpPict = product?.prodGrpPict
            // A missing active type counts as active.
            val activeTyp = product?.activeTyp ?: "Y"
            findViewById<XRadioButton>(R.id.radioButton_Status).radioChecked = if (activeTyp == "Y") 0 else 1
            findViewById<XRadioButton>(R.id.radioButton_Status).visibility = View.VISIBLE

            findViewById<XRadioButton>(R.id.radioButton_ShopSalesButtonFlag).visibility = View.VISIBLE
            // In edit mode the barcode text stays editable.
            findViewById<XInputText>(R.id.inputText_Barcode).readOnly = false
            findViewById<XInputText>(R.id.inputText_Barcode).text = prodBarcode?.prodBarcode
            setToolbarTitle(getString(R.string.edit_product))
        } else {
            findViewById<XRadioButton>(R.id.radioButton_ShopSalesButtonFlag).visibility = View.GONE
            val barcode = this.getBarcode()
            // For a new product the barcode field is hidden when there is no barcode and read-only
            // when there is one. setShopSalesButtonFlagUI below sets its final visibility.
            if (barcode.isNullOrEmpty()) findViewById<XInputText>(R.id.inputText_Barcode).visibility = View.GONE
            else {
                findViewById<XInputText>(R.id.inputText_Barcode).text = barcode
                findViewById<XInputText>(R.id.inputText_Barcode).readOnly = true
            }
            findViewById<XRadioButton>(R.id.radioButton_Status).visibility = View.GONE
        }
        // Flag "N" selects index 1; "Y" or null selects 0.
        findViewById<XRadioButton>(R.id.radioButton_ShopSalesButtonFlag).radioChecked = if (this.mShopSalesButtonFlag == "N") 1 else 0
        this.setShopSalesButtonFlagUI()
        findViewById<XButton>(R.id.button_Register).text = if (this.mRegisterFlag == "Y") getString(R.string.save) else getString(R.string.register)
    }

    // Formats with the given pattern rounding half up; empty text when the value cannot be formatted.
    private fun Number?.defaultFormat(pattern: String): String = try {
        // 3.125 with "#.##" gives 3.13 because of HALF_UP; a null number fails inside format.
        val df = DecimalFormat(pattern)
        df.roundingMode = RoundingMode.HALF_UP
        df.format(this)
    } catch (e: Exception) {
        ""
    }

    // Parses the text without thousands separators; 0.0 when empty or not a number.
    private fun String?.defaultDouble(): Double = try {
        // "1,250" gives 1250.0 and "abc" gives 0.0.
        if (!this.isNullOrEmpty()) this.replace(",", "").toDouble() else null
    } catch (e: Exception) {
        null
    } ?: 0.0

    private fun setImageDrawable(uri: Uri?, rotate: Boolean? = null) {
        try {
            // Scales to the app's base image size, using 0 for a missing size.
            val bitmap = this.contentResolver.getBitmapFromUri(uri).resize(
                    XApp.getInstance()?.info?.baseImageWidth ?: 0,
                    XApp.getInstance()?.info?.baseImageHeight ?: 0)
            val bitmapRotate = if (rotate == true) bitmap.rotate(this, uri) else bitmap
            this.mImagePath = uri?.toString()
            // Picking a new image drops the held picture id, so saveMPicture uploads the image.
            this.mProdGrpPict = null
            findViewById<XInputImage>(R.id.inputImage_ProductImage)
                    .setImageDrawable(BitmapDrawable(resources, bitmapRotate))
        } catch (e: Exception) {
        }
    }
    //region M_PICTURE
    private fun getUrlImgMPicture(prodGrpPict: Int? = null) = "${XApp.getInstance()?.info?.baseUrlAPI}ImageMaster/Img_MPicture?key=${XApp.getInstance()?.info?.chName}&Prod_Grp_Pict=$prodGrpPict"
    //endregion

    //region UI
    private fun setShopSalesButtonFlagUI() {
        // Flag "N" hides the picture and group and shows the barcode; any other value does the
        // reverse.
        findViewById<XInputImage>(R.id.inputImage_ProductImage).visibility = if (this.mShopSalesButtonFlag == "N") View.GONE else View.VISIBLE
        findViewById<XInputText>(R.id.inputText_ProductGroup).visibility = if (this.mShopSalesButtonFlag == "N") View.GONE else View.VISIBLE
        findViewById<XInputText>(R.id.inputText_Barcode).visibility = if (this.mShopSalesButtonFlag == "N") View.VISIBLE else View.GONE
    }
    //endregion

    //region Validate
    private fun validateRequireFieldOnSave(): Boolean {
        // Checks run in screen order and stop at the first gap, showing one message.
        if (findViewById<XInputText>(R.id.inputText_Barcode)?.visibility == View.VISIBLE) {
            if (findViewById<XInputText>(R.id.inputText_Barcode)?.text.isNullOrEmpty()) {
                AlertIntervalDialog.Builder("", this.getString(R.string.please_specify_barcode)).show(this.supportFragmentManager)
                return false
            }
        }
        if (findViewById<XInputText>(R.id.inputText_ProductName)?.visibility == View.VISIBLE) {
            if (findViewById<XInputText>(R.id.inputText_ProductName)?.text.isNullOrEmpty()) {
                AlertIntervalDialog.Builder("", this.getString(R.string.please_specify_product_name)).show(this.supportFragmentManager)
                return false
            }
        }
        // Unit and group are checked by their ids, not by the field text.
        if (findViewById<XInputText>(R.id.inputText_Unit)?.visibility == View.VISIBLE) {
            if (this.mUomId == null) {
                AlertIntervalDialog.Builder("", this.getString(R.string.please_specify_the_unit_name)).show(this.supportFragmentManager)
                return false
            }
        }
        // The group is required only while its field is visible, so with flag "N" it may stay
        // null.
        if (findViewById<XInputText>(R.id.inputText_ProductGroup)?.visibility == View.VISIBLE) {
            if (this.mProdGrpId == null) {
                AlertIntervalDialog.Builder("", this.getString(R.string.please_specify_the_product_group)).show(this.supportFragmentManager)
                return false
            }
        }
        return true
    }
    //endregion

    //region Warp
    private fun warpSaveMPicture() {
        // The loading dialog opened here is closed by warpCommand.
        showLoadingProgress(this, this.supportFragmentManager)
        this.saveMPicture {
            warpCommand()
        }
    }

    private fun warpCommand() {
        this.command {
            // The dismiss runs from command's onNext. That is called from alertSuccess, or at once
            // when there is no product to send.
            dismissLoadingProgress(this, this.supportFragmentManager)
        }
    }
    //endregion

    //region API Function (Update and Insert)
    private fun command(onNext: () -> Unit) {
        // CmdGrp1 is copied into a command request through JSON; any failure gives an empty
        // request.
        val cmdGrp1 = (try {
            gsonCreate().fromJson(gsonCreate().toJson(this.mCmdGrp1), CommandModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: CommandModel.Request()).apply {
            // The control session of the loaded CmdGrp3 goes with the request.
            this.controlSessionRequest = this@ProductRegisterManualActivity.mCmdGrp3?.controlSessionRequest
        }

        val cgId = XApp.getInstance()?.userInfo?.comId
        val depId = XApp.getInstance()?.userInfo?.depId

        // When mCmdGrp3 has no product, command calls onNext and returns without calling the API.
        val product = try {
            gsonCreate().fromJson(gsonCreate().toJson(this@ProductRegisterManualActivity.mCmdGrp3?.mProduct?.firstOrNull()), CommandModel.Request.MProduct::class.java)
        } catch (e: Exception) {
            null
        } ?: return onNext()

        // The pack copy may be null and is then left out.
        val prodPack = try {
            gsonCreate().fromJson(gsonCreate().toJson(this@ProductRegisterManualActivity.mCmdGrp3?.mProdPack?.firstOrNull()), CommandModel.Request.MProduct.MProdPack::class.java)
        } catch (e: Exception) {
            null
        }

        // Empty or invalid numbers become 0.0, so a blank sale price is sent as 0.0.
        val salePrice = findViewById<XInputText>(R.id.inputText_SalePrice)?.text.defaultDouble()
        // The product name is trimmed on both sides.
        val prodName = findViewById<XInputText>(R.id.inputText_ProductName)?.text?.trim()?.toString()

        val stockBegin = findViewById<XInputNumberIncrementer>(R.id.inputNumberIncrement_StockBegin)?.text.defaultDouble()
        val unitCost = findViewById<XInputText>(R.id.inputText_UnitCost)?.text.defaultDouble()

        // A barcode row is sent only with flag "N"; otherwise only the pack carries the prices.
        when (this@ProductRegisterManualActivity?.mShopSalesButtonFlag == "N") {
            true -> {
                val mProdBarcode = try {
                    gsonCreate().fromJson(gsonCreate().toJson(this@ProductRegisterManualActivity.mCmdGrp3?.mProdBarcode?.firstOrNull()), CommandModel.Request.MProduct.MProdBarcode::class.java)
                } catch (e: Exception) {
                    null
                }
                // When the unit changed, the barcode row gets the user's company and department
                // and the new unit; loaded unit 3 with 5 picked sets uomId to 5.
                if (mProdBarcode?.uomId != this.mUomId) {
                    mProdBarcode?.comId = cgId
                    mProdBarcode?.depId = depId
                    mProdBarcode?.uomId = this.mUomId
                }
                // The barcode text is trimmed before it is sent.
                mProdBarcode?.prodBarcode = findViewById<XInputText>(R.id.inputText_Barcode)?.text?.trim()?.toString()
                mProdBarcode?.salePrice = salePrice
                mProdBarcode?.bfQty = stockBegin
                mProdBarcode?.unitCost = unitCost

                mProdBarcode?.let { product.mProdBarcode?.add(it) }
            }
            else -> {}
        }


        when (mRegisterFlag) {
            "N" -> {
                // A new product sends the pack without its id, stamped with the user's company and
                // department.
                prodPack?.xsysId = null
                prodPack?.comId = cgId
                prodPack?.depId = depId
            }
        }

        // The pack always takes the picked unit, item number 1.0 and the entered prices and stock.
        prodPack?.uomId = this.mUomId
        prodPack?.itemNo = 1.0
        prodPack?.salePrice = salePrice
        prodPack?.bfQty = stockBegin
        prodPack?.unitCost = unitCost

        prodPack?.let { product.mProdPack?.add(it) }

        when (mRegisterFlag) {
            "N" -> {
                // A new product is sent without a prodId, stamped with the user's company and
                // department.
                product.prodId = null
                product.comId = cgId
                product.depId = depId
            }
        }

        product.prodName = prodName
        product.prodGrpId = this.mProdGrpId
        // Sent as it is, with no fallback to the loaded picture id.
        product.prodGrpPict = this.mProdGrpPict
        product.activeTyp = if (findViewById<XRadioButton>(R.id.radioButton_Status).radioChecked == 0) "Y" else "N"
        product.shopSalesButtonFlag = this.mShopSalesButtonFlag

        cmdGrp1.mProduct?.add(product)

        // The call is made with the first barcode's id; on failure the dialog retries under
        // TAG_API_COMMAND.
        ProductApi(this.mCmdGrp3?.mProdBarcode?.firstOrNull()?.prodBarcodeId).command(this, cmdGrp1, object: ApiAlertActivityListener<CommandModel.Response>(this, "TAG_API_COMMAND") {
            override fun alertSuccess(oResponse: ServiceResponse, data: CommandModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                // A new registration shows the success dialog and finishes when it is dismissed;
                // an edit returns RESULT_OK and finishes at once.
                when ("${this@ProductRegisterManualActivity.mRegisterFlag}") {
                    "N" -> AlertIntervalDialog.Builder("", this@ProductRegisterManualActivity.getString(R.string.register_product_successfully))
                            .setImageTop(R.drawable.success)
                            .show(this@ProductRegisterManualActivity.supportFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")
                    else -> {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
                // onNext runs after either branch and closes the loading dialog.
                onNext()
            }
        }, true)
    }

    private fun saveMPicture(onNext: () -> Unit) {
        // Picture id of the loaded product, used only to spot the removal case.
        val prodGrpPictLookup = this.mCmdGrp3?.mProduct?.firstOrNull()?.prodGrpPict
        // Reached when the loaded product has a picture but both fields are empty, for example
        // after the remove button. Nothing uploads and command sends a null id.
        if(this.mImagePath.isNullOrEmpty() && this.mProdGrpPict == null && prodGrpPictLookup != null) {
            this.mProdGrpPict = null
            onNext()
            return
        }
        // With no held id, an upload runs if an image was picked; otherwise the chain goes on
        // without one.
        if(this.mProdGrpPict === null) {
            if(this.mImagePath.isNullOrEmpty()) {
                onNext()
                return
            } else {
                // Encode the image on a worker thread, then call the API back on the main thread.
                Thread(object : Runnable {
                    // Created with the Runnable on the calling thread, so posts go back to that
                    // thread.
                    var handler: Handler = Handler()
                        set(value) {
                            field = value
                        }

                    override fun run() {
                        // A failure while encoding sends a null picture.
                        val localBase64 = try {
                            this@ProductRegisterManualActivity.getImagePathBase64()
                        } catch (e: Exception) {
                            null
                        }
                        this.handler.post {
                            ImageApi().saveMPicture(this@ProductRegisterManualActivity, SaveMPictureModel.Request().apply {
                                this.pictureFile = localBase64
                            }, object : ApiAlertActivityListener<SaveMPictureModel.Response?>(this@ProductRegisterManualActivity, "TAG_API_SAVE_M_PICTURE") {
                                override fun alertSuccess(oResponse: ServiceResponse, data: SaveMPictureModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                                    // A response without an id leaves mProdGrpPict null.
                                    this@ProductRegisterManualActivity.mProdGrpPict = data?.saveMPictureResponse?.firstOrNull()?.pictureGrpId
                                    onNext()
                                }
                            })
                        }
                    }
                }).start()
            }
        } else {
            // An id from bindData or an earlier upload is reused without uploading.
            onNext()
            return
        }
    }

    // Decodes, resizes, rotates for its uri and encodes Base64. Returns null when no image is set
    // or rotation gives null.
    private fun getImagePathBase64(): String? {
       if (this.mImagePath.isNullOrEmpty()) return null
       return contentResolver.getBitmapFromUri(Uri.parse(this@ProductRegisterManualActivity.mImagePath)).let {
           val bitmap = it.resize(XApp.getInstance()?.info?.baseImageWidth ?: 0, XApp.getInstance()?.info?.baseImageHeight ?: 0)
           bitmap.rotate(this@ProductRegisterManualActivity, Uri.parse(this@ProductRegisterManualActivity.mImagePath))
       }?.let { image ->
           Base64Util.toBase64(image)
       }
    }
    //endregion
}
