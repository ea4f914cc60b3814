/*
 * Lets the user edit one product row of a move document (unit, from and to location, lot, pallet,
 * quantity, weight, remark) and returns the updated CmdGrp3Model.Response. newInstance packs the
 * inputs into the intent, and on first creation initial copies them into mData and draws the form.
 * Each picker opens a lookup activity whose result is held in the pending *New fields of Data,
 * then committed at once or after an AlertDialog2 confirmation. Confirm validates, writes the row
 * into a JSON copy of the document, checks the moved total against on-hand stock and finishes with
 * RESULT_OK.
 */
package brivitia.movednote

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
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.getParcelableOrNull
import brivitia.common.utility.gsonCreate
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
import brivitia.movednote.lookup.TWhMvProdFromLocationIdLookupActivity
import brivitia.movednote.lookup.TWhMvProdToLocationIdLookupActivity
import brivitia.movednote.lookup.TWhMvProdLotProdLotIdLookupActivity
import brivitia.movednote.lookup.TWhMvProdPalletIdLookupActivity
import brivitia.movednote.lookup.TWhMvProdUomIdLookupActivity
import brivitia.movednote.singleton.MovedNoteSingleton
import brivitia.movednoteapi.CmdGrp3Model
import brivitia.movednoteapi.CommandModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdFromLocationIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdLotProdLotIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdPalletIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdProdIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdToLocationIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdUomIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvRequest

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"

private const val EXT_LOOKUP_T_WH_MV_PROD_PROD_ID = "EXT_LOOKUP_T_WH_MV_PROD_PROD_ID"

private const val EXT_PAGE_ID = "EXT_PAGE_ID"

@Suppress("SpellCheckingInspection")
private const val EXT_PALLET_OUT_PARAM = "EXT_PALLET_OUT_PARAM"

@Suppress("SpellCheckingInspection")
private const val EXT_WH_MV_PROD_DETAIL_ITEM = "EXT_WH_MV_PROD_DETAIL_ITEM"

private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"

@Suppress("SpellCheckingInspection")
private const val SS_DATA = "SS_DATA"

private const val SS_T_WH_MV_PROD = "SS_T_WH_MV_PROD"

private const val SS_T_WH_MV_PROD_DELETE = "SS_T_WH_MV_PROD_DELETE"

private const val SS_T_WH_MV_PROD_LOT_DELETE = "SS_T_WH_MV_PROD_LOT_DELETE"

private const val TAG_API_LOOKUP_PROD_FROM_LOCATION_ID = "TAG_API_LOOKUP_PROD_FROM_LOCATION_ID"

private const val TAG_API_LOOKUP_PROD_PROD_LOT = "TAG_API_LOOKUP_PROD_PROD_LOT"

private const val TAG_API_LOOKUP_PROD_TO_LOCATION_ID = "TAG_API_LOOKUP_PROD_TO_LOCATION_ID"

private const val REQ_T_WH_MV_PROD_FROM_LOCATION_ID_LOOKUP = 1

private const val REQ_T_WH_MV_PROD_LOT_PROD_LOT_ID_LOOKUP = 4

private const val REQ_T_WH_MV_PROD_PALLET_ID_LOOKUP = 3

private const val REQ_T_WH_MV_PROD_TO_LOCATION_ID_LOOKUP = 2

private const val TAG_API_LOOKUP_PROD_UOM_ID = "TAG_API_LOOKUP_PROD_UOM_ID"

private const val REQ_T_WH_MV_PROD_UOM_ID_LOOKUP = 0

private const val TAG_DIALOG_FROM_LOCATION_ID = "TAG_DIALOG_FROM_LOCATION_ID"

private const val TAG_DIALOG_PROD_LOT_ID = "TAG_DIALOG_PROD_LOT_ID"

private const val TAG_DIALOG_PROD_PALLET_ID = "TAG_DIALOG_PROD_PALLET_ID"

private const val TAG_DIALOG_TO_LOCATION_ID = "TAG_DIALOG_TO_LOCATION_ID"

private const val TAG_DIALOG_UOM_ID = "TAG_DIALOG_UOM_ID"

class MovedNoteProdDetailInputActivity : BaseActivity(), AlertDialog2.Listener.OnButtonClick {

    companion object {
        private const val EXT_PAGE_ID = "EXT_PAGE_ID"
        private const val EXT_LOOKUP_T_WH_MV_PROD_PROD_ID = "EXT_LOOKUP_T_WH_MV_PROD_PROD_ID"
        /**
         * Public so the caller can read the returned document from the result intent under the
         * same key that setDataResult writes.
         */
        const val EXT_CMD_GRP_3_RETRIEVE = "EXT_CMD_GRP_3_RETRIEVE"
        private const val EXT_WH_MV_PROD_DETAIL_ITEM = "EXT_WH_MV_PROD_DETAIL_ITEM"
        private const val EXT_PALLET_OUT_PARAM = "EXT_PALLET_OUT_PARAM"
        /**
         * The two delete-list keys are public for the same reason: setDataResult hands both lists
         * back under these names.
         */
        const val EXT_T_WH_MV_PROD_DELETE = "EXT_T_WH_MV_PROD_DELETE"
        const val EXT_T_WH_MV_PROD_LOT_DELETE = "EXT_T_WH_MV_PROD_LOT_DELETE"

        /**
         * Request codes passed to start() with each lookup activity; onActivityResult routes on
         * them, so each must stay distinct.
         */
        private const val REQUEST_CODE_PROD_UOM_ID = 0
        private const val REQUEST_CODE_PROD_FROM_LOCATION_ID = 1
        private const val REQUEST_CODE_PROD_TO_LOCATION_ID = 2
        private const val REQUEST_CODE_PROD_PALLET_ID = 3
        private const val REQUEST_CODE_PROD_LOT = 4

        /**
         * Dialog tags given to AlertDialog2.show; onAlertDialog2ButtonRightClick maps each tag
         * back to the matching warp method, so a new picker needs both a tag here and a branch
         * there.
         */
        private const val TAG_DIALOG_FROM_LOCATION_ID = "TAG_DIALOG_FROM_LOCATION_ID"
        private const val TAG_DIALOG_TO_LOCATION_ID = "TAG_DIALOG_TO_LOCATION_ID"
        private const val TAG_DIALOG_PROD_LOT_ID = "TAG_DIALOG_PROD_LOT_ID"
        private const val TAG_DIALOG_PROD_PALLET_ID = "TAG_DIALOG_PROD_PALLET_ID"
        private const val TAG_DIALOG_UOM_ID = "TAG_DIALOG_UOM_ID"

        /**
         * Tags handed to the lookup actions created in the lookup* methods.
         */
        private const val TAG_API_LOOKUP_PROD_FROM_LOCATION_ID = "TAG_API_LOOKUP_PROD_FROM_LOCATION_ID"
        private const val TAG_API_LOOKUP_PROD_TO_LOCATION_ID = "TAG_API_LOOKUP_PROD_TO_LOCATION_ID"
        private const val TAG_API_LOOKUP_PROD_PROD_LOT = "TAG_API_LOOKUP_PROD_PROD_LOT"
        private const val TAG_API_LOOKUP_PROD_UOM_ID = "TAG_API_LOOKUP_PROD_UOM_ID"


        /**
         * Builds the launch intent; every argument may be null, and palletOutParam defaults to
         * null, in which case initial leaves the from-location and pallet taken from detail.
         */
        fun newInstance(
            context: Context,
            pageId: String?,
            prod: LookupTWhMvProdProdIdModel.Response?,
            detail: MovedNoteCommon.WhMvProdDetailItem?,
            cmdGrp3Retrieve: CmdGrp3Model.Response?,
            tWhMvProdDelete: ArrayList<CommandModel.Request.TWhMvProdDelete>?,
            tWhMvProdLotDelete: ArrayList<CommandModel.Request.TWhMvProdLotDelete>?,
            palletOutParam: MovedNoteCommon.PalletOutParam? = null
        ): Intent {

            val intent = Intent()
            intent.setClass(context, MovedNoteProdDetailInputActivity::class.java)
            // Each value goes under its own key; the getters below read them back with the same
            // keys, so a renamed key must change in both places.
            intent.putExtra(EXT_PAGE_ID, pageId)
            intent.putExtra(EXT_LOOKUP_T_WH_MV_PROD_PROD_ID, prod)
            intent.putExtra(EXT_CMD_GRP_3_RETRIEVE, cmdGrp3Retrieve)
            intent.putExtra(EXT_T_WH_MV_PROD_DELETE, tWhMvProdDelete)
            intent.putExtra(EXT_T_WH_MV_PROD_LOT_DELETE, tWhMvProdLotDelete)
            intent.putExtra(EXT_WH_MV_PROD_DETAIL_ITEM, detail)
            intent.putExtra(EXT_PALLET_OUT_PARAM, palletOutParam)
            return intent
        }
    }

