/*
 * Shows one received product line for entry or editing and hands it to ReceiveLogic for saving.
 * The product arrives as JSON in the intent and initial() fills the fields and views from it.
 * setEvent wires five lookup activities, and their answers return through onActivityResult. That
 * method updates the picked ids and, for unit, location, pallet and assort, a JSON clone held in
 * mRcvProdEdit. saveRcvProd then checks the plan, the unit and the quantity and builds the save
 * data. It either asks to confirm an overwrite through AlertDialog2 or saves and finishes with
 * RESULT_OK, while onSaveInstanceState and onRestoreInstanceState carry this state across
 * recreation.
 */
package brivitia.receive

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.activity.BaseActivity
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.getStringOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XInputText
import brivitia.common.widget.XTextView
import brivitia.receive.lookup.ProdAssortLookupActivity
import brivitia.receive.lookup.ProdLocationLookupActivity
import brivitia.receive.lookup.ProdLotLookupActivity
import brivitia.receive.lookup.ProdPalletLookupActivity
import brivitia.receive.lookup.ProdUOMLookupActivity
import brivitia.receive.singleton.ReceiveLogic
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receive.singleton.ReceiveSingleton.ReceiveRcvProd
import brivitia.receiveapi.CmdGrp3Model
import brivitia.receiveapi.Module
import brivitia.receiveapi.lookup.LookupTRcvProdAssortIdModel
import brivitia.receiveapi.lookup.LookupTRcvProdLocationIdModel
import brivitia.receiveapi.lookup.LookupTRcvProdLotProdLotIdModel
import brivitia.receiveapi.lookup.LookupTRcvProdPalletIdModel
import brivitia.receiveapi.lookup.LookupTRcvProdUomIdModel

/**
 * Implements AlertDialog2.Listener.OnButtonClick so that the confirm dialog shown by saveRcvProd
 * calls back into onAlertDialog2ButtonRightClick on this activity.
 */
class ReceiveAddDetailActivity : BaseActivity(), AlertDialog2.Listener.OnButtonClick {

    companion object {
        /**
         * Builds the launch intent. The location, pallet and lot defaults are used by initial()
         * only when both the location id and its show text are non-null. Otherwise all three come
         * from the product data, and the pallet and lot defaults are ignored even when given.
         */
        fun newInstance(
            context: Context,
            data: String?,
            locationIdDefault: Int? = null,
            locationIdShowDefault: String? = null,
            palletIdDefault: Int? = null,
            palletIdShowDefault: String? = null,
            lotIdDefault: Int? = null,
            lotIdShowDefault: String? = null,
            readOnly: Boolean = false
        ): Intent {
            val intent = Intent(context, ReceiveAddDetailActivity::class.java)
            intent.putExtra("ARG_PRODUCT_DATA", data)
            intent.putInt("ARG_LOCATION_ID_DEFAULT", locationIdDefault)
            intent.putInt("ARG_PALLET_ID_DEFAULT", palletIdDefault)
            intent.putInt("ARG_LOT_ID_DEFAULT", lotIdDefault)
            intent.putExtra("ARG_LOCATION_ID_SHOW_DEFAULT", locationIdShowDefault)
            intent.putExtra("ARG_PALLET_ID_SHOW_DEFAULT", palletIdShowDefault)
            intent.putExtra("ARG_LOT_ID_SHOW_DEFAULT", lotIdShowDefault)
            intent.putExtra("readOnly", readOnly)
            return intent
        }
    }

    /**
     * The product as received from the intent (or restored). Lookup branches compare picked values
     * against this object to decide whether an edit clone is needed.
     */
    private var mRcvProd: ReceiveRcvProd? = null
    /**
     * A deep copy of mRcvProd made through a JSON round trip, created only on the first lookup
     * result that differs from mRcvProd. When it is present, saving builds its data from this copy
     * instead of mRcvProd.
     */
    private var mRcvProdEdit: ReceiveRcvProd? = null
    /**
     * The ids and show texts below are the current picks. They are shown in the inputs, fed to the
     * plan check and the save, and written to the saved state one by one.
     */
    private var mUomId: Int? = null
    private var mUomXShow: String? = null
    private var mAssortId: Int? = null
    private var mAssortXShow: String? = null
    private var mLocationId: Int? = null
    private var mLocationXShow: String? = null
    private var mPalletId: Int? = null
    private var mPalletXShow: String? = null
    private var mLotId: Int? = null
    private var mLotXShow: String? = null
    private var rcvOrdRefItem: Int? = null
    /**
     * Set from the intent or the restored bundle. setConfig applies it to the unit, location, lot
     * and pallet inputs only.
     */
    var readOnly = false

