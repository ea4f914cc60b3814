/*
 * Form for adding or editing one issue line: unit, lot, location, pallet, quantity, cost and
 * remark. Values start from a chosen existing line, the edit target or the product passed in; they
 * are held in the m* fields, changed through lookup activities and written into IssueSingleton
 * through IssueLogic on save. Saving takes the plan path when the page has on-hand reference rows
 * and the free path otherwise; each path creates, replaces or updates a line depending on
 * oldDataForEdit and the edit extra. When a new line duplicates an existing one, confirming
 * switches the form to that line through oldDataForEdit and initial.
 */
package brivitia.issue

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_issue_add_detail.*
import brivitia.common.activity.BaseActivity
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.getStringOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.start
import brivitia.issue.datalayer.IssueLogic
import brivitia.issue.datalayer.IssueSingleton
import brivitia.issue.lookup.ProdAssortLookupActivity
import brivitia.issue.lookup.ProdLocationLookupActivity
import brivitia.issue.lookup.ProdLotLookupActivity
import brivitia.issue.lookup.ProdPalletLookupActivity
import brivitia.issue.lookup.ProdUOMLookupActivity
import brivitia.issueapi.CmdGrp3Model
import brivitia.issueapi.Module
import brivitia.issueapi.lookup.LookupTIsuProdProdIdModel

/**
 * Request codes for the five lookups, matched in onActivityResult.
 */
private const val REQ_UOM_LOOKUP = 1
private const val REQ_LOT_LOOKUP = 2
private const val REQ_LOCATION_LOOKUP = 3
private const val REQ_PALLET_LOOKUP = 4
private const val REQ_ASSORT_LOOKUP = 5

private const val TAG_DIALOG_EDIT_DATA = "TAG_DIALOG_EDIT_DATA"
private const val TAG_DIALOG_INFORMATION = "TAG_DIALOG_INFORMATION"

private const val ARG_LOCATION_ID_DEFAULT = "ARG_LOCATION_ID_DEFAULT"
private const val ARG_LOCATION_ID_SHOW_DEFAULT = "ARG_LOCATION_ID_SHOW_DEFAULT"
private const val ARG_PALLET_ID_DEFAULT = "ARG_PALLET_ID_DEFAULT"
private const val ARG_PALLET_ID_SHOW_DEFAULT = "ARG_PALLET_ID_SHOW_DEFAULT"
private const val ARG_PRODUCT_DATA = "ARG_PRODUCT_DATA"
private const val ARG_DATA_EDIT = "ARG_DATA_EDIT"

private const val SS_UOM_ID = "SS_UOM_ID"
private const val SS_UOM_X_SHOW = "SS_UOM_X_SHOW"
private const val SS_LOT_ID = "SS_LOT_ID"
private const val SS_LOT_X_SHOW = "SS_LOT_X_SHOW"
private const val SS_LOCATION_ID = "SS_LOCATION_ID"
private const val SS_LOCATION_X_SHOW = "SS_LOCATION_X_SHOW"
private const val SS_PALLET_ID = "SS_PALLET_ID"
private const val SS_PALLET_X_SHOW = "SS_PALLET_X_SHOW"
private const val SS_ASSORT_ID = "SS_ASSORT_ID"
private const val SS_ASSORT_X_SHOW = "SS_ASSORT_X_SHOW"

private const val SS_OLD_DATA_FOR_EDIT = "SS_OLD_DATA_FOR_EDIT"

class IssueAddDetailActivity : BaseActivity(), AlertDialog2.Listener.OnButtonClick {