    /**
     * Working copy of the document; putProd replaces it only after the stock check passes, and
     * setDataResult returns it.
     */
    private var mCmdGrp3Retrieve: CmdGrp3Model.Response? = null
    /**
     * Product picked by the caller; its stock quantities and tracking reference are refreshed by
     * the warp methods after lookups.
     */
    private var mTWhMvProd: LookupTWhMvProdProdIdModel.Response? = null
    /**
     * All current and pending selections live here, and it is the only state saved wholesale in
     * onSaveInstanceState.
     */
    internal var mData = Data()

    /**
     * This activity never edits the two delete lists; it reads them from the intent and passes
     * them back unchanged in setDataResult.
     */
    private var mTWhMvProdDelete: ArrayList<CommandModel.Request.TWhMvProdDelete> = arrayListOf()
    private var mTWhMvProdLotDelete: ArrayList<CommandModel.Request.TWhMvProdLotDelete> = arrayListOf()

    /**
     * Reads the document from the intent; a missing extra gives null.
     */
    private fun getCmdGrp3Retrieve(): CmdGrp3Model.Response? {
        return intent?.getParcelableExtra(EXT_CMD_GRP_3_RETRIEVE)
    }

    private fun getDetailItem(): MovedNoteCommon.WhMvProdDetailItem? {
        return intent?.getParcelableExtra(EXT_WH_MV_PROD_DETAIL_ITEM)
    }

    /**
     * Uses the committed values in mData to find the document's existing row for this product via
     * MovedNoteCommon.getTWhMvProdItem; bindProd fills the form from that row.
     */
    private fun getDataProdItem(): CmdGrp3Model.Response.TWhMvProd? {
        val prodItem = MovedNoteCommon.WhMvProdItem()
        prodItem.trackRefItem = mData.trackRefItem
        prodItem.prodId = mData.prodId
        prodItem.prodBarcode = mData.prodBarcode
        prodItem.uomId = mData.uomId
        prodItem.palletId = mData.palletId
        prodItem.fromLocationId = mData.fromLocationId
        prodItem.toLocationId = mData.toLocationId
        return MovedNoteCommon.getTWhMvProdItem(mCmdGrp3Retrieve, prodItem)
    }

    /**
     * Same lookup as getDataProdItem, but with the pending unit, pallet and locations. A null
     * result is what the bindData methods take to mean no row exists yet for the new choice.
     */
    private fun getNewDataProdItem(): CmdGrp3Model.Response.TWhMvProd? {
        val prodItem = MovedNoteCommon.WhMvProdItem()
        prodItem.trackRefItem = mData.trackRefItem
        prodItem.prodId = mData.prodId
        prodItem.prodBarcode = mData.prodBarcode
        prodItem.uomId = mData.uomIdNew
        prodItem.palletId = mData.palletIdNew
        prodItem.fromLocationId = mData.fromLocationIdNew
        prodItem.toLocationId = mData.toLocationIdNew
        return MovedNoteCommon.getTWhMvProdItem(mCmdGrp3Retrieve, prodItem)
    }

    /**
     * Finds the lot row for the pending lot under the given product row; when prod is null, a null
     * whMvItem is passed on.
     */
    private fun getNewDataProdLot(prod: CmdGrp3Model.Response.TWhMvProd?): CmdGrp3Model.Response.TWhMvProdLot? {
        return MovedNoteCommon.getTWhMvProdLotItem(mCmdGrp3Retrieve, mData.prodLotIdNew, prod?.whMvItem)
    }

    /**
     * Returns an empty list when there is no intent or no such extra, so callers can rely on a
     * non-null list.
     */
    private fun getTWhMvProdDelete(): ArrayList<CommandModel.Request.TWhMvProdDelete> {
        if (intent == null || intent.extras?.get(EXT_T_WH_MV_PROD_DELETE) == null) return arrayListOf()
        return intent.getParcelableArrayListExtra(EXT_T_WH_MV_PROD_DELETE) ?: arrayListOf()
    }

    private fun getTWhMvProdLotDelete(): ArrayList<CommandModel.Request.TWhMvProdLotDelete> {
        if (intent == null || intent.extras?.get(EXT_T_WH_MV_PROD_LOT_DELETE) == null) return arrayListOf()
        return intent.getParcelableArrayListExtra(EXT_T_WH_MV_PROD_LOT_DELETE) ?: arrayListOf()
    }

    /**
     * Optional pallet-out values; when present, initial uses them to override the detail's
     * from-location and pallet.
     */
    private fun getPalletOutParam() =
        intent?.getParcelableOrNull<MovedNoteCommon.PalletOutParam>(EXT_PALLET_OUT_PARAM)

    private fun getTWhMvProd(): LookupTWhMvProdProdIdModel.Response? {
        return intent?.getParcelableExtra(EXT_LOOKUP_T_WH_MV_PROD_PROD_ID)
    }

