/*
 * Screen for adding or editing one short-shipment row, with an optional lot, inside a
 * `CmdGrp3Model.Response` taken from the intent, and for attaching evidence pictures to it.
 * `onCreate` wires the widgets, then `initial` and `setUI` fill the m* fields from the product
 * lookup (add mode) or from the edit rows (edit mode); `setMGrpId` then finds the picture group of
 * a matching row and loads its pictures. The lookup screens report back through
 * `onActivityResult`, which updates those fields. `saveClick` validates the input, merges it into
 * a deep copy of `result` and returns that copy. Pictures flow from camera or gallery through
 * `saveMPicture` into `SaveMPictureRunnable`, which shares `mImagePath` and `mGrpPict` with this
 * class and triggers `getImageByGroup` afterwards.
 */
package brivitia.shipmentconfirm

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.dialog.ChooseImageDialog
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.Base64Util
import brivitia.common.utility.checkPermissions
import brivitia.common.utility.getBitmapFromUri
import brivitia.common.utility.getParcelableOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.isEmptyToNull
import brivitia.common.utility.isNull
import brivitia.common.utility.loadUrl
import brivitia.common.utility.openCamera
import brivitia.common.utility.openGallery
import brivitia.common.utility.requestPermissionsResult
import brivitia.common.utility.resize
import brivitia.common.utility.rotate
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearHorizontal
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XImageView
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XInputText
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.imageapi.DelMPictureModel
import brivitia.imageapi.ImageApi
import brivitia.shipmentconfirm.adapter.ShotShipmentEvidenceAdapter
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmSingleton
import brivitia.shipmentconfirm.lookup.LookupTShipCfmShortLotProdLotIdActivity
import brivitia.shipmentconfirm.lookup.LookupTShipCfmShortRtnRemarkTypIdActivity
import brivitia.shipmentconfirm.lookup.LookupTShipCfmShortShipRefIdActivity
import brivitia.shipmentconfirm.lookup.LookupTShipCfmShortUomIdActivity
import brivitia.shipmentconfirmapi.CmdGrp3Model
import brivitia.shipmentconfirmapi.PictureGrpModel
import brivitia.shipmentconfirmapi.ShipmentConfirmApi
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortLotProdLotIdModel
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortProdIdModel
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortRtnRemarkTypIdModel
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortShipRefIdModel
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortUomIdModel


/**
 * Request codes routed by `onActivityResult` and `onRequestPermissionsResult`. They only need to
 * be distinct within each of those two callbacks.
 */
private const val REQ_LOOKUP_SHIP_REF = 1
private const val REQ_LOOKUP_LOT = 2
private const val REQ_LOOKUP_UOM = 3
private const val REQ_LOOKUP_REMARK_REF = 4
private const val REQ_PERMISSION_CAMERA = 10
private const val REQ_OPEN_CAMERA = 11
private const val REQ_PERMISSION_GALLERY = 12
private const val REQ_OPEN_GALLERY = 13

/**
 * The delete-picture confirm dialog is shown with this text as a literal and matched as a literal
 * in `onAlertDialog2ButtonRightClick`, so the strings must stay equal.
 */
private const val TAG_DIALOG_DELETE_ITEM_IMAGE = "TAG_DIALOG_DELETE_ITEM_IMAGE"

/**
 * The API listeners pass these same strings as literals, and
 * `onApiAlertDialogConnectionLostLeftClick` matches them to retry the failed call.
 */
private const val TAG_API_GET_M_PICTURE_GROUP = "TAG_API_GET_M_PICTURE_GROUP"
private const val TAG_API_SAVE_M_PICTURE = "TAG_API_SAVE_M_PICTURE"
private const val TAG_API_DELETE_M_PICTURE = "TAG_API_DELETE_M_PICTURE"
private const val TAG_DIALOG_CHOOSE_IMAGE = "TAG_DIALOG_CHOOSE_IMAGE"



class AddShortShipmentConfirmActivity : BaseActivity(), ApiDialog.OnApiAlertListener, AlertDialog2.Listener.OnButtonClick, ChooseImageDialog.OnClickListener {

