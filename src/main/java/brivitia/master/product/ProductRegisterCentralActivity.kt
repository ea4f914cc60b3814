/*
 * Registers or edits one product from CmdGrp3 data: sale price, opening stock, unit cost, status,
 * picture and stock-check type. With mRegisterFlag "N" the save goes out as new, with product,
 * pack and barcode ids cleared and the user's company and department stamped; "Y" edits. Saving is
 * a chain of callbacks: progress, then saveMPicture uploads a picked picture, then command sends
 * the product. When mUseProdScanFlag is "N", prodProperty then inserts, updates or deletes the
 * stock-check property. Last, commandSuccess returns the barcode and unit ids. The connection-lost
 * dialog retries each step by its tag.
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
import android.view.View
import android.widget.ScrollView

import androidx.constraintlayout.widget.ConstraintLayout

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.ApiAlertEvent
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.Base64Util
import brivitia.common.utility.getBitmapFromUri
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.getStringOrNull
import brivitia.common.utility.checkPermissions
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.openCamera
import brivitia.common.utility.openGallery
import brivitia.common.utility.putInt
import brivitia.common.utility.requestPermissionsResult
import brivitia.common.utility.resize
import brivitia.common.utility.rotate
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setHomeAsUpIndicator
import brivitia.common.utility.setOnTouchHideKeyboardListener
import brivitia.common.utility.setToolbarTitle
import brivitia.common.utility.slideBottomTop
import brivitia.common.utility.slideTopBottom
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputImage
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XInputText
import brivitia.common.widget.XRadioButton
import brivitia.common.widget.XTextView
import brivitia.imageapi.ImageApi
import brivitia.imageapi.SaveMPictureModel
import brivitia.master.R
import brivitia.master.lookup.LookupProdChkStkTypIdActivity
import brivitia.masterapi.product.CmdGrp1Model
import brivitia.masterapi.product.CmdGrp3Model
import brivitia.masterapi.product.CommandModel
import brivitia.masterapi.product.DelMMBProdPropertyModel
import brivitia.masterapi.product.InsMMBProdPropertyModel
import brivitia.masterapi.product.ProductApi
import brivitia.masterapi.product.UpdMMBProdPropertyModel

private const val EXT_REGISTER_FLAG       = "EXT_REGISTER_FLAG"
private const val EXT_CMD_GRP_1           = "EXT_CMD_GRP_1"
private const val EXT_CMD_GRP_3           = "EXT_CMD_GRP_3"

private const val SS_PROD_GRP_PICT        = "SS_PROD_GRP_PICT"

private const val SS_PROD_BARCODE_ID      = "SS_PROD_BARCODE_ID"
private const val SS_REGISTER_FLAG        = "SS_REGISTER_FLAG"
private const val SS_CMD_GRP_1            = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3            = "SS_CMD_GRP_3"
private const val SS_UOM_ID               = "SS_UOM_ID"
private const val SS_IMAGE_PATH           = "SS_IMAGE_PATH"
private const val SS_PROD_CHK_STK_TYP_ID  = "SS_PROD_CHK_STK_TYP_ID"

private const val    TAG_API_COMMAND                  = "TAG_API_COMMAND"
private const val    TAG_API_SAVE_M_PICTURE           = "TAG_API_SAVE_M_PICTURE"
private const val    TAG_API_INS_MMB_PROD_PROPERTY    = "TAG_API_INS_MMB_PROD_PROPERTY"
private const val    TAG_API_UPD_MMB_PROD_PROPERTY    = "TAG_API_UPD_MMB_PROD_PROPERTY"
private const val    TAG_API_DEL_MMB_PROD_PROPERTY    = "TAG_API_DEL_MMB_PROD_PROPERTY"

private const val    REQ_LOOKUP_PROD_CHK_STK_TYP = 0

private const val    REQ_PERMISSION_CAMERA  = 10
private const val    REQ_OPEN_CAMERA        = 11

private const val    REQ_PERMISSION_GALLERY = 20
private const val    REQ_OPEN_GALLERY       = 21

class ProductRegisterCentralActivity : BaseActivity(), ApiDialog.OnApiAlertListener, AlertIntervalDialog.Listener.OnDialogDismiss {

    companion object {
        private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
        private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"
        /**
         * Result extras filled by setResult from mProdBarcodeId and mUomId.
         */
        const val EXT_PROD_BARCODE_ID = "EXT_PROD_BARCODE_ID"
        const val EXT_UOM_ID = "EXT_UOM_ID"
        private const val EXT_REGISTER_FLAG = "EXT_REGISTER_FLAG"

        /**
         * registerFlag defaults to "N"; both models travel as Parcelable extras.
         */
        fun newInstance(context: Context, cmdGrp1Model: CmdGrp1Model.Response? = null, cmdGrp3Model: CmdGrp3Model.Response? = null, registerFlag: String? = "N"): Intent {
            val intent = Intent()
            intent.setClass(context, ProductRegisterCentralActivity::class.java)
            intent.putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
            intent.putExtra(EXT_CMD_GRP_3, cmdGrp3Model)
            intent.putExtra(EXT_REGISTER_FLAG, registerFlag)
            return intent
        }

        /**
         * Builds the picture URL from baseUrlAPI, chName and the id; a null id is written as the
         * text null.
         */
        private fun getUrlImgMPicture(prodGrpPict: Int? = null): String {
            val info = XApp.getInstance()?.info
            return "${info?.baseUrlAPI}ImageMaster/Img_MPicture?key=${info?.chName}&Prod_Grp_Pict=${prodGrpPict}"
        }
    }

    /**
     * CmdGrp1 from the caller. It is the base of the command request and supplies
     * mUseProdScanFlag.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * CmdGrp3 with the product, pack and barcode lists; only the first entry of each is read.
     */
    private var mCmdGrp3: CmdGrp3Model.Response? = null
    /**
     * Uri text of the picked or captured image. It is null until setImageDrawable succeeds, and
     * once set it tells saveMPicture to upload.
     */
    private var mImagePath: String? = null
    /**
     * Output uri handed to the camera, kept until the camera result arrives and across recreation.
     */
    private var mCameraPath: String? = null
    /**
     * Set in command from the first barcode and returned by setResult.
     */
    private var mProdBarcodeId: Int? = null
    /**
     * Picture id from a finished upload. While it is set, saveMPicture skips the upload and
     * command writes it into the product.
     */
    private var mProdGrpPict: Int? = null
    /**
     * Stock-check type chosen for the product, with -999 taken as none; prodProperty compares it
     * with the loaded one.
     */
    private var mProdChkStkTypId: Int? = null
    /**
     * "Y" edits and "N" registers as new; it comes from the intent, not from the data.
     */
    private var mRegisterFlag: String? = null
    /**
     * Unit id of the first barcode, set in command and returned by setResult.
     */
    private var mUomId: Int? = null

    private fun bindData() {
        val product = mCmdGrp3?.mProduct?.firstOrNull()
        val prodPack = mCmdGrp3?.mProdPack?.firstOrNull()
        val prodBarcode = mCmdGrp3?.mProdBarcode?.firstOrNull()
        findViewById<XInputText>(R.id.inputText_ProductName).setText(product?.prodName)
        findViewById<XInputText>(R.id.inputText_UnitName).setText(prodPack?.uomIdXShow)
        // Suggested price after the currency code; 1234.5 shows as 1,234.50.
        findViewById<XTextView>(R.id.textView_SuggestSalePrice)?.text = "${getString(R.string.currency_code)}${prodBarcode?.salePrice.formatDecimal("##,##0.00")}"
        findViewById<XInputText>(R.id.inputText_SalePrice).hint = "${prodBarcode?.salePrice.formatDecimal("#,###.##")}"
        // The sale price field gets text only when editing. For a new product the loaded price is
        // only a hint, and command falls back to it when the field is left empty.
        if (mRegisterFlag == "Y") {
            findViewById<XInputText>(R.id.inputText_SalePrice).setText("${prodBarcode?.salePrice.formatDecimal("#.##")}")
            setToolbarTitle(getString(R.string.edit_product))
        }
        // "#.##" drops trailing zeros, so 12.0 shows as 12; a null value shows as empty text.
        findViewById<XInputNumberIncrementer>(R.id.inputNumberIncrement_StockBegin).setText("${prodBarcode?.bfQty.formatDecimal("#.##")}")
        findViewById<XInputText>(R.id.inputText_UnitCost).setText("${prodBarcode?.unitCost.formatDecimal("#.##")}")
        findViewById<XRadioButton>(R.id.radioButton_Status).visibility = if (mRegisterFlag == "Y") View.VISIBLE else View.GONE
        // Radio index 0 is active ("Y") and 1 is inactive; command maps it back the same way.
        findViewById<XRadioButton>(R.id.radioButton_Status).setRadioChecked(if (product?.activeTyp == "Y") 0 else 1)
        findViewById<XButton>(R.id.button_Register).text = if (mRegisterFlag == "Y") getString(R.string.save) else getString(R.string.register)
        findViewById<XInputImage>(R.id.inputImage_ProductImage).loadUrl(getUrlImgMPicture(product?.prodGrpPict))

        val useProdScanFlag = mCmdGrp1?.xMVar?.mUseProdScanFlag
        // The picture, the stock-check type and the class rule below apply only when
        // mUseProdScanFlag is "N".
        if (useProdScanFlag == "N") {
            findViewById<XInputImage>(R.id.inputImage_ProductImage).visibility = View.VISIBLE
            val prodGrp3 = mCmdGrp3?.mProduct?.firstOrNull()
            val prodChkStkTypId = prodGrp3?.prodChkStkTypId
            val prodChkStkTypNameCN = prodGrp3?.prodChkStkTypNameCN

            // -999 is mapped to null and null shows the unknown text; any other id, such as 5, is
            // kept.
            mProdChkStkTypId = if (prodChkStkTypId == -999) null else prodChkStkTypId
            findViewById<XInputText>(R.id.inputText_ProdChkStkTyp).setText(if (mProdChkStkTypId == null) getString(R.string.unknown) else prodChkStkTypNameCN)

            findViewById<XInputText>(R.id.inputText_ProdChkStkTyp).visibility = View.VISIBLE
            // Class id 3 hides the header and the sale price field.
            when (prodGrp3?.prodClassId) {
                3 -> {
                    findViewById<ConstraintLayout>(R.id.constraint_Header)?.visibility = View.GONE
                    findViewById<XInputText>(R.id.inputText_SalePrice)?.visibility = View.GONE
                }
            }
        }
    }

    private fun command(onNext: () -> Unit) {
        // CmdGrp1 is copied into a command request through a JSON round trip, so fields with
        // matching JSON names carry over. A failed parse gives an empty request.
        val command = fromJsonOrNull(gsonCreate().toJson(mCmdGrp1), CommandModel.Request::class.java)
            ?: CommandModel.Request()
        // The control session of the loaded CmdGrp3 is sent with the request.
        command.controlSessionRequest = mCmdGrp3?.controlSessionRequest

        val userInfo = XApp.getInstance()?.userInfo
        val comId = userInfo?.comId
        val depId = userInfo?.depId
        // Calls onNext and returns when mCmdGrp3 has no product.
        val product = fromJsonOrNull(mCmdGrp3?.mProduct?.firstOrNull()?.let { gsonCreate().toJson(it) }, CommandModel.Request.MProduct::class.java)
            ?: return onNext.invoke()
        // Barcode and pack go through the same JSON copy, so the edits below change the copies,
        // not mCmdGrp3. Either may be null and is then left out.
        val prodBarcode = fromJsonOrNull(mCmdGrp3?.mProdBarcode?.firstOrNull()?.let { gsonCreate().toJson(it) }, CommandModel.Request.MProduct.MProdBarcode::class.java)
        val prodPack = fromJsonOrNull(mCmdGrp3?.mProdPack?.firstOrNull()?.let { gsonCreate().toJson(it) }, CommandModel.Request.MProduct.MProdPack::class.java)
        // The sale price is kept as raw text so an empty field can fall back to the loaded price
        // below.
        val salePrice = findViewById<XInputText>(R.id.inputText_SalePrice).getText()
        // Empty or unparsable stock and cost become 0.0; "1,250.5" becomes 1250.5.
        val bfQty = findViewById<XInputNumberIncrementer>(R.id.inputNumberIncrement_StockBegin).getText().toDoubleWithoutComma() ?: 0.0
        val unitCost = findViewById<XInputText>(R.id.inputText_UnitCost).getText().toDoubleWithoutComma() ?: 0.0

        // For a new product the barcode id is cleared and the user's company and department are
        // set, so the request carries no existing barcode id.
        if (mRegisterFlag == "N") {
            prodBarcode?.prodBarcodeId = null
            prodBarcode?.comId = comId
            prodBarcode?.depId = depId
        }
        // An empty field keeps the loaded price, so 25.0 stays 25.0; text that does not parse
        // becomes null.
        prodBarcode?.salePrice = if (salePrice.isNullOrEmpty()) mCmdGrp3?.mProdBarcode?.firstOrNull()?.salePrice else salePrice.toDoubleWithoutComma()
        prodBarcode?.bfQty = bfQty
        prodBarcode?.unitCost = unitCost
        // Barcode and pack are added to the product copy's lists only when they are non-null.
        prodBarcode?.let { product.mProdBarcode?.add(it) }

        if (mRegisterFlag == "N") {
            prodPack?.xsysId = null
            prodPack?.comId = comId
            prodPack?.depId = depId
        }
        prodPack?.let { product.mProdPack?.add(it) }

        if (mRegisterFlag == "N") {
            product.prodId = null
            product.comId = comId
            product.depId = depId
        }
        // An uploaded id such as 42 is sent as 42; without an upload the loaded id is sent.
        product.prodGrpPict = mProdGrpPict ?: product.prodGrpPict
        // Radio index 0 sends "Y" and any other index sends "N".
        product.activeTyp = if (findViewById<XRadioButton>(R.id.radioButton_Status).getRadioChecked() == 0) "Y" else "N"
        // This screen always sends "N" for the shop sales button flag.
        product.shopSalesButtonFlag = "N"
        command.mProduct?.add(product)

        // Both ids are recorded here for setResult, which returns them to the caller.
        mProdBarcodeId = mCmdGrp3?.mProdBarcode?.firstOrNull()?.prodBarcodeId
        mUomId = prodBarcode?.uomId
        val apiName = "TAG_API_COMMAND"
        // On failure the dialog callbacks retry under TAG_API_COMMAND.
        val productApi = ProductApi(mProdBarcodeId)
        productApi.command(this, command, object : ApiAlertActivityListener<CommandModel.Response>(this, apiName) {
            override fun alertSuccess(oResponse: ServiceResponse, data: CommandModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                // warpCommandSuccess runs the property step when needed, then commandSuccess.
                warpCommandSuccess { onNext.invoke() }
            }
        })

    }

    private fun commandSuccess(onNext: () -> Unit) {
        if (mRegisterFlag == "N") {
            // A new product shows a success dialog with an interval of 3000. Its dismissal reaches
            // onAlertIntervalDialogDismissClick, which sets the result and finishes.
            val alertDialog = AlertIntervalDialog.Builder("", getString(R.string.register_product_successfully), 3000)
                    .setImageTop(R.drawable.success)
            alertDialog.show(supportFragmentManager)
        } else {
            // An edit returns the result and closes at once.
            setResult()
            finish()
        }
        // onNext runs in both cases, which lets the caller dismiss the progress dialog.
        onNext.invoke()
    }

    private fun deleteMMBProdProperty(onNext: () -> Unit) {
        val apiName = "TAG_API_DEL_MMB_PROD_PROPERTY"
        val api = ProductApi()
        val command = DelMMBProdPropertyModel.Request()
        // Only the id of the first barcode is sent for the delete.
        command.prodBarcodeId = mCmdGrp3?.mProdBarcode?.firstOrNull()?.prodBarcodeId
        api.delMMBProdProperty(this, command, ApiAlertEvent.action(this, apiName) { _, _, _, _ ->
            onNext.invoke()
        })
    }

    /**
     * Read straight from the intent; initial copies these into the fields.
     */
    private fun getCmdGrp1(): CmdGrp1Model.Response? {
        return intent?.getParcelableExtra(EXT_CMD_GRP_1)
    }

    private fun getCmdGrp3(): CmdGrp3Model.Response? {
        return intent?.getParcelableExtra(EXT_CMD_GRP_3)
    }

    /**
     * Decodes the picked uri, resizes it to the app's base image size (0 when the info is
     * missing), rotates it for that uri and encodes it as Base64. It runs on the worker thread
     * started in saveMPicture.
     */
    private fun getImagePathBase64(): String? {
        if (mImagePath.isNullOrEmpty()) return null
        val uri = Uri.parse(mImagePath)
        val bitmap = contentResolver.getBitmapFromUri(uri)
        val info = XApp.getInstance()?.info
        val imageWidth = info?.baseImageWidth ?: 0
        val imageHeight = info?.baseImageHeight ?: 0
        val resizedBitmap = bitmap.resize(imageWidth, imageHeight)
        val rotatedBitmap = resizedBitmap.rotate(this, uri)
        // A null bitmap after rotation gives null, so the upload then carries no picture data.
        return rotatedBitmap?.let { Base64Util.toBase64(it) }
    }

    private fun getRegisterFlag(): String? {
        return intent?.getStringExtra(EXT_REGISTER_FLAG)
    }

    private fun initial() {
        mCmdGrp1 = getCmdGrp1()
        mCmdGrp3 = getCmdGrp3()
        mRegisterFlag = getRegisterFlag()

        // bindData reads the three fields above, so they are set first.
        bindData()
    }

    private fun insMMBProdProperty(onNext: () -> Unit) {
        val command = InsMMBProdPropertyModel.Request()
        command.mMBProdPropertyRequest = ArrayList()
        val prodBarcode = mCmdGrp3?.mProdBarcode?.firstOrNull()
        val product = mCmdGrp3?.mProduct?.firstOrNull()
        // One property row is built from the first barcode and product plus the chosen stock-check
        // type.
        command.mMBProdPropertyRequest?.add(InsMMBProdPropertyModel.Request.MMBProdPropertyRequest().apply {
            comId = XApp.getInstance()?.userInfo?.comId
            prodBarcodeId = prodBarcode?.prodBarcodeId
            prodChkStkTypId = mProdChkStkTypId
            prodClassId = product?.prodClassId
            prodId = prodBarcode?.prodId
            uomId = prodBarcode?.uomId
        })
        val api = ProductApi()
        api.insMMBProdProperty(this, command, ApiAlertEvent.action(this, "TAG_API_INS_MMB_PROD_PROPERTY") { _, _, _, _ ->
            onNext.invoke()
        })
    }

    private fun prodProperty(onNext: () -> Unit) {
        // The loaded type, with -999 read as null, is compared with the chosen one.
        val prodChkStkTypId = mCmdGrp3?.mProduct?.firstOrNull()?.let {
            if (it.prodChkStkTypId == -999) null else it.prodChkStkTypId
        }
        when {
            // Loaded -999 with 5 chosen inserts; loaded 5 with none chosen deletes; loaded 5 with
            // 8 chosen updates; 5 and 5 does nothing.
            prodChkStkTypId == null && mProdChkStkTypId != null -> {
                insMMBProdProperty {
                    onNext.invoke()
                }
            }
            prodChkStkTypId != null && mProdChkStkTypId == null -> {
                deleteMMBProdProperty {
                    onNext.invoke()
                }
            }
            prodChkStkTypId != null && prodChkStkTypId != mProdChkStkTypId -> {
                updMMBProdProperty {
                    onNext.invoke()
                }
            }
            else -> onNext.invoke()
        }
    }

    /**
     * Branch order matters. If no new image was picked and mProdGrpPict is null,
     * the command keeps the product's current picture id. An id already held from an earlier upload is reused, so
     * retrying after a failed command does not upload again.
     */
    private fun saveMPicture(onNext: () -> Unit) {
        val prodGrpPict = mCmdGrp3?.mProduct?.firstOrNull()?.prodGrpPict
        when  {
            mImagePath.isNullOrEmpty() && mProdGrpPict == null && prodGrpPict != null -> {
                // No new image; the command keeps the current one
                mProdGrpPict = null
                onNext.invoke()
            }
            mProdGrpPict != null -> {
                onNext.invoke()
            }
            // Reached only when no image was picked and the product has no picture id either, so
            // there is nothing to upload.
            mImagePath.isNullOrEmpty() -> {
                onNext.invoke()
            }
            else -> {
                // api save MPicture
                Thread(object : Runnable {
                    // The Handler is built along with the Runnable on the thread that calls
                    // saveMPicture, so post brings the API call back to that thread.
                    var handler = Handler()
                    override fun run() {
                        // Decoding and encoding run on the worker thread.
                        val imagePathBase64 = getImagePathBase64()
                        handler.post {
                            val command = SaveMPictureModel.Request()
                            command.pictureFile = imagePathBase64
                            val apiName = "TAG_API_SAVE_M_PICTURE"
                            val api = ImageApi()
                            // Success stores the id before onNext, so a later command retry does
                            // not upload again.
                            api.saveMPicture(this@ProductRegisterCentralActivity, command, object : ApiAlertActivityListener<SaveMPictureModel.Response?>(this@ProductRegisterCentralActivity, apiName) {
                                override fun alertSuccess(oResponse: ServiceResponse, data: SaveMPictureModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                                    // If the response has no id, null is stored and the command
                                    // keeps the product's current picture.
                                    val pictureGrpId = data?.saveMPictureResponse?.firstOrNull()?.pictureGrpId
                                    mProdGrpPict = pictureGrpId
                                    onNext.invoke()
                                }
                            })
                        }
                    }
                }).start()
            }
        }
    }

    private fun setImageDrawable(uri: Uri?, rotate: Boolean? = null) {
        // A failure while reading, scaling or rotating is ignored and leaves mImagePath and the
        // preview as they were.
        try {
            val bitmap = contentResolver.getBitmapFromUri(uri)
            val info = XApp.getInstance()?.info
            val imageWidth = info?.baseImageWidth ?: 0
            val imageHeight = info?.baseImageHeight ?: 0
            val resizedBitmap = bitmap.resize(imageWidth, imageHeight)
            // Both callers pass rotate = true.
            val shownBitmap = if (rotate == true) resizedBitmap.rotate(this, uri) else resizedBitmap
            mImagePath = uri?.toString()
            findViewById<XInputImage>(R.id.inputImage_ProductImage).setImageDrawable(BitmapDrawable(resources, shownBitmap))
        } catch (ex: Exception) {
        }
    }

    private fun setResult() {
        val intent = Intent()
        intent.putInt(EXT_PROD_BARCODE_ID, mProdBarcodeId)
        intent.putInt(EXT_UOM_ID, mUomId)
        // Returns the ids recorded by command under EXT_PROD_BARCODE_ID and EXT_UOM_ID with
        // RESULT_OK.
        setResult(Activity.RESULT_OK, intent)
    }

    private fun setWidgetEvent() {
        // Touching the scroll area hides the keyboard.
        findViewById<ScrollView>(R.id.scrollView).setOnTouchHideKeyboardListener(this)
        findViewById<XButton>(R.id.button_Register).setOnXClickListener {
            // Register starts the whole save chain through warpSaveMPicture.
            warpSaveMPicture()
        }
        findViewById<XInputText>(R.id.inputText_ProdChkStkTyp)?.setOnXClickOnlyClickListener {
            // The lookup gets the current choice; its result comes back under
            // REQ_LOOKUP_PROD_CHK_STK_TYP.
            val intent = LookupProdChkStkTypIdActivity.newInstance(this, mCmdGrp1, mProdChkStkTypId)
            start(intent, this, REQ_LOOKUP_PROD_CHK_STK_TYP)
        }
        findViewById<XInputImage>(R.id.inputImage_ProductImage).setOnXButton0ClickListener {
            // When checkPermissions returns false, the gallery opens from
            // onRequestPermissionsResult once code 20 comes back granted.
            if (checkPermissions(REQ_PERMISSION_GALLERY, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                openGallery(REQ_OPEN_GALLERY)
            }
        }
        findViewById<XInputImage>(R.id.inputImage_ProductImage).setOnXButton1ClickListener {
            if (checkPermissions(REQ_PERMISSION_CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
                // The output uri is kept before launching because the result for code 11 is read
                // from mCameraPath, not from the returned intent.
                mCameraPath = openCamera(REQ_OPEN_CAMERA).toString()
            }
        }
    }

    private fun updMMBProdProperty(onNext: () -> Unit) {
        val command = UpdMMBProdPropertyModel.Request()
        command.mMBProdPropertyRequest = ArrayList()
        val prodBarcode = mCmdGrp3?.mProdBarcode?.firstOrNull()
        val product = mCmdGrp3?.mProduct?.firstOrNull()
        command.mMBProdPropertyRequest?.add(UpdMMBProdPropertyModel.Request.MMBProdPropertyRequest().apply {
            comId = XApp.getInstance()?.userInfo?.comId
            prodId = prodBarcode?.prodId
            prodBarcodeId = prodBarcode?.prodBarcodeId
            uomId = prodBarcode?.uomId
            prodChkStkTypId = mProdChkStkTypId
            // Unlike the insert, the update also sends prodChkStkTypSeqNo from the first product.
            prodChkStkTypSeqNo = product?.prodChkStkTypSeqNo
            prodClassId = product?.prodClassId

        })
        val api = ProductApi()
        api.updMMBProdProperty(this, command, ApiAlertEvent.action(this, "TAG_API_UPD_MMB_PROD_PROPERTY") { _, _, _, _ ->
            onNext.invoke()
        })
    }

    private fun warpCommandSuccess(onNext: () -> Unit) {
        val useProdScanFlag = mCmdGrp1?.xMVar?.mUseProdScanFlag
        // With mUseProdScanFlag "N" the property step runs between command and commandSuccess;
        // otherwise commandSuccess follows at once.
        if (useProdScanFlag == "N") {
            prodProperty {
                commandSuccess { onNext.invoke() }
            }
            return
        }
        commandSuccess { onNext.invoke() }
    }

    private fun warpSaveMPicture() {
        // The upload runs first so its picture id is in the command request; dismissProgress runs
        // after command.
        progress {
            saveMPicture {
                command {
                    dismissProgress()
                }
            }
        }
    }

    // Formats a number with the given pattern, empty when it cannot be formatted
    private fun Number?.formatDecimal(pattern: String): String {
        // 2.125 with "#.##" gives 2.13 because of HALF_UP; a null number makes format throw, which
        // gives empty text.
        return try {
            val df = DecimalFormat(pattern)
            df.roundingMode = RoundingMode.HALF_UP
            df.format(this)
        } catch (ex: Exception) {
            ""
        }
    }

    // Parses input text without thousands separators, null when empty or invalid
    private fun String?.toDoubleWithoutComma(): Double? {
        return try {
            // Only commas are removed: "1,250.75" gives 1250.75 and "12a" gives null.
            if (this.isNullOrEmpty()) null else this.replace(",", "").toDouble()
        } catch (ex: Exception) {
            null
        }
    }

    private fun <T> fromJsonOrNull(json: String?, classOfT: Class<T>): T? {
        // A null json string or any parse error gives null, so callers can fall back.
        return try {
            gsonCreate().fromJson(json, classOfT)
        } catch (ex: Exception) {
            null
        }
    }

    override fun finish() {
        // Runs on every call to finish, including after a save, with the current mCmdGrp3.
        Session(this).clear(mCmdGrp3)
        super.finish()
    }

    override fun getOnFinishTransition() {
        slideTopBottom()
    }

    override fun getOnStartTransition() {
        slideBottomTop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // The lookup returns a name for the field and the id that prodProperty later
                // compares.
                REQ_LOOKUP_PROD_CHK_STK_TYP -> {
                    if (data != null) {
                        findViewById<XInputText>(R.id.inputText_ProdChkStkTyp)?.setText(data.getStringExtra("EXT_PROD_CHK_STK_TYP_NAME"))
                        mProdChkStkTypId = data.getIntOrNull("EXT_PROD_CHK_STK_TYP_ID")
                    }
                }
                // The returned intent is not used because the camera wrote to the uri saved in
                // mCameraPath.
                REQ_OPEN_CAMERA -> {
                    // Without a recorded camera uri the result is ignored.
                    if (mCameraPath.isNullOrEmpty()) return
                    try {
                        setImageDrawable(Uri.parse(mCameraPath), true)
                    } catch (ex: Exception) {
                    }
                }
                REQ_OPEN_GALLERY -> {
                    // The gallery returns its pick as data.data; without it nothing changes.
                    if (data == null || data.data == null) return
                    setImageDrawable(data.data, true)
                }
            }
        }
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        // The only interval dialog this screen shows is the success dialog from commandSuccess, so
        // its dismissal returns the result and closes.
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        setResult()
        finish()
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(v: View?, tag: String?, dialog: Dialog?, alertModel: BaseResponseAlert?, cmdGrpModel: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, alertModel, cmdGrpModel)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, alertModel: BaseResponseAlert?, cmdGrpModel: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, alertModel, cmdGrpModel)
    }

    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, alertModel: BaseResponseAlert?, cmdGrpModel: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, alertModel, cmdGrpModel)
    }

    override fun onApiAlertDialogAlertMessageClick(v: View?, tag: String?, dialog: Dialog?, alertModel: BaseResponseAlert?, cmdGrpModel: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, alertModel, cmdGrpModel)
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // Each tag retries from its own step: the command alone, since any picture id is already
        // held; the whole chain for the upload; the property step and then commandSuccess for the
        // property calls.
        when (tag) {
            "TAG_API_COMMAND" -> {
                progress {
                    command {
                        dismissProgress()
                    }
                }
            }
            "TAG_API_SAVE_M_PICTURE" -> {
                warpSaveMPicture()
            }
            "TAG_API_DEL_MMB_PROD_PROPERTY", "TAG_API_INS_MMB_PROD_PROPERTY", "TAG_API_UPD_MMB_PROD_PROPERTY" -> {
                prodProperty {
                    commandSuccess {
                        dismissProgress()
                    }
                }
            }
        }
    }

    override fun onApiAlertDialogErrorDismiss(v: View?, tag: String?, dialog: Dialog?, alertModel: BaseResponseAlert?, cmdGrpModel: BaseCmdGrp3?) {
        super.onApiAlertDialogErrorDismiss(v, tag, dialog, alertModel, cmdGrpModel)
    }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, alertModel: BaseResponseAlert?, cmdGrpModel: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, alertModel, cmdGrpModel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_register_central)
        setDefaultToolbar(this, getString(R.string.product_register))
        setHomeAsUpIndicator(this, R.drawable.ic_close)
        setWidgetEvent()

        // On recreation the fields read here are then replaced by onRestoreInstanceState, which
        // runs after onCreate.
        initial()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQ_PERMISSION_CAMERA -> {
                if (requestPermissionsResult(permissions, grantResults)) {
                    // The camera uri is also recorded here, once permission is granted.
                    mCameraPath = openCamera(REQ_OPEN_CAMERA).toString()
                }
            }
            REQ_PERMISSION_GALLERY -> {
                if (requestPermissionsResult(permissions, grantResults)) {
                    openGallery(REQ_OPEN_GALLERY)
                }
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // These literal keys must match the ones written in onSaveInstanceState.
        mImagePath = savedInstanceState?.getStringOrNull("SS_IMAGE_PATH")
        mCameraPath = savedInstanceState?.getStringOrNull("SS_CAMERA_PATH")
        mProdGrpPict = savedInstanceState?.getIntOrNull("SS_PROD_GRP_PICT")
        mCmdGrp1 = savedInstanceState?.getParcelable("SS_CMD_GRP_1")
        mCmdGrp3 = savedInstanceState?.getParcelable("SS_CMD_GRP_3")
        mRegisterFlag = savedInstanceState?.getString("SS_REGISTER_FLAG")
        mProdChkStkTypId = savedInstanceState?.getIntOrNull("SS_PROD_CHK_STK_TYP_ID")
        mProdBarcodeId = savedInstanceState?.getIntOrNull("SS_PROD_BARCODE_ID")
        mUomId = savedInstanceState?.getIntOrNull("SS_UOM_ID")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("SS_IMAGE_PATH", mImagePath)
        outState.putString("SS_CAMERA_PATH", mCameraPath)
        // putInt accepts nullable ints, and getIntOrNull reads a missing value back as null.
        outState.putInt("SS_PROD_GRP_PICT", mProdGrpPict)
        outState.putParcelable("SS_CMD_GRP_1", mCmdGrp1)
        outState.putParcelable("SS_CMD_GRP_3", mCmdGrp3)
        outState.putString("SS_REGISTER_FLAG", mRegisterFlag)
        outState.putInt("SS_PROD_CHK_STK_TYP_ID", mProdChkStkTypId)
        outState.putInt("SS_PROD_BARCODE_ID", mProdBarcodeId)
        outState.putInt("SS_UOM_ID", mUomId)
    }

}