    /**
     * Sets the header, field visibility and read-only state from the first tWhMv of the working
     * document and the page's location flag. Only flags equal to "Y" count as on, so a null
     * document hides every optional field.
     */
    private fun setInitialUI() {
        // Only the first header row is consulted; an empty list gives null and every flag becomes
        // false.
        val tWhMv = mCmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val isFromLocation = tWhMv?.multiFromLocationFlag == "Y"
        val isToLocation = tWhMv?.multiToLocationFlag == "Y"
        val isPallet = tWhMv?.multiPalletFlag == "Y"

        findViewById<XTextView>(R.id.textView_HeaderText)?.text = mTWhMvProd?.prodName
        // The lot field is shown only for lot-tracked products, and validateRequireFieldOnAddProd
        // checks a lot only when this field is visible.
        findViewById<XInputText>(R.id.inputText_Lot)?.setVisibility(if (mTWhMvProd?.lotTypIdx != null) View.VISIBLE else View.GONE)
        setUomIdUI(mTWhMvProd?.uomCode)
        if (mData.fromLocationId != null) setFromLocationUI(mData.fromLocationNameCN)
        if (mData.toLocationId != null) setToLocationUI(mData.toLocationNameCN)
        if (mData.prodLotId != null) setProdLotUI(mData.prodLotCode)
        if (mData.palletId != null) setPalletUI(mData.palletIdXShow)

        // The pallet type index chooses among three layouts. Any other value, including null,
        // falls to the empty else branch and leaves the layout's defaults.
        val tWhMvType = MovedNoteCommon.movedNoteTypeFromId(tWhMv?.palletTypIdx)
        when (tWhMvType) {
            MovedNoteCommon.MovedNoteType.PROD -> {
                findViewById<XInputText>(R.id.inputText_FromLocation)?.isReadOnly = false
                findViewById<XInputText>(R.id.inputText_Pallet)?.setVisibility(View.GONE)
                findViewById<XInputText>(R.id.inputText_ToLocation)?.isReadOnly = false

                findViewById<XInputText>(R.id.inputText_FromLocation)?.setVisibility(if (isFromLocation) View.VISIBLE else View.GONE)
                findViewById<XInputText>(R.id.inputText_ToLocation)?.setVisibility(if (isToLocation) View.VISIBLE else View.GONE)
            }
            // For IN_PALLET the pallet is editable and the to-location is read-only, because the
            // pallet lookup sets the to-location in bindDataProdPallet.
            MovedNoteCommon.MovedNoteType.IN_PALLET -> {
                findViewById<XInputText>(R.id.inputText_FromLocation)?.isReadOnly = false
                findViewById<XInputText>(R.id.inputText_Pallet)?.setVisibility(View.VISIBLE)
                findViewById<XInputText>(R.id.inputText_Pallet)?.isReadOnly = false
                findViewById<XInputText>(R.id.inputText_ToLocation)?.isReadOnly = true

                findViewById<XInputText>(R.id.inputText_FromLocation)?.setVisibility(if (isFromLocation) View.VISIBLE else View.GONE)
                // The to-location's visibility follows the multi-pallet flag here, not the
                // multi-to-location flag.
                findViewById<XInputText>(R.id.inputText_ToLocation)?.setVisibility(if (isPallet) View.VISIBLE else View.GONE)
            }
            // For OUT_PALLET the from-location and pallet are fixed (they can come from
            // palletOutParam) and the from-location is always shown.
            MovedNoteCommon.MovedNoteType.OUT_PALLET -> {
                findViewById<XInputText>(R.id.inputText_FromLocation)?.isReadOnly = true
                findViewById<XInputText>(R.id.inputText_Pallet)?.setVisibility(View.VISIBLE)
                findViewById<XInputText>(R.id.inputText_Pallet)?.isReadOnly = true
                findViewById<XInputText>(R.id.inputText_ToLocation)?.isReadOnly = false

                findViewById<XInputText>(R.id.inputText_FromLocation)?.setVisibility(View.VISIBLE)
                findViewById<XInputText>(R.id.inputText_ToLocation)?.setVisibility(if (isToLocation) View.VISIBLE else View.GONE)
            }
            else -> {}
        }
        // Applied after the when block so that it overrides the VISIBLE set in the IN_PALLET
        // branch.
        if (tWhMvType == MovedNoteCommon.MovedNoteType.IN_PALLET && tWhMv?.multiPalletFlag == "N")
            findViewById<XInputText>(R.id.inputText_Pallet)?.setVisibility(View.GONE)
        // Runs last, so a page without the location flag hides both location fields whatever the
        // document type chose above.
        if (page?.cmdGrp1?.xMVar?.xUseLocationFlag != "Y") {
            findViewById<XInputText>(R.id.inputText_FromLocation)?.setVisibility(View.GONE)
            findViewById<XInputText>(R.id.inputText_ToLocation)?.setVisibility(View.GONE)
        }
    }

    /**
     * Wires click handlers once, from onCreate. Each handler reads mData when clicked, not when
     * wired, so later commits are seen.
     */
    private fun setWidgetEvent() {

        // Touching the scroll area hides the soft keyboard.
        findViewById<ScrollView>(R.id.scrollView)?.let {
            it.setOnTouchHideKeyboardListener(this@MovedNoteProdDetailInputActivity)
        }

        //Unit
        findViewById<XInputText>(R.id.inputText_Unit)?.setOnXClickOnlyClickListener {
            // The request carries the current selections. Clearing the unit and reference item
            // means the lookup is not filtered by them; the current unit goes separately as the
            // preselected value.
            val model = prepareRequest<LookupTWhMvProdUomIdModel.Request>()
            model?.tWhMvProd?.uomId = null
            model?.tWhMvProd?.whMvOrdRefItem = null
            start(
                TWhMvProdUomIdLookupActivity.newInstance(
                    this,
                    page?.cmdGrp1,
                    model,
                    mData.uomId
                ),
                this,
                REQUEST_CODE_PROD_UOM_ID
            )
        }

        //FROM LOCATION
        findViewById<XInputText>(R.id.inputText_FromLocation).setOnXClickOnlyClickListener {
            // The current from-location is removed from the filter but passed as the preselected
            // value.
            val model = prepareRequest<LookupTWhMvProdFromLocationIdModel.Request>()
            model?.tWhMvProd?.fromLocationId = null
            start(
                TWhMvProdFromLocationIdLookupActivity.newInstance(
                    this,
                    page?.cmdGrp1,
                    model,
                    mData.fromLocationId
                ),
                this,
                REQUEST_CODE_PROD_FROM_LOCATION_ID
            )
        }

        //TO LOCATION
        findViewById<XInputText>(R.id.inputText_ToLocation).setOnXClickOnlyClickListener {
            // The to-location is cleared from the filter in the same way and passed as the
            // preselected value.
            val model = prepareRequest<LookupTWhMvProdToLocationIdModel.Request>()
            model?.tWhMvProd?.toLocationId = null
            start(
                TWhMvProdToLocationIdLookupActivity.newInstance(
                    this,
                    page?.cmdGrp1,
                    model,
                    mData.toLocationId
                ),
                this,
                REQUEST_CODE_PROD_TO_LOCATION_ID
            )
        }
        //LOT
        findViewById<XInputText>(R.id.inputText_Lot).setOnXClickOnlyClickListener {
            // The lot goes in tWhMvProdLot, not tWhMvProd, so that is the part cleared here.
            val model = prepareRequest<LookupTWhMvProdLotProdLotIdModel.Request>()
            model?.tWhMvProdLot?.prodLotId = null
            start(
                TWhMvProdLotProdLotIdLookupActivity.newInstance(
                    this,
                    page?.cmdGrp1,
                    model,
                    mData.prodLotId
                ),
                this,
                REQUEST_CODE_PROD_LOT
            )
        }

        //CONFIRM
        findViewById<XButton>(R.id.button_Confirm)?.setOnXClickListener {
            // Nothing is written unless every required field passes; the validator shows its own
            // alert on failure.
            if (validateRequireFieldOnAddProd()) {
                putProd()
            }
        }

        //PALLET
        findViewById<XInputText>(R.id.inputText_Pallet)?.setOnXClickOnlyClickListener {
            // The pallet type comes from the page's stored document, not from mCmdGrp3Retrieve.
            val palletOptionFlagId = page
                ?.cmdGrp3Retrieve
                ?.tWhMv
                ?.firstOrNull()
                ?.palletTypIdx
            val model = prepareRequest<LookupTWhMvProdPalletIdModel.Request>()
            model?.tWhMvProd?.palletId = null
            // When both a pallet and a to-location are already chosen, the request carries
            // neither, though both still go to the lookup as the preselected pair.
            if (mData.palletId != null && mData.toLocationId != null) {
                model?.tWhMvProd?.toLocationId = null
            }
            start(
                TWhMvProdPalletIdLookupActivity.newInstance(
                    this,
                    page?.cmdGrp1,
                    model,
                    mData.palletId,
                    mData.toLocationId,
                    palletOptionFlagId
                ),
                this,
                REQUEST_CODE_PROD_PALLET_ID
            )
        }
    }

    /**
     * Re-read from the singleton on every access by the page id in the intent; callers use safe
     * calls because it can be null.
     */
    internal val page get() = MovedNoteSingleton.getInstance().getPage(getPageId())

    private fun getPageId(): String? {
        return intent?.getStringExtra(EXT_PAGE_ID)
    }