    /**
     * These keys repeat the file-level strings and shadow them inside the class, so these are the
     * keys the extras and saved state actually use.
     */
    companion object {
        private val TAG_DIALOG_INFORMATION = "TAG_DIALOG_INFORMATION"
        private val TAG_DIALOG_EDIT_DATA = "TAG_DIALOG_EDIT_DATA"
        private val ARG_PRODUCT_DATA = "ARG_PRODUCT_DATA"
        private val ARG_DATA_EDIT = "ARG_DATA_EDIT"
        private val ARG_LOCATION_ID_DEFAULT = "ARG_LOCATION_ID_DEFAULT"
        private val ARG_PALLET_ID_DEFAULT = "ARG_PALLET_ID_DEFAULT"
        private val ARG_LOCATION_ID_SHOW_DEFAULT = "ARG_LOCATION_ID_SHOW_DEFAULT"
        private val ARG_PALLET_ID_SHOW_DEFAULT = "ARG_PALLET_ID_SHOW_DEFAULT"
        private val SS_UOM_ID = "SS_UOM_ID"
        private val SS_UOM_X_SHOW = "SS_UOM_X_SHOW"
        private val SS_OLD_DATA_FOR_EDIT = "SS_OLD_DATA_FOR_EDIT"
        private val SS_LOT_ID = "SS_LOT_ID"
        private val SS_LOT_X_SHOW = "SS_LOT_X_SHOW"
        private val SS_LOCATION_ID = "SS_LOCATION_ID"
        private val SS_LOCATION_X_SHOW = "SS_LOCATION_X_SHOW"
        private val SS_PALLET_ID = "SS_PALLET_ID"
        private val SS_PALLET_X_SHOW = "SS_PALLET_X_SHOW"
        private val SS_ASSORT_ID = "SS_ASSORT_ID"
        private val SS_ASSORT_X_SHOW = "SS_ASSORT_X_SHOW"

        /**
         * Edit form: data supplies the product, and dataEdit is the line being edited, which locks
         * location, lot and pallet.
         */
        fun newInstance(context: Context, data: IssueSingleton.IssueIsuProd?, dataEdit: IssueSingleton.IssueIsuProd?) : Intent {
            val intent = Intent()
            intent.setClass(context, IssueAddDetailActivity::class.java)
            intent.putExtra(ARG_PRODUCT_DATA, data)
            intent.putExtra(ARG_DATA_EDIT, dataEdit)
            return intent
        }

        /**
         * Add form: there is no edit target, so setDefault fills location and pallet from these
         * defaults; nullable ids go through the putInt extension.
         */
        fun newInstance(context: Context,
                        data: IssueSingleton.IssueIsuProd?,
                        locationIdDefault: Int? = null,
                        locationIdShowDefault: String?,
                        palletIdDefault: Int? = null,
                        palletIdShowDefault: String? = null) : Intent {
            val intent = Intent()
            intent.setClass(context, IssueAddDetailActivity::class.java)
            intent.putExtra(ARG_PRODUCT_DATA, data)
            intent.putInt(ARG_LOCATION_ID_DEFAULT, locationIdDefault)
            intent.putInt(ARG_PALLET_ID_DEFAULT, palletIdDefault)
            intent.putExtra(ARG_LOCATION_ID_SHOW_DEFAULT, locationIdShowDefault)
            intent.putExtra(ARG_PALLET_ID_SHOW_DEFAULT, palletIdShowDefault)
            return intent
        }

    }

    /**
     * Existing line the user chose to edit after a duplicate warning. It outranks the edit extra
     * in initial, in the read-only state and in save, and it survives recreation.
     */
    private var oldDataForEdit: IssueSingleton.IssueIsuProd? = null
    /**
     * Read from the intent on each access; null for the add form.
     */
    private val getDataForEdit: IssueSingleton.IssueIsuProd? get() { return intent?.getParcelableExtra(ARG_DATA_EDIT) }
    private val getProductData: IssueSingleton.IssueIsuProd? get() { return intent?.getParcelableExtra(ARG_PRODUCT_DATA) }