    /* Formats a number as "#,###.##" rounded half up; an empty string when it cannot be formatted */
    private fun Number?.formatNumber(): String = try {
        // Example: 1234.5 gives "1,234.5", 2.0 gives "2" and 0.125 gives "0.13" with HALF_UP. A
        // null receiver makes DecimalFormat.format throw IllegalArgumentException, so the result
        // is "".
        val df = DecimalFormat("#,###.##")
        df.roundingMode = RoundingMode.HALF_UP
        df.format(this)
    } catch (exception: Exception) {
        ""
    }

    /**
     * Fills the fields and the views from the intent. onCreate calls it only on a fresh start, so
     * that restored state is not overwritten.
     */
    private fun initial() {
        val extStrProdInfoData: String? = intent.getStringExtra("ARG_PRODUCT_DATA")
        // Malformed JSON leaves mRcvProd null, and every later read goes through safe calls, so
        // the screen opens with empty values instead of crashing.
        mRcvProd = try {  gsonCreate().fromJson(extStrProdInfoData, ReceiveRcvProd::class.java) } catch (exception: Exception) { null }
        readOnly = intent.getBooleanExtra("readOnly", false)

        var lotIndexOnlyOne: CmdGrp3Model.Response.TRcvProdLot?
        if (intent?.getIntOrNull("ARG_LOCATION_ID_DEFAULT") != null && intent?.getStringExtra("ARG_LOCATION_ID_SHOW_DEFAULT") != null) {
            mLocationId = intent?.getIntOrNull("ARG_LOCATION_ID_DEFAULT")
            mLocationXShow = intent?.getStringExtra("ARG_LOCATION_ID_SHOW_DEFAULT")
            mPalletId = intent?.getIntOrNull("ARG_PALLET_ID_DEFAULT")
            mPalletXShow = intent?.getStringExtra("ARG_PALLET_ID_SHOW_DEFAULT")
            mLotId = intent?.getIntOrNull("ARG_LOT_ID_DEFAULT")
            mLotXShow = intent?.getStringExtra("ARG_LOT_ID_SHOW_DEFAULT")
            lotIndexOnlyOne = null
        } else {
            mLocationId = mRcvProd?.tRcvProd?.locationId ?: mRcvProdEdit?.tRcvProd?.locationId
            mLocationXShow = mRcvProd?.tRcvProd?.locationIdXShow ?: mRcvProdEdit?.tRcvProd?.locationIdXShow
            mPalletId = mRcvProd?.tRcvProd?.palletId ?: mRcvProdEdit?.tRcvProd?.palletId
            mPalletXShow = mRcvProd?.tRcvProd?.palletIdXShow ?: mRcvProdEdit?.tRcvProd?.palletIdXShow
            // Any non-empty lot list takes its first row. That row sets mLotId and mLotXShow
            // through apply and becomes the source of the starting quantity.
            val lotIndexSize = mRcvProd?.tRcvProdLot?.size ?: 0
            lotIndexOnlyOne = if (lotIndexSize > 0) {
                mRcvProd?.tRcvProdLot?.firstOrNull()?.apply {
                    mLotId = prodLotId
                    mLotXShow = prodLotIdXShow
                }
            } else null
        }

        mUomXShow = mRcvProd?.tRcvProd?.uomIdXShow ?: mRcvProdEdit?.tRcvProd?.uomIdXShow
        mUomId = mRcvProd?.tRcvProd?.uomId ?: mRcvProdEdit?.tRcvProd?.uomId
        // Kept apart from mRcvProd because the unit lookup may replace it. The save uses this
        // field, not the product's own value.
        rcvOrdRefItem = mRcvProd?.tRcvProd?.rcvOrdRefItem

        if (lotIndexOnlyOne != null) {
            // Quantity from the first lot row. Example: rcvQty 3.0 shows "3", and a null rcvQty
            // shows "1".
            findViewById<XInputNumberIncrementer>(R.id.inputText_QtyRcv).setText("${(lotIndexOnlyOne.rcvQty ?: 1.0).formatNumber()}")
        } else {
            // Without a lot row, the product's rcvQty is used only when it is above 1.0. Example:
            // 2.5 shows "2.5", while 0.5, 1.0 or null all show "1".
            findViewById<XInputNumberIncrementer>(R.id.inputText_QtyRcv).setText("${(if ((mRcvProd?.tRcvProd?.rcvQty ?: 0.0) > 1.0) mRcvProd?.tRcvProd?.rcvQty ?: 1.0 else 1.0).formatNumber()}")
        }

        // setConfig must run after readOnly is read above, because it applies that flag to the
        // lookup inputs.
        setConfig()
        setProductInfo()

        findViewById<XInputText>(R.id.inputText_Location).text = mLocationXShow
        findViewById<XInputText>(R.id.inputText_Lot).text = mLotXShow
        findViewById<XInputText>(R.id.inputText_Pallet).text = mPalletXShow
        findViewById<XInputText>(R.id.inputText_Unit).text = mUomXShow
        // The weight stays null rather than "" when no gross weight exists. The weight input is
        // hidden by setConfig anyway.
        findViewById<XInputText>(R.id.inputText_Weight).text = if ((mRcvProd?.tRcvProd?.prodGrossWgt ?: mRcvProdEdit?.tRcvProd?.prodGrossWgt) != null) "${(mRcvProd?.tRcvProd?.prodGrossWgt ?: mRcvProdEdit?.tRcvProd?.prodGrossWgt).formatNumber()}" else null
        // A null unit cost formats to "" through the catch in formatNumber.
        findViewById<XInputText>(R.id.inputText_Cost).text = "${(mRcvProd?.tRcvProd?.unitCost ?: mRcvProdEdit?.tRcvProd?.unitCost).formatNumber()}"
        findViewById<XInputText>(R.id.inputText_Remark).text = mRcvProd?.tRcvProd?.remark ?: mRcvProdEdit?.tRcvProd?.remark
    }