    /**
     * The command group being edited. It is loaded from the intent in `setUI`, read by
     * `setMGrpId`, and replaced only by a save that passes every check.
     */
    private var result: CmdGrp3Model.Response? = null
    private var mShipRefId: Int? = null                                 //SI Document
    private var mShipRefIdXShow: String? = null
    private var mUomId: Int? = null                                     //UOM
    private var mUomXShow: String? = null
    /**
     * Non-null means edit mode, which `setUI` uses to choose its data source. In add mode it stays
     * null.
     */
    private var mDataEdit: CmdGrp3Model.Response.TShipCfm.TShipCfmShort? = null
    private var mDataLotEdit: CmdGrp3Model.Response.TShipCfm.TShipCfmShort.TShipCfmShortLot? = null
    private var mRtnRemarkTypId: Int? = null                            //เหตุผล
    private var mRtnRemarkTypIdXShow: String? = null
    private var mLotId: Int? = null                                     //Lot No.
    private var mLotXShow: String? = null
    /**
     * Set from the product lookup, the edit row or a later lookup result. It is copied into new
     * rows and lots, and `saveClick` compares it against the short quantity.
     */
    private var mOnHandQty: Double? = null
    private var mShipRefItem: Int? = null
    /**
     * URI string of the image waiting for upload. It is set before the camera opens, or by
     * `saveMPicture`, and read on a worker thread by `getImagePathBase64`.
     */
    private var mImagePath: String? = null
    /**
     * Picture shown in the large view; `removeImage` deletes this one. Null hides the remove icon.
     */
    private var imageSelect: PictureGrpModel.Response.GetMPictureGrpResponse? = null
    private var mShipNetSalePrice: Double? = null
    /**
     * Picture group id of the current row. `SaveMPictureRunnable` reads it when uploading and
     * fills it from the server reply when it is still null; `saveClick` stores it in the row's
     * `rtnGrpPict`.
     */
    internal var mGrpPict: Int? = null
    var dataPicture: ArrayList<PictureGrpModel.Response.GetMPictureGrpResponse>? = ArrayList()


    // =================== Command Group 3 ===================
    private fun getImageByGroup() {
        // Loads every picture in group `mGrpPict`, selects the last one and shows it, then
        // refreshes the thumbnail strip. On connection loss the left button calls this again by
        // tag.
        showLoadingProgress(this, supportFragmentManager)
        ShipmentConfirmApi().getImageGroup(this, PictureGrpModel.Request(mGrpPict), object : ApiAlertActivityListener<PictureGrpModel.Response>(this, "TAG_API_GET_M_PICTURE_GROUP") {
            override fun alertSuccess(oResponse: ServiceResponse, data: PictureGrpModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                dismissProgress()
                dataPicture = data?.getMPictureGrpResponse
                imageSelect = data?.getMPictureGrpResponse?.lastOrNull()
                val info = XApp.getInstance()?.info
                findViewById<XImageView>(R.id.imageView_Large)?.let { it.loadUrl(this@AddShortShipmentConfirmActivity, "${info?.baseUrlAPI}${imageSelect?.picturePath}") }
                setAdapter()
            }
        })
    }

    /**
     * Always the original intent extra, not the saved `result`.
     */
    private fun getCmdGrp3(): CmdGrp3Model.Response? {
        return intent.getParcelableExtra(ARG_CMD_GRP_3)
    }

    /**
     * Each call reads the extra again, so the many calls in `saveClick` all see the same product.
     */
    private fun getProdLookup(): LookupTShipCfmShortProdIdModel.Response? {
        return intent.getParcelableExtra(ARG_PROD_LOOKUP)
    }

    /**
     * The edit extras must be read before `setUI`, because `setUI` branches on `mDataEdit`.
     */
    private fun initial() {
        mDataEdit = intent.getParcelableExtra(ARG_DATA_EDIT)
        mDataLotEdit = intent.getParcelableExtra(ARG_DATA_LOT_EDIT)
        setUI()
    }

    /**
     * When permissions are missing, `checkPermissions` returns false and the same request code
     * arrives in `onRequestPermissionsResult`, which opens the camera from there.
     */
    private fun openCamera() {
        if (this.checkPermissions(REQ_PERMISSION_CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)) {
            // Remembers where the camera will write, so the `REQ_OPEN_CAMERA` result can upload
            // that file.
            mImagePath = this.openCamera(REQ_OPEN_CAMERA).toString()
        }
    }