    /**
     * Runs only on first creation. It fills mData from the product, then the existing detail, then
     * palletOutParam, so later sources win: a palletOutParam replaces the detail's from-location
     * and pallet.
     */
    private fun initial() {
        mCmdGrp3Retrieve = getCmdGrp3Retrieve()
        mTWhMvProdDelete = getTWhMvProdDelete()
        mTWhMvProdLotDelete = getTWhMvProdLotDelete()

        mTWhMvProd = getTWhMvProd()
        val detail = getDetailItem()
        // Each *New field starts equal to its current value, so getNewDataProdItem first finds the
        // same row as getDataProdItem.
        mData.trackRefItem = mTWhMvProd?.trackRefItem
        mData.prodId = mTWhMvProd?.prodId
        mData.prodName = mTWhMvProd?.prodName
        mData.prodBarcode = mTWhMvProd?.prodBarcode
        mData.prodLotOrdFlag = mTWhMvProd?.prodLotOrdFlag
        mData.uomId = mTWhMvProd?.uomId
        mData.uomCode = mTWhMvProd?.uomCode
        mData.uomRatio = mTWhMvProd?.uomRatio
        mData.uomIdNew = mData.uomId
        mData.uomCodeNew = mData.uomCode
        mData.uomRatioNew = mData.uomRatio
        mData.lotTypIdx = mTWhMvProd?.lotTypIdx

        // With no detail, the locations, lot and pallet stay null, and setInitialUI leaves those
        // fields empty.
        if (detail != null) {
            mData.trackRefItem = detail.trackRefItem //TRK REF

            mData.fromLocationId = detail.fromLocationId //FROM LOCATION
            mData.fromLocationIdNew = mData.fromLocationId
            mData.fromLocationNameCN = detail.fromLocationIdXShow
            mData.fromLocationNameCNNew = mData.fromLocationNameCN

            mData.toLocationId = detail.toLocationId //TO LOCATION
            mData.toLocationIdNew = mData.toLocationId
            mData.toLocationNameCN = detail.toLocationIdXShow
            mData.toLocationNameCNNew = mData.toLocationNameCN

            mData.prodLotId = detail.prodLotId //PROD LOT
            mData.prodLotIdNew = mData.prodLotId
            mData.prodLotCode = detail.prodLotCode
            mData.prodLotCodeNew = mData.prodLotCode

            mData.palletId = detail.palletId //PALLET
            mData.palletIdNew = mData.palletId
            mData.palletIdXShow = detail.palletIdXShow
            mData.palletIdXShowNew = mData.palletIdXShow
        }

        // Only the from-location and pallet are overridden; the to-location and lot keep the
        // detail's values.
        val palletOutParam = getPalletOutParam()
        if (palletOutParam != null) {
            mData.fromLocationId = palletOutParam.locationId
            mData.fromLocationIdNew = mData.fromLocationId
            mData.fromLocationNameCN = palletOutParam.locationNameCN
            mData.fromLocationNameCNNew = mData.fromLocationNameCN

            mData.palletId = palletOutParam.palletId
            mData.palletIdNew = mData.palletId
            mData.palletIdXShow = palletOutParam.palletCode
            mData.palletIdXShowNew = mData.palletIdXShow
        }

        // UI setup must follow the mData fill, since both methods read mData.
        setInitialUI()
        bindProd()
    }

    /**
     * Each lookup wraps a response callback in an action and hands it to progress; the warp
     * methods use these to commit pending values once the response is delivered.
     */
    private fun lookupTWhMvProdFromLocationId(tag: String, onNext: (LookupTWhMvProdFromLocationIdModel.Response?) -> Unit) {
        progress(LookupTWhMvProdFromLocationIdAction(this, onNext, tag))
    }

    private fun lookupTWhMvProdToLocationId(tag: String, onNext: (LookupTWhMvProdToLocationIdModel.Response?) -> Unit) {
        progress(LookupTWhMvProdToLocationIdAction(this, onNext, tag))
    }

    private fun lookupTWhMvProdProdId(tag: String, onNext: (LookupTWhMvProdProdIdModel.Response?) -> Unit) {
        progress(LookupTWhMvProdProdIdAction(this, onNext, tag))
    }

    private fun lookupTWhMvProdLotProdLotId(tag: String, onNext: (LookupTWhMvProdLotProdLotIdModel.Response?) -> Unit) {
        progress(LookupTWhMvProdLotProdLotIdAction(this, onNext, tag))
    }

    private fun lookupTWhMvProdUomId(tag: String, onNext: (LookupTWhMvProdUomIdModel.Response?) -> Unit) {
        progress(LookupTWhMvProdUomIdAction(this, onNext, tag))
    }