    /** The product name and its item-number line, set again after recreation. */
    private fun setProductInfo() {
        // Shares the same lookup as setProductInfo's callers: initial() and onRestoreInstanceState
        // both call it, because these text views are not filled anywhere else.
        findViewById<XTextView>(R.id.textView_ProductName).text = mRcvProd?.tRcvProd?.prodName.orEmpty()

        // The line shows when either number exists. Example: itemNo 10 and rcvOrdRefItemNo 2 give
        // "<itemNo label> : 10\t\t<rcvOrdRefItemNo label> : 2". With only the ref number, the
        // label starts the line with no leading tabs.
        if (mRcvProd?.tRcvProd?.rcvOrdRefItemNo != null || mRcvProd?.tRcvProd?.itemNo != null) {
            findViewById<XTextView>(R.id.tvRcvOrderRefItemNo).visibility = android.view.View.VISIBLE
            var _text = if (mRcvProd?.tRcvProd?.itemNo != null) "${getString(R.string.itemNo)} : ${mRcvProd?.tRcvProd?.itemNo.formatNumber()}" else ""
            if (mRcvProd?.tRcvProd?.rcvOrdRefItemNo != null) {
                if (_text.isNotEmpty()) _text += "\t\t"
                _text += getString(R.string.rcvOrdRefItemNo) + " : ${mRcvProd?.tRcvProd?.rcvOrdRefItemNo.formatNumber()}"
            }
            findViewById<XTextView>(R.id.tvRcvOrderRefItemNo).text = _text
        } else {
            findViewById<XTextView>(R.id.tvRcvOrderRefItemNo).visibility = android.view.View.GONE
        }
    }