    /**
     * With nothing selected there is nothing to delete. On success the selection is cleared and
     * the group reloaded, which selects the last remaining picture.
     */
    private fun removeImage() {
        if (imageSelect == null) return
        showLoadingProgress(this, supportFragmentManager)
        ImageApi().deleteMPicture(this, DelMPictureModel.Request(imageSelect?.pictureId), object : ApiAlertActivityListener<DelMPictureModel.Response?>(this, "TAG_API_DELETE_M_PICTURE") {
            override fun alertSuccess(oResponse: ServiceResponse, data: DelMPictureModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                dismissProgress()
                imageSelect = null
                getImageByGroup()
            }
        })
    }

    /**
     * Validates quantity and reason, then merges into a copy of `result`: it updates a matching
     * row or appends a new one built from a template row, adds or updates the lot, checks stock
     * over all rows, and returns the copy in `EXT_CMD_GRP_3`.
     */
    private fun saveClick() {
        val qtyView = findViewById<XInputNumberIncrementer>(R.id.inputText_Qty)
        // An empty text falls back to the hint, so a hint of "3" with no typed value gives 3.0.
        // Non-numeric text gives null, which the next check treats as 0.0 and rejects.
        val qty = (qtyView.text.isEmptyToNull() ?: qtyView.hint)?.toDoubleOrNull()
        if ((qty ?: 0.0) <= 0.0) {
            AlertIntervalDialog.Builder("", getString(R.string.please_specify_qty)).show(supportFragmentManager)
            return
        }

        // Required here because the row match below and `setMGrpId` both key on the reason.
        if (mRtnRemarkTypId == null) {
            AlertIntervalDialog.Builder("", getString(R.string.please_specify) + " " + findViewById<XInputText>(R.id.inputText_Reason).headerText).show(supportFragmentManager)
            return
        }

        // Work on a deep copy so the current result stays untouched until validation passes
        var resultCopy = try {
            // A Gson round trip gives a deep copy, so a rejected save leaves result unchanged. If
            // result is null, resultCopy is null, every step below does nothing, and the screen still
            // finishes with a null extra.
            gsonCreate().fromJson(result?.let { gsonCreate().toJson(it) }, CmdGrp3Model.Response::class.java)
        } catch (e: Exception) {
            null
        }
        // A row matches on product, barcode, unit, SI document, item and reason. The reason is
        // non-null after the check above, so it must always equal the row's reason.
        var check = resultCopy?.tShipCfm?.tShipCfmShort?.firstOrNull {
            it?.prodId == getProdLookup()?.prodId
                    && it?.uomId == mUomId
                    && it?.shipRefId == mShipRefId
                    && it?.shipRefItem == mShipRefItem
                    && it?.prodBarcode == getProdLookup()?.prodBarcode
                    && (mRtnRemarkTypId.isNull() || it?.rtnRemarkTypId == mRtnRemarkTypId)
        }

        //No Data
        if (check == null) {
            // A copy whose row list is null gets an empty list, so the add below has a target.
            resultCopy?.tShipCfm?.tShipCfmShort = resultCopy?.tShipCfm?.tShipCfmShort ?: ArrayList()
            check = try {
                // The new row is the JSON of `currentData.cmdGrp.tShipCfmShort` from the
                // singleton, parsed as one row. If parsing throws, `check` is null and every
                // assignment below is skipped.
                gsonCreate().fromJson(gsonCreate().toJson(ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfmShort), CmdGrp3Model.Response.TShipCfm.TShipCfmShort::class.java)
            } catch (e: Exception) {
                null
            }
            check?.rtnGrpPict = mGrpPict
            check?.prodId = getProdLookup()?.prodId
            check?.prodBarcode = getProdLookup()?.prodBarcode
            check?.prodGrpId = getProdLookup()?.prodGrpId
            check?.prodName = getProdLookup()?.prodName
            check?.prodIdXShow = getProdLookup()?.prodIdXShow

            check?.uomId = mUomId
            check?.uomIdXShow = mUomXShow

            check?.shipRefId = mShipRefId
            check?.shipRefIdXShow = mShipRefIdXShow
            check?.shipRefItem = mShipRefItem

            check?.rtnRemarkTypId = mRtnRemarkTypId
            check?.rtnRemarkTypIdXShow = mRtnRemarkTypIdXShow

            check?.onhandQty = mOnHandQty
            check?.shipNetSalePrice = mShipNetSalePrice

            check?.shortShipQty = qty
            // Amount is quantity times net sale price, for example 4 × 12.5 = 50.0; a missing
            // price gives 0.0.
            check?.shortShipAmt = (check?.shortShipQty ?: 0.0) * (check?.shipNetSalePrice ?: 0.0)
            // A new row starts with no lots; one lot is added only when a lot is selected.
            check?.tShipCfmShortLot = ArrayList()

            if (mLotId != null) {
                val lot = try {
                    // The lot is built from the singleton's `tShipCfmShortLot` template, as the
                    // row was, and only its id, barcode and display text are set here.
                    gsonCreate().fromJson(gsonCreate().toJson(ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfmShortLot), CmdGrp3Model.Response.TShipCfm.TShipCfmShort.TShipCfmShortLot::class.java)
                } catch (e: Exception) {
                    null
                }
                lot?.prodLotId = mLotId
                lot?.prodBarcode = getProdLookup()?.prodBarcode
                lot?.prodLotIdXShow = mLotXShow
                check?.tShipCfmShortLot?.add(lot)
            }

            resultCopy?.tShipCfm?.tShipCfmShort?.add(check)
        }
        //Data
        else {

            // An existing row keeps all its other fields and only takes the current picture group.
            // A missing lot list becomes an empty one.
            check?.rtnGrpPict = mGrpPict
            check?.tShipCfmShortLot = check?.tShipCfmShortLot ?: ArrayList()

            if (mLotId != null) {
                // If the lot is already on the row, only its on-hand and short quantity change.
                // Otherwise a fresh lot from the template is appended. The row's own `onhandQty`
                // is left as it was.
                var lot = check?.tShipCfmShortLot?.firstOrNull { it?.prodLotId == mLotId }
                lot?.let {
                    it.onhandQty = mOnHandQty
                    it.shortShipQty = qty
                } ?: run {
                    lot = try {
                        gsonCreate().fromJson(gsonCreate().toJson(ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfmShortLot), CmdGrp3Model.Response.TShipCfm.TShipCfmShort.TShipCfmShortLot::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    lot?.prodLotId = mLotId
                    lot?.prodBarcode = getProdLookup()?.prodBarcode
                    lot?.prodLotIdXShow = mLotXShow
                    check?.tShipCfmShortLot = check?.tShipCfmShortLot ?: ArrayList()
                    check?.tShipCfmShortLot?.add(lot)
                }
            }

            // The row quantity is replaced, not added to: a row at 2 saved again with 5 ends at 5,
            // with amount 5 × price.
            check?.shortShipQty = qty
            check?.shortShipAmt = (check?.shortShipQty ?: 0.0) * (check?.shipNetSalePrice ?: 0.0)
        }

        //Validate ข้อมูลห้ามตัดสต๊อกเกิน ยอดคงเหลือ
        if (resultCopy?.tShipCfm?.tShipCfmShort?.any { (it?.onhandQty ?: 0.0) < (it?.shortShipQty ?: 0.0) } == true) {
            AlertIntervalDialog.Builder("", getString(R.string.over_shot_ship_qty)).show(supportFragmentManager)
            return
        }

        // A second round trip, so the caller receives a fresh instance rather than resultCopy.
        val json = gsonCreate().toJson(resultCopy)
        // If parsing fails, `result` becomes null and the caller receives a null extra.
        result = try {
            gsonCreate().fromJson(json, CmdGrp3Model.Response::class.java)
        } catch (e: Exception) {
            null
        }
        // Both the main and scan screens read this extra under the key "EXT_CMD_GRP_3".
        val data = Intent()
        data.putExtra(EXT_CMD_GRP_3, result)
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * The URI is stored as a string because the runnable reads the image through
     * `getImagePathBase64`. Encoding runs on a new thread, and `onNext` is called when the upload
     * succeeds or when there is no image.
     */
    private fun saveMPicture(uri: Uri?, onNext: () -> Unit) {
        mImagePath = uri?.toString()
        Thread(SaveMPictureRunnable(this, onNext)).start()
    }

    /**
     * The first call creates a horizontal adapter whose item click shows that picture's URL,
     * selects it and calls back here. Later calls only swap the data and the selected item and
     * then notify.
     */
    private fun setAdapter() {
        findViewById<XImageView>(R.id.imageView_Remove)?.visibility = if (imageSelect == null) View.GONE else View.VISIBLE
        if (findViewById<RecyclerView>(R.id.recyclerView)?.adapter == null) {
            findViewById<RecyclerView>(R.id.recyclerView)?.let { it.setLinearHorizontal(this, true) }
            val adapter = ShotShipmentEvidenceAdapter(dataPicture ?: ArrayList(), imageSelect)
            adapter.setOnItemClickListener { response, url ->
                findViewById<XImageView>(R.id.imageView_Large).loadUrl(this, url)
                imageSelect = response
                setAdapter()
            }
            findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        } else {
            (findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? ShotShipmentEvidenceAdapter)?.run {
                data = dataPicture ?: ArrayList()
                selectItem = imageSelect
                notifyDataSetChanged()
            }
        }

    }


    /**
     * The lot input is shown only when the product lookup carries a `lotTypIdx`. Edit mode also
     * passes a product lookup, so the rule is the same in both modes.
     */
    private fun setConfig() {
        val prodLookup = getProdLookup()
        findViewById<XInputText>(R.id.inputText_Lot).visibility = if (prodLookup?.lotTypIdx == null) View.GONE else View.VISIBLE

    }

    /**
     * Finds the first row in `result` with the same unit, SI document, item and reason; the
     * product is not compared. Its `rtnGrpPict` becomes `mGrpPict`, or null when no row matches,
     * and pictures load only for a non-null group.
     */
    private fun setMGrpId() {
        val shortRow = result?.tShipCfm?.tShipCfmShort?.firstOrNull {
            it?.uomId == mUomId
                    && it?.shipRefId == mShipRefId
                    && it?.shipRefItem == mShipRefItem
                    && it?.rtnRemarkTypId == mRtnRemarkTypId
        }
        mGrpPict = shortRow?.rtnGrpPict
        mGrpPict?.let { getImageByGroup() }
    }

    /**
     * `result` is read first, because `setMGrpId` at the end searches it. A confirm type equal to
     * `Status.Type.CONFIRM.no` makes the add button read-only.
     */
    private fun setUI() {
        result = getCmdGrp3()
        if (result?.tShipCfm?.cfmTyp == Status.Type.CONFIRM.no) findViewById<XButton>(R.id.button_Add_Item).setReadOnly(true)
        setConfig()
        //Add
        if (mDataEdit == null) {
            // Add mode takes every field from the product lookup and leaves the reason null, so
            // the user must pick one before saving or taking a picture.
            mUomId = getProdLookup()?.uomId
            mUomXShow = getProdLookup()?.uomIdXShow
            mLotId = getProdLookup()?.prodLotId
            mLotXShow = getProdLookup()?.prodLotIdXShow
            mShipRefId = getProdLookup()?.shipRefId
            mShipRefIdXShow = getProdLookup()?.shipRefIdXShow
            mOnHandQty = getProdLookup()?.onhandQty
            mShipRefItem = getProdLookup()?.shipRefItem
            mShipNetSalePrice = getProdLookup()?.shipNetSalePrice
        }
        //Edit
        else {
            // Edit mode takes the row fields from `mDataEdit` and the lot from `mDataLotEdit`. A
            // null lot edit row leaves `mLotId` null.
            mUomId = mDataEdit?.uomId
            mUomXShow = mDataEdit?.uomIdXShow
            mLotId = mDataLotEdit?.prodLotId
            mLotXShow = mDataLotEdit?.prodLotIdXShow
            mShipRefId = mDataEdit?.shipRefId
            mShipRefIdXShow = mDataEdit?.shipRefIdXShow
            mRtnRemarkTypId = mDataEdit?.rtnRemarkTypId
            mRtnRemarkTypIdXShow = mDataEdit?.rtnRemarkTypIdXShow
            mOnHandQty = mDataEdit?.onhandQty
            mShipRefItem = mDataEdit?.shipRefItem
            mShipNetSalePrice = mDataEdit?.shipNetSalePrice
            // The lot row's qty takes priority over the parent row's. "0.##" with HALF_UP
            // gives e.g. 7.126 → "7.13". If both are null, format throws and the field is left
            // empty.
            findViewById<XInputNumberIncrementer>(R.id.inputText_Qty).text = "" + try {
                val df = DecimalFormat("0.##")
                df.roundingMode = RoundingMode.HALF_UP
                df.format((mDataLotEdit?.shortShipQty ?: mDataEdit?.shortShipQty))
            } catch (e: Exception) {
                ""
            }
        }

        findViewById<XInputText>(R.id.inputText_Lot)?.setText(mLotXShow)

        findViewById<XInputText>(R.id.inputText_Unit)?.setText(mUomXShow)

        //SI Document
        findViewById<XInputText>(R.id.inputText_SI_Document)?.setText(mShipRefIdXShow)

        //เหตุผล
        findViewById<XInputText>(R.id.inputText_Reason)?.setText(mRtnRemarkTypIdXShow)
        // The product name from the lookup wins; the edit row's name is used only when the lookup
        // has none.
        findViewById<XTextView>(R.id.textView_ProductName)?.setText(getProdLookup()?.prodName ?: mDataEdit?.prodName)
        // Must run last, since it matches on the m* fields set above.
        setMGrpId()
    }

    /**
     * Each lookup screen gets the current id and the product, and answers through
     * `onActivityResult` with its request code.
     */
    private fun setWidgetEvent() {
        val listener: (View) -> Unit = {
            start(LookupTShipCfmShortUomIdActivity.newInstance(this, mUomId, getProdLookup()), this, REQ_LOOKUP_UOM)
        }
        findViewById<XInputText>(R.id.inputText_Unit)?.setOnXClickOnlyClickListener(listener)

        findViewById<XInputText>(R.id.inputText_Lot)?.setOnXClickOnlyClickListener({
            start(LookupTShipCfmShortLotProdLotIdActivity.newInstance(this, mLotId, getProdLookup()), this, REQ_LOOKUP_LOT)
        })

        //SI Document
        findViewById<XInputText>(R.id.inputText_SI_Document)?.setOnXClickOnlyClickListener({
            start(LookupTShipCfmShortShipRefIdActivity.newInstance(this, mShipRefId, getProdLookup()), this, REQ_LOOKUP_SHIP_REF)
        })

        //เหตุผล
        findViewById<XInputText>(R.id.inputText_Reason)?.setOnXClickOnlyClickListener({
            start(LookupTShipCfmShortRtnRemarkTypIdActivity.newInstance(this, mRtnRemarkTypId, getProdLookup()), this, REQ_LOOKUP_REMARK_REF)
        })

        // A picture needs a reason, an SI document and a unit, the fields `setMGrpId` matches on,
        // so the upload can be tied to a group.
        findViewById<XImageView>(R.id.imageView_Input_evidence).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                if (mRtnRemarkTypId == null) {
                    AlertIntervalDialog.Builder("", getString(R.string.please_specify) + " " + findViewById<XInputText>(R.id.inputText_Reason)?.headerText).show(supportFragmentManager)
                    return
                }
                if (mShipRefId == null) {
                    AlertIntervalDialog.Builder("", getString(R.string.please_specify) + " " + findViewById<XInputText>(R.id.inputText_SI_Document)?.headerText).show(supportFragmentManager)
                    return
                }
                if (mUomId == null) {
                    AlertIntervalDialog.Builder("", getString(R.string.please_specify) + " " + findViewById<XInputText>(R.id.inputText_Unit)?.headerText).show(supportFragmentManager)
                    return
                }
                openCamera()
            }
        })



        // Saving is the only path that returns data to the caller.
        findViewById<XButton>(R.id.button_Add_Item)?.setOnXClickListener({
            saveClick()
        })

        // Confirming with the right button leads to `onAlertDialog2ButtonRightClick`, which calls
        // `removeImage`.
        findViewById<XImageView>(R.id.imageView_Remove)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder().setIsCancelable(false).setMessage(getString(R.string.do_you_want_to_delete_picture)).setButtonRightText(getString(R.string.ok)).setButtonLeftText(getString(R.string.cancel)).show(supportFragmentManager, "TAG_DIALOG_DELETE_ITEM_IMAGE")
            }
        })

    }

    /**
     * Retries the call named by the tag. A failed upload is retried from the same `mImagePath`.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        when (tag) {
            "TAG_API_GET_M_PICTURE_GROUP" -> getImageByGroup()
            "TAG_API_DELETE_M_PICTURE" -> removeImage()
            "TAG_API_SAVE_M_PICTURE" -> {
                showLoadingProgress(this, supportFragmentManager)
                saveMPicture(Uri.parse(mImagePath)) {
                    dismissProgress()
                    getImageByGroup()
                }
            }
        }

    }

    /**
     * Only the delete-picture dialog is handled; other tags do nothing.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_DELETE_ITEM_IMAGE" -> removeImage()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled lookups and captures change nothing.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // A new unit brings its own on-hand quantity and price and can select a different
                // picture group.
                REQ_LOOKUP_UOM -> {
                    val intent: LookupTShipCfmShortUomIdModel.Response? = data?.getParcelableExtra("EXT_DATA")
                    mUomId = intent?.uomId
                    mUomXShow = intent?.uomIdXShow
                    mOnHandQty = intent?.onhandQty
                    mShipNetSalePrice = intent?.shipNetSalePrice
                    findViewById<XInputText>(R.id.inputText_Unit)?.setText(mUomXShow)
                    setMGrpId()
                }
                // A lot changes the on-hand quantity only. Price and picture group stay as they
                // are, since `setMGrpId` does not match on lot.
                REQ_LOOKUP_LOT -> {
                    val lot: LookupTShipCfmShortLotProdLotIdModel.Response? = data?.getParcelableOrNull("EXT_DATA")
                    mLotId = lot?.prodLotId
                    mLotXShow = lot?.prodLotIdXShow
                    mOnHandQty = lot?.onhandQty
                    findViewById<XInputText>(R.id.inputText_Lot)?.setText(mLotXShow)
                }
                // The SI document also sets the item number, on-hand quantity and price, then
                // re-resolves the picture group.
                REQ_LOOKUP_SHIP_REF -> {
                    val shipRef: LookupTShipCfmShortShipRefIdModel.Response? = data?.getParcelableExtra("EXT_DATA")
                    mShipRefId = shipRef?.shipRefId
                    mShipRefIdXShow = shipRef?.shipRefIdXShow
                    mShipRefItem = shipRef?.shipRefItem
                    mOnHandQty = shipRef?.onhandQty
                    mShipNetSalePrice = shipRef?.shipNetSalePrice
                    findViewById<XInputText>(R.id.inputText_SI_Document)?.setText(mShipRefIdXShow)
                    setMGrpId()
                }
                // The reason is part of the picture-group match, so the group is looked up again.
                REQ_LOOKUP_REMARK_REF -> {
                    val remarkType: LookupTShipCfmShortRtnRemarkTypIdModel.Response? = data?.getParcelableExtra("EXT_DATA")
                    mRtnRemarkTypId = remarkType?.rtnRemarkTypId
                    mRtnRemarkTypIdXShow = remarkType?.rtnRemarkTypIdXShow
                    findViewById<XInputText>(R.id.inputText_Reason)?.setText(mRtnRemarkTypIdXShow)
                    setMGrpId()
                }
                // Uploads the file whose URI was stored when the camera opened. An empty path
                // skips the upload.
                REQ_OPEN_CAMERA -> if (!mImagePath.isNullOrEmpty() && resultCode == RESULT_OK) {
                    try {
                        showLoadingProgress(this, supportFragmentManager)
                        saveMPicture(Uri.parse(mImagePath)) {
                            dismissProgress()
                            getImageByGroup()
                        }
                    } catch (ignored: Exception) {
                    }
                }

                // Gallery picks arrive as a content URI in `data`, which `saveMPicture` stores in
                // `mImagePath`.
                REQ_OPEN_GALLERY -> if (resultCode == RESULT_OK && data?.data != null) {
                    showLoadingProgress(this, supportFragmentManager)
                    saveMPicture(data.data) {
                        dismissProgress()
                        getImageByGroup()
                    }
                }
            }
        }
    }

    /**
     * Called by the choose-image dialog; it uses the same permission path as the evidence button.
     */
    override fun onCameraClick() {
        super.onCameraClick()
        openCamera()
    }

    override fun onGalleryClick() {
        super.onGalleryClick()
        // As with the camera, a missing permission leads to `onRequestPermissionsResult`, which
        // opens the gallery.
        if (this.checkPermissions(REQ_PERMISSION_GALLERY, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            this.openGallery(REQ_OPEN_GALLERY)

        }
    }

    /**
     * Opens the camera or gallery only when `requestPermissionsResult` reports the permissions
     * granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQ_PERMISSION_CAMERA -> if (this.requestPermissionsResult(permissions, grantResults)) {
                mImagePath = this.openCamera(REQ_OPEN_CAMERA).toString()
            }
            REQ_PERMISSION_GALLERY -> if (this.requestPermissionsResult(permissions, grantResults)) {
                this.openGallery(REQ_OPEN_GALLERY)
            }
        }
    }

    /**
     * Widget events are wired before `initial`, so the layout is set up before `setUI` fills it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_short_shipment_confirm)
        setDefaultToolbar(this, getString(R.string.product_short_shipment_detail))
        setWidgetEvent()
        initial()
    }

    /**
     * Runs on the upload thread. It returns null when no image is pending; otherwise it decodes
     * the URI, resizes to the configured base width and height (0 when app info is missing),
     * rotates by the URI's orientation and encodes to Base64.
     */
    internal fun getImagePathBase64(): String? {
        if (mImagePath.isNullOrEmpty()) return null
        val uri = Uri.parse(mImagePath)
        val bitmap = contentResolver.getBitmapFromUri(uri)
        val info = XApp.getInstance()?.info
        val resizedBitmap = bitmap.resize(info?.baseImageWidth ?: 0, info?.baseImageHeight ?: 0).rotate(this, uri)
        return resizedBitmap?.let { Base64Util.toBase64(it) }
    }

    /**
     * `EXT_CMD_GRP_3` is the result key; the ARG_* keys carry the inputs of the two `newInstance`
     * builders.
     */
    companion object {
        const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"
        private const val ARG_CMD_GRP_3 = "ARG_CMD_GRP_3"
        private const val ARG_PROD_LOOKUP = "ARG_PROD_LOOKUP"
        private const val ARG_DATA_EDIT = "ARG_DATA_EDIT"
        private const val ARG_DATA_LOT_EDIT = "ARG_DATA_LOT_EDIT"

        /**
         * Add mode: no edit rows, so every field comes from `prodLookup`.
         */
        fun newInstance(context: Context, grp3: CmdGrp3Model.Response? = null, prodLookup: LookupTShipCfmShortProdIdModel.Response?): Intent {
            val intent = Intent()
            intent.setClass(context, AddShortShipmentConfirmActivity::class.java)
            intent.putExtra(ARG_CMD_GRP_3, grp3)
            intent.putExtra(ARG_PROD_LOOKUP, prodLookup)
            return intent
        }

        /**
         * Edit mode when `dataEdit` is non-null; `dataLotEdit` picks the lot and overrides the
         * quantity shown.
         */
        fun newInstance(context: Context, grp3: CmdGrp3Model.Response? = null, prodLookup: LookupTShipCfmShortProdIdModel.Response?, dataEdit: CmdGrp3Model.Response.TShipCfm.TShipCfmShort? = null, dataLotEdit: CmdGrp3Model.Response.TShipCfm.TShipCfmShort.TShipCfmShortLot? = null): Intent {
            val intent = Intent()
            intent.setClass(context, AddShortShipmentConfirmActivity::class.java)
            intent.putExtra(ARG_CMD_GRP_3, grp3)
            intent.putExtra(ARG_PROD_LOOKUP, prodLookup)
            intent.putExtra(ARG_DATA_EDIT, dataEdit)
            intent.putExtra(ARG_DATA_LOT_EDIT, dataLotEdit)
            return intent
        }
    }


}