    // Builds the lookup request from the pending (new) selections, falling back to the current ones
    private inline fun <reified T> prepareNewRequest(): T? {
        val page = page
        val tWhMvJson = gsonCreate().toJson(page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull())
        val tWhMv = try {
            gsonCreate().fromJson(tWhMvJson, LookupTWhMvRequest.TWhMv::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvRequest.TWhMv()
        val tWhMvProdJson = gsonCreate().toJson(page?.cmdGrp3?.tWhMvProd?.firstOrNull())
        val tWhMvProd = try {
            gsonCreate().fromJson(tWhMvProdJson, LookupTWhMvRequest.TWhMvProd::class.java)
        } catch (e: Exception) {
            null
        }

        val request = LookupTWhMvRequest()
        request.tWhMv = tWhMv
        request.tWhMvProd = tWhMvProd ?: LookupTWhMvRequest.TWhMvProd()

        request.tWhMvProd?.whMvOrdRefItem = mData.trackRefItem
        request.tWhMvProd?.prodId = mData.prodId
        request.tWhMvProd?.uomId = mData.uomIdNew ?: mData.uomId
        request.tWhMvProd?.fromLocationId = mData.fromLocationIdNew ?: mData.fromLocationId
        request.tWhMvProd?.toLocationId = mData.toLocationIdNew ?: mData.toLocationId
        request.tWhMvProd?.palletId = mData.palletIdNew ?: mData.palletId
        request.tWhMvProd?.prodLotOrdFlag = mData.prodLotOrdFlag


        request.tWhMvProdLot = LookupTWhMvRequest.TWhMvProdLot()
        request.tWhMvProdLot?.prodLotId = mData.prodLotIdNew ?: mData.prodLotId

        val requestJson = gsonCreate().toJson(request)
        return try {
            gsonCreate().fromJson(requestJson, T::class.java)
        } catch (e: Exception) {
            null
        }
    }

    // Builds the lookup request from the current selections
    private inline fun <reified T> prepareRequest(): T? {
        // Builds a lookup request of type T by JSON round-trips. The page's first tWhMv and
        // tWhMvProd are copied into LookupTWhMvRequest types by field name, overlaid with the
        // committed mData values, then the whole request is reparsed as T. Any parse failure gives
        // null, and callers pass that null on.
        val page = page
        // With no page or no rows, Gson writes "null", fromJson returns null, and the elvis falls
        // back to an empty TWhMv.
        val tWhMvJson = gsonCreate().toJson(page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull())
        val tWhMv = try {
            gsonCreate().fromJson(tWhMvJson, LookupTWhMvRequest.TWhMv::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvRequest.TWhMv()
        // The product part comes from the page's cmdGrp3, not from cmdGrp3Retrieve as the header
        // does.
        val tWhMvProdJson = gsonCreate().toJson(page?.cmdGrp3?.tWhMvProd?.firstOrNull())
        val tWhMvProd = try {
            gsonCreate().fromJson(tWhMvProdJson, LookupTWhMvRequest.TWhMvProd::class.java)
        } catch (e: Exception) {
            null
        }

        val request = LookupTWhMvRequest()
        request.tWhMv = tWhMv
        // Only committed values are used here, never the *New ones, so the lookup sees what is
        // currently applied.
        request.tWhMvProd = tWhMvProd ?: LookupTWhMvRequest.TWhMvProd()
        request.tWhMvProd?.whMvOrdRefItem = mData.trackRefItem
        request.tWhMvProd?.prodId = mData.prodId
        request.tWhMvProd?.uomId = mData.uomId
        request.tWhMvProd?.fromLocationId = mData.fromLocationId
        request.tWhMvProd?.toLocationId = mData.toLocationId
        request.tWhMvProd?.prodLotOrdFlag = mData.prodLotOrdFlag
        request.tWhMvProd?.palletId = mData.palletId
        // The lot part is always a fresh object holding only the current lot id.
        request.tWhMvProdLot = LookupTWhMvRequest.TWhMvProdLot()
        request.tWhMvProdLot?.prodLotId = mData.prodLotId

        // The final round-trip keeps only fields whose names exist in T; others are dropped.
        val requestJson = gsonCreate().toJson(request)
        return try {
            gsonCreate().fromJson(requestJson, T::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Checks in order: unit, lot (if its field is visible), pallet (if visible), then quantity. It
     * shows one alert for the first failure and returns false; it checks committed ids, not
     * pending ones.
     */
    private fun validateRequireFieldOnAddProd(): Boolean {

        if (mData.uomId == null)
            AlertIntervalDialog.Builder("", getString(R.string.please_specify_the_unit))
                .show(supportFragmentManager)
        else if (findViewById<XInputText>(R.id.inputText_Lot).visibility == View.VISIBLE && mData.prodLotId == null)
            AlertIntervalDialog.Builder("", getString(R.string.please_specify_lot))
                .show(supportFragmentManager)
        else if (findViewById<XInputText>(R.id.inputText_Pallet)
                ?.visibility == View.VISIBLE && mData.palletId == null
        )
            AlertIntervalDialog.Builder("", getString(R.string.please_specify_pallet))
                .show(supportFragmentManager)
        else if (!((findViewById<XInputNumberIncrementer>(R.id.inputNumber_Qty)?.text?.toDoubleOrNull()
                ?: 0.0) <= 0.0)
        ) {
            // Reached only when the quantity parses above zero, e.g. "2.5" gives true; "0", "-1",
            // an empty field or text that doesn't parse becomes 0.0 or less and falls to the
            // quantity alert.
            return true
        } else {
            AlertIntervalDialog.Builder("", getString(R.string.please_specify_qty))
                .show(supportFragmentManager)
        }
        return false
    }

    /**
     * Writes the edited row into a copy of the document, then, for products with a tracking
     * reference, compares the total moved quantity for that reference against on-hand stock. It
     * commits the copy and finishes only when the total fits; otherwise mCmdGrp3Retrieve stays as
     * it was.
     */
    private fun putProd() {
        // The JSON round-trip gives a separate object graph, so putWhMvProd below edits the copy
        // and a failed stock check leaves the working document untouched.
        val cmdGrp3RetrieveJson = gsonCreate().toJson(mCmdGrp3Retrieve)
        val cmdGrp3Retrieve = try {
            gsonCreate().fromJson(cmdGrp3RetrieveJson, CmdGrp3Model.Response::class.java)
        } catch (e: Exception) {
            null
        }

        // Product fields come from mTWhMvProd and selections from mData's committed values;
        // pending *New values are not used.
        val detailItem = MovedNoteCommon.WhMvProdItem()
        val trackRefItem = mTWhMvProd?.trackRefItem
        detailItem.trackRefItem = trackRefItem
        detailItem.prodLotOrdFlag = mTWhMvProd?.prodLotOrdFlag
        detailItem.prodId = mTWhMvProd?.prodId
        detailItem.prodBarcode = mTWhMvProd?.prodBarcode
        detailItem.prodIdXShow = mTWhMvProd?.prodName
        detailItem.prodName = mTWhMvProd?.prodName
        detailItem.uomId = mData.uomId
        detailItem.uomIdXShow = mData.uomCode
        detailItem.palletId = mData.palletId
        detailItem.palletIdXShow = mData.palletIdXShow
        detailItem.prodLotId = mData.prodLotId
        detailItem.prodLotCode = mData.prodLotCode
        detailItem.lotTypIdx = mData.lotTypIdx
        detailItem.frmStkQty = mTWhMvProd?.frmStkQty
        detailItem.toStkQty = mTWhMvProd?.toStkQty
        detailItem.fromLocationId = mData.fromLocationId
        detailItem.fromLocationIdXShow = mData.fromLocationNameCN
        detailItem.toLocationId = mData.toLocationId
        detailItem.toLocationIdXShow = mData.toLocationNameCN
        // A quantity that doesn't parse becomes null here, though validation has already required
        // it above zero; a weight that doesn't parse becomes 0.0.
        detailItem.whMvQty =
            findViewById<XInputNumberIncrementer>(R.id.inputNumber_Qty)?.text?.toDoubleOrNull()
        detailItem.prodGrossWgt =
            findViewById<XInputText>(R.id.inputText_Weight)?.text?.toDoubleOrNull() ?: 0.0
        detailItem.remark = findViewById<XInputText>(R.id.inputText_Remark)?.text
        // The copy already holds the new row, so the totals below include this edit.
        MovedNoteCommon.putWhMvProd(getPageId(), cmdGrp3Retrieve, detailItem)


        // Without a tracking reference there is nothing to check and the copy is committed at
        // once.
        if (trackRefItem != null) {
            var totalOnHandQty = 0.0
            var totalQty = 0.0
            val vLookupOnhandAll = page?.onHand?.vLookupOnhandAllResponse

            // With a lot chosen, only lot rows for that lot under the product rows sharing the
            // reference are counted, and on-hand stock is filtered by the same lot.
            if (mData.prodLotId != null) {
                cmdGrp3Retrieve?.tWhMvProd
                    ?.filter { it.whMvOrdRefItem == trackRefItem }
                    ?.forEach { prod ->
                        var prodLotQty = 0.0
                        // Each lot quantity is scaled to base units by its parent row's ratio,
                        // which defaults to 1.0; e.g. 3 at ratio 12 adds 36.
                        cmdGrp3Retrieve?.tWhMvProdLot
                            ?.filter { it.whMvItem == prod.whMvItem }
                            ?.filter { it.prodLotId == mData.prodLotId }
                            ?.forEach { prodLot ->
                                prodLotQty += (prodLot.whMvQty ?: 0.0) *
                                        (prod.uomRatio ?: 1.0)
                            }
                        totalQty += prodLotQty
                    }

                // On-hand rows sum mainBalQty with null treated as 0; a missing on-hand list
                // leaves the total at 0, so any positive quantity fails the check.
                vLookupOnhandAll
                    ?.filter { it.trackRefItem == trackRefItem }
                    ?.filter { it.prodLotId == mData.prodLotId }
                    ?.forEach { vLookupOnhand ->
                        totalOnHandQty += vLookupOnhand.mainBalQty ?: 0.0
                    }
            } else {
                // Without a lot, each product row's quantity times its ratio is summed; e.g. rows
                // of 3 at ratio 12 and 5 at ratio 1 give 41, which fails against 40 on hand but
                // passes against 41.
                cmdGrp3Retrieve?.tWhMvProd
                    ?.filter { it.whMvOrdRefItem == trackRefItem }
                    ?.forEach { prod ->
                        totalQty += (prod.whMvQty ?: 0.0) * (prod.uomRatio ?: 1.0)
                    }

                vLookupOnhandAll
                    ?.filter { it.trackRefItem == trackRefItem }
                    ?.forEach { vLookupOnhand ->
                        totalOnHandQty += vLookupOnhand.mainBalQty ?: 0.0
                    }
            }

            // The check is strict: equal totals pass.
            if (totalQty > totalOnHandQty) {
                AlertIntervalDialog.Builder(
                    "",
                    getString(R.string.cannot_move_more_than_the_source_document)
                )
                    .show(supportFragmentManager)
                return
            }else{
                // Only on success does the copy replace the working document before it is
                // returned.
                mCmdGrp3Retrieve = cmdGrp3Retrieve
                setDataResult()
            }
        } else {
            mCmdGrp3Retrieve = cmdGrp3Retrieve
            setDataResult()
        }
    }

    /**
     * Fills quantity, weight and remark from the row matching the committed values; lot-tracked
     * products read them from the lot row under that row instead.
     */
    private fun bindProd() {
        val tWhMvProd = getDataProdItem()

        val qty: String
        val weight: String
        val remark: String
        // The lot row is found with the pending lot id, which after a commit equals the committed
        // one.
        if (tWhMvProd?.lotTypIdx != null) {
            val tWhMvProdLot = getNewDataProdLot(tWhMvProd)

            // Formats to at most two decimals, rounding half up, e.g. 1.236 shows "1.24" and 3.0
            // shows "3". A missing row or null value makes DecimalFormat throw, and the catch
            // leaves the field empty.
            qty = "" + try {
                val df = DecimalFormat("#.##").apply {
                    roundingMode = RoundingMode.HALF_UP
                }
                df.format(tWhMvProdLot?.whMvQty)
            } catch (e: Exception) {
                ""
            }
            weight = "" + try {
                val df = DecimalFormat("#.##").apply {
                    roundingMode = RoundingMode.HALF_UP
                }
                df.format(tWhMvProdLot?.prodGrossWgt)
            } catch (e: Exception) {
                ""
            }
            // A null remark becomes an empty string, so the field is cleared rather than showing
            // "null".
            remark = "" + if (tWhMvProdLot?.remark != null) tWhMvProdLot.remark else ""
        } else {
            qty = "" + try {
                val df = DecimalFormat("#.##").apply {
                    roundingMode = RoundingMode.HALF_UP
                }
                df.format(tWhMvProd?.whMvQty)
            } catch (e: Exception) {
                ""
            }
            weight = "" + try {
                val df = DecimalFormat("#.##").apply {
                    roundingMode = RoundingMode.HALF_UP
                }
                df.format(tWhMvProd?.prodGrossWgt)
            } catch (e: Exception) {
                ""
            }
            remark = "" + if (tWhMvProd?.remark != null) tWhMvProd.remark else ""
        }

        // This overwrites anything typed into these fields, so each commit in a warp method resets
        // them to the stored row's values.
        findViewById<XInputNumberIncrementer>(R.id.inputNumber_Qty)?.text = qty
        findViewById<XInputText>(R.id.inputText_Weight)?.text = weight
        findViewById<XInputText>(R.id.inputText_Remark)?.text = remark
    }

    /**
     * These setters only write display text; the ids behind them live in mData.
     */
    private fun setUomIdUI(text: String?) {
        findViewById<XInputText>(R.id.inputText_Unit)?.text = text
    }

    private fun setFromLocationUI(text: String?) {
        findViewById<XInputText>(R.id.inputText_FromLocation)?.text = text
    }

    private fun setPalletUI(text: String?) {
        findViewById<XInputText>(R.id.inputText_Pallet)?.text = text
    }

    private fun setToLocationUI(text: String?) {
        findViewById<XInputText>(R.id.inputText_ToLocation)?.text = text
    }

    private fun setProdLotUI(text: String?) {
        findViewById<XInputText>(R.id.inputText_Lot)?.text = text
    }

    /**
     * Returns the working document and both delete lists and closes the screen; the caller reads
     * them under the companion's public keys.
     */
    private fun setDataResult() {
        val i = Intent()
        i.putExtra(EXT_CMD_GRP_3_RETRIEVE, mCmdGrp3Retrieve)
        i.putExtra(EXT_T_WH_MV_PROD_DELETE, mTWhMvProdDelete)
        i.putExtra(EXT_T_WH_MV_PROD_LOT_DELETE, mTWhMvProdLotDelete)
        setResult(Activity.RESULT_OK, i)
        finish()
    }

    /**
     * Runs a from-location lookup and, on its response, promotes the pending from-location values
     * to current, shows the name, refreshes the source stock quantity and rebinds the form.
     */
    private fun warpLookupFromLocationId() {
        lookupTWhMvProdFromLocationId(TAG_API_LOOKUP_PROD_FROM_LOCATION_ID) { model ->
            mData.fromLocationId = mData.fromLocationIdNew
            mData.fromLocationCode = mData.fromLocationCodeNew
            mData.fromLocationName = mData.fromLocationNameNew
            mData.fromLocationNameCN = mData.fromLocationNameCNNew
            setFromLocationUI(mData.fromLocationNameCN)
            // Only the from-side stock quantity changes here; the to-side one is left as it was.
            mTWhMvProd?.frmStkQty = model?.frmStkQty
            bindProd()
        }
    }

    /**
     * Same as the from-location commit, but for the to-location and its stock quantity.
     */
    private fun warpLookupToLocationId() {
        lookupTWhMvProdToLocationId(TAG_API_LOOKUP_PROD_TO_LOCATION_ID) { model ->
            mData.toLocationId = mData.toLocationIdNew
            mData.toLocationCode = mData.toLocationCodeNew
            mData.toLocationName = mData.toLocationNameNew
            mData.toLocationNameCN = mData.toLocationNameCNNew
            setToLocationUI(mData.toLocationNameCN)
            mTWhMvProd?.toStkQty = model?.toStkQty
            bindProd()
        }
    }

    /**
     * Commits the pending lot after its lookup; a lot can change both stock quantities, so both
     * are refreshed.
     */
    private fun warpLookupTWhMvProdLotProdLotId() {
        lookupTWhMvProdLotProdLotId(TAG_API_LOOKUP_PROD_PROD_LOT) { model ->
            mData.prodLotId = mData.prodLotIdNew
            mData.prodLotCode = mData.prodLotCodeNew
            setProdLotUI(mData.prodLotCode)
            mTWhMvProd?.toStkQty = model?.toStkQty
            mTWhMvProd?.frmStkQty = model?.frmStkQty
            bindProd()
        }
    }

    /**
     * Unlike the others, this commits immediately without an API lookup, and it promotes the
     * pending to-location together with the pallet, since the pallet lookup returns both.
     */
    private fun warpLookupTWhMvProdPalletId() {
        mData.palletId = mData.palletIdNew
        mData.palletIdXShow = mData.palletIdXShowNew
        mData.toLocationId = mData.toLocationIdNew
        mData.toLocationNameCN = mData.toLocationNameCNNew
        setPalletUI(mData.palletIdXShow)
        setToLocationUI(mData.toLocationNameCN)
        bindProd()
    }

    /**
     * Commits the pending unit after its lookup; the response can change the tracking reference
     * and barcode as well as both stock quantities, and putProd later uses that reference.
     */
    private fun warpLookupProdUomId() {
        lookupTWhMvProdUomId(TAG_API_LOOKUP_PROD_UOM_ID) { model ->
            mData.uomId = mData.uomIdNew
            mData.uomCode = mData.uomCodeNew
            mData.uomRatio = mData.uomRatioNew
            setUomIdUI(mData.uomCode)
            mTWhMvProd?.trackRefItem = model?.trackRefItem
            mTWhMvProd?.prodBarcode = model?.prodBarcode
            mTWhMvProd?.frmStkQty = model?.frmStkQty
            mTWhMvProd?.toStkQty = model?.toStkQty
            bindProd()
        }
    }

    /**
     * The right button confirms overwriting an existing row; the tag says which pending selection
     * to commit. Other buttons and dismissals leave the *New values set but not committed.
     */
    override fun onAlertDialog2ButtonRightClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(view, tag, dialog)
        when (tag) {
            TAG_DIALOG_FROM_LOCATION_ID -> warpLookupFromLocationId()
            TAG_DIALOG_TO_LOCATION_ID -> warpLookupToLocationId()
            TAG_DIALOG_PROD_LOT_ID -> warpLookupTWhMvProdLotProdLotId()
            TAG_DIALOG_PROD_PALLET_ID -> warpLookupTWhMvProdPalletId()
            TAG_DIALOG_UOM_ID -> warpLookupProdUomId()
        }
    }

    /**
     * Takes the pallet lookup result. Choosing the same pallet and location pair already held
     * clears the pending values; otherwise they are stored as pending.
     */
    private fun bindDataProdPallet(data: Intent?) {
        val palletId = data?.getIntOrNull("EXT_PALLET_ID")
        val locationId = data?.getIntOrNull("EXT_LOCATION_ID")
        // Both ids must match; a new pallet at the same location counts as a change.
        if (mData.palletId == palletId && mData.toLocationId == locationId) {
            mData.palletIdNew = null
            mData.palletIdXShowNew = null
            mData.toLocationIdNew = null
            mData.toLocationCodeNew = null
            mData.toLocationNameNew = null
            mData.toLocationNameCNNew = null
        } else {
            // The pending to-location code and name are not set here; only the Chinese name is
            // read from the result.
            mData.palletIdNew = palletId
            mData.palletIdXShowNew = data?.getStringExtra("EXT_PALLET_CODE")
            mData.toLocationIdNew = locationId
            mData.toLocationNameCNNew = data?.getStringExtra("EXT_LOCATION_NAME_CN")
        }
        // If the pending combination already has a row (or a lot row for lot-tracked products),
        // the user is asked before it is committed.
        val weight = getNewDataProdItem()
        val lot = getNewDataProdLot(weight)

        // Apply directly when no entry exists yet for the new selection, otherwise ask first
        if (mData.lotTypIdx == null && weight == null)
            warpLookupTWhMvProdPalletId()
        else if (mData.lotTypIdx != null && lot == null)
            warpLookupTWhMvProdPalletId()
        else
            AlertDialog2.Builder(
                "",
                getString(R.string.data_is_already_want_to_fix_or_not)
            ).show(
                supportFragmentManager,
                TAG_DIALOG_PROD_PALLET_ID
            )
    }

    /**
     * Stores the picked from-location as pending, or clears the pending values if it equals the
     * current one, then commits directly or asks as the pallet case does.
     */
    private fun bindDataFromLocation(data: Intent?) {
        val locationId = data?.getIntOrNull("EXT_LOCATION_ID")
        // Both ids can be null; if the result carries no id and none is committed, this counts as
        // the same location.
        if (mData.fromLocationId == locationId) {
            mData.fromLocationIdNew = null
            mData.fromLocationCodeNew = null
            mData.fromLocationNameNew = null
            mData.fromLocationNameCNNew = null
        } else {
            mData.fromLocationIdNew = locationId
            mData.fromLocationCodeNew = data?.getStringExtra("EXT_LOCATION_CODE")
            mData.fromLocationNameNew = data?.getStringExtra("EXT_LOCATION_NAME")
            mData.fromLocationNameCNNew = data?.getStringExtra("EXT_LOCATION_NAME_CN")
        }

        val weight = getNewDataProdItem()
        val lot = getNewDataProdLot(weight)

        // Apply directly when no entry exists yet for the new selection, otherwise ask first
        if (mData.lotTypIdx == null && weight == null)
            warpLookupFromLocationId()
        else if (mData.lotTypIdx != null && lot == null)
            warpLookupFromLocationId()
        else
            AlertDialog2.Builder(
                "",
                getString(R.string.data_is_already_want_to_fix_or_not)
            ).show(
                supportFragmentManager,
                TAG_DIALOG_FROM_LOCATION_ID
            )
    }

    /**
     * Mirrors bindDataFromLocation for the to-location, including the clearing of pending values
     * when the same location is picked.
     */
    private fun bindDataToLocation(data: Intent?) {
        val locationId = data?.getIntOrNull("EXT_LOCATION_ID")
        if (mData.toLocationId == locationId) {
            mData.toLocationIdNew = null
            mData.toLocationCodeNew = null
            mData.toLocationNameNew = null
            mData.toLocationNameCNNew = null
        } else {
            mData.toLocationIdNew = locationId
            mData.toLocationCodeNew = data?.getStringExtra("EXT_LOCATION_CODE")
            mData.toLocationNameNew = data?.getStringExtra("EXT_LOCATION_NAME")
            mData.toLocationNameCNNew = data?.getStringExtra("EXT_LOCATION_NAME_CN")
        }

        val weight = getNewDataProdItem()
        val lot = getNewDataProdLot(weight)

        // Apply directly when no entry exists yet for the new selection, otherwise ask first
        if (mData.lotTypIdx == null && weight == null)
            warpLookupToLocationId()
        else if (mData.lotTypIdx != null && lot == null)
            warpLookupToLocationId()
        else
            AlertDialog2.Builder(
                "",
                getString(R.string.data_is_already_want_to_fix_or_not)
            ).show(
                supportFragmentManager,
                TAG_DIALOG_TO_LOCATION_ID
            )
    }

    /**
     * Stores the picked lot as pending, or clears it when unchanged, then commits or asks first.
     */
    private fun bindDataProdLot(data: Intent?) {
        val prodLotId = data?.getIntOrNull("EXT_PROD_LOT_ID")
        if (mData.prodLotId == prodLotId) {
            mData.prodLotIdNew = null
            mData.prodLotCodeNew = null
        } else {
            mData.prodLotIdNew = prodLotId
            // The lot code is read from the result's EXT_WH_CODE extra.
            mData.prodLotCodeNew = data?.getStringExtra("EXT_WH_CODE")
        }

        val weight = getNewDataProdItem()
        val lot = getNewDataProdLot(weight)

        // Apply directly when no entry exists yet for the new selection, otherwise ask first
        if (mData.lotTypIdx == null && weight == null)
            warpLookupTWhMvProdLotProdLotId()
        else if (mData.lotTypIdx != null && lot == null)
            warpLookupTWhMvProdLotProdLotId()
        else
            AlertDialog2.Builder(
                "",
                getString(R.string.data_is_already_want_to_fix_or_not)
            ).show(
                supportFragmentManager,
                TAG_DIALOG_PROD_LOT_ID
            )
    }

    /**
     * Handles a unit pick; unlike the other pickers, choosing the unit already held returns at
     * once and leaves every pending unit value as it was.
     */
    private fun bindDataUomId(data: Intent?) {
        val uomId = data?.getIntOrNull("EXT_UOM_ID")
        if (mData.uomId == uomId) {
            return
        } else {
            mData.uomIdNew = uomId
        }
        mData.uomCodeNew = data?.getStringExtra("EXT_UOM_CODE")
        // A result without a ratio gives 1.0; a null intent gives null.
        mData.uomRatioNew = data?.getDoubleExtra("EXT_UOM_RATIO", 1.0)


        val weight = getNewDataProdItem()
        val lot = getNewDataProdLot(weight)
        // Apply directly when no entry exists yet for the new selection, otherwise ask first
        if (mData.lotTypIdx == null && weight == null)
            warpLookupProdUomId()
        else if (mData.lotTypIdx != null && lot == null)
            warpLookupProdUomId()
        else
            AlertDialog2.Builder(
                "",
                getString(R.string.data_is_already_want_to_fix_or_not)
            ).show(
                supportFragmentManager,
                TAG_DIALOG_UOM_ID
            )
    }

    /**
     * Only RESULT_OK is handled, so a cancelled lookup leaves mData untouched. Request codes not
     * listed are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_PROD_UOM_ID -> bindDataUomId(data)
                REQUEST_CODE_PROD_FROM_LOCATION_ID -> bindDataFromLocation(data)
                REQUEST_CODE_PROD_TO_LOCATION_ID -> bindDataToLocation(data)
                REQUEST_CODE_PROD_PALLET_ID -> bindDataProdPallet(data)
                REQUEST_CODE_PROD_LOT -> bindDataProdLot(data)
            }
        }
    }

    /**
     * Builds the layout and toolbar, wires handlers, then loads from the intent only on a fresh
     * start; after recreation, onRestoreInstanceState supplies the state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moved_note_prod_detail_input)
        setDefaultToolbar(this, getString(R.string.product_moving_details))
        setHomeAsUpIndicator(this, R.drawable.ic_close)

        // The handlers need the views from setContentView, so they are wired after it.
        setWidgetEvent()

        if (savedInstanceState == null) {
            initial()
        }
    }

    /**
     * These supply the screen's enter and exit slide animations.
     */
    override fun getOnFinishTransition() {
        slideTopBottom()
    }

    override fun getOnStartTransition() {
        slideBottomTop()
    }

    /**
     * These three pass straight to the base class, so left-button, cancel and close perform no
     * commit.
     */
    override fun onAlertDialog2Cancel(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(view, tag, dialog)
    }

    override fun onAlertDialog2Close(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Close(view, tag, dialog)
    }

    override fun onAlertDialog2ButtonLeftClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(view, tag, dialog)
    }

    /**
     * Restores the saved state in place of initial(); the keys are literal strings that must match
     * those used in onSaveInstanceState.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // A missing saved Data gives a fresh empty one instead of null.
        mData = savedInstanceState?.getParcelable("SS_DATA") ?: Data()
        mCmdGrp3Retrieve = savedInstanceState?.getParcelable("SS_CMD_GRP_3_RETRIEVE")
        // The list is read only when the key exists, and an empty list is the fallback, keeping
        // the field non-null.
        mTWhMvProdDelete =
            if (savedInstanceState != null && savedInstanceState.get("SS_T_WH_MV_PROD_DELETE") != null)
                savedInstanceState.getParcelableArrayList("SS_T_WH_MV_PROD_DELETE") ?: arrayListOf()
            else arrayListOf()

        mTWhMvProdLotDelete =
            if (savedInstanceState != null && savedInstanceState.get("SS_T_WH_MV_PROD_LOT_DELETE") != null)
                savedInstanceState.getParcelableArrayList("SS_T_WH_MV_PROD_LOT_DELETE") ?: arrayListOf()
            else arrayListOf()

        mTWhMvProd = savedInstanceState?.getParcelable("SS_T_WH_MV_PROD")

        // Field visibility and the header follow the restored document and product.
        setInitialUI()
        // The unit is redrawn from mData, which may differ from the product's original unit that
        // setInitialUI just showed.
        setUomIdUI(mData.uomCode)
    }

    /**
     * Saves everything onRestoreInstanceState reads, under the same literal keys.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_DATA", mData)
        outState.putParcelable("SS_CMD_GRP_3_RETRIEVE", mCmdGrp3Retrieve)
        outState.putParcelable("SS_T_WH_MV_PROD", mTWhMvProd)
        outState.putParcelableArrayList("SS_T_WH_MV_PROD_DELETE", mTWhMvProdDelete)
        outState.putParcelableArrayList("SS_T_WH_MV_PROD_LOT_DELETE", mTWhMvProdLotDelete)
    }

    /**
     * Holds each selection as a committed value plus a pending *New value: the bindData methods
     * fill the pending side and the warp methods copy it to the committed side. It is Parcelable
     * so it survives in the saved-state bundle.
     */
    class Data() : Parcelable {
        //TRK_REF
        var trackRefItem: Int? = null

        var prodId: Int? = null
        var prodName: String? = null
        var prodBarcode: String? = null


        /**
         * The uomRatio values convert this unit to base quantity in putProd's stock check.
         */
        var uomId: Int? = null
        var uomIdNew: Int? = null
        var uomCode: String? = null
        var uomCodeNew: String? = null
        var uomRatio: Double? = null
        var uomRatioNew: Double? = null

        //LOCATION
        var fromLocationId: Int? = null
        var fromLocationCode: String? = null
        var fromLocationName: String? = null
        var fromLocationNameCN: String? = null

        /**
         * The *New fields are cleared to null when the user picks the value already held.
         */
        var fromLocationIdNew: Int? = null
        var fromLocationCodeNew: String? = null
        var fromLocationNameNew: String? = null
        var fromLocationNameCNNew: String? = null

        //LOCATION
        var toLocationId: Int? = null
        var toLocationCode: String? = null
        var toLocationName: String? = null
        var toLocationNameCN: String? = null

        var toLocationIdNew: Int? = null
        var toLocationCodeNew: String? = null
        var toLocationNameNew: String? = null
        var toLocationNameCNNew: String? = null

        //PROD LOT
        var prodLotId: Int? = null
        var prodLotCode: String? = null

        var prodLotIdNew: Int? = null
        var prodLotCodeNew: String? = null

        //PALLET
        var palletId: Int? = null
        var palletIdXShow: String? = null
        var palletIdNew: Int? = null
        var palletIdXShowNew: String? = null

        //TYPE
        var lotTypIdx: Int? = null
        var prodLotOrdFlag: String? = null

        /**
         * Reads the 36 properties in exactly the order writeToParcel writes them; adding a
         * property means adding it at the same position in both.
         */
        constructor(parcel: Parcel) : this() {
            // readValue keeps nulls, so an unset Int comes back null instead of 0.
            trackRefItem = parcel.readValue(Int::class.java.classLoader) as? Int
            prodId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodName = parcel.readString()
            prodBarcode = parcel.readString()
            uomId = parcel.readValue(Int::class.java.classLoader) as? Int
            uomIdNew = parcel.readValue(Int::class.java.classLoader) as? Int
            uomCode = parcel.readString()
            uomCodeNew = parcel.readString()
            uomRatio = parcel.readValue(Double::class.java.classLoader) as? Double
            uomRatioNew = parcel.readValue(Double::class.java.classLoader) as? Double
            fromLocationId = parcel.readValue(Int::class.java.classLoader) as? Int
            fromLocationCode = parcel.readString()
            fromLocationName = parcel.readString()
            fromLocationNameCN = parcel.readString()
            fromLocationIdNew = parcel.readValue(Int::class.java.classLoader) as? Int
            fromLocationCodeNew = parcel.readString()
            fromLocationNameNew = parcel.readString()
            fromLocationNameCNNew = parcel.readString()
            toLocationId = parcel.readValue(Int::class.java.classLoader) as? Int
            toLocationCode = parcel.readString()
            toLocationName = parcel.readString()
            toLocationNameCN = parcel.readString()
            toLocationIdNew = parcel.readValue(Int::class.java.classLoader) as? Int
            toLocationCodeNew = parcel.readString()
            toLocationNameNew = parcel.readString()
            toLocationNameCNNew = parcel.readString()
            prodLotId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodLotCode = parcel.readString()
            prodLotIdNew = parcel.readValue(Int::class.java.classLoader) as? Int
            prodLotCodeNew = parcel.readString()
            palletId = parcel.readValue(Int::class.java.classLoader) as? Int
            palletIdXShow = parcel.readString()
            palletIdNew = parcel.readValue(Int::class.java.classLoader) as? Int
            palletIdXShowNew = parcel.readString()
            lotTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
            prodLotOrdFlag = parcel.readString()
        }

        /**
         * Writes nullable numbers with writeValue and strings with writeString, matching the
         * constructor's reads one for one.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(trackRefItem)
            parcel.writeValue(prodId)
            parcel.writeString(prodName)
            parcel.writeString(prodBarcode)
            parcel.writeValue(uomId)
            parcel.writeValue(uomIdNew)
            parcel.writeString(uomCode)
            parcel.writeString(uomCodeNew)
            parcel.writeValue(uomRatio)
            parcel.writeValue(uomRatioNew)
            parcel.writeValue(fromLocationId)
            parcel.writeString(fromLocationCode)
            parcel.writeString(fromLocationName)
            parcel.writeString(fromLocationNameCN)
            parcel.writeValue(fromLocationIdNew)
            parcel.writeString(fromLocationCodeNew)
            parcel.writeString(fromLocationNameNew)
            parcel.writeString(fromLocationNameCNNew)
            parcel.writeValue(toLocationId)
            parcel.writeString(toLocationCode)
            parcel.writeString(toLocationName)
            parcel.writeString(toLocationNameCN)
            parcel.writeValue(toLocationIdNew)
            parcel.writeString(toLocationCodeNew)
            parcel.writeString(toLocationNameNew)
            parcel.writeString(toLocationNameCNNew)
            parcel.writeValue(prodLotId)
            parcel.writeString(prodLotCode)
            parcel.writeValue(prodLotIdNew)
            parcel.writeString(prodLotCodeNew)
            parcel.writeValue(palletId)
            parcel.writeString(palletIdXShow)
            parcel.writeValue(palletIdNew)
            parcel.writeString(palletIdXShowNew)
            parcel.writeValue(lotTypIdx)
            parcel.writeString(prodLotOrdFlag)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Required by Parcelable; createFromParcel uses the reading constructor above.
         */
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

}