    fun hasRefDocument(): Boolean {
        // True when the current page's referent data has at least one onhand lookup row. A null
        // singleton, page or list counts as 0 and gives false.
        return (ReceiveSingleton.getInstance()?.currentPageData?.dataReferent?.vLookupOnhandAllResponse?.size ?: 0) > 0
    }

    /**
     * Runs the checks in order: plan, then unit, then quantity. It stops at the first failure with
     * a dialog. A passing line is either confirmed as an overwrite or saved at once.
     */
    private fun saveRcvProd() {
        val hasRefDocument = hasRefDocument()

        /* Check Product in Document When Reference Document */
        if (hasRefDocument) {
            // With a reference document, the current picks (unit, lot, location, pallet, assort)
            // must match a planned row. This check runs before the unit check, so a null mUomId
            // reaches getPlanDocument here.
            val plan = ReceiveLogic().getPlanDocument(
                prodId = mRcvProd?.tRcvProd?.prodId,
                uomId = mUomId,
                barcode = mRcvProd?.tRcvProd?.prodBarcode,
                trackRefItem = mRcvProd?.tRcvProd?.rcvOrdRefItem,
                prodLotId = mLotId,
                locationId = mLocationId,
                palletId = mPalletId,
                assortId = mAssortId
            )
            // A null or empty plan blocks the save. This dialog's tag is not acted on in
            // onAlertDialog2ButtonRightClick, so OK does not continue the save.
            if ((plan?.size ?: 0) <= 0) {

                AlertDialog2.Builder()
                    .setMessage(getString(R.string.data_not_found_from_plan_receive))
                    .setButtonLeftText(getString(R.string.cancel))
                    .setButtonRightText(getString(R.string.ok))
                    .show(supportFragmentManager, "TAG_DIALOG_INFORMATION")

                return
            }
        }

        // The unit is required whether or not a reference document exists.
        if (mUomId == null) {
            AlertIntervalDialog.Builder()
                .setMessage(getString(R.string.please_specify_the_unit))
                .show(supportFragmentManager)
            return
        }
        val qtyRcv = try {
            val qtyText = findViewById<XInputNumberIncrementer>(R.id.inputText_QtyRcv).text
            // Thousands separators from formatNumber are stripped before parsing. Example:
            // "1,234.5" gives 1234.5, and text that cannot be parsed gives null.
            if (!qtyText.isNullOrEmpty()) qtyText.toString().replace(",", "").toDouble() else null
        } catch (exception: Exception) {
            null
        }
        // Null and zero both block the save. Negative values pass this check.
        if ((qtyRcv ?: 0.0) == 0.0) {
            AlertIntervalDialog.Builder()
                .setMessage(getString(R.string.please_specify_qty))
                .show(supportFragmentManager)
            return
        }

        // The copy from the JSON round trip hands ReceiveLogic a fresh object, so changes it makes
        // don't reach mRcvProdEdit or mRcvProd. The quantity is passed as raw input text, not as
        // the parsed qtyRcv.
        val data = ReceiveLogic().generateDataProdForSave(
            try { gsonCreate().fromJson((mRcvProdEdit ?: mRcvProd)?.let { gsonCreate().toJson(it) }, ReceiveRcvProd::class.java) } catch (exception: Exception) { null },
            findViewById<XInputNumberIncrementer>(R.id.inputText_QtyRcv).text,
            findViewById<XInputText>(R.id.inputText_Remark).text,
            findViewById<XInputText>(R.id.inputText_Cost).text,
            findViewById<XInputText>(R.id.inputText_Weight).text,
            mUomId,
            rcvOrdRefItem,
            mLotId, mLotXShow
        )

        // A null result from generateDataProdForSave ends the save silently, with no dialog and no
        // finish.
        if (data != null) {
            // A match for the edit clone's row stops here and asks for confirmation. A null
            // mRcvProdEdit passes null to getRcvProd.
            if (ReceiveLogic().getRcvProd(mRcvProdEdit?.tRcvProd) != null) {

                AlertDialog2.Builder()
                    .setMessage(getString(R.string.data_is_already_want_to_fix_or_not))
                    .setButtonLeftText(getString(R.string.cancel))
                    .setButtonRightText(getString(R.string.ok))
                    .show(supportFragmentManager, "TAG_DIALOG_EDIT_DATA")

                return
            }

            // A non-empty message means the update failed. The message is shown, and the activity
            // stays open.
            val errMsg: String = ReceiveLogic().updateRcvProd(data, this, hasRefDocument = hasRefDocument)
            if (errMsg.isNotEmpty()) {
                AlertIntervalDialog.Builder()
                    .setMessage(errMsg)
                    .show(supportFragmentManager)
                return
            }
            // RESULT_OK tells the caller that a line was stored before this activity closes.
            setResult(RESULT_OK)
            finish()
        }

    }

