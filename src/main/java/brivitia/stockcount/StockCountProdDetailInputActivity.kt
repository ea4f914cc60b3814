/*
 * Edits one product's stock count line for a chosen unit, location, pallet and lot, then hands the
 * product list and the pending delete lists back to the caller. initial() loads intent extras into
 * mProdItems, mData and the delete lists. Picker fields open lookup screens whose results come
 * back through onActivityResult into the bindData methods. Those stage the choice in mNewData,
 * check for an existing count at the new combination, and either ask before loading it
 * (bindProdItem) or run a server lookup whose warp callback commits it to mData. Confirm runs
 * validate and then putProdItems, which writes into the nested ProdItems tree and returns it
 * through setDataResult; an id of -1 marks a dimension that is in use but not specified.
 */
package brivitia.stockcount

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.ScrollView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.isNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.setOnTouchHideKeyboardListener
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setHomeAsUpIndicator
import brivitia.common.utility.slideTopBottom
import brivitia.common.utility.slideBottomTop
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XInputText
import brivitia.common.widget.XTextView
import brivitia.stockcount.lookup.LocationIdLookupActivity
import brivitia.stockcount.lookup.PalletIdLookupActivity
import brivitia.stockcount.lookup.ProdLotLookupActivity
import brivitia.stockcount.lookup.UomLookupActivity
import brivitia.stockcountapi.CmdGrp1Model
import brivitia.stockcountapi.CommandModel
import brivitia.stockcountapi.StockCountApi
import brivitia.stockcountapi.StockCountModel
import brivitia.stockcountapi.lookup.LookupTChkStkProdLocationIdModel
import brivitia.stockcountapi.lookup.LookupTChkStkProdLotProdLotIdModel
import brivitia.stockcountapi.lookup.LookupTChkStkProdPalletIdModel
import brivitia.stockcountapi.lookup.LookupTChkStkProdProdIdModel
import brivitia.stockcountapi.lookup.LookupTChkStkProdUomIdModel

/**
 * Intent extra keys. The same texts also appear as literals in getCmdGrp1, getExtra, getObjId,
 * getTChkStk and newInstance, so a rename must change both places.
 */
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_EXTRA = "EXT_EXTRA"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val EXT_T_CHK_STK = "EXT_T_CHK_STK"
/**
 * Request codes given to start() for the four lookup screens and matched in onActivityResult. Each
 * must stay distinct so that a result reaches the right bindData method.
 */
private const val REQ_LOCATION_LOOKUP = 1
private const val REQ_PALLET_LOOKUP = 2
private const val REQ_PROD_LOT_LOOKUP = 3
private const val REQ_UOM_LOOKUP = 0
/**
 * Saved-state keys. onSaveInstanceState and onRestoreInstanceState use the same texts as literals.
 */
private const val SS_CHK_STK_PROD_DELETE = "SS_CHK_STK_PROD_DELETE"
private const val SS_CHK_STK_PROD_LOT_DELETE = "SS_CHK_STK_PROD_LOT_DELETE"
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_DATA = "SS_DATA"
private const val SS_NEW_DATA = "SS_NEW_DATA"
private const val SS_PROD_ITEMS = "SS_PROD_ITEMS"
/**
 * API tags for the lookups. onApiAlertDialogConnectionLostRightClick matches the same texts to
 * rerun the matching warp method.
 */
private const val TAG_API_LOOKUP_PROD_LOCATION_ID = "TAG_API_LOOKUP_PROD_LOCATION_ID"
private const val TAG_API_LOOKUP_PROD_LOT_ID = "TAG_API_LOOKUP_PROD_LOT_ID"
private const val TAG_API_LOOKUP_PROD_PALLET_ID = "TAG_API_LOOKUP_PROD_PALLET_ID"
private const val TAG_API_LOOKUP_PROD_UOM_ID = "TAG_API_LOOKUP_PROD_UOM_ID"
/**
 * Dialog tags. onAlertDialog2ButtonRightClick dispatches on the same texts.
 */
private const val TAG_DIALOG_DATA_IS_ALREADY = "TAG_DIALOG_DATA_IS_ALREADY"
private const val TAG_DIALOG_REMOVE_PROD_ITEM = "TAG_DIALOG_REMOVE_PROD_ITEM"

/**
 * Implements the API alert listener and the two-button dialog listener, so connection-lost retries
 * and confirm dialogs both return to this activity keyed by tag.
 */
class StockCountProdDetailInputActivity : BaseActivity(), ApiDialog.OnApiAlertListener, AlertDialog2.Listener.OnButtonClick {
    /**
     * Config from the caller. Its xMVar flags decide whether location, pallet and lot apply; when
     * it is null, every flag reads as off.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null

    /**
     * The product list being edited. Entries are changed in place and the whole list is returned
     * in setDataResult. It is null only after a restore that saved no list; lookups on it then
     * return null and adds are skipped.
     */
    private var mProdItems: ArrayList<StockCountModel.ProdItems>? = ArrayList()

    /**
     * The committed selection and its labels. It is internal so that
     * LookupTChkStkProdLotProdLotIdListener can write stkQty into it.
     */
    internal var mData = Data()

    /**
     * Staging copy of the selection while a picked lookup result is checked. Only the warp
     * callbacks and bindProdItem copy it back into mData.
     */
    private var mNewData = NewData()

    /**
     * Pending server deletes, filled by removeProdItem and returned with the result. They are null
     * when the caller passed none, and the StockCountCommon helpers then receive null.
     */
    private var mChkStkProdDelete: ArrayList<CommandModel.Request.TChkStkProdDelete>? = ArrayList()
    private var mChkStkProdLotDelete: ArrayList<CommandModel.Request.TChkStkProdLotDelete>? = ArrayList()