    /**
     * Current selections: ids go to the lookups and to the saved line, and the XShow strings are
     * their display text. All of them are saved and restored across recreation.
     */
    private var mUomId: Int? = null
    private var mUomXShow: String? = null
    private var mLotId: Int? = null
    private var mLotXShow: String? = null
    private var mLocationId: Int? = null
    private var mLocationXShow: String? = null
    private var mPalletId: Int? = null
    private var mPalletXShow: String? = null
    private var mAssortId: Int? = null
    private var mAssortXShow: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issue_add_detail)

        setDefaultToolbar(getString(R.string.product_issue_details))
        if (savedInstanceState == null) {
            initial()
            // Runs after initial and only for a new line, so the intent defaults never replace
            // the location and pallet that initial took from the edited line.
            if (getDataForEdit == null) setDefault()
        }
        setEvent()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SS_UOM_ID, mUomId)
        outState.putString(SS_UOM_X_SHOW, mUomXShow)
        outState.putParcelable(SS_OLD_DATA_FOR_EDIT, oldDataForEdit)
        outState.putInt(SS_LOT_ID, mLotId)
        outState.putString(SS_LOT_X_SHOW, mLotXShow)
        outState.putInt(SS_LOCATION_ID, mLocationId)
        outState.putString(SS_LOCATION_X_SHOW, mLocationXShow)
        outState.putInt(SS_PALLET_ID, mPalletId)
        outState.putString(SS_PALLET_X_SHOW, mPalletXShow)
        outState.putInt(SS_ASSORT_ID, mAssortId)
        outState.putString(SS_ASSORT_X_SHOW, mAssortXShow)
    }

    /**
     * Restores the selections and reapplies visibility, product name and read-only state; field
     * texts are not set again here.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mUomId = savedInstanceState?.getIntOrNull(SS_UOM_ID)
        mUomXShow = savedInstanceState?.getStringOrNull(SS_UOM_X_SHOW)
        oldDataForEdit = savedInstanceState?.getParcelable(SS_OLD_DATA_FOR_EDIT)
        mLotId = savedInstanceState?.getIntOrNull(SS_LOT_ID)
        mLotXShow = savedInstanceState?.getString(SS_LOT_X_SHOW)
        mLocationId = savedInstanceState?.getIntOrNull(SS_LOCATION_ID)
        mLocationXShow = savedInstanceState?.getString(SS_LOCATION_X_SHOW)
        mPalletId = savedInstanceState?.getIntOrNull(SS_PALLET_ID)
        mPalletXShow = savedInstanceState?.getString(SS_PALLET_X_SHOW)
        mAssortId = savedInstanceState?.getIntOrNull(SS_ASSORT_ID)
        mAssortXShow = savedInstanceState?.getString(SS_ASSORT_X_SHOW)

        setConfig()
        textView_ProductName.text = getProductData?.tIsuProd?.prodName.toString()
        val readOnly = (oldDataForEdit ?: getDataForEdit) != null
        inputText_Location.setReadOnly(readOnly)
        inputText_Lot.setReadOnly(readOnly)
        inputText_Pallet.setReadOnly(readOnly)
    }

    /**
     * Loads the form. Each value comes from oldDataForEdit first, then the edit extra. Only the
     * unit falls back further to the product data; location and pallet have no product fallback.
     * This method runs again after the duplicate confirmation.
     */
    private fun initial() {
        setConfig()

        val data = getProductData
        textView_ProductName.text = data?.tIsuProd?.prodName.toString()

        mUomXShow = oldDataForEdit?.tIsuProd?.uomIdXShow ?: getDataForEdit?.tIsuProd?.uomIdXShow ?: getProductData?.tIsuProd?.uomIdXShow
        mUomId = oldDataForEdit?.tIsuProd?.uomId ?: getDataForEdit?.tIsuProd?.uomId ?: getProductData?.tIsuProd?.uomId
        mLocationId = oldDataForEdit?.tIsuProd?.locationId ?: getDataForEdit?.tIsuProd?.locationId
        mLocationXShow = oldDataForEdit?.tIsuProd?.locationIdXShow ?: getDataForEdit?.tIsuProd?.locationIdXShow
        mPalletId = oldDataForEdit?.tIsuProd?.palletId ?: getDataForEdit?.tIsuProd?.palletId
        mPalletXShow = oldDataForEdit?.tIsuProd?.palletIdXShow ?: getDataForEdit?.tIsuProd?.palletIdXShow

        inputText_Unit.text = mUomXShow

        // Weight uses ?.let, so a null weight leaves the field null. The format gives 1234.567 as
        // "1,234.57" and 1000.0 as "1,000".
        inputText_Weight.text = (oldDataForEdit?.tIsuProd?.prodGrossWgt ?: getDataForEdit?.tIsuProd?.prodGrossWgt)?.let { number ->
            val formatter = DecimalFormat("#,###.##") // round and separate 3 digit
            formatter.roundingMode = RoundingMode.HALF_UP
            var textNumber = ""
            try { textNumber = formatter.format(number) } catch (ex: Exception) { }
            "" + textNumber
        }

        // Cost uses plain let, so a null cost reaches format, which throws, and the catch leaves
        // an empty string.
        inputText_Cost.text = (oldDataForEdit?.tIsuProd?.unitCost ?: getDataForEdit?.tIsuProd?.unitCost).let { number ->
            val formatter = DecimalFormat("#,###.##") // round and separate 3 digit
            formatter.roundingMode = RoundingMode.HALF_UP
            var textNumber = ""
            try { textNumber = formatter.format(number) } catch (ex: Exception) { }
            "" + textNumber
        }
        inputText_Remark.text = oldDataForEdit?.tIsuProd?.remark ?: getDataForEdit?.tIsuProd?.remark
        // Without a chosen existing line, an edit target with exactly one lot selects that lot and
        // shows its quantity. Otherwise the line's quantity is shown, and a null quantity ends as
        // empty text through the catch.
        if (oldDataForEdit == null) {
            if ((getDataForEdit?.tIsuProdLot?.size ?: 0) == 1) {
                val lot = getDataForEdit?.tIsuProdLot?.firstOrNull()
                mLotId = lot?.prodLotId
                mLotXShow = lot?.prodLotIdXShow
                inputText_QtyIsu.text = lot?.isuQty.let {
                    val formatter = DecimalFormat("#,###.##") // round and separate 3 digit
                    formatter.roundingMode = RoundingMode.HALF_UP
                    var textNumber = ""
                    try { textNumber = formatter.format(it) } catch (ex: Exception) { }
                    "" + textNumber
                }
            } else {
                inputText_QtyIsu.text = getDataForEdit?.tIsuProd?.isuQty.let {
                    val formatter = DecimalFormat("#,###.##") // round and separate 3 digit
                    formatter.roundingMode = RoundingMode.HALF_UP
                    var textNumber = ""
                    try { textNumber = formatter.format(it) } catch (ex: Exception) { }
                    "" + textNumber
                }
            }
        } else {
            // For a chosen existing line, mLotId still holds the lot picked before the duplicate
            // check. The quantity comes from that line's matching lot, or 0.0 when none matches;
            // with no lot picked, it comes from the line itself.
            inputText_QtyIsu.text = if (mLotId != null) {
                val qty = oldDataForEdit?.tIsuProdLot?.firstOrNull { it.prodLotId == mLotId }?.isuQty ?: 0.0
                val formatter = DecimalFormat("#,###.##") // round and separate 3 digit
                formatter.roundingMode = RoundingMode.HALF_UP
                var textNumber = ""
                try { textNumber = formatter.format(qty) } catch (ex: Exception) { }
                "" + textNumber
            } else {
                val qty = oldDataForEdit?.tIsuProd?.isuQty
                val formatter = DecimalFormat("#,###.##") // round and separate 3 digit
                formatter.roundingMode = RoundingMode.HALF_UP
                var textNumber = ""
                try { textNumber = formatter.format(qty) } catch (ex: Exception) { }
                "" + textNumber
            }
        }

        inputText_Location.text = mLocationXShow
        inputText_Lot.text = mLotXShow
        inputText_Pallet.text = mPalletXShow

        // Location, lot and pallet are locked whenever an existing line is edited; they are among
        // the keys hasIsuProd and getIsuProd match on.
        val readOnly = (oldDataForEdit ?: getDataForEdit) != null
        inputText_Location.setReadOnly(readOnly)
        inputText_Lot.setReadOnly(readOnly)
        inputText_Pallet.setReadOnly(readOnly)
    }

    /**
     * Visibility comes from the singleton's default group 1 (mCmdGrp1Default), not the page's, and
     * only flag "Y" shows a field. Assortment and weight are always hidden, though save still
     * reads their texts.
     */
    private fun setConfig() {
        val variable = IssueSingleton.getInstance()?.mCmdGrp1Default?.xMVar
        if (variable?.xUseLocationFlag == "Y") { // location
            inputText_Location.visibility = View.VISIBLE
        } else {
            inputText_Location.visibility = View.GONE
        }

        if (variable?.xUsePalletFlag == "Y") {
            inputText_Pallet.visibility = View.VISIBLE
        } else {
            inputText_Pallet.visibility = View.GONE
        }
        // The lot field also needs the product to have a lot type.
        val prodLot = getProductData?.tIsuProd?.lotTypIdx
        if (prodLot != null && variable?.xUseProdLotFlag == "Y") {
            inputText_Lot.visibility = View.VISIBLE
        } else {
            inputText_Lot.visibility = View.GONE
        }

        inputText_Assort.visibility = View.GONE
        inputText_Weight.visibility = View.GONE
    }

    /**
     * Fills location and pallet from the add-form extras and shows their texts.
     */
    private fun setDefault() {
        mLocationId = intent?.getIntOrNull(ARG_LOCATION_ID_DEFAULT)
        mLocationXShow = intent?.getStringExtra(ARG_LOCATION_ID_SHOW_DEFAULT)
        mPalletId = intent?.getIntOrNull(ARG_PALLET_ID_DEFAULT)
        mPalletXShow = intent?.getStringExtra(ARG_PALLET_ID_SHOW_DEFAULT)
        inputText_Location.text = mLocationXShow
        inputText_Pallet.text = mPalletXShow
    }

    /**
     * Each lookup receives the page's group 1, the current selection and the product line; its
     * result comes back through onActivityResult.
     */
    private fun setEvent() {
        inputText_Unit.setOnXClickOnlyClickListener {
            ProdUOMLookupActivity.newInstance(this,
                    IssueSingleton.getInstance()?.currentPageData?.mCmdGrp1, mUomId, Module.ISSUE.id, getProductData?.tIsuProd).start(this, REQ_UOM_LOOKUP)
        }
        inputText_Lot.setOnXClickOnlyClickListener {
            ProdLotLookupActivity.newInstance(this,
                    IssueSingleton.getInstance()?.currentPageData?.mCmdGrp1, mLotId, Module.ISSUE.id, getProductData?.tIsuProd).start(this, REQ_LOT_LOOKUP)
        }
        inputText_Location.setOnXClickOnlyClickListener {
            ProdLocationLookupActivity.newInstance(this,
                    IssueSingleton.getInstance()?.currentPageData?.mCmdGrp1, mLocationId, Module.ISSUE.id, getProductData?.tIsuProd).start(this, REQ_LOCATION_LOOKUP)
        }
        inputText_Pallet.setOnXClickOnlyClickListener {
            ProdPalletLookupActivity.newInstance(this,
                    IssueSingleton.getInstance()?.currentPageData?.mCmdGrp1, mPalletId, Module.ISSUE.id, getProductData?.tIsuProd).start(this, REQ_PALLET_LOOKUP)
        }
        inputText_Assort.setOnXClickOnlyClickListener {
            ProdAssortLookupActivity.newInstance(this,
                    IssueSingleton.getInstance()?.currentPageData?.mCmdGrp1, mAssortId, Module.ISSUE.id, getProductData?.tIsuProd).start(this, REQ_ASSORT_LOOKUP)
        }
        button_Register.setOnXClickListener {
            save()
        }
    }

    /**
     * A cancelled lookup returns early and keeps the previous selection; otherwise the id and
     * display text are both replaced from the result extras.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQ_UOM_LOOKUP -> {
                if (resultCode != Activity.RESULT_OK) return

                mUomId = data?.getIntOrNull("EXT_UOM_ID")
                mUomXShow = data?.getStringExtra("EXT_UOM_X_SHOW")

                inputText_Unit.setText(mUomXShow)
            }
            REQ_LOT_LOOKUP -> {
                if (resultCode != Activity.RESULT_OK) return

                mLotId = data?.getIntOrNull("EXT_PROD_LOT_ID")
                mLotXShow = data?.getStringExtra("EXT_PROD_LOT_X_SHOW")

                inputText_Lot.setText(mLotXShow)
            }
            REQ_LOCATION_LOOKUP -> {
                if (resultCode != Activity.RESULT_OK) return

                mLocationId = data?.getIntOrNull("EXT_LOCATION_ID")
                mLocationXShow = data?.getStringExtra("EXT_LOCATION_X_SHOW")

                inputText_Location.setText(mLocationXShow)
            }
            REQ_PALLET_LOOKUP -> {
                if (resultCode != Activity.RESULT_OK) return

                mPalletId = data?.getIntOrNull("EXT_PALLET_ID")
                mPalletXShow = data?.getStringExtra("EXT_PALLET_X_SHOW")

                inputText_Pallet.setText(mPalletXShow)
            }
            REQ_ASSORT_LOOKUP -> {
                if (resultCode != Activity.RESULT_OK) return

                mAssortId = data?.getIntOrNull("EXT_ASSORT_ID")
                mAssortXShow = data?.getStringExtra("EXT_ASSORT_X_SHOW")

                inputText_Assort.setText(mAssortXShow)
            }
        }
    }

    private fun save() {
        val referentData = IssueSingleton.getInstance()?.currentPageData?.dataReferent?.vLookupOnhandAllResponse
        // The plan path is taken when the page holds at least one vLookupOnhandAllResponse row.
        if ((referentData?.size ?: 0) > 0) {
            saveByDocumentPlan()
        } else {
            saveNoPlan()
        }
    }

    /**
     * Saving against a plan document requires the selection to match at least one plan row.
     * Product id is required here, and the !! throws if it is null. A missing unit is reported.
     */
    private fun saveByDocumentPlan() {
        val mIssueLogic = IssueLogic()

        if (mUomId == null) {
            val informationDialog = AlertIntervalDialog.Builder().setMessage(getString(R.string.please_specify_the_unit))
            informationDialog.show(supportFragmentManager)
            return
        }

        // The plan match uses product, unit, pallet, assortment and lot, but not location.
        val observable = mIssueLogic.getPlanDocument(getProductData?.tIsuProd?.prodId!!, mUomId!!, mPalletId, mAssortId, mLotId)
        if ((observable?.size ?: 0) <= 0) {
            val newDialog = AlertDialog2.Builder()
                    .setMessage(getString(R.string.data_not_found_from_plan_issue))
                    .setButtonLeftText(getString(R.string.cancel))
                    .setButtonRightText(getString(R.string.ok))
            // This class handles neither button for TAG_DIALOG_INFORMATION, and save has already
            // returned, so the form stays open.
            newDialog.show(this@IssueAddDetailActivity.supportFragmentManager, TAG_DIALOG_INFORMATION)
            return
        }

        // Starts from a Gson copy of the page's first group-3 line template, so filling it never
        // changes the template; a missing template or a failed copy gives an empty line.
        var mainData = IssueSingleton.getInstance()?.currentPageData?.mCmdGrp3?.tIsuProd?.firstOrNull()?.let {
            val json = gsonCreate().toJson(it)
            try {
                gsonCreate().fromJson(json, CmdGrp3Model.Response.TIsuProd::class.java)
            } catch (ex: Exception) {
                null
            }
        } ?: CmdGrp3Model.Response.TIsuProd()

        mainData.prodBarcode = getProductData?.tIsuProd?.prodBarcode
        mainData.prodName = getProductData?.tIsuProd?.prodName
        mainData.prodId = getProductData?.tIsuProd?.prodId

        // Commas are stripped before parsing, so "1,234.5" gives 1234.5. Empty or unparsable text
        // falls back to 1.0.
        val enteredQty = if (inputText_QtyIsu.text.isNullOrEmpty()) null else {
            try { inputText_QtyIsu.text!!.replace(",", "").toDouble() } catch (ex: Exception) { null }
        }
        mainData.isuQty = enteredQty ?: 1.0
        mainData.remark = inputText_Remark.text

        // Cost and weight fall back to 0.0 when their text is empty or unparsable.
        val cost = if (inputText_Cost.text.isNullOrEmpty()) null else {
            try { inputText_Cost.text!!.replace(",", "").toDouble() } catch (ex: Exception) { null }
        }
        mainData.unitCost = cost ?: 0.0

        val weight = if (inputText_Weight.text.isNullOrEmpty()) null else {
            try { inputText_Weight.text!!.replace(",", "").toDouble() } catch (ex: Exception) { null }
        }
        mainData.prodGrossWgt = weight ?: 0.0
        mainData.uomId = mUomId
        mainData.uomIdXShow = mUomXShow
        mainData.assortId = mAssortId
        mainData.assortIdXShow = mAssortXShow
        mainData.palletId = mPalletId
        mainData.palletIdXShow = mPalletXShow
        mainData.locationId = mLocationId
        mainData.locationIdXShow = mLocationXShow
        mainData.lotTypIdx = getProductData?.tIsuProd?.lotTypIdx
        mainData.lotTypIdxXShow = getProductData?.tIsuProd?.lotTypIdxXShow

        // data wraps the line for the equality check; data.tIsuProdLot receives the lot only when
        // a new IssueIsuProd starts with a list.
        val data = IssueSingleton.IssueIsuProd()
        data.tIsuProd = mainData

        val lotData: CmdGrp3Model.Response.TIsuProdLot?

        if (mLotId != null) {
            lotData = IssueSingleton.getInstance()?.currentPageData?.mCmdGrp3?.tIsuProdLot?.firstOrNull()?.let {
                val json = gsonCreate().toJson(it)
                try {
                    gsonCreate().fromJson(json, CmdGrp3Model.Response.TIsuProdLot::class.java)
                } catch (ex: Exception) {
                    null
                }
            } ?: CmdGrp3Model.Response.TIsuProdLot()
            lotData.prodLotId = mLotId
            lotData.prodLotIdXShow = mLotXShow
            // On the plan path, the lot takes the line's quantity.
            lotData.isuQty = mainData.isuQty
            lotData.prodBarcode = getProductData?.tIsuProd?.prodBarcode
            data.tIsuProdLot?.add(lotData)
        } else {
            lotData = null
        }

        // oldDataForEdit outranks the edit extra, so after the duplicate confirmation the existing
        // line is updated. A non-empty message from IssueLogic is shown, and the form stays open.
        if (oldDataForEdit != null) { // has old data
            val msg = IssueLogic().updateProductIsuRefDocument(oldDataForEdit!!, mainData, lotData, this@IssueAddDetailActivity)
            if (msg.isNotEmpty()) {
                val informationDialog = AlertIntervalDialog.Builder().setMessage(msg)
                informationDialog.show(supportFragmentManager)
                return
            }
            setResult(Activity.RESULT_OK)
            finish()
            return
        } else {
            // A new line is first checked against existing ones by product, barcode, unit,
            // location, pallet, assortment and lot; a match asks whether to edit that line
            // instead.
            if (getDataForEdit == null) { // new data
                val value = IssueLogic().hasIsuProd(getProductData?.tIsuProd?.prodId!!,
                        getProductData?.tIsuProd?.prodBarcode,
                        mUomId!!, mLocationId, mPalletId, mAssortId, mLotId)
                if (value != null) {
                    val message = AlertDialog2.Builder()
                            .setMessage(getString(R.string.data_is_already_want_to_fix_or_not))
                            .setButtonLeftText(getString(R.string.cancel))
                            .setButtonRightText(getString(R.string.ok))

                    message.show(supportFragmentManager, TAG_DIALOG_EDIT_DATA)
                    return
                } else {
                    // The lot is turned into the lookup response shape through JSON, which carries
                    // fields with matching serialized names. With no lot, Gson writes "null" and
                    // reads it back as null, so addOrUpdateProductIsu gets no lot.
                    val json = gsonCreate().toJson(lotData)
                    val lotLookup = try {
                        gsonCreate().fromJson(json, LookupTIsuProdProdIdModel.Response::class.java)
                    } catch (ex: Exception) {
                        null
                    }
                    lotLookup?.prodLotCode = lotData?.prodLotIdXShow
                    val msg = IssueLogic().addOrUpdateProductIsu(mainData, lotLookup, this@IssueAddDetailActivity)
                    if (msg.isNotEmpty()) {
                        val informationDialog = AlertIntervalDialog.Builder().setMessage(msg)
                        informationDialog.show(supportFragmentManager)
                        return
                    }
                    setResult(Activity.RESULT_OK)
                    finish()
                    return
                }
            } else if (IssueLogic().equalIsuProd(getDataForEdit, data)) { // edit with not change data
                val msg = IssueLogic().updateProductIsuRefDocument(getDataForEdit!!, mainData, lotData, this@IssueAddDetailActivity)
                if (msg.isNotEmpty()) {
                    val informationDialog = AlertIntervalDialog.Builder().setMessage(msg)
                    informationDialog.show(supportFragmentManager)
                    return
                }
                setResult(Activity.RESULT_OK)
                finish()
                return
            } else { // edit have change data
                val value = IssueLogic().hasIsuProd(getProductData?.tIsuProd?.prodId!!,
                        getProductData?.tIsuProd?.prodBarcode,
                        mUomId!!, mLocationId, mPalletId, mAssortId, mLotId)
                if (value != null) {
                    val message = AlertDialog2.Builder()
                            .setMessage(getString(R.string.data_is_already_want_to_fix_or_not))
                            .setButtonLeftText(getString(R.string.cancel))
                            .setButtonRightText(getString(R.string.ok))

                    message.show(supportFragmentManager, TAG_DIALOG_EDIT_DATA)
                    return
                } else {
                    val json = gsonCreate().toJson(lotData)
                    val lotLookup = try {
                        gsonCreate().fromJson(json, LookupTIsuProdProdIdModel.Response::class.java)
                    } catch (ex: Exception) {
                        null
                    }
                    lotLookup?.prodLotCode = lotData?.prodLotIdXShow
                    val msg = IssueLogic().addOrUpdateProductIsu(mainData, lotLookup, this@IssueAddDetailActivity)
                    if (msg.isNotEmpty()) {
                        val informationDialog = AlertIntervalDialog.Builder().setMessage(msg)
                        informationDialog.show(supportFragmentManager)
                        return
                    }
                    setResult(Activity.RESULT_OK)
                    finish()
                    return
                }
            }
        }
    }

    /**
     * Saves without a plan document. As in the plan path, a missing unit is reported before
     * anything is written.
     */
    private fun saveNoPlan() {

        // The edit target's own line object is used directly. Otherwise the base is a Gson copy of
        // the singleton's default group-3 template (mCmdGrp3Default), unlike the plan path, which
        // copies the page's group 3.
        var mainData: CmdGrp3Model.Response.TIsuProd =
            getDataForEdit?.tIsuProd ?:
            IssueSingleton.getInstance()?.mCmdGrp3Default?.tIsuProd?.firstOrNull()?.let {
                val json = gsonCreate().toJson(it)
                try {
                    gsonCreate().fromJson(json, CmdGrp3Model.Response.TIsuProd::class.java)
                } catch (ex: Exception) {
                    null
                }
            } ?:
            CmdGrp3Model.Response.TIsuProd()


        if (mUomId == null) {
            val informationDialog = AlertIntervalDialog.Builder().setMessage(getString(R.string.please_specify_the_unit))
            informationDialog.show(supportFragmentManager)
            return
        }

        mainData.prodBarcode = getProductData?.tIsuProd?.prodBarcode
        mainData.prodName = getProductData?.tIsuProd?.prodName
        mainData.prodId = getProductData?.tIsuProd?.prodId
        val enteredQty = if (inputText_QtyIsu.text.isNullOrEmpty()) null else {
            try { inputText_QtyIsu.text!!.replace(",", "").toDouble() } catch (ex: Exception) { null }
        }
        mainData.isuQty = enteredQty ?: 1.0

        mainData.remark = inputText_Remark.text

        val cost = if (inputText_Cost.text.isNullOrEmpty()) null else {
            try { inputText_Cost.text!!.replace(",", "").toDouble() } catch (ex: Exception) { null }
        }
        mainData.unitCost = cost ?: 0.0
        val weight = if (inputText_Weight.text.isNullOrEmpty()) null else {
            try { inputText_Weight.text!!.replace(",", "").toDouble() } catch (ex: Exception) { null }
        }
        mainData.prodGrossWgt = weight ?: 0.0
        mainData.uomId = mUomId
        mainData.uomIdXShow = mUomXShow
        mainData.assortId = mAssortId
        mainData.assortIdXShow = mAssortXShow
        mainData.palletId = mPalletId
        mainData.palletIdXShow = mPalletXShow
        mainData.locationId = mLocationId
        mainData.locationIdXShow = mLocationXShow
        mainData.lotTypIdx = getProductData?.tIsuProd?.lotTypIdx
        mainData.lotTypIdxXShow = getProductData?.tIsuProd?.lotTypIdxXShow


        val data = IssueSingleton.IssueIsuProd()
        data.tIsuProd = mainData

        val lotData: CmdGrp3Model.Response.TIsuProdLot?

        if (mLotId != null) {
            lotData = IssueSingleton.getInstance()?.currentPageData?.mCmdGrp3?.tIsuProdLot?.firstOrNull()?.let {
                val json = gsonCreate().toJson(it)
                try {
                    gsonCreate().fromJson(json, CmdGrp3Model.Response.TIsuProdLot::class.java)
                } catch (ex: Exception) {
                    null
                }
            } ?: CmdGrp3Model.Response.TIsuProdLot()
            lotData.prodLotId = mLotId
            lotData.prodLotIdXShow = mLotXShow
            lotData.prodBarcode = getProductData?.tIsuProd?.prodBarcode
            // The lot quantity is parsed from the same text as the line's, so both match, with 1.0
            // when the text is blank.
            val lotQty = if (inputText_QtyIsu.text.isNullOrEmpty()) null else {
                try { inputText_QtyIsu.text!!.replace(",", "").toDouble() } catch (ex: Exception) { null }
            }
            lotData.isuQty = lotQty ?: 1.0
        } else {
            lotData = null
        }

        // Unlike the plan path, these IssueLogic calls report nothing back, so each write is
        // followed at once by RESULT_OK and finish.
        if (oldDataForEdit != null) { // has old data
            IssueLogic().updateProductIsu(oldDataForEdit!!, mainData, lotData)
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            if (getDataForEdit == null) { // new data
                val value = IssueLogic().hasIsuProd(getProductData?.tIsuProd?.prodId!!,
                        getProductData?.tIsuProd?.prodBarcode,
                        mUomId!!, mLocationId, mPalletId, mAssortId, mLotId)
                if (value != null) {
                    val message = AlertDialog2.Builder()
                            .setMessage(getString(R.string.data_is_already_want_to_fix_or_not))
                            .setButtonLeftText(getString(R.string.cancel))
                            .setButtonRightText(getString(R.string.ok))
                    // The form stays open, and the dialog's right button decides what happens
                    // next.
                    message.show(supportFragmentManager, TAG_DIALOG_EDIT_DATA)
                } else {
                    IssueLogic().addProductIsu(data, lotData)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            } else if (IssueLogic().equalIsuProd(getDataForEdit, data)) { // edit with not change data
                IssueLogic().updateProductIsu(getDataForEdit!!, mainData, lotData)
                setResult(Activity.RESULT_OK)
                finish()
            } else { // edit have change data
                val value = IssueLogic().hasIsuProd(getProductData?.tIsuProd?.prodId!!,
                        getProductData?.tIsuProd?.prodBarcode,
                        mUomId!!, mLocationId, mPalletId, mAssortId, mLotId)
                if (value != null) {
                    val message = AlertDialog2.Builder()
                            .setMessage(getString(R.string.data_is_already_want_to_fix_or_not))
                            .setButtonLeftText(getString(R.string.cancel))
                            .setButtonRightText(getString(R.string.ok))
                    message.show(supportFragmentManager, TAG_DIALOG_EDIT_DATA)
                } else {
                    IssueLogic().addProductIsu(data, lotData)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    /**
     * Confirming the duplicate warning loads the existing line with the same product, unit,
     * location, pallet, assortment and lot (barcode is not a key here) into oldDataForEdit and
     * reruns initial, which locks the key fields. The next save then updates that line. If no line
     * is found, the form is unchanged.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            TAG_DIALOG_EDIT_DATA -> {
                val mLogic = IssueLogic()
                val data: IssueSingleton.IssueIsuProd? = mLogic.getIsuProd(getProductData?.tIsuProd?.prodId!!,
                        mUomId!!, mLocationId, mPalletId, mAssortId, mLotId)
                if (data != null) {
                    oldDataForEdit = data
                    initial()
                }
            }
        }

    }

}