    private fun setConfig() {
        val singleton = ReceiveSingleton.getInstance()
        // The location input shows only when the default xUseLocationFlag is exactly "Y". Any
        // other value, or a null singleton, hides it. The pallet flag below follows the same rule.
        findViewById<XInputText>(R.id.inputText_Location).visibility = if (singleton?.mCmdGrp1Default?.xMVar?.xUseLocationFlag == "Y") {android.view.View.VISIBLE} else {android.view.View.GONE}
        findViewById<XInputText>(R.id.inputText_Pallet).visibility = if (singleton?.mCmdGrp1Default?.xMVar?.xUsePalletFlag == "Y") {android.view.View.VISIBLE} else {android.view.View.GONE}
        // The lot input needs both a non-null lotTypIdx on the product and xUseProdLotFlag "Y".
        findViewById<XInputText>(R.id.inputText_Lot).visibility = if (mRcvProd?.tRcvProd?.lotTypIdx != null) {
            if (singleton?.mCmdGrp1Default?.xMVar?.xUseProdLotFlag == "Y") {android.view.View.VISIBLE} else {android.view.View.GONE}
        } else {android.view.View.GONE}
        // Assort and weight are always hidden, even though the assort lookup listener is still
        // wired in setEvent.
        findViewById<XInputText>(R.id.inputText_Assort).visibility = android.view.View.GONE
        findViewById<XInputText>(R.id.inputText_Weight).visibility = android.view.View.GONE

        // Only these four lookup inputs follow readOnly. Quantity, cost and remark stay editable
        // here.
        findViewById<XInputText>(R.id.inputText_Unit).setReadOnly(readOnly)
        findViewById<XInputText>(R.id.inputText_Location).setReadOnly(readOnly)
        findViewById<XInputText>(R.id.inputText_Lot).setReadOnly(readOnly)
        findViewById<XInputText>(R.id.inputText_Pallet).setReadOnly(readOnly)
    }