    // Formats with at most two decimals, empty text when formatting fails
    private fun Number?.priceToString(): String {
        return try {
            // Examples: 7.126 gives "7.13" and 3.0 gives "3". A null receiver makes format throw,
            // which lands in the catch and yields empty text.
            val df = DecimalFormat("#.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(this)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Only the exact text "Y" enables the flag. A missing config, xMVar or flag reads as "N".
     */
    private fun assortFlag(): Boolean {
        val xFlag = mCmdGrp1?.xMVar?.xUseProdAssortFlag ?: "N"
        return xFlag == "Y"
    }

    /**
     * Applies a location picked in the lookup screen. transformNewData first copies the whole
     * current selection into mNewData, so pallet, lot and unit stay as they are; then only the
     * location is replaced. Picking the location already in mData clears it to null in mNewData,
     * and setNewDataUnusedId later turns that null into -1 when locations are in use.
     */
    private fun bindDataLocationId(data: Intent?) {
        val locationIdNew = data?.getIntOrNull("EXT_LOCATION_ID")
        transformNewData()

        if (mData.locationId != locationIdNew) {
            mNewData.locationIdNew = locationIdNew
            mNewData.locationCodeNew = data?.getStringExtra("EXT_LOCATION_CODE")
            mNewData.locationNameNew = data?.getStringExtra("EXT_LOCATION_NAME")
        } else {
            mNewData.locationIdNew = null
            mNewData.locationCodeNew = null
            mNewData.locationNameNew = null
        }

        // If the product already has a counted entry at the new combination, the user is asked
        // before it is loaded (bindProdItem runs on the right button). Otherwise a server lookup
        // runs and warpLookupLocationId commits the location. Example: current location 5, picked
        // 8, and an entry at 8 with qty 4 → the dialog appears.
        if (getNewDataProdItemQty(getNewDataProdItem()) == null) {
            warpLookupLocationId()
        } else {
            val builder = AlertDialog2.Builder("", getString(R.string.data_is_already_want_to_fix_or_not))
            builder.show(supportFragmentManager, "TAG_DIALOG_DATA_IS_ALREADY")
        }
    }

    /**
     * Same flow as bindDataLocationId, for a pallet pick: stage the current selection, replace the
     * pallet or clear it when unchanged, then either ask or run the lookup.
     */
    private fun bindDataPalletId(data: Intent?) {
        val palletIdNew = data?.getIntOrNull("EXT_PALLET_ID")
        transformNewData()

        if (mData.palletId != palletIdNew) {
            mNewData.palletIdNew = palletIdNew
            mNewData.palletCodeNew = data?.getStringExtra("EXT_PALLET_CODE")
        } else {
            mNewData.palletIdNew = null
            mNewData.palletCodeNew = null
        }

        // The check uses the staged pallet together with the staged location and lot, so the same
        // pallet can count as new under a different location.
        if (getNewDataProdItemQty(getNewDataProdItem()) == null) {
            warpLookupPalletId()
        } else {
            val builder = AlertDialog2.Builder("", getString(R.string.data_is_already_want_to_fix_or_not))
            builder.show(supportFragmentManager, "TAG_DIALOG_DATA_IS_ALREADY")
        }
    }

    /**
     * Same flow, for a lot pick. It goes through lookupTChkStkProdLotProdLotId in
     * warpLookupProdLotId rather than through the product lookup.
     */
    private fun bindDataProdLotId(data: Intent?) {
        val prodLotIdNew = data?.getIntOrNull("EXT_PROD_LOT_ID")
        transformNewData()

        if (mData.prodLotId != prodLotIdNew) {
            mNewData.prodLotIdNew = prodLotIdNew
            mNewData.prodLotCodeNew = data?.getStringExtra("EXT_PROD_LOT_CODE")
        } else {
            mNewData.prodLotIdNew = null
            mNewData.prodLotCodeNew = null
        }

        if (getNewDataProdItemQty(getNewDataProdItem()) == null) {
            warpLookupProdLotId()
        } else {
            val builder = AlertDialog2.Builder("", getString(R.string.data_is_already_want_to_fix_or_not))
            builder.show(supportFragmentManager, "TAG_DIALOG_DATA_IS_ALREADY")
        }
    }

    /**
     * Unlike the other pickers, choosing the unit already in use does nothing at all. A missing
     * ratio extra falls back to 1.0. The unit matters to getNewDataProdItem, which finds the
     * product row by prodId and the staged uomIdNew, so a different unit can lead to a different
     * product row.
     */
    private fun bindDataUomId(data: Intent?) {
        val uomIdNew = data?.getIntOrNull("EXT_UOM_ID")
        if (mData.uomId != uomIdNew) {
            transformNewData()

            mNewData.uomIdNew = uomIdNew
            mNewData.uomCodeNew = data?.getStringExtra("EXT_UOM_CODE")
            mNewData.uomRatio = data?.getDoubleExtra("EXT_UOM_RATIO", 1.0)

            if (getNewDataProdItemQty(getNewDataProdItem()) == null) {
                warpLookupProdUomId()
            } else {
                val builder = AlertDialog2.Builder("", getString(R.string.data_is_already_want_to_fix_or_not))
                builder.show(supportFragmentManager, "TAG_DIALOG_DATA_IS_ALREADY")
            }
        }
    }

    /**
     * Loads the existing entry for the staged combination into the inputs and commits the staged
     * selection to mData. It runs after the user accepts the data-is-already dialog. A staged id
     * of -1 is stored in mData as null with null labels, so that field shows empty. Example:
     * staged pallet -1 and location 8 → mData.palletId is null and locationId is 8.
     */
    private fun bindProdItem() {
        val prodItem = getNewDataProdItem()
        val prodItemQty = getNewDataProdItemQty(prodItem)

        // Count and weight go through priceToString, so a null value shows as empty text.
        findViewById<XInputNumberIncrementer>(R.id.inputNumber_Countable)?.let {
            it.setText("${prodItemQty?.qty.priceToString()}")
        }

        findViewById<XInputText>(R.id.inputText_Weight)?.let {
            it.setText("${prodItemQty?.weight.priceToString()}")
        }

        findViewById<XInputText>(R.id.inputText_Remark)?.let {
            it.setText(prodItemQty?.remark ?: "")
        }

        mData.prodId = prodItem?.prodId
        mData.prodName = prodItem?.prodName
        mData.prodBarcode = prodItem?.prodBarcode
        mData.uomId = prodItem?.uomId
        mData.uomCode = prodItem?.uomCode
        mData.uomRatio = prodItem?.uomRatio
        // stkQty comes from the matched entry, not the product row, so later differences use the
        // stock of that location, pallet or lot.
        mData.stkQty = prodItemQty?.stkQty
        // This check and the two below map the -1 sentinel from setNewDataUnusedId back to null in
        // mData.
        if (mNewData.locationIdNew != -1) {
            mData.locationId = mNewData.locationIdNew
            mData.locationCode = mNewData.locationCodeNew
            mData.locationName = mNewData.locationNameNew
        } else {
            mData.locationId = null
            mData.locationCode = null
            mData.locationName = null
        }
        if (mNewData.palletIdNew != -1) {
            mData.palletId = mNewData.palletIdNew
            mData.palletCode = mNewData.palletCodeNew
        } else {
            mData.palletId = null
            mData.palletCode = null
        }
        if (mNewData.prodLotIdNew != -1) {
            mData.prodLotId = mNewData.prodLotIdNew
            mData.prodLotCode = mNewData.prodLotCodeNew
        } else {
            mData.prodLotId = null
            mData.prodLotCode = null
        }

        // The fields are filled after mData is updated, so they show the committed labels.
        findViewById<XInputText>(R.id.inputText_Unit)?.let {
            it.setText(mData.uomCode)
        }

        findViewById<XInputText>(R.id.inputText_Location)?.let {
            it.setText(mData.locationName)
        }

        findViewById<XInputText>(R.id.inputText_Pallet)?.let {
            it.setText(mData.palletCode)
        }

        findViewById<XInputText>(R.id.inputText_Lot)?.let {
            it.setText(mData.prodLotCode)
        }
    }

    /**
     * Resets the count to "0" and empties weight and remark after a dimension changes.
     * putProdItems reads these fields, so values typed for the previous combination would
     * otherwise be saved under the new one.
     */
    private fun clearNewUI() {
        findViewById<XInputNumberIncrementer>(R.id.inputNumber_Countable)?.let {
            it.setText("0")
        }

        findViewById<XInputText>(R.id.inputText_Weight)?.let {
            it.setText("")
        }

        findViewById<XInputText>(R.id.inputText_Remark)?.let {
            it.setText("")
        }
    }

    /**
     * Returns null when the intent has no value under the key. Otherwise it returns the stored
     * list, or an empty list when that read returns null. A null result keeps mChkStkProdDelete
     * null for the whole screen.
     */
    private fun getChkStkProdDelete(): ArrayList<CommandModel.Request.TChkStkProdDelete>? {
        intent?.let {
            if (it.extras?.get(EXT_CHK_STK_PROD_DELETE) != null) {
                val data: ArrayList<CommandModel.Request.TChkStkProdDelete> = it.getParcelableArrayListExtra(EXT_CHK_STK_PROD_DELETE) ?: ArrayList()
                return data
            }
        }

        return null
    }

    /**
     * Same rule as getChkStkProdDelete, applied to the lot delete list.
     */
    private fun getChkStkProdLotDelete(): ArrayList<CommandModel.Request.TChkStkProdLotDelete>? {
        intent?.let {
            if (it.extras?.get(EXT_CHK_STK_PROD_LOT_DELETE) != null) {
                val data: ArrayList<CommandModel.Request.TChkStkProdLotDelete> = it.getParcelableArrayListExtra(EXT_CHK_STK_PROD_LOT_DELETE) ?: ArrayList()
                return data
            }
        }

        return null
    }

    /**
     * Read from the intent on every call. The lookups serialise this value, not mCmdGrp1, into
     * their requests.
     */
    private fun getCmdGrp1(): CmdGrp1Model.Response? {
        return intent?.getParcelableExtra("EXT_CMD_GRP_1")
    }

    /**
     * Falls back to an empty list, so mProdItems is non-null right after initial().
     */
    private fun getExtProdItems(): ArrayList<StockCountModel.ProdItems> {
        return intent?.getParcelableArrayListExtra(EXT_PROD_ITEMS) ?: ArrayList()
    }

    /**
     * Read anew from the intent on every call. prodLotFlag and the picker handlers use it instead
     * of mData.
     */
    private fun getExtra(): StockCountCommon.Extra? {
        return intent?.getParcelableExtra("EXT_EXTRA")
    }

    /**
     * Finds the product row for the staged unit: the first entry whose prodId equals mData.prodId
     * and whose uomId equals mNewData.uomIdNew. It returns null when there is none or mProdItems
     * is null. Barcode plays no part here, unlike in getProdItem.
     */
    private fun getNewDataProdItem(): StockCountModel.ProdItems? {
        val prodItems = mProdItems ?: return null

        prodItems.forEach {
            if (it.prodId == mData.prodId && it.uomId == mNewData.uomIdNew) {
                return it
            }
        }

        return null
    }

    /**
     * Finds the counted entry for the staged location, pallet and lot under a product row, or null
     * when there is none. setNewDataUnusedId runs first, so every dimension turned on in the
     * config is non-null (-1 when unset), and the branch is chosen by which dimensions are in use.
     * Example: only locations on and nothing picked → locationIdNew becomes -1 and
     * findLocation(-1) is used.
     */
    private fun getNewDataProdItemQty(prodItems: StockCountModel.ProdItems?): StockCountModel.ProdItemQtyBean? {
        if (prodItems == null) {
            return null
        }

        setNewDataUnusedId()

        // Starts as the product row itself. With no dimensions in use and a non-null qty on the
        // row, no branch applies and the row is the entry.
        var item: StockCountModel.ProdItemQtyBean? = prodItems

        when {
            // Three dimensions chain through location, then pallet, then lot. The same order is
            // used by getProdItemQty and by putProdItems when it builds nodes.
            mNewData.locationIdNew != null && mNewData.palletIdNew != null && mNewData.prodLotIdNew != null -> {
                item = (prodItems.findLocationPallet(mNewData.locationIdNew, mNewData.palletIdNew).findPalletProdLot(mNewData.palletIdNew, mNewData.prodLotIdNew)).findProdLot(mNewData.prodLotIdNew)
            }

            mNewData.locationIdNew != null && mNewData.palletIdNew != null && mNewData.prodLotIdNew == null -> {
                item = prodItems.findLocationPallet(mNewData.locationIdNew, mNewData.palletIdNew).findPallet(mNewData.palletIdNew)
            }

            mNewData.locationIdNew != null && mNewData.prodLotIdNew != null && mNewData.palletIdNew == null -> {
                item = prodItems.findLocationProdLot(mNewData.locationIdNew, mNewData.prodLotIdNew).findProdLot(mNewData.prodLotIdNew)
            }

            mNewData.palletIdNew != null && mNewData.prodLotIdNew != null && mNewData.locationIdNew == null -> {
                item = prodItems.findPalletProdLot(mNewData.palletIdNew, mNewData.prodLotIdNew).findProdLot(mNewData.prodLotIdNew)
            }

            mNewData.locationIdNew != null && mNewData.palletIdNew == null && mNewData.prodLotIdNew == null -> {
                item = prodItems.findLocation(mNewData.locationIdNew)
            }

            mNewData.palletIdNew != null && mNewData.locationIdNew == null && mNewData.prodLotIdNew == null -> {
                item = prodItems.findPallet(mNewData.palletIdNew)
            }

            mNewData.prodLotIdNew != null && mNewData.palletIdNew == null && mNewData.locationIdNew == null -> {
                item = prodItems.findProdLot(mNewData.prodLotIdNew)
            }

            // No dimensions are in use and the row has no qty, so there is no entry.
            prodItems.qty == null -> {
                item = null
            }
        }

        // An entry with a null qty counts as not counted, so the bindData caller goes straight to
        // the server lookup instead of asking.
        return if (item != null && item.qty == null) {
            null
        } else {
            item
        }
    }

    /**
     * Passed to StockCountApi and to each lookup screen.
     */
    private fun getObjId(): Int? {
        return intent?.getIntOrNull("EXT_OBJ_ID")
    }

    /**
     * Looks up the product row for the committed selection, using mData's prodId, barcode and
     * uomId. It returns null when mProdItems is null.
     */
    private fun getProdItem(): StockCountModel.ProdItems? {
        val prodItems = mProdItems ?: return null
        return prodItems.getProdItem(mData.prodId, mData.prodBarcode, mData.uomId)
    }

    /**
     * Same branch lookup as getNewDataProdItemQty, but over mData. It calls setDataUnusedId, which
     * writes -1 and placeholder labels into mData for unset dimensions that are turned on. Unlike
     * that method, an entry with a null qty is still returned, so an empty count on it leads to
     * the delete dialog and a typed count updates it in place. It returns early, before
     * setDataUnusedId, when the product row is null.
     */
    private fun getProdItemQty(prodItem: StockCountModel.ProdItems?): StockCountModel.ProdItemQtyBean? {
        if (prodItem == null) {
            return null
        }

        setDataUnusedId()

        var item: StockCountModel.ProdItemQtyBean? = prodItem

        when {
            mData.locationId != null && mData.palletId != null && mData.prodLotId != null -> {
                item = (prodItem.findLocationPallet(mData.locationId, mData.palletId).findPalletProdLot(mData.palletId, mData.prodLotId)).findProdLot(mData.prodLotId)
            }

            mData.locationId != null && mData.palletId != null && mData.prodLotId == null -> {
                item = prodItem.findLocationPallet(mData.locationId, mData.palletId).findPallet(mData.palletId)
            }

            mData.locationId != null && mData.prodLotId != null && mData.palletId == null -> {
                item = prodItem.findLocationProdLot(mData.locationId, mData.prodLotId).findProdLot(mData.prodLotId)
            }

            mData.palletId != null && mData.prodLotId != null && mData.locationId == null -> {
                item = prodItem.findPalletProdLot(mData.palletId, mData.prodLotId).findProdLot(mData.prodLotId)
            }

            mData.locationId != null && mData.palletId == null && mData.prodLotId == null -> {
                item = prodItem.findLocation(mData.locationId)
            }

            mData.palletId != null && mData.locationId == null && mData.prodLotId == null -> {
                item = prodItem.findPallet(mData.palletId)
            }

            mData.prodLotId != null && mData.palletId == null && mData.locationId == null -> {
                item = prodItem.findProdLot(mData.prodLotId)
            }

            prodItem.qty == null -> {
                item = null
            }
        }

        return item
    }

    private fun getTChkStk(): LookupTChkStkProdProdIdModel.Request? {
        return intent?.getParcelableExtra("EXT_T_CHK_STK")
    }

    /**
     * Runs only on a fresh start. mCmdGrp1 must be set before setInitialUI because every flag
     * reads it; mData is filled field by field from the launch Extra.
     */
    private fun initial() {
        mCmdGrp1 = getCmdGrp1()
        mProdItems = getExtProdItems()
        mChkStkProdDelete = getChkStkProdDelete()
        mChkStkProdLotDelete = getChkStkProdLotDelete()

        val extra = getExtra()

        mData.prodId = extra?.prodId
        mData.prodName = extra?.prodName
        mData.prodBarcode = extra?.prodBarcode
        mData.lotTypIdx = extra?.lotTypIdx
        mData.uomId = extra?.uomId
        mData.uomCode = extra?.uomCode
        mData.uomRatio = extra?.uomRatio
        mData.stkQty = extra?.stkQty
        mData.locationId = extra?.locationId
        mData.locationCode = extra?.locationCode
        mData.locationName = extra?.locationName
        mData.palletId = extra?.palletId
        mData.palletCode = extra?.palletCode
        mData.prodLotId = extra?.prodLotId
        mData.prodLotCode = extra?.prodLotCode

        // setInitialUI comes last because it reads the lists and mData set above.
        setInitialUI()
    }

    /**
     * Same "Y"-only rule as assortFlag, for locations.
     */
    private fun locationFlag(): Boolean {
        val xFlag = mCmdGrp1?.xMVar?.xUseLocationFlag ?: "N"
        return xFlag == "Y"
    }

    /**
     * Runs the lot lookup for the staged selection and calls onNext only on success. The request
     * starts as a JSON copy of the intent's cmdGrp1, so fields with matching names carry over; a
     * null config or a parse failure gives an empty Request. It then takes tChkStk and tChkStkProd
     * from the EXT_T_CHK_STK extra.
     */
    private fun lookupTChkStkProdLotProdLotId(tagApi: String, onNext: () -> Unit) {
        showLoadingProgress(this, supportFragmentManager)

        val jRequest = gsonCreate().toJson(getCmdGrp1())
        val request: LookupTChkStkProdLotProdLotIdModel.Request = try {
            gsonCreate().fromJson(jRequest, LookupTChkStkProdLotProdLotIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTChkStkProdLotProdLotIdModel.Request()

        val extra = getTChkStk()
        request.tChkStk = extra?.tChkStk
        request.tChkStkProd = extra?.tChkStkProd
        // These ?. assignments do nothing when the extra had no tChkStkProd.
        request.tChkStkProd?.prodId = mData.prodId
        request.tChkStkProd?.lotTypIdx = mData.lotTypIdx
        request.tChkStkProd?.uomId = mNewData.uomIdNew
        // An id of -1 means not specified on this screen and is sent as null.
        request.tChkStkProd?.locationId = if (mNewData.locationIdNew != -1) {
            mNewData.locationIdNew
        } else {
            null
        }
        request.tChkStkProd?.palletId = if (mNewData.palletIdNew != -1) {
            mNewData.palletIdNew
        } else {
            null
        }
        request.tChkStkProdLot?.prodLotId = if (mNewData.prodLotIdNew != -1) {
            mNewData.prodLotIdNew
        } else {
            null
        }

        // Paging window 0 to 1. The ?. skips it when the copied request has no filter.
        request.filter?.pagingFrom = 0
        request.filter?.pagingTo = 1

        val api = StockCountApi(getObjId())
        api.lookupTChkStkProdLotProdLotId(this, request,
            object : ApiAlertActivityListener<Array<LookupTChkStkProdLotProdLotIdModel.Response>>(this, tagApi) {
                // onNext runs only from alertSuccess, so the warp callback commits nothing when
                // the lookup does not succeed.
                override fun alertSuccess(oResponse: ServiceResponse, response: Array<LookupTChkStkProdLotProdLotIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    onNext()
                }
            })
    }

    /**
     * Builds the request the same way as lookupTChkStkProdLotProdLotId, for the product lookup
     * used by the unit, location and pallet wrappers.
     */
    private fun lookupTChkStkProdProdId(tagApi: String, onNext: () -> Unit) {
        showLoadingProgress(this, supportFragmentManager)

        val jRequest = gsonCreate().toJson(getCmdGrp1())
        val request: LookupTChkStkProdProdIdModel.Request = try {
            gsonCreate().fromJson(jRequest, LookupTChkStkProdProdIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTChkStkProdProdIdModel.Request()

        val extra = getTChkStk()
        request.tChkStk = extra?.tChkStk
        request.tChkStkProd = extra?.tChkStkProd
        request.tChkStkProd?.prodId = mData.prodId
        request.tChkStkProd?.lotTypIdx = mData.lotTypIdx
        request.tChkStkProd?.uomId = mNewData.uomIdNew
        request.tChkStkProd?.locationId = if (mNewData.locationIdNew != -1) {
            mNewData.locationIdNew
        } else {
            null
        }
        request.tChkStkProd?.palletId = if (mNewData.palletIdNew != -1) {
            mNewData.palletIdNew
        } else {
            null
        }
        request.tChkStkProdLot?.prodLotId = if (mNewData.prodLotIdNew != -1) {
            mNewData.prodLotIdNew
        } else {
            null
        }
        request.filter?.pagingFrom = 0
        request.filter?.pagingTo = 1

        val api = StockCountApi(getObjId())
        // The tagApi given here is the text that the connection-lost handler later matches.
        api.lookupTChkStkProdProdId(this, request,
            object : ApiAlertActivityListener<Array<LookupTChkStkProdProdIdModel.Response>>(this, tagApi) {
                override fun alertSuccess(oResponse: ServiceResponse, response: Array<LookupTChkStkProdProdIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    onNext()
                }
            })
    }

    /**
     * Same "Y"-only rule, for pallets.
     */
    private fun palletFlag(): Boolean {
        val xFlag = mCmdGrp1?.xMVar?.xUsePalletFlag ?: "N"
        return xFlag == "Y"
    }

    /**
     * Lots apply only when the config says "Y" and the launch Extra carries a lotTypIdx. If either
     * is missing, the lot field, the lot placeholders and the lot validation are all off.
     */
    private fun prodLotFlag(): Boolean {
        val xFlag = mCmdGrp1?.xMVar?.xUseProdLotFlag ?: "N"
        if (xFlag == "Y") {
            val extra = getExtra()

            if (extra?.lotTypIdx != null) {
                return true
            }
        }

        return false
    }

    /**
     * Saves the typed count for the committed selection. An empty count means delete: with an
     * existing entry the user is asked first, and with none the screen closes without setting a
     * result. Otherwise a missing entry is created in the product tree or an existing one is
     * overwritten, and setDataResult returns everything.
     */
    private fun putProdItems() {
        var prodItem = getProdItem()
        // getProdItemQty also fills unset dimensions in mData with -1 before the branches below
        // read them.
        val prodItemQty = getProdItemQty(prodItem)

        val strCount = findViewById<XInputNumberIncrementer>(R.id.inputNumber_Countable)?.text
        if (strCount.isNullOrEmpty()) {
            if (prodItemQty != null) {
                val builder = AlertDialog2.Builder("", getString(R.string.do_you_want_to_delete_item))
                builder.show(supportFragmentManager, "TAG_DIALOG_REMOVE_PROD_ITEM")
            } else {
                finish()
            }
        } else {
            if (prodItemQty == null) {
                // There is no product row for this product and unit yet, so one is built from
                // mData and added to the list to give the nested entry a parent.
                if (prodItem == null) {
                    prodItem = StockCountModel.ProdItems()
                    prodItem.prodId = mData.prodId
                    prodItem.prodName = mData.prodName
                    prodItem.prodBarcode = mData.prodBarcode
                    prodItem.lotTypIdx = mData.lotTypIdx
                    prodItem.uomId = mData.uomId
                    prodItem.uomCode = mData.uomCode
                    prodItem.uomRatio = mData.uomRatio
                    prodItem.lotTypIdx = mData.lotTypIdx

                    mProdItems?.add(prodItem)
                }

                // Commas are stripped before parsing, so "1,250.5" becomes 1250.5; text that is
                // not a number becomes null.
                val count = strCount.let {
                    try {
                        if (it.isNotEmpty()) {
                            it.replace(",", "").toDouble()
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        null
                    }
                }

                // The difference is count minus stock quantity, with null taken as 0. Example:
                // count 12 and stkQty 10 → 2.0; count 12 and stkQty null → 12.0.
                val stkQty = mData.stkQty
                val countDiff = (count ?: 0.0) - (stkQty ?: 0.0)

                val strWeight = findViewById<XInputText>(R.id.inputText_Weight)?.getText()
                // An empty or non-numeric weight is stored as null.
                val weight = strWeight.let {
                    try {
                        if (it.isNullOrEmpty()) {
                            null
                        } else {
                            it.replace(",", "").toDouble()
                        }
                    } catch (e: Exception) {
                        null
                    }
                }

                val remark = findViewById<XInputText>(R.id.inputText_Remark)?.getText()

                val data = mData
                // Needed here because getProdItemQty returns before calling it when the product
                // row did not exist. Afterwards data, which is mData itself, holds -1 for unset
                // dimensions that are turned on.
                setDataUnusedId()

                // The branch follows which dimensions are set, in the same order as
                // getProdItemQty. Parent nodes (location, pallet) are found or created and
                // relabelled from mData, and the leaf gets the count. Example: location 8 and
                // pallet 3 with no lot → location 8 is reused or added, and a new pallet node
                // under it carries qty, stkQty, diffQty, weight and remark.
                when {
                    data.locationId != null && data.palletId != null && data.prodLotId != null -> {
                        // The parent list is created when null or empty before findLocation runs
                        // on it.
                        if (prodItem.location.isNullOrEmpty()) {
                            prodItem.location = ArrayList()
                        }
                        var location = prodItem.findLocation(data.locationId)
                        if (location == null) {
                            location = StockCountModel.ProdItems.Location()
                            prodItem.location?.add(location)
                        }
                        location.locationId = mData.locationId
                        location.locationCode = mData.locationCode
                        location.locationName = mData.locationName

                        if (location.pallet.isNullOrEmpty()) {
                            location.pallet = ArrayList()
                        }
                        var pallet = location.findPallet(data.palletId)
                        if (pallet == null) {
                            pallet = StockCountModel.ProdItems.Pallet()
                            location.pallet?.add(pallet)
                        }
                        pallet.palletId = mData.palletId
                        pallet.palletCode = mData.palletCode

                        if (pallet.prodLot.isNullOrEmpty()) {
                            pallet.prodLot = ArrayList()
                        }
                        // A new lot leaf is appended without a lookup. This path runs only when
                        // getProdItemQty found no entry for this combination.
                        val prodLot = StockCountModel.ProdItems.ProdLot()
                        prodLot.prodLotId = mData.prodLotId
                        prodLot.prodLotCode = mData.prodLotCode
                        prodLot.qty = count
                        prodLot.stkQty = stkQty
                        prodLot.diffQty = countDiff
                        prodLot.weight = weight
                        prodLot.remark = remark
                        pallet.prodLot?.add(prodLot)
                    }

                    data.locationId != null && data.palletId != null && data.prodLotId == null -> {
                        if (prodItem.location.isNullOrEmpty()) {
                            prodItem.location = ArrayList()
                        }
                        var location = prodItem.findLocation(data.locationId)
                        if (location == null) {
                            location = StockCountModel.ProdItems.Location()
                            prodItem.location?.add(location)
                        }
                        location.locationId = mData.locationId
                        location.locationCode = mData.locationCode
                        location.locationName = mData.locationName

                        if (location.pallet.isNullOrEmpty()) {
                            location.pallet = ArrayList()
                        }
                        // The pallet leaf is appended the same way under its location.
                        val pallet = StockCountModel.ProdItems.Pallet()
                        pallet.palletId = mData.palletId
                        pallet.palletCode = mData.palletCode
                        pallet.qty = count
                        pallet.stkQty = stkQty
                        pallet.diffQty = countDiff
                        pallet.weight = weight
                        pallet.remark = remark
                        location.pallet?.add(pallet)
                    }

                    data.locationId != null && data.prodLotId != null && data.palletId == null -> {
                        if (prodItem.location.isNullOrEmpty()) {
                            prodItem.location = ArrayList()
                        }
                        var location = prodItem.findLocation(data.locationId)
                        if (location == null) {
                            location = StockCountModel.ProdItems.Location()
                            prodItem.location?.add(location)
                        }
                        location.locationId = mData.locationId
                        location.locationCode = mData.locationCode
                        location.locationName = mData.locationName

                        if (location.prodLot.isNullOrEmpty()) {
                            location.prodLot = ArrayList()
                        }
                        // A lot held directly under a location, with no pallet in between.
                        val prodLot = StockCountModel.ProdItems.ProdLot()
                        prodLot.prodLotId = mData.prodLotId
                        prodLot.prodLotCode = mData.prodLotCode
                        prodLot.qty = count
                        prodLot.stkQty = stkQty
                        prodLot.diffQty = countDiff
                        prodLot.weight = weight
                        prodLot.remark = remark
                        location.prodLot?.add(prodLot)
                    }

                    data.palletId != null && data.prodLotId != null && data.locationId == null -> {
                        if (prodItem.pallet.isNullOrEmpty()) {
                            prodItem.pallet = ArrayList()
                        }
                        // Pallet without location: the pallet sits directly on the product row and
                        // holds the lot list.
                        var pallet = prodItem.findPallet(data.palletId)
                        if (pallet == null) {
                            pallet = StockCountModel.ProdItems.Pallet()
                            prodItem.pallet?.add(pallet)
                        }
                        pallet.palletId = mData.palletId
                        pallet.palletCode = mData.palletCode

                        if (pallet.prodLot.isNullOrEmpty()) {
                            pallet.prodLot = ArrayList()
                        }
                        val prodLot = StockCountModel.ProdItems.ProdLot()
                        prodLot.prodLotId = mData.prodLotId
                        prodLot.prodLotCode = mData.prodLotCode
                        prodLot.qty = count
                        prodLot.stkQty = stkQty
                        prodLot.diffQty = countDiff
                        prodLot.weight = weight
                        prodLot.remark = remark
                        pallet.prodLot?.add(prodLot)
                    }

                    data.locationId != null && data.palletId == null && data.prodLotId == null -> {
                        if (prodItem.location.isNullOrEmpty()) {
                            prodItem.location = ArrayList()
                        }
                        var location = prodItem.findLocation(data.locationId)
                        if (location == null) {
                            location = StockCountModel.ProdItems.Location()
                            prodItem.location?.add(location)
                        }
                        location.locationId = mData.locationId
                        location.locationCode = mData.locationCode
                        location.locationName = mData.locationName
                        // A location with no pallet or lot holds the count on the location node
                        // itself.
                        location.qty = count
                        location.stkQty = stkQty
                        location.diffQty = countDiff
                        location.weight = weight
                        location.remark = remark
                    }

                    data.palletId != null && data.locationId == null && data.prodLotId == null -> {
                        if (prodItem.pallet.isNullOrEmpty()) {
                            prodItem.pallet = ArrayList()
                        }
                        var pallet = prodItem.findPallet(data.palletId)
                        if (pallet == null) {
                            pallet = StockCountModel.ProdItems.Pallet()
                            prodItem.pallet?.add(pallet)
                        }
                        pallet.palletId = mData.palletId
                        pallet.palletCode = mData.palletCode
                        pallet.qty = count
                        pallet.stkQty = stkQty
                        pallet.diffQty = countDiff
                        pallet.weight = weight
                        pallet.remark = remark
                    }

                    data.prodLotId != null && data.palletId == null && data.locationId == null -> {
                        if (prodItem.prodLot.isNullOrEmpty()) {
                            prodItem.prodLot = ArrayList()
                        }
                        // A lot held directly on the product row is reused when present, otherwise
                        // added.
                        var prodLot = prodItem.findProdLot(data.prodLotId)
                        if (prodLot == null) {
                            prodLot = StockCountModel.ProdItems.ProdLot()
                            prodItem.prodLot?.add(prodLot)
                        }
                        prodLot.prodLotId = mData.prodLotId
                        prodLot.prodLotCode = mData.prodLotCode
                        prodLot.qty = count
                        prodLot.stkQty = stkQty
                        prodLot.diffQty = countDiff
                        prodLot.weight = weight
                        prodLot.remark = remark
                    }

                    else -> {
                        // No dimension is in use, so the count sits on the product row.
                        prodItem.qty = count
                        prodItem.stkQty = stkQty
                        prodItem.diffQty = countDiff
                        prodItem.weight = weight
                        prodItem.remark = remark
                    }
                }
            } else {
                // Existing entry: its values are overwritten in place.
                val count = strCount.let {
                    try {
                        if (it.isNotEmpty()) {
                            it.replace(",", "").toDouble()
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        null
                    }
                }

                prodItemQty.qty = count
                prodItemQty.stkQty = prodItemQty.stkQty
                // The entry keeps its own stkQty. Example: count 8 against stkQty 10 gives diffQty
                // -2.0, and an unparsable count gives qty null and diffQty -10.0.
                prodItemQty.diffQty = (prodItemQty.qty ?: 0.0) - (prodItemQty.stkQty ?: 0.0)

                val strWeight = findViewById<XInputText>(R.id.inputText_Weight)?.getText()
                val weight = strWeight.let {
                    try {
                        if (it.isNullOrEmpty()) {
                            null
                        } else {
                            it.replace(",", "").toDouble()
                        }
                    } catch (e: Exception) {
                        null
                    }
                }

                prodItemQty.weight = weight

                val remark = findViewById<XInputText>(R.id.inputText_Remark)?.getText()
                prodItemQty.remark = remark
            }

            // Reached on both the new and the existing path. The empty-count cases never get here;
            // they finish or wait for the dialog.
            setDataResult()
        }
    }

    /**
     * Removes the entry for the committed selection. It is called after the user confirms the
     * delete dialog.
     */
    private fun removeProdItem() {
        removeProdItem(getProdItem())
    }

    /**
     * Removes or clears the entry named by mData's ids and records the server ids (xsysId) of
     * removed rows in the delete lists. Lot entries are removed outright. A location, pallet or
     * product row is removed only when it has no child lists; otherwise only its counts are
     * cleared through removeProdItemQty, so its children remain. The method ends with
     * StockCountCommon.prepareProdItemOnRemove over the whole list.
     */
    private fun removeProdItem(prodItem: StockCountModel.ProdItems?) {
        val prodItem = prodItem ?: getProdItem()
        val data = mData

        when {
            data.locationId != null && data.palletId != null && data.prodLotId != null -> {
                val pallet = prodItem?.let {
                    it.findLocationPallet(data.locationId, data.palletId)?.let {
                        it.findPalletProdLot(data.palletId, data.prodLotId)
                    }
                }

                // The lot is found by prodLotId directly in the pallet's list, so that the same
                // object can be removed from that list.
                val prodLot = pallet?.prodLot?.find { it.prodLotId == data.prodLotId }
                StockCountCommon.addXsysChkStkProdLotDelete(prodLot?.xsysId, mChkStkProdLotDelete)
                pallet?.prodLot?.remove(prodLot)
            }

            data.locationId != null && data.palletId != null && data.prodLotId == null -> {
                val location = prodItem.findLocationPallet(data.locationId, data.palletId)
                val pallet = location?.let {
                    it.findPallet(data.palletId)
                }

                // The pallet goes only when it holds no lots; otherwise its own count fields are
                // cleared.
                if (pallet?.prodLot == null || pallet.prodLot.isNullOrEmpty()) {
                    StockCountCommon.addXsysChkStkProdDelete(pallet?.xsysId, mChkStkProdDelete)
                    pallet?.prodLot?.forEach {
                        StockCountCommon.addXsysChkStkProdLotDelete(it.xsysId, mChkStkProdLotDelete)
                    }

                    location?.pallet?.remove(pallet)
                } else {
                    removeProdItemQty(pallet)
                }
            }

            data.locationId != null && data.prodLotId != null && data.palletId == null -> {
                val location = prodItem?.let {
                    it.findLocationProdLot(data.locationId, data.prodLotId)
                }
                val prodLot = location?.let {
                    it.findProdLot(data.prodLotId)
                }

                // The id is recorded before the object leaves its list.
                StockCountCommon.addXsysChkStkProdLotDelete(prodLot?.xsysId, mChkStkProdLotDelete)
                location?.prodLot?.remove(prodLot)
            }

            data.palletId != null && data.prodLotId != null && data.locationId == null -> {
                val pallet = prodItem?.let {
                    it.findPalletProdLot(data.palletId, data.prodLotId)
                }
                val prodLot = pallet.findProdLot(data.prodLotId)

                StockCountCommon.addXsysChkStkProdLotDelete(prodLot?.xsysId, mChkStkProdLotDelete)
                pallet?.prodLot?.remove(prodLot)
            }

            data.locationId != null && data.palletId == null && data.prodLotId == null -> {
                val location = prodItem.findLocation(data.locationId)

                // A location is dropped only when it has neither lots nor pallets; otherwise its
                // own count fields are cleared.
                if (location?.prodLot == null || location.prodLot.isNullOrEmpty()) {
                    if (location?.pallet == null || location.pallet.isNullOrEmpty()) {
                        StockCountCommon.addXsysChkStkProdDelete(location?.xsysId, mChkStkProdDelete)
                        location?.pallet?.forEach {
                            StockCountCommon.addXsysChkStkProdDelete(it.xsysId, mChkStkProdDelete)

                            it.prodLot?.forEach {
                                StockCountCommon.addXsysChkStkProdLotDelete(it.xsysId, mChkStkProdLotDelete)
                            }
                        }

                        prodItem?.location?.remove(location)
                    } else {
                        removeProdItemQty(location)
                    }
                } else {
                    removeProdItemQty(location)
                }
            }

            data.palletId != null && data.locationId == null && data.prodLotId == null -> {
                val pallet = prodItem.findPallet(data.palletId)
                if (pallet?.prodLot == null || pallet.prodLot.isNullOrEmpty()) {
                    StockCountCommon.addXsysChkStkProdDelete(pallet?.xsysId, mChkStkProdDelete)
                    pallet?.prodLot?.forEach {
                        StockCountCommon.addXsysChkStkProdLotDelete(it.xsysId, mChkStkProdLotDelete)
                    }

                    prodItem?.pallet?.remove(pallet)
                } else {
                    removeProdItemQty(pallet)
                }
            }

            data.prodLotId != null && data.palletId == null && data.locationId == null -> {
                val prodLot = prodItem.findProdLot(data.prodLotId)

                StockCountCommon.addXsysChkStkProdLotDelete(prodLot?.xsysId, mChkStkProdLotDelete)
                prodItem?.prodLot?.remove(prodLot)
            }

            else -> {
                // The product row itself is removed only when it has no location, pallet or lot
                // children. StockCountCommon.setXSysRemoveProdItem receives both delete lists and
                // the config before the row leaves mProdItems.
                when {
                    prodItem?.location == null || prodItem.location.isNullOrEmpty() -> {
                        if (prodItem?.pallet == null || prodItem.pallet.isNullOrEmpty()) {
                            if (prodItem?.prodLot == null || prodItem.prodLot.isNullOrEmpty()) {
                                StockCountCommon.setXSysRemoveProdItem(prodItem, mChkStkProdDelete, mChkStkProdLotDelete, mCmdGrp1?.xMVar)
                                mProdItems?.remove(prodItem)
                            } else {
                                removeProdItemQty(prodItem)
                            }
                        } else {
                            removeProdItemQty(prodItem)
                        }
                    }

                    else -> {
                        removeProdItemQty(prodItem)
                    }
                }
            }
        }

        // Runs after every branch, including the ones that only cleared counts.
        StockCountCommon.prepareProdItemOnRemove(mProdItems, mChkStkProdDelete, mChkStkProdLotDelete, mCmdGrp1?.xMVar)
    }

    /**
     * Clears the counted values but keeps the ids, stkQty and children, so the node stays in the
     * tree as not counted; getNewDataProdItemQty then treats it as absent.
     */
    private fun removeProdItemQty(bean: StockCountModel.ProdItemQtyBean?) {
        bean?.let {
            it.qty = null
            it.diffQty = null
            it.weight = null
            it.remark = null
        }
    }

    /**
     * Returns the edited list and both delete lists under the public EXT keys with RESULT_OK, then
     * closes.
     */
    private fun setDataResult() {
        val intent = Intent()
        intent.putExtra(EXT_PROD_ITEMS, mProdItems)
        intent.putExtra(EXT_CHK_STK_PROD_DELETE, mChkStkProdDelete)
        intent.putExtra(EXT_CHK_STK_PROD_LOT_DELETE, mChkStkProdLotDelete)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * For each dimension turned on in the config, an unset id becomes -1 with the matching "not
     * specified" label from resources; dimensions turned off stay null. This mutates mData, so it
     * changes what later code and the saved state see.
     */
    private fun setDataUnusedId() {
        val data = mData

        // The isNull(-1) == -1 check also holds for an id that is already -1, so the label is
        // rewritten each time.
        if (locationFlag()) {
            if (data.locationId.isNull(-1) == -1) {
                data.locationId = -1
                data.locationCode = getString(R.string.no_location_specified)
                data.locationName = getString(R.string.no_location_specified)
            }
        }

        if (palletFlag()) {
            if (data.palletId.isNull(-1) == -1) {
                data.palletId = -1
                data.palletCode = getString(R.string.no_pallet_specified)
            }
        }

        if (prodLotFlag()) {
            if (data.prodLotId.isNull(-1) == -1) {
                data.prodLotId = -1
                data.prodLotCode = getString(R.string.no_lot_specified)
            }
        }
    }

    /**
     * Reapplies field visibility and header text after the screen is recreated.
     */
    private fun setFieldVisibilityUI() {
        findViewById<XInputText>(R.id.inputText_Assort)?.visibility = if (assortFlag()) View.VISIBLE else View.GONE
        findViewById<XInputText>(R.id.inputText_Location)?.visibility = if (locationFlag()) View.VISIBLE else View.GONE
        findViewById<XInputText>(R.id.inputText_Pallet)?.visibility = if (palletFlag()) View.VISIBLE else View.GONE
        // Uses the same flags as setInitialUI, so after recreation validate sees the lot field
        // visible exactly when prodLotFlag is true.
        findViewById<XInputText>(R.id.inputText_Lot)?.visibility = if (prodLotFlag()) View.VISIBLE else View.GONE
        findViewById<XTextView>(R.id.textView_HeaderText)?.text = mData.prodName
    }

    /**
     * Runs once from initial(). It applies the flag-driven visibility, shows the header and the
     * picked labels (an id of -1 shows empty), then fills the inputs from an existing entry or
     * resets the count to "0".
     */
    private fun setInitialUI() {
        findViewById<XInputText>(R.id.inputText_Assort)?.let {
            it.visibility = if (assortFlag()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        findViewById<XInputText>(R.id.inputText_Location)?.let {
            it.visibility = if (locationFlag()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        findViewById<XInputText>(R.id.inputText_Pallet)?.let {
            it.visibility = if (palletFlag()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        findViewById<XInputText>(R.id.inputText_Lot)?.let {
            it.visibility = if (prodLotFlag()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        mData.let { data ->
            findViewById<XTextView>(R.id.textView_HeaderText)?.let {
                it.text = data.prodName
            }

            findViewById<XInputText>(R.id.inputText_Location)?.let {
                // -1 is the "not specified" sentinel and shows as an empty field rather than as
                // the placeholder label.
                it.setText(
                    if (data.locationId != -1) {
                        data.locationName
                    } else {
                        null
                    }
                )
            }

            findViewById<XInputText>(R.id.inputText_Pallet)?.let {
                it.setText(
                    if (data.palletId != -1) {
                        data.palletCode
                    } else {
                        null
                    }
                )
            }

            findViewById<XInputText>(R.id.inputText_Lot)?.let {
                it.setText(
                    if (data.prodLotId != -1) {
                        data.prodLotCode
                    } else {
                        null
                    }
                )
            }

            // getProdItemQty may write -1 and labels into mData here, after the fields above were
            // already filled.
            val prodItem = getProdItem()
            val prodItemQty = getProdItemQty(prodItem)

            if (prodItemQty != null) {
                mData.uomId = prodItem?.uomId
                // stkQty comes from the product row here, whereas bindProdItem takes it from the
                // matched entry.
                mData.stkQty = prodItem?.stkQty

                findViewById<XInputText>(R.id.inputText_Unit)?.let {
                    it.setText(mData.uomCode)
                }

                findViewById<XInputText>(R.id.inputText_Weight)?.let {
                    it.setText("${prodItemQty.weight.priceToString()}")
                }

                findViewById<XInputText>(R.id.inputText_Remark)?.let {
                    it.setText(prodItemQty.remark ?: "")
                }

                findViewById<XInputNumberIncrementer>(R.id.inputNumber_Countable)?.let {
                    val value = "${prodItemQty.qty.priceToString()}"
                    it.setText(value)
                }
            } else {
                // With no existing entry, the unit field is filled only when a unit id is known.
                if (mData.uomId != null) {
                    mData.uomId = data.uomId

                    findViewById<XInputText>(R.id.inputText_Unit)?.let {
                        it.setText(mData.uomCode)
                    }
                }

                findViewById<XInputNumberIncrementer>(R.id.inputNumber_Countable)?.let {
                    val value = "0"
                    it.setText(value)
                }
            }
        }
    }

    /**
     * Same rule as setDataUnusedId, applied to mNewData, except that only a null id counts as
     * unset here.
     */
    private fun setNewDataUnusedId() {
        val data = mNewData

        if (locationFlag()) {
            if (data.locationIdNew == null) {
                data.locationIdNew = -1
                data.locationCodeNew = getString(R.string.no_location_specified)
                data.locationNameNew = getString(R.string.no_location_specified)
            }
        }

        if (palletFlag()) {
            if (data.palletIdNew == null) {
                data.palletIdNew = -1
                data.palletCodeNew = getString(R.string.no_pallet_specified)
            }
        }

        if (prodLotFlag()) {
            if (data.prodLotIdNew == null) {
                data.prodLotIdNew = -1
                data.prodLotCodeNew = getString(R.string.no_lot_specified)
            }
        }
    }

    /**
     * Wires the pickers and the confirm button. Each picker builds its request by a JSON round
     * trip of the EXT_T_CHK_STK extra, so the request is a separate object and edits to it leave
     * the extra unchanged; a null extra or a parse failure gives an empty request. The current id
     * is passed to the lookup screen separately.
     */
    private fun setWidgetEvent() {
        findViewById<ScrollView>(R.id.scrollView)?.let {
            it.setOnTouchHideKeyboardListener(this)
        }

        findViewById<XInputText>(R.id.inputText_Unit)?.let {
            it.setOnXClickOnlyClickListener {
                val jRequest = gsonCreate().toJson(getTChkStk())
                val request: LookupTChkStkProdUomIdModel.Request = try {
                    gsonCreate().fromJson(jRequest, LookupTChkStkProdUomIdModel.Request::class.java)
                } catch (e: Exception) {
                    null
                } ?: LookupTChkStkProdUomIdModel.Request()
                // Only the product id is set for the unit lookup; the current unit is passed as
                // mData.uomId.
                request.tChkStkProd?.prodId = getExtra()?.prodId

                val intent = UomLookupActivity.newInstance(this, mCmdGrp1, request, mData.uomId, getObjId())
                start(intent, this, REQ_UOM_LOOKUP)
            }
        }

        findViewById<XInputText>(R.id.inputText_Location)?.let {
            it.setOnXClickOnlyClickListener {
                val jRequest = gsonCreate().toJson(getTChkStk())
                val request: LookupTChkStkProdLocationIdModel.Request = try {
                    gsonCreate().fromJson(jRequest, LookupTChkStkProdLocationIdModel.Request::class.java)
                } catch (e: Exception) {
                    null
                } ?: LookupTChkStkProdLocationIdModel.Request()
                request.tChkStkProd?.prodId = getExtra()?.prodId
                request.tChkStkProd?.lotTypIdx = getExtra()?.lotTypIdx
                // locationId is cleared in the request. The product and lot type come from the
                // launch Extra and the unit from mData.
                request.tChkStkProd?.locationId = null
                request.tChkStkProd?.uomId = mData.uomId

                val intent = LocationIdLookupActivity.newInstance(this, mCmdGrp1, request, mData.locationId, getObjId())
                start(intent, this, REQ_LOCATION_LOOKUP)
            }
        }

        findViewById<XInputText>(R.id.inputText_Pallet)?.let {
            it.setOnXClickOnlyClickListener {
                val jRequest = gsonCreate().toJson(getTChkStk())
                val request: LookupTChkStkProdPalletIdModel.Request = try {
                    gsonCreate().fromJson(jRequest, LookupTChkStkProdPalletIdModel.Request::class.java)
                } catch (e: Exception) {
                    null
                } ?: LookupTChkStkProdPalletIdModel.Request()
                request.tChkStkProd?.prodId = getExtra()?.prodId
                request.tChkStkProd?.lotTypIdx = getExtra()?.lotTypIdx
                // Same as the location picker: the pallet id is cleared and the current one is
                // passed separately.
                request.tChkStkProd?.palletId = null
                request.tChkStkProd?.uomId = mData.uomId

                val intent = PalletIdLookupActivity.newInstance(this, mCmdGrp1, request, mData.palletId, getObjId())
                start(intent, this, REQ_PALLET_LOOKUP)
            }
        }

        findViewById<XInputText>(R.id.inputText_Lot)?.let {
            it.setOnXClickOnlyClickListener {
                val jRequest = gsonCreate().toJson(getTChkStk())
                val request: LookupTChkStkProdLotProdLotIdModel.Request = try {
                    gsonCreate().fromJson(jRequest, LookupTChkStkProdLotProdLotIdModel.Request::class.java)
                } catch (e: Exception) {
                    null
                } ?: LookupTChkStkProdLotProdLotIdModel.Request()
                // Unlike the location and pallet pickers, this request's lot id is left as copied.
                request.tChkStkProd?.prodId = getExtra()?.prodId
                request.tChkStkProd?.lotTypIdx = getExtra()?.lotTypIdx
                request.tChkStkProd?.uomId = mData.uomId

                val intent = ProdLotLookupActivity.newInstance(this, mCmdGrp1, request, mData.prodLotId, getObjId())
                start(intent, this, REQ_PROD_LOT_LOOKUP)
            }
        }

        findViewById<XButton>(R.id.button_Confirm)?.let {
            it.setOnXClickListener {
                // Saving is blocked only by validate(); putProdItems then decides between add,
                // update and delete.
                if (validate()) {
                    putProdItems()
                }
            }
        }
    }

    /**
     * Copies the committed selection into mNewData before a pick is applied. -1 ids become null so
     * that setNewDataUnusedId can re-derive them from the current flags; the unit fields are
     * copied as they are.
     */
    private fun transformNewData() {
        mNewData.uomIdNew = mData.uomId
        mNewData.uomCodeNew = mData.uomCode
        mNewData.uomRatio = mData.uomRatio

        if (mData.locationId != -1) {
            mNewData.locationIdNew = mData.locationId
            mNewData.locationCodeNew = mData.locationCode
            mNewData.locationNameNew = mData.locationName
        } else {
            mNewData.locationIdNew = null
            mNewData.locationCodeNew = null
            mNewData.locationNameNew = null
        }

        if (mData.palletId != -1) {
            mNewData.palletIdNew = mData.palletId
            mNewData.palletCodeNew = mData.palletCode
        } else {
            mNewData.palletIdNew = null
            mNewData.palletCodeNew = null
        }

        if (mData.prodLotId != -1) {
            mNewData.prodLotIdNew = mData.prodLotId
            mNewData.prodLotCodeNew = mData.prodLotCode
        } else {
            mNewData.prodLotIdNew = null
            mNewData.prodLotCodeNew = null
        }
    }

    /**
     * The only rule: when the lot field is visible, a lot whose isNull(-1) yields -1 blocks saving
     * with a notice.
     */
    private fun validate(): Boolean {
        findViewById<XInputText>(R.id.inputText_Lot)?.let {
            if (it.visibility == View.VISIBLE) {
                if (mData.prodLotId.isNull(-1) == -1) {
                    val builder = AlertIntervalDialog.Builder("", getString(R.string.please_specify_lot))
                    builder.show(supportFragmentManager)
                    return false
                }
            }
        }

        return true
    }

    /**
     * Runs the product lookup for the staged location and, on success, commits it to mData and the
     * field and clears the inputs. When locationIdNew.isNull(-1) yields -1, the id is still copied
     * but code and name become null, so the field shows empty.
     */
    private fun warpLookupLocationId() {
        lookupTChkStkProdProdId("TAG_API_LOOKUP_PROD_LOCATION_ID") {
            mData.let { data ->
                data.locationId = mNewData.locationIdNew
                data.locationCode = if (mNewData.locationIdNew.isNull(-1) == -1) {
                    null
                } else {
                    mNewData.locationCodeNew
                }
                data.locationName = if (mNewData.locationIdNew.isNull(-1) != -1) {
                    mNewData.locationNameNew
                } else {
                    null
                }
                findViewById<XInputText>(R.id.inputText_Location)?.let {
                    it.setText(data.locationName)
                }
            }

            clearNewUI()
        }
    }

    /**
     * Pallet version of warpLookupLocationId, with the same -1 handling for the code.
     */
    private fun warpLookupPalletId() {
        lookupTChkStkProdProdId("TAG_API_LOOKUP_PROD_PALLET_ID") {
            mData.let { data ->
                data.palletId = mNewData.palletIdNew
                data.palletCode = if (mNewData.palletIdNew.isNull(-1) == -1) {
                    null
                } else {
                    mNewData.palletCodeNew
                }
                findViewById<XInputText>(R.id.inputText_Pallet)?.let {
                    it.setText(data.palletCode)
                }
            }

            clearNewUI()
        }
    }

    /**
     * Lot version, which goes through lookupTChkStkProdLotProdLotId. The staged code is copied
     * even for a -1 id, so the field can show the "no lot specified" label set by
     * setNewDataUnusedId.
     */
    private fun warpLookupProdLotId() {
        lookupTChkStkProdLotProdLotId("TAG_API_LOOKUP_PROD_LOT_ID") {
            mData.let { data ->
                data.prodLotId = mNewData.prodLotIdNew
                data.prodLotCode = mNewData.prodLotCodeNew
                findViewById<XInputText>(R.id.inputText_Lot)?.let {
                    it.setText(data.prodLotCode)
                }
            }

            clearNewUI()
        }
    }

    /**
     * Unit version. Code and ratio become null when uomIdNew.isNull(-1) yields -1.
     */
    private fun warpLookupProdUomId() {
        lookupTChkStkProdProdId("TAG_API_LOOKUP_PROD_UOM_ID") {
            mData.let { data ->
                data.uomId = mNewData.uomIdNew
                data.uomCode = if (mNewData.uomIdNew.isNull(-1) == -1) {
                    null
                } else {
                    mNewData.uomCodeNew
                }
                data.uomRatio = if (mNewData.uomIdNew.isNull(-1) != -1) {
                    mNewData.uomRatio
                } else {
                    null
                }
                findViewById<XInputText>(R.id.inputText_Unit)?.let {
                    it.setText(data.uomCode)
                }
            }

            clearNewUI()
        }
    }

    override fun getOnFinishTransition() {
        slideTopBottom()
    }

    override fun getOnStartTransition() {
        slideBottomTop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK results are applied; any other result leaves the selection unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQ_UOM_LOOKUP -> bindDataUomId(data)
                REQ_LOCATION_LOOKUP -> bindDataLocationId(data)
                REQ_PALLET_LOOKUP -> bindDataPalletId(data)
                REQ_PROD_LOT_LOOKUP -> bindDataProdLotId(data)
            }
        }
    }

    /**
     * Right button of the two confirm dialogs. For delete, the entry is removed and then the
     * result is returned and the screen closes. For data-is-already, bindProdItem loads the
     * existing entry and commits the staged selection.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2ButtonRightClick(v, tag, dialog)

        tag ?: return

        when (tag) {
            "TAG_DIALOG_REMOVE_PROD_ITEM" -> {
                removeProdItem()
                setDataResult()
            }

            "TAG_DIALOG_DATA_IS_ALREADY" -> {
                bindProdItem()
            }
        }
    }

    /**
     * Connection-lost retry: the right button reruns the wrapper whose tag matches, which rebuilds
     * its request from the current mNewData.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)

        tag ?: return

        when (tag) {
            "TAG_API_LOOKUP_PROD_UOM_ID" -> {
                warpLookupProdUomId()
            }

            "TAG_API_LOOKUP_PROD_LOCATION_ID" -> {
                warpLookupLocationId()
            }

            "TAG_API_LOOKUP_PROD_PALLET_ID" -> {
                warpLookupPalletId()
            }

            "TAG_API_LOOKUP_PROD_LOT_ID" -> {
                warpLookupProdLotId()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_count_prod_detail_input)

        setDefaultToolbar(this, getString(R.string.stock_count_detail))
        setHomeAsUpIndicator(this, R.drawable.ic_close)

        // Runs on every creation, because the views and their listeners are rebuilt on recreation.
        setWidgetEvent()

        // On recreation the state comes back in onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        // Every field written in onSaveInstanceState is read back under the same key.
        mCmdGrp1 = savedInstanceState?.getParcelable("SS_CMD_GRP_1")
        mProdItems = if (savedInstanceState?.get("SS_PROD_ITEMS") != null) {
            savedInstanceState.getParcelableArrayList("SS_PROD_ITEMS")
        } else {
            null
        }
        // A missing Data or NewData falls back to an empty one, while missing lists stay null.
        mData = savedInstanceState?.getParcelable("SS_DATA") ?: Data()
        mNewData = savedInstanceState?.getParcelable("SS_NEW_DATA") ?: NewData()
        mChkStkProdDelete = if (savedInstanceState?.get("SS_CHK_STK_PROD_DELETE") != null) {
            savedInstanceState.getParcelableArrayList("SS_CHK_STK_PROD_DELETE")
        } else {
            null
        }
        mChkStkProdLotDelete = if (savedInstanceState?.get("SS_CHK_STK_PROD_LOT_DELETE") != null) {
            savedInstanceState.getParcelableArrayList("SS_CHK_STK_PROD_LOT_DELETE")
        } else {
            null
        }

        // Only visibility and the header are redrawn here.
        setFieldVisibilityUI()
    }

    /**
     * Keys must match onRestoreInstanceState. A null list is written as null and comes back as
     * null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelable("SS_CMD_GRP_1", mCmdGrp1)
        outState.putParcelableArrayList("SS_PROD_ITEMS", mProdItems)
        outState.putParcelable("SS_DATA", mData)
        outState.putParcelable("SS_NEW_DATA", mNewData)
        outState.putParcelableArrayList("SS_CHK_STK_PROD_DELETE", mChkStkProdDelete)
        outState.putParcelableArrayList("SS_CHK_STK_PROD_LOT_DELETE", mChkStkProdLotDelete)
    }

    /**
     * The committed selection for the screen. It is Parcelable so it survives recreation. The
     * Parcel constructor must read fields in exactly the order writeToParcel writes them, or
     * values shift into the wrong fields.
     */
    class Data() : Parcelable {
        var prodId: Int? = null                 // 商品編號
        var prodName: String? = null            // 商品名稱
        var prodBarcode: String? = null         // 商品條碼
        var uomId: Int? = null                  // 商品計量單位編號
        var uomCode: String? = null             // 商品計量單位代碼
        var uomRatio: Double? = null            // 商品計量單位轉換率
        var stkQty: Double? = null              // 帳庫數
        var lotTypIdx: Int? = null              // 商品批號類別
        var locationId: Int? = null             // 庫位編號（-1 庫位未指定）
        var locationCode: String? = null        // 庫位代碼
        var locationName: String? = null        // 庫位名稱
        var palletId: Int? = null               // 棧板編號（-1 棧板未指定）
        var palletCode: String? = null          // 棧板代碼
        var prodLotId: Int? = null              // 商品批號編號（-1 批號未指定）
        var prodLotCode: String? = null         // 商品批號代碼

        constructor(parcel: Parcel) : this() {
            // readValue keeps nulls, which readInt would not, and the as? cast turns any other
            // type into null.
            prodId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodName = parcel.readString()
            prodBarcode = parcel.readString()
            uomId = parcel.readValue(Int::class.java.classLoader) as? Int
            uomCode = parcel.readString()
            uomRatio = parcel.readValue(Double::class.java.classLoader) as? Double
            stkQty = parcel.readValue(Double::class.java.classLoader) as? Double
            lotTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
            locationId = parcel.readValue(Int::class.java.classLoader) as? Int
            locationCode = parcel.readString()
            locationName = parcel.readString()
            palletId = parcel.readValue(Int::class.java.classLoader) as? Int
            palletCode = parcel.readString()
            prodLotId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodLotCode = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(prodId)
            parcel.writeString(prodName)
            parcel.writeString(prodBarcode)
            parcel.writeValue(uomId)
            parcel.writeString(uomCode)
            parcel.writeValue(uomRatio)
            parcel.writeValue(stkQty)
            parcel.writeValue(lotTypIdx)
            parcel.writeValue(locationId)
            parcel.writeString(locationCode)
            parcel.writeString(locationName)
            parcel.writeValue(palletId)
            parcel.writeString(palletCode)
            parcel.writeValue(prodLotId)
            parcel.writeString(prodLotCode)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The staged selection from a lookup result, with the same Parcel order rule as Data. Ids here
     * are null when not picked and become -1 only after setNewDataUnusedId.
     */
    class NewData() : Parcelable {
        var uomIdNew: Int? = null               // 計量單位編號
        var uomCodeNew: String? = null          // 計量單位代碼
        var uomRatio: Double? = null            // 計量單位轉換率
        var locationIdNew: Int? = null          // 庫位編號
        var locationCodeNew: String? = null     // 庫位代碼
        var locationNameNew: String? = null     // 庫位名稱
        var palletIdNew: Int? = null            // 棧板編號
        var palletCodeNew: String? = null       // 棧板代碼
        var prodLotIdNew: Int? = null           // 商品批號編號
        var prodLotCodeNew: String? = null      // 商品批號代碼

        constructor(parcel: Parcel) : this() {
            uomIdNew = parcel.readValue(Int::class.java.classLoader) as? Int
            uomCodeNew = parcel.readString()
            uomRatio = parcel.readValue(Double::class.java.classLoader) as? Double
            locationIdNew = parcel.readValue(Int::class.java.classLoader) as? Int
            locationCodeNew = parcel.readString()
            locationNameNew = parcel.readString()
            palletIdNew = parcel.readValue(Int::class.java.classLoader) as? Int
            palletCodeNew = parcel.readString()
            prodLotIdNew = parcel.readValue(Int::class.java.classLoader) as? Int
            prodLotCodeNew = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(uomIdNew)
            parcel.writeString(uomCodeNew)
            parcel.writeValue(uomRatio)
            parcel.writeValue(locationIdNew)
            parcel.writeString(locationCodeNew)
            parcel.writeString(locationNameNew)
            parcel.writeValue(palletIdNew)
            parcel.writeString(palletCodeNew)
            parcel.writeValue(prodLotIdNew)
            parcel.writeString(prodLotCodeNew)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<NewData> {
            override fun createFromParcel(parcel: Parcel): NewData {
                return NewData(parcel)
            }

            override fun newArray(size: Int): Array<NewData?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * These keys are public because the result in setDataResult is returned under them and
     * newInstance stores the matching launch extras under them.
     */
    companion object {
        const val EXT_PROD_ITEMS = "EXT_PROD_ITEMS"
        const val EXT_CHK_STK_PROD_DELETE = "EXT_CHK_STK_PROD_DELETE"
        const val EXT_CHK_STK_PROD_LOT_DELETE = "EXT_CHK_STK_PROD_LOT_DELETE"

        /**
         * Builds the launch intent; any argument may be null. Each value goes under the key that
         * initial() and the getters read.
         */
        fun newInstance(context: Context, cmdGrp1: CmdGrp1Model.Response? = null,
            tChkStkRequest: LookupTChkStkProdProdIdModel.Request? = null,
            prodItems: ArrayList<StockCountModel.ProdItems>? = null,
            extra: StockCountCommon.Extra? = null,
            chkStkProdDelete: ArrayList<CommandModel.Request.TChkStkProdDelete>? = null,
            chkStkProdLotDelete: ArrayList<CommandModel.Request.TChkStkProdLotDelete>? = null,
            objId: Int? = null
        ): Intent {
            val intent = Intent()
            intent.setClass(context, StockCountProdDetailInputActivity::class.java)
            intent.putExtra("EXT_CMD_GRP_1", cmdGrp1)
            intent.putExtra("EXT_T_CHK_STK", tChkStkRequest)
            intent.putExtra(EXT_PROD_ITEMS, prodItems)
            intent.putExtra("EXT_OBJ_ID", objId)
            intent.putExtra("EXT_EXTRA", extra)
            intent.putExtra(EXT_CHK_STK_PROD_DELETE, chkStkProdDelete)
            intent.putExtra(EXT_CHK_STK_PROD_LOT_DELETE, chkStkProdLotDelete)
            return intent
        }
    }
}