    /**
     * Called on every onCreate, including after recreation. The lambdas read the fields at click
     * time, so they see values restored later by onRestoreInstanceState.
     */
    private fun setEvent() {
        /* set event for lookup unit,lot,location,pallet,assort */

        findViewById<XInputText>(R.id.inputText_Unit).setOnXClickOnlyClickListener {
            // Request code 1 pairs with the unit branch in onActivityResult. Codes 2 to 5 below
            // pair with the lot, location, pallet and assort branches in the same way.
            ProdUOMLookupActivity.newInstance(this, ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1, mUomId, Module.RECEIVE.id, mRcvProd?.tRcvProd).start(this, 1)
        }
        findViewById<XInputText>(R.id.inputText_Lot).setOnXClickOnlyClickListener {
            ProdLotLookupActivity.newInstance(this, ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1, mLotId, Module.RECEIVE.id, mRcvProd?.tRcvProd).start(this, 2)
        }
        findViewById<XInputText>(R.id.inputText_Location).setOnXClickOnlyClickListener {
            ProdLocationLookupActivity.newInstance(this, ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1, mLocationId, Module.RECEIVE.id, mRcvProd?.tRcvProd).start(this, 3)
        }
        findViewById<XInputText>(R.id.inputText_Pallet).setOnXClickOnlyClickListener {
            ProdPalletLookupActivity.newInstance(this, ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1, mPalletId, Module.RECEIVE.id, mRcvProd?.tRcvProd).start(this, 4)
        }
        findViewById<XInputText>(R.id.inputText_Assort).setOnXClickOnlyClickListener {
            ProdAssortLookupActivity.newInstance(this, ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1, mAssortId, Module.RECEIVE.id, mRcvProd?.tRcvProd).start(this, 5)
        }

        /* set event for button save rcv prod */

        findViewById<XButton>(R.id.button_Register).setOnXClickListener {
            // Clicks go through saveRcvProd's checks; nothing is saved directly from here.
            saveRcvProd()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every branch ignores results other than RESULT_OK, so a cancelled lookup keeps the
        // previous pick.
        when (requestCode) {
            1 -> { // uom
                if (resultCode != RESULT_OK) return

                // The lookup answers a picked row as JSON text; a unit just created through
                // ProductUOMActivity comes back as its Int id with EXT_UOM_CODE instead.
                val extUom: Any? = data?.extras?.get("EXT_UOM_ID")
                // For the Int form, the assort and ref item are copied from mRcvProd. Only uomId
                // can then differ in the comparison below. Example: id 7 against a product uomId
                // of 5 makes the edit clone and sets its unit to 7.
                val response = if (extUom is Int) {
                    LookupTRcvProdUomIdModel.Response().apply {
                        uomId = extUom
                        uomCode = data?.getStringExtra("EXT_UOM_CODE")
                        assortId = mRcvProd?.tRcvProd?.assortId
                        rcvOrdRefItem = mRcvProd?.tRcvProd?.rcvOrdRefItem
                    }
                } else {
                    // Any other extra type, or unparsable JSON, yields a null response. The unit
                    // then becomes null and the save stops at the unit check.
                    val extStrData: String? = extUom as? String
                    try {  gsonCreate().fromJson(extStrData, LookupTRcvProdUomIdModel.Response::class.java) } catch (exception: Exception) { null }
                }

                // The comparison is always against the original mRcvProd, not the clone. The clone
                // is created on the first differing pick and is updated again on later ones.
                if (mRcvProd?.tRcvProd?.assortId != response?.assortId
                    || mRcvProd?.tRcvProd?.rcvOrdRefItem != response?.rcvOrdRefItem
                    || mRcvProd?.tRcvProd?.uomId != response?.uomId) {
                    if (mRcvProdEdit == null) {
                        val dataTemp = gsonCreate().toJson(mRcvProd)
                        mRcvProdEdit = try {  gsonCreate().fromJson(dataTemp, ReceiveRcvProd::class.java) } catch (exception: Exception) { null }
                    }
                    mRcvProdEdit?.tRcvProd?.uomId = response?.uomId
                    mRcvProdEdit?.tRcvProd?.uomIdXShow = response?.uomCode

                    mRcvProdEdit?.tRcvProd?.rcvOrdRefItem = response?.rcvOrdRefItem
                }

                // These picks are applied whether or not the edit clone changed, so the save
                // always uses the last selection.
                mUomId = response?.uomId
                mUomXShow = response?.uomCode
                rcvOrdRefItem = response?.rcvOrdRefItem

                findViewById<XInputText>(R.id.inputText_Unit).text = mUomXShow

            }
            2 -> { // lot
                if (resultCode != RESULT_OK) return

                val extStrData: String? = data?.getStringExtra("EXT_PROD_LOT_ID")
                val response = try {  gsonCreate().fromJson(extStrData, LookupTRcvProdLotProdLotIdModel.Response::class.java) } catch (exception: Exception) { null }

                // The lot is not copied into the edit clone, because mLotId and mLotXShow are
                // passed to generateDataProdForSave directly.
                mLotId = response?.prodLotId
                mLotXShow = response?.prodLotCode

                findViewById<XInputText>(R.id.inputText_Lot).text = mLotXShow
            }
            3 -> { // location
                if (resultCode != RESULT_OK) return

                val extStrData: String? = data?.getStringExtra("EXT_LOCATION_ID")
                val response = try {  gsonCreate().fromJson(extStrData, LookupTRcvProdLocationIdModel.Response::class.java) } catch (exception: Exception) { null }

                // Same copy-on-write rule as the unit branch: a location differing from the
                // original creates the clone if needed and records the new location in it.
                if (mRcvProd?.tRcvProd?.locationId != response?.locationId) {

                    if (mRcvProdEdit == null) {
                        val dataTemp = gsonCreate().toJson(mRcvProd)
                        mRcvProdEdit = try {  gsonCreate().fromJson(dataTemp, ReceiveRcvProd::class.java) } catch (exception: Exception) { null }
                    }
                    mRcvProdEdit?.tRcvProd?.locationId = response?.locationId
                    mRcvProdEdit?.tRcvProd?.locationIdXShow = response?.locationNameCN
                }
                // A null or unparsable response clears the location and its text.
                mLocationId = response?.locationId
                mLocationXShow = response?.locationNameCN

                findViewById<XInputText>(R.id.inputText_Location).text = mLocationXShow
            }
            4 -> { // pallet
                if (resultCode != RESULT_OK) return

                val extStrData: String? = data?.getStringExtra("EXT_PALLET_ID")
                val response = try {  gsonCreate().fromJson(extStrData, LookupTRcvProdPalletIdModel.Response::class.java) } catch (exception: Exception) { null }

                if (mRcvProd?.tRcvProd?.palletId != response?.palletId) {
                    if (mRcvProdEdit == null) {
                        val dataTemp = gsonCreate().toJson(mRcvProd)
                        mRcvProdEdit = try {  gsonCreate().fromJson(dataTemp, ReceiveRcvProd::class.java) } catch (exception: Exception) { null }
                    }
                    mRcvProdEdit?.tRcvProd?.palletId = response?.palletId
                    mRcvProdEdit?.tRcvProd?.palletIdXShow = response?.palletCode
                }
                mPalletId = response?.palletId
                mPalletXShow = response?.palletCode

                findViewById<XInputText>(R.id.inputText_Pallet).text = mPalletXShow
            }
            5 -> { // assort
                if (resultCode != RESULT_OK) return

                val extStrData: String? = data?.getStringExtra("EXT_ASSORT_ID")
                val response = try {  gsonCreate().fromJson(extStrData, LookupTRcvProdAssortIdModel.Response::class.java) } catch (exception: Exception) { null }
                // When the pick matches the original assort and ref item, only the fields and the
                // view are updated. The edit clone is left as it was.
                if (mRcvProd?.tRcvProd?.assortId == response?.assortId && mRcvProd?.tRcvProd?.rcvOrdRefItem == response?.rcvOrdRefItem) {
                    mAssortId = response?.assortId
                    mAssortXShow = response?.assortNameCN

                    findViewById<XInputText>(R.id.inputText_Assort).text = mAssortXShow
                    return
                }
                // Otherwise the clone is created on first use and receives the assort and ref
                // item. Those then differ from rcvOrdRefItem, which only the unit branch updates.
                if (mRcvProdEdit == null) {
                    val dataTemp = gsonCreate().toJson(mRcvProd)
                    mRcvProdEdit = try {  gsonCreate().fromJson(dataTemp, ReceiveRcvProd::class.java) } catch (exception: Exception) { null }
                }

                mRcvProdEdit?.tRcvProd?.assortId = response?.assortId
                mRcvProdEdit?.tRcvProd?.assortIdXShow = response?.assortNameCN
                mRcvProdEdit?.tRcvProd?.rcvOrdRefItem = response?.rcvOrdRefItem

                mAssortId = response?.assortId
                mAssortXShow = response?.assortNameCN

                findViewById<XInputText>(R.id.inputText_Assort).text = mAssortXShow
            }
        }
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        if (tag == "TAG_DIALOG_EDIT_DATA") {
            // Rebuilds the save data the same way as saveRcvProd. The values come from the inputs
            // and fields as they are now, not from when the dialog opened.
            val data = ReceiveLogic().generateDataProdForSave(
                try { gsonCreate().fromJson((mRcvProdEdit ?: mRcvProd)?.let { gsonCreate().toJson(it) }, ReceiveRcvProd::class.java) } catch (exception: Exception) { null },
                findViewById<XInputNumberIncrementer>(R.id.inputText_QtyRcv).text,
                findViewById<XInputText>(R.id.inputText_Remark).text,
                findViewById<XInputText>(R.id.inputText_Cost).text,
                findViewById<XInputText>(R.id.inputText_Weight).text,
                mUomId,
                rcvOrdRefItem,
                mLotId, mLotXShow
            )
            // Skips the plan, unit, quantity and duplicate checks that ran before the dialog, and
            // passes true as the third argument.
            val errMsg: String = ReceiveLogic().updateRcvProd(data, this, true)
            if (errMsg.isNotEmpty()) {
                AlertIntervalDialog.Builder()
                    .setMessage(errMsg)
                    .show(supportFragmentManager)
                return
            }
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receive_add_detail)

        setDefaultToolbar(getString(R.string.product_receipt_details))

        // A fresh start fills the fields from the intent. After recreation, onRestoreInstanceState
        // refills them instead.
        if (savedInstanceState == null) {
            initial()
        }

        setEvent()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both products are stored as JSON. The same mRcvProd is stored again below as a
        // Parcelable.
        outState.putString("ARG_PRODUCT_DATA", gsonCreate().toJson(mRcvProd))
        outState.putString("ARG_DATA_EDIT", gsonCreate().toJson(mRcvProdEdit))
        outState.putInt("SS_UOM_ID", mUomId)
        outState.putString("SS_UOM_X_SHOW", mUomXShow)
        outState.putParcelable("SS_OLD_DATA_FOR_EDIT", mRcvProd)
        outState.putInt("SS_LOT_ID", mLotId)
        outState.putString("SS_LOT_X_SHOW", mLotXShow)
        outState.putInt("SS_LOCATION_ID", mLocationId)
        outState.putString("SS_LOCATION_X_SHOW", mLocationXShow)
        outState.putInt("SS_PALLET_ID", mPalletId)
        outState.putString("SS_PALLET_X_SHOW", mPalletXShow)
        outState.putInt("SS_ASSORT_ID", mAssortId)
        outState.putString("SS_ASSORT_X_SHOW", mAssortXShow)
        outState.putInt("rcvOrdRefItem", rcvOrdRefItem)
        outState.putBoolean("readOnly", readOnly)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restore reads the same keys that onSaveInstanceState wrote. A parse failure leaves that
        // object null.
        mRcvProd = try {  gsonCreate().fromJson(savedInstanceState?.getString("ARG_PRODUCT_DATA"), ReceiveRcvProd::class.java) } catch (exception: Exception) { null }
        mRcvProdEdit = try {  gsonCreate().fromJson(savedInstanceState?.getString("ARG_DATA_EDIT"), ReceiveRcvProd::class.java) } catch (exception: Exception) { null }
        mUomId = savedInstanceState?.getIntOrNull("SS_UOM_ID")
        mUomXShow = savedInstanceState?.getStringOrNull("SS_UOM_X_SHOW")
        mRcvProd = savedInstanceState?.getParcelable("SS_OLD_DATA_FOR_EDIT")
        mLotId = savedInstanceState?.getIntOrNull("SS_LOT_ID")
        mLotXShow = savedInstanceState?.getString("SS_LOT_X_SHOW")
        mLocationId = savedInstanceState?.getIntOrNull("SS_LOCATION_ID")
        mLocationXShow = savedInstanceState?.getString("SS_LOCATION_X_SHOW")
        mPalletId = savedInstanceState?.getIntOrNull("SS_PALLET_ID")
        mPalletXShow = savedInstanceState?.getString("SS_PALLET_X_SHOW")
        mAssortId = savedInstanceState?.getIntOrNull("SS_ASSORT_ID")
        mAssortXShow = savedInstanceState?.getString("SS_ASSORT_X_SHOW")
        rcvOrdRefItem = savedInstanceState?.getIntOrNull("rcvOrdRefItem")
        // A missing bundle gives false, the same default as the intent read in initial().
        readOnly = savedInstanceState?.getBoolean("readOnly") ?: false

        // Views are recreated without initial(), so the visibility, read-only state and product
        // text lines are applied again here.
        setConfig()
        setProductInfo()
    }
}
