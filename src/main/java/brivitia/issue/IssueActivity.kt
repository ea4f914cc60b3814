/*
 * Drives a hand-built issue document: it loads issue types and configuration, binds the header
 * fields and lists the document's lines grouped either by product and unit or by pallet. All
 * working data lives in IssueSingleton's currentPageData, which this activity and the detail
 * screens it opens share, so after each return it mostly re-renders from there. Setup runs in a
 * fixed order: issue types first, then command group 1 and group 3 through the callback chain,
 * then header binding and configuration-driven visibility. Dialog and API callbacks are routed by
 * tag strings, so each tag given to a dialog or data-layer call must equal its when branch below.
 */
package brivitia.issue

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ScrollView
import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.preferences.ModeIssue
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.pullRightPushLeft
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XButton
import brivitia.common.widget.XDatePicker
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XInputItems
import brivitia.common.widget.XInputText
import brivitia.common.widget.status.Status
import brivitia.issue.adapter.IssuePalletAdapter
import brivitia.issue.adapter.IssueProdAdapter
import brivitia.issue.datalayer.IssueDataLayer
import brivitia.issue.datalayer.IssueLogic
import brivitia.issue.datalayer.IssueSingleton
import brivitia.issue.dialog.IsuOrdRefTypIdxDialogFragment
import brivitia.issue.lookup.AllocDepLookupActivity
import brivitia.issue.lookup.IsuOrdRefLookupActivity
import brivitia.issue.lookup.PalletLookupActivity
import brivitia.issue.lookup.ProdLookupActivity
import brivitia.issue.lookup.SaleJobLookupActivity
import brivitia.issue.lookup.WarehouseLookupActivity
import brivitia.issueapi.IssuePalletModel
import brivitia.issueapi.IssueProdModel
import brivitia.issueapi.Module
import java.util.UUID

/**
 * TAG_API_CMD_GRP_3 is repeated as a literal in IssueActivityCmdGrp1Callback, so keep the two
 * strings equal.
 */
private const val TAG_API_COMMAND: String = "TAG_API_COMMAND"
private const val TAG_API_CMD_GRP_1: String = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3: String = "TAG_API_CMD_GRP_3"
private const val TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_LOOK_UP_ON_HAND: String = "TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_LOOK_UP_ON_HAND"
private const val TAG_API_LOOKUP_TI_SU_PALLET_TYP_IDX: String = "TAG_API_LOOKUP_TI_SU_PALLET_TYP_IDX"

/**
 * Request codes route lookup results in onActivityResult and must stay distinct within this
 * activity.
 */
private const val REQ_WAREHOUSE_LOOKUP = 1
private const val REQ_ISU_ORD_REF_LOOKUP = 2
private const val REQ_PROD_LOOKUP = 3
private const val REQ_PROD_SUMMARY = 4
private const val REQ_EDIT_PRODUCT = 5
private const val REQ_DOCUMENT_LIST = 6
private const val REQ_ALLOC_DEP_LOOKUP = 7
private const val REQ_SALE_JOB_LOOKUP = 8
private const val REQ_PALLET_LOOKUP = 9

private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
private const val TAG_DIALOG_DELETE_ITEM = "TAG_DIALOG_DELETE_ITEM"
private const val TAG_DIALOG_DELETE_ITEM_PALLET = "TAG_DIALOG_DELETE_ITEM_PALLET"
private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"
private const val TAG_DOCUMENT_REFERENCE_TYPE_DIALOG = "TAG_DOCUMENT_REFERENCE_TYPE_DIALOG"

/**
 * Bundle keys for the pending delete targets and the preselected reference id kept across
 * recreation.
 */
private const val SS_ITEM_DELETE = "SS_ITEM_DELETE"
private const val SS_ITEM_PALLET_DELETE = "SS_ITEM_PALLET_DELETE"
private const val SS_MAIN_ISU_ORD_REF_ID = "SS_MAIN_ISU_ORD_REF_ID"

class IssueActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss,
    IsuOrdRefTypIdxDialogFragment.OnCommitClickListener {

    companion object {
        private const val EXT_PAGE_KEY = "EXT_PAGE_KEY"

        /**
         * Generates a fresh page key and records it as the current page's index before launching,
         * so the singleton page and this activity share the key that pageKey later reads back from
         * the intent.
         */
        fun newInstance(context: Context): Intent {
            val pageKey: String = UUID.randomUUID().toString()
            IssueSingleton.instance?.currentPageData?.index = pageKey

            val intent = Intent()
            intent.setClass(context, IssueActivity::class.java)

            intent.putExtra(EXT_PAGE_KEY, pageKey)
            return intent
        }

        /**
         * Same as above, but reuses the caller's key instead of generating one.
         */
        fun newInstance(context: Context, uuid: String): Intent {
            IssueSingleton.instance?.currentPageData?.index = uuid

            val intent = Intent()
            intent.setClass(context, IssueActivity::class.java)

            intent.putExtra(EXT_PAGE_KEY, uuid)
            return intent
        }

    }

    /**
     * Preselected reference document id passed to IsuOrdRefLookupActivity; kept across recreation
     * under SS_MAIN_ISU_ORD_REF_ID.
     */
    private var mMainIsuOrdRefId: Int? = null

    private var mMenu: Menu? = null

    /**
     * The ids are compared with the dropdown value and with palletTypIdx from the issue-type
     * lookup: 2 means pallet mode, and any other value means regular mode.
     */
    enum class IssueType(var id: Int) {
        ISSUE_REGULAR_ID(1),
        ISSUE_PALLET_ID(2),
    }

    /**
     * Lines waiting for delete confirmation: set when a remove icon is tapped, used by the
     * dialog's right button, cleared by cancel, and saved in the instance state so a recreated
     * dialog still has its target.
     */
    private var itemDelete: IssueProdModel.Item? = null
    private var itemPalletDelete: IssuePalletModel.Item? = null

    /**
     * Fills the header widgets from the working header, falling back to the first group-3 header
     * while the page has none yet. The date text must follow the pattern
     * yyyy-MM-dd'T'HH:mm:ss.SSS, the same pattern validate uses to write the date back. It is
     * internal so that IssueActivityCmdGrp3Callback can call it.
     */
    internal fun bindDataCmdGroup() {
        val tIsu = IssueSingleton.instance?.currentPageData?.issue?.tIsu
            ?: IssueSingleton.instance?.currentPageData?.mCmdGrp3?.tIsu?.firstOrNull()
        tIsu?.let {
            findViewById<XDatePicker>(R.id.datePicker_Issue).date = it.isuDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            IssueSingleton.instance?.currentPageData?.whName = it.whIdXShow.orEmpty()
            findViewById<XInputText>(R.id.inputText_Warehouse).text = it.whIdXShow
            // Stores the chosen header as issue.tIsu, so later edits to warehouse, remark, number
            // and date land on it; when issue.tIsu was already set, this reassigns the same
            // object.
            IssueSingleton.instance?.currentPageData?.issue?.tIsu = it
            findViewById<XInputText>(R.id.inputText_ReferenceDocumentNo).text = IssueSingleton.instance?.currentPageData?.issue?.tIsu?.isuOrdRefIdXShow
            findViewById<XInputText>(R.id.inputText_DocumentNo).text = it.isuNo
            findViewById<XInputText>(R.id.inputText_Alloc_Dep).text = it.allocDepIdXShow
            findViewById<XInputText>(R.id.inputText_Sale_Job).text = it.saleJobIdXShow
            findViewById<XInputText>(R.id.inputText_Remark).text = it.remark.orEmpty()
        }
    }

     /**
      * Submits the document with the confirm type from the group-3 header, or
      * Status.Type.CONFIRM.no when there is none. On success a dialog shows the returned document
      * number, and dismissing it under TAG_DIALOG_SAVE_SUCCESS calls finishAll. The
      * TAG_API_COMMAND tag lets the connection-lost retry call this method again.
      */
     private fun command() {
        val cfmTyp = IssueSingleton.instance?.currentPageData?.mCmdGrp3?.tIsu?.firstOrNull()?.cfmTyp ?: Status.Type.CONFIRM.no

        val fm = supportFragmentManager

        this.showLoadingProgress(fm)
        IssueDataLayer(this).command(cfmTyp, "TAG_API_COMMAND") {
            dismissLoadingProgress(fm)

            val data = it?.tIsu?.firstOrNull()
            val message = getString(R.string.issue_successfully)
            // A response without a header or number shows an empty number in the success dialog.
            val status = (data?.isuNo ?: "")
            val alert = AlertIntervalDialog.Builder("", message, status)

            alert.setImageTop(R.drawable.success).show(supportFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")
        }
    }

    /**
     * Chooses the setup request to run. In new-document mode (isEdit false), a missing group 1 or
     * group 3 restarts the whole chain from group 1; the chain's last callback dismisses the
     * progress and binds, so this method returns early. A null isEdit skips this check entirely.
     */
    private fun getCmdGroup() {
        if (IssueSingleton.instance?.currentPageData?.isEdit == false) {
            val cmdGrp3 = IssueSingleton.instance?.currentPageData?.mCmdGrp3
            val cmdGrp1 = IssueSingleton.instance?.currentPageData?.mCmdGrp1
            if (cmdGrp3 == null || cmdGrp1 == null) {
                showLoadingProgress(supportFragmentManager)
                // Group 3 (the new document's template) is fetched once group 1 is in; the lambdas
                // then dismiss the progress and bind.
                IssueDataLayer(this).getCmdGrp1("TAG_API_CMD_GRP_1", IssueActivityCmdGrp1Callback(this))
                return
            }
        }

        // With a reference document already set, the on-hand lookup is fetched again and the
        // header binds only when it returns, while setUiByConfig runs at once.
        val isuOrdRefId = IssueSingleton.instance?.currentPageData?.issue?.tIsu?.isuOrdRefId
        if (isuOrdRefId != null) {
            IssueDataLayer(this).vLookupOnhandAll("TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_LOOK_UP_ON_HAND") {
                bindDataCmdGroup()
            }
            setUiByConfig()
            return
        }
        bindDataCmdGroup()
        setUiByConfig()
    }

    /**
     * The key stored by newInstance, or an empty string when the activity was started without it.
     */
    private val pageKey: String
        get() = intent?.getStringExtra(EXT_PAGE_KEY) ?: ""

    /**
     * Issue types load before the command groups, so the dropdown already holds its items and
     * selection when setUiByConfig calls setMode.
     */
    private fun initial() {
        setIssueType {
            getCmdGroup()
        }
    }

    /**
     * Builds both lists from isuProd. Adapters and their listeners are created only on the first
     * call, which finds no adapter; later calls swap the data and call notifyDataSetChanged, so
     * the listeners set here last for the activity's life.
     */
    private fun setAdapter() {
        val dataProduct: ArrayList<IssueProdModel.Item> = setData()
        // set data product
        if (findViewById<XInputItems>(R.id.inputItemProduct).recyclerView?.adapter == null) {
            findViewById<XInputItems>(R.id.inputItemProduct).recyclerView?.let { recyclerView ->
                setLinearVertical(recyclerView, this, true)
            }

            val adapter = IssueProdAdapter(dataProduct)
            adapter.setOnItemRemoveListener { _, item: IssueProdModel.Item? ->
                this@IssueActivity.itemDelete = item

                AlertDialog2.Builder().setIsCancelable(false)
                    .setMessage(getString(R.string.do_you_want_to_delete_item))
                    .setButtonRightText(getString(R.string.ok))
                    .setButtonLeftText(getString(R.string.cancel))
                    .show(supportFragmentManager, "TAG_DIALOG_DELETE_ITEM")
            }
            // Tapping a row looks up all lines with the row's product and unit.
            adapter.setOnItemClickListener { _, _item: IssueProdModel.Item? ->

                val listItem: List<IssueSingleton.IssueIsuProd>? = IssueSingleton.instance?.currentPageData?.isuProd
                    ?.filter { item -> item.tIsuProd?.prodId == _item?.prodId && item.tIsuProd?.uomId == _item?.uomId }

                // Nothing opens when no line matches the row.
                if (listItem.isNullOrEmpty().not()) {
                    // One line with at most one lot opens the edit form, with a Gson JSON copy as
                    // product data and the list entry itself as the edit target. Any other case
                    // opens IssueDetailActivity with a copy of the first match. If the copy fails,
                    // the screen receives null as product data.
                    if (listItem?.size == 1 && (listItem[0].tIsuProdLot?.size ?: 0) <= 1) { // add detail and add product
                        val text = gsonCreate().toJson(listItem[0])
                        val item = try {
                            gsonCreate().fromJson(text, IssueSingleton.IssueIsuProd::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        start(IssueAddDetailActivity.newInstance(this@IssueActivity, item, listItem[0]), this@IssueActivity, REQ_EDIT_PRODUCT)
                    } else { // show detail
                        val text = gsonCreate().toJson(listItem?.get(0))
                        val item = try {
                            gsonCreate().fromJson(text, IssueSingleton.IssueIsuProd::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        start(IssueDetailActivity.newInstance(this@IssueActivity, item), this@IssueActivity, REQ_EDIT_PRODUCT)
                    }
                }
            }
            findViewById<XInputItems>(R.id.inputItemProduct).recyclerView?.adapter = adapter
        } else {
            (findViewById<XInputItems>(R.id.inputItemProduct).recyclerView?.adapter as? IssueProdAdapter)?.apply {
                data = dataProduct
                notifyDataSetChanged()
            }
        }

        // The footer counts grouped rows, not lines: three lines of one product and unit show 1.
        findViewById<XInputItems>(R.id.inputItemProduct).setFooterRightText("${getString(R.string.sum)} ${dataProduct.size} ${getString(R.string.list)}")

        // set data pallet
        val dataPallet: ArrayList<IssuePalletModel.Item> = setDataPallet()

        if (findViewById<XInputItems>(R.id.inputItemPallet).recyclerView?.adapter == null) {
            findViewById<XInputItems>(R.id.inputItemPallet).recyclerView?.let { recyclerView ->
                setLinearVertical(recyclerView, this, true)
            }

            val adapter = IssuePalletAdapter(dataPallet)
            adapter.setOnItemRemoveListener { _, item: IssuePalletModel.Item? ->
                itemPalletDelete = item

                AlertDialog2.Builder().setIsCancelable(false)
                    .setMessage(getString(R.string.do_you_want_to_delete_item))
                    .setButtonRightText(getString(R.string.ok))
                    .setButtonLeftText(getString(R.string.cancel))
                    .show(supportFragmentManager, "TAG_DIALOG_DELETE_ITEM_PALLET")
            }
            findViewById<XInputItems>(R.id.inputItemPallet).recyclerView?.adapter = adapter
        } else {
            (findViewById<XInputItems>(R.id.inputItemPallet).recyclerView?.adapter as? IssuePalletAdapter)?.apply {
                data = dataPallet
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Makes one row per toKeyUomProduct key, which supplies prodId, uomId and prodName. Quantities
     * add up, with a null isuQty counting as 0, so lines of 2.0 and 3.5 give 5.5. Locations and
     * pallets are joined in line order without removing repeats, so lines at A, A and B give
     * "A,A,B".
     */
    private fun setData(): ArrayList<IssueProdModel.Item> {
        val data = IssueSingleton.instance?.currentPageData?.isuProd
            ?.groupBy { it.toKeyUomProduct() }
            ?.map { group ->
                val key = group.key

                val row = IssueProdModel.Item()
                row.prodId = key.prodId
                row.uomId = key.uomId
                row.name = key.prodName
                row.qty = group.value.sumOf { it.tIsuProd?.isuQty ?: 0.0 }
                row.locations = group.value.mapNotNull { it.tIsuProd?.locationIdXShow }.joinToString(",")
                row.pallets = group.value.mapNotNull { it.tIsuProd?.palletIdXShow }.joinToString(",")
                // Each key here is one lot number of the lines, so a lot that several lines carry
                // is listed once. For example, lines holding [L1] and [L1, L2] give "L1,L2".
                row.lots = group.value.asSequence()
                    .filter { !it.tIsuProdLot.isNullOrEmpty() }
                    .mapNotNull { it.tIsuProdLot?.mapNotNull { lot -> lot.prodLotIdXShow } }
                    .flatten()
                    .groupBy { it }
                    .keys
                    .joinToString(",")
                row
            }

        return ArrayList(data ?: emptyList())
    }

    /**
     * Adds each loaded issue type to the dropdown, with palletTypIdx as value and
     * palletTypIdxXShow as label; every setIssueType run calls this.
     */
    private fun setDataDropDownIssueType() {
        IssueSingleton.instance?.currentPageData?.dataIssueType?.forEach {
            findViewById<XDropdown>(R.id.dropDown_IssueType)?.addItem(it.palletTypIdx, it.palletTypIdxXShow)
        }
    }

    /**
     * Makes one row per palletId, and lines with a null palletId share one row whose id is null.
     * qty counts distinct products, not quantity: lines for products 5, 5 and 8 on one pallet give
     * 2. Pallet and location text come from the pallet's first line.
     */
    private fun setDataPallet(): ArrayList<IssuePalletModel.Item> {
        val data = IssueSingleton.instance?.currentPageData?.isuProd
            ?.groupBy { it.tIsuProd?.palletId }
            ?.map { group ->
                val row = IssuePalletModel.Item()
                row.palletId = group.key
                row.palletShow = group.value.firstOrNull()?.tIsuProd?.palletIdXShow
                row.qty = group.value.groupBy { it.tIsuProd?.prodId }.size
                row.locationShow = group.value.firstOrNull()?.tIsuProd?.locationIdXShow

                row
            }
        return ArrayList(data ?: emptyList())
    }

    /**
     * Loads the issue types once per page and caches them in dataIssueType; later calls refill the
     * dropdown from the cache. The dropdown selects the header's palletTypIdx when it is set,
     * otherwise the first type. function runs last in both branches, so callers can rely on the
     * selection already being made.
     */
    private fun setIssueType(function: () -> Unit) {
        if (IssueSingleton.instance?.currentPageData?.dataIssueType == null) {
            IssueDataLayer(this).getLookupTIsuPalletTypIdx("TAG_API_LOOKUP_TI_SU_PALLET_TYP_IDX") {
                IssueSingleton.instance?.currentPageData?.dataIssueType = it

                setDataDropDownIssueType()

                // Only the first load sets issueType: pallet mode when the first type has id 2,
                // regular mode otherwise, including an empty list.
                IssueSingleton.instance?.currentPageData?.issueType =
                    if (IssueSingleton.instance?.currentPageData?.dataIssueType?.firstOrNull()?.palletTypIdx ==
                        IssueType.ISSUE_PALLET_ID.id) {
                        IssueType.ISSUE_PALLET_ID
                    } else {
                        IssueType.ISSUE_REGULAR_ID
                    }

                if (IssueSingleton.instance?.currentPageData?.issue?.tIsu?.palletTypIdx != null) {
                    findViewById<XDropdown>(R.id.dropDown_IssueType)?.selectedById(IssueSingleton.instance?.currentPageData?.issue?.tIsu?.palletTypIdx)
                } else {
                    findViewById<XDropdown>(R.id.dropDown_IssueType)?.selectedById(IssueSingleton.instance?.currentPageData?.dataIssueType?.firstOrNull()?.palletTypIdx)
                }

                function.invoke()
            }
        } else {
            setDataDropDownIssueType()

            if (IssueSingleton.instance?.currentPageData?.issue?.tIsu?.palletTypIdx != null) {
                findViewById<XDropdown>(R.id.dropDown_IssueType)?.selectedById(IssueSingleton.instance?.currentPageData?.issue?.tIsu?.palletTypIdx)
            } else {
                findViewById<XDropdown>(R.id.dropDown_IssueType)?.selectedById(IssueSingleton.instance?.currentPageData?.dataIssueType?.firstOrNull()?.palletTypIdx)
            }

            function.invoke()
        }
    }

    /**
     * Treats the dropdown as the source of truth and stores its value both as issueType and as the
     * header's palletTypIdx.
     */
    private fun setMode() {
        IssueSingleton.instance?.currentPageData?.issueType = if (findViewById<XDropdown>(R.id.dropDown_IssueType).value == IssueType.ISSUE_PALLET_ID.id) {
            IssueType.ISSUE_PALLET_ID
        } else {
            IssueType.ISSUE_REGULAR_ID
        }
        IssueSingleton.instance?.currentPageData?.issue?.tIsu?.palletTypIdx = findViewById<XDropdown>(R.id.dropDown_IssueType).value

        // Pallet mode makes the reference document required and shows the pallet list instead of
        // the product list; regular mode reverses the lists and always hides the location field.
        if (IssueSingleton.instance?.currentPageData?.issueType == IssueType.ISSUE_PALLET_ID) {
            findViewById<XInputText>(R.id.inputText_ReferenceDocumentNo).setRequireText(getString(R.string.star))
            findViewById<XInputItems>(R.id.inputItemProduct).visibility = View.GONE
            findViewById<XInputItems>(R.id.inputItemPallet).visibility = View.VISIBLE

            // xUseLocationFlag ใน mCmdGrp1
            val xUseLocationFlag = IssueSingleton.instance?.currentPageData?.mCmdGrp1?.xMVar?.xUseLocationFlag
            // In pallet mode, location shows only when group 1's xUseLocationFlag is exactly "Y".
            if (xUseLocationFlag == "Y") {
                findViewById<XInputText>(R.id.inputText_Location).visibility = View.VISIBLE
            } else {
                findViewById<XInputText>(R.id.inputText_Location).visibility = View.GONE
            }
        } else {
            findViewById<XInputText>(R.id.inputText_ReferenceDocumentNo).setRequireText("")
            findViewById<XInputItems>(R.id.inputItemProduct).visibility = View.VISIBLE
            findViewById<XInputItems>(R.id.inputItemPallet).visibility = View.GONE
            findViewById<XInputText>(R.id.inputText_Location).visibility = View.GONE
        }
    }

    /**
     * Applies group-1 configuration and ends with setMode; it does nothing while group 1 is not
     * loaded. It is internal so that IssueActivityCmdGrp3Callback can call it.
     */
    internal fun setUiByConfig() {
        if (IssueSingleton.instance?.currentPageData?.mCmdGrp1 != null) {

            // runNoFlag ใน mCmdGrp1
            val runNoFlag = IssueSingleton.instance?.currentPageData?.mCmdGrp1?.xMDepObj?.runNoFlag
            // runNoFlag "N" makes the document number a required manual entry. Any other value,
            // null included, makes the field read-only with an automatic-number hint.
            if (runNoFlag == "N") {
                findViewById<XInputText>(R.id.inputText_DocumentNo).setRequireText(getString(R.string.star))
            } else {
                findViewById<XInputText>(R.id.inputText_DocumentNo).setRequireText("")
                findViewById<XInputText>(R.id.inputText_DocumentNo).hint = getString(R.string.create_auto)
                findViewById<XInputText>(R.id.inputText_DocumentNo).isReadOnly = true
            }

            // xUseSaleJobFlag ใน mCmdGrp1
            val xUseSaleJobFlag = IssueSingleton.instance?.currentPageData?.mCmdGrp1?.xMVar?.xUseSaleJobFlag
            // The sale job and allocation department fields show only when their flag is exactly
            // "Y".
            if (xUseSaleJobFlag == "Y") {
                findViewById<XInputText>(R.id.inputText_Sale_Job).visibility = View.VISIBLE
            } else {
                findViewById<XInputText>(R.id.inputText_Sale_Job).visibility = View.GONE
            }

            // xUseAllocDepFlag ใน mCmdGrp1
            val xUseAllocDepFlag = IssueSingleton.instance?.currentPageData?.mCmdGrp1?.xMVar?.xUseAllocDepFlag
            if (xUseAllocDepFlag == "Y") {
                findViewById<XInputText>(R.id.inputText_Alloc_Dep).visibility = View.VISIBLE
            } else {
                findViewById<XInputText>(R.id.inputText_Alloc_Dep).visibility = View.GONE
            }

            setMode()
        }
    }

    /**
     * Wires the header fields, lists and buttons. Each lookup receives the current id so it can
     * preselect it, and its result returns through onActivityResult under the matching request
     * code.
     */
    private fun setWidgetEvent() {
        findViewById<XInputText>(R.id.inputText_Warehouse).setOnXClickOnlyClickListener {
            val cmdGrp1 = IssueSingleton.instance?.currentPageData?.mCmdGrp1
            val whId = IssueSingleton.instance?.currentPageData?.issue?.tIsu?.whId
            start(WarehouseLookupActivity.newInstance(this, cmdGrp1, whId, Module.ISSUE.id), this, REQ_WAREHOUSE_LOOKUP)
        }
        findViewById<XInputText>(R.id.inputText_Alloc_Dep).setOnXClickOnlyClickListener {
            val cmdGrp1 = IssueSingleton.instance?.currentPageData?.mCmdGrp1
            val allocDepId = IssueSingleton.instance?.currentPageData?.issue?.tIsu?.allocDepId
            start(AllocDepLookupActivity.newInstance(this, cmdGrp1, allocDepId, Module.ISSUE.id), this, REQ_ALLOC_DEP_LOOKUP)
        }
        findViewById<XInputText>(R.id.inputText_Sale_Job).setOnXClickOnlyClickListener {
            val cmdGrp1 = IssueSingleton.instance?.currentPageData?.mCmdGrp1
            val saleJobId = IssueSingleton.instance?.currentPageData?.issue?.tIsu?.saleJobId
            start(SaleJobLookupActivity.newInstance(this, cmdGrp1, saleJobId, Module.ISSUE.id), this, REQ_SALE_JOB_LOOKUP)
        }

        findViewById<XInputText>(R.id.inputText_ReferenceDocumentNo).setOnXClickOnlyClickListener {
            val whId = IssueSingleton.instance?.currentPageData?.issue?.tIsu?.whId ?: 0

            // A reference document needs a warehouse first. A null warehouse id counts as 0 and is
            // refused with a prompt naming the warehouse field.
            if (whId <= 0) {
                AlertIntervalDialog.Builder()
                    .setMessage(getString(R.string.please_specify) + " " + findViewById<XInputText>(R.id.inputText_Warehouse).headerText)
                    .show(supportFragmentManager)
                return@setOnXClickOnlyClickListener
            }
            // This tag must equal the one onIsuOrdRefTypIdxConfirmClick checks, or confirming
            // opens nothing.
            IsuOrdRefTypIdxDialogFragment.newInstance(IssueSingleton.instance?.currentPageData?.mCmdGrp1, Module.ISSUE.id).show(supportFragmentManager, "TAG_DOCUMENT_REFERENCE_TYPE_DIALOG")
        }

        findViewById<XInputItems>(R.id.inputItemProduct).setOnXClickListener {
            val cmdGrp1 = IssueSingleton.instance?.currentPageData?.mCmdGrp1
            val whId = IssueSingleton.instance?.currentPageData?.issue?.tIsu?.whId
            start(ProdLookupActivity.newInstance(this, cmdGrp1, whId, Module.ISSUE.id), this, REQ_PROD_LOOKUP)
        }

        findViewById<XInputItems>(R.id.inputItemPallet).setOnXClickListener {
            val cmdGrp1 = IssueSingleton.instance?.currentPageData?.mCmdGrp1
            start(PalletLookupActivity.newInstance(this, cmdGrp1, Module.ISSUE.id), this, REQ_PALLET_LOOKUP)
        }

        findViewById<XDropdown>(R.id.dropDown_IssueType).setOnXDropdownValueChangedListener {
            setMode()
        }

        // Stores scan mode through XApp.updateIssue, opens the scan screen with this page's key so
        // it works on the same page data, then finishes this screen.
        findViewById<XButton>(R.id.buttonSwitchBarcode).setOnXClickListener {
            XApp.instance?.issue?.modeIssue = ModeIssue.Scan
            XApp.updateIssue()
            start(IssueScanActivity.newInstance(this, pageKey), this)
            finish()
            pullRightPushLeft(this)
        }

        // Only a valid form reaches the summary; validate also writes the date and document number
        // into the header.
        findViewById<XButton>(R.id.buttonNext).setOnXClickListener {
            if (validate()) {
                start(IssueSummaryActivity.newInstance(this, IssueSummaryActivity.Companion.TYPE.Normal), this, REQ_PROD_SUMMARY)
            }
        }

        findViewById<XInputText>(R.id.inputText_Remark).setXTextChangedListener(object : XInputText.XTextChangedListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Each edit copies the text into the header, so the header always holds the current
            // remark.
            override fun afterTextChanged(s: Editable?) {
                IssueSingleton.instance?.currentPageData?.issue?.tIsu?.remark = findViewById<XInputText>(R.id.inputText_Remark).text
            }
        })
    }

    /**
     * Writes the picked date to the header before any check, so the date is stored even when
     * validation fails. Checks run in order and a later failure replaces the earlier message: with
     * no products and a missing required number, only the number message is shown.
     */
    private fun validate(): Boolean {
        var isValid = true
        var message = ""

        // isuDate
            IssueSingleton.instance?.currentPageData?.issue?.tIsu?.isuDate = findViewById<XDatePicker>(R.id.datePicker_Issue).date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")

        // isuProd
        if ((IssueSingleton.instance?.currentPageData?.isuProd?.size ?: 0) <= 0) { // no product
            isValid = false
            message = getString(R.string.please_specify_product)
        }

        // documentNo required
        val required = findViewById<XInputText>(R.id.inputText_DocumentNo).requireText
        val documentNo = findViewById<XInputText>(R.id.inputText_DocumentNo).text
        // The form fails only when the field is marked required and the text is empty and
        // non-null. Otherwise the text becomes isuNo, even empty text on an auto-numbered form.
        if (required.isNullOrEmpty() == false && documentNo != null && documentNo.isEmpty()) {
            isValid = false
            message = getString(R.string.please_specify) + " " + findViewById<XInputText>(R.id.inputText_DocumentNo).headerText
        } else {
            IssueSingleton.instance?.currentPageData?.issue?.tIsu?.isuNo = documentNo
        }

        if (!isValid) {
            val alert = AlertIntervalDialog.Builder().setMessage(message)
            alert.show(supportFragmentManager)
        }
        return isValid
    }

    /**
     * Event wiring and setAdapter run on every creation, but initial runs only on a fresh start;
     * after recreation, the page data already in the singleton is reused.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issue)

        setDefaultToolbar(this, getString(R.string.issue))

        setWidgetEvent()
        if (savedInstanceState == null) {
            initial()
        }

        setAdapter()
        findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, 0)
    }

    /**
     * The extra action shows only for a new document, and a null isEdit hides it. Camera and
     * scanner are always hidden on this screen, and the document list is always shown.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_issue, menu)
        mMenu = menu
        mMenu?.findItem(R.id.action_other)?.let {
            it.isVisible = IssueSingleton.instance?.currentPageData?.isEdit == false
        }

        mMenu?.findItem(R.id.action_camera)?.isVisible = false
        mMenu?.findItem(R.id.action_scanner)?.isVisible = false
        mMenu?.findItem(R.id.issue_list)?.isVisible = true
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Opens the document list; when it returns, onActivityResult only reapplies setMode.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.issue_list) {
            start(IssueListingActivity::class.java, this, REQ_DOCUMENT_LIST)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The request code is matched first. Product, summary, detail and pallet returns redraw the
     * lists from isuProd whatever their result code; the other lookups apply only RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            // Warehouse
            REQ_WAREHOUSE_LOOKUP -> {
                if (resultCode == RESULT_OK) {
                    val whId = intent?.getIntOrNull("EXT_WH_ID")
                    val whCode = intent?.getStringExtra("EXT_WH_CODE")
                    val whName = intent?.getStringExtra("EXT_WH_NAME")

                    IssueSingleton.instance?.currentPageData?.issue?.tIsu?.whId = whId
                    // The display text is built as code, a space, then name, and the same text is
                    // kept as the page's whName.
                    IssueSingleton.instance?.currentPageData?.issue?.tIsu?.whIdXShow = "$whCode $whName"

                    IssueSingleton.instance?.currentPageData?.whName = "$whCode $whName"

                    findViewById<XInputText>(R.id.inputText_Warehouse)?.text = "$whCode $whName"
                }
            }
            // IsuOrdRef
            REQ_ISU_ORD_REF_LOOKUP -> {
                if (resultCode == RESULT_OK) {
                    IssueSingleton.instance?.currentPageData?.issue?.tIsu?.isuOrdRefId = intent?.getIntOrNull("EXT_TRACK_REF_ID")
                    IssueSingleton.instance?.currentPageData?.issue?.tIsu?.isuOrdRefIdXShow = intent?.getStringExtra("EXT_TRACK_REF_NO") ?: ""

                    // A new reference document replaces the lines: isuProd is cleared only after
                    // the on-hand lookup returns, and then the header and both lists are redrawn.
                    IssueDataLayer(this).vLookupOnhandAll("TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_LOOK_UP_ON_HAND") {
                        IssueSingleton.instance?.currentPageData?.isuProd?.clear()
                        bindDataCmdGroup()
                        setAdapter()
                    }
                }
            }
            // Product
            REQ_PROD_LOOKUP -> { setAdapter() }
            // Summary
            REQ_PROD_SUMMARY -> { setAdapter() }
            // Detail
            REQ_EDIT_PRODUCT -> { setAdapter() }
            // List
            REQ_DOCUMENT_LIST -> { setMode() }
            // AllocDep
            REQ_ALLOC_DEP_LOOKUP -> {
                if (resultCode == RESULT_OK) {
                    val allocDepId = intent?.getIntOrNull("EXT_DEP_ID")
                    val allocDepCode = intent?.getStringExtra("EXT_DEP_CODE")
                    val allocDepName = intent?.getStringExtra("EXT_DEP_NAME")

                    IssueSingleton.instance?.currentPageData?.issue?.tIsu?.allocDepId = allocDepId
                    // The department name fills both the display text and the name field.
                    IssueSingleton.instance?.currentPageData?.issue?.tIsu?.allocDepIdXShow = allocDepName
                    IssueSingleton.instance?.currentPageData?.issue?.tIsu?.allocDepName = allocDepName
                    findViewById<XInputText>(R.id.inputText_Alloc_Dep).text = allocDepName.toString()
                }
            }
            // SaleJob
            REQ_SALE_JOB_LOOKUP -> {
                if (resultCode == RESULT_OK) {
                    val fsxId = intent?.getIntOrNull("EXT_SALE_JOB_ID")
                    val fsxNo = intent?.getStringExtra("EXT_SALE_JOB_NO")
                    val fsxName = intent?.getStringExtra("EXT_SALE_JOB_DESC")

                    IssueSingleton.instance?.currentPageData?.issue?.tIsu?.saleJobId = fsxId
                    IssueSingleton.instance?.currentPageData?.issue?.tIsu?.saleJobDesc = fsxName
                    // The sale-job number becomes the display text, and the description fills
                    // saleJobDesc.
                    IssueSingleton.instance?.currentPageData?.issue?.tIsu?.saleJobIdXShow = fsxNo
                    findViewById<XInputText>(R.id.inputText_Sale_Job).text = fsxNo.toString()
                }
            }
            // Pallet
            REQ_PALLET_LOOKUP -> { setAdapter() }
        }
    }

    // dialog listener
    override fun onIsuOrdRefTypIdxConfirmClick(view: View?, tag: String?, dialog: IsuOrdRefTypIdxDialogFragment?) {
        // Opens the reference lookup only for the dialog shown under
        // TAG_DOCUMENT_REFERENCE_TYPE_DIALOG, preselecting mMainIsuOrdRefId.
        if (tag == "TAG_DOCUMENT_REFERENCE_TYPE_DIALOG") {
            dialog?.dismissAllowingStateLoss()
            val cmdGrp1 = IssueSingleton.instance?.currentPageData?.mCmdGrp1
            start(IsuOrdRefLookupActivity.newInstance(this, cmdGrp1, mMainIsuOrdRefId, Module.ISSUE.id), this, REQ_ISU_ORD_REF_LOOKUP)
        }
    }

    override fun onIsuOrdRefTypIdxCancelClick(view: View?, tag: String?, dialog: IsuOrdRefTypIdxDialogFragment?) {
        dialog?.dismissAllowingStateLoss()
    }

    /**
     * The right button confirms: for the back-press dialog it saves through command, and for the
     * delete dialogs it carries out the pending delete.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)

        when (tag) {
            "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE" -> command()
            "TAG_DIALOG_DELETE_ITEM" -> {
                // Delete removes every line matching prodId, uomId and, when the row has one,
                // prodBarcode, not only one.
                // Matched lines with an xsysId are queued in isuProdDelete, while lines without
                // one are simply dropped from isuProd.
                val index = IssueSingleton.instance?.currentPageData?.isuProd
                    ?.filter { it.tIsuProd?.prodId == itemDelete?.prodId && it.tIsuProd?.uomId == itemDelete?.uomId && (itemDelete?.prodBarcode == null || it.tIsuProd?.prodBarcode == itemDelete?.prodBarcode) }

                // index is non-null whenever the page has a line list, so the lists redraw even
                // when no line matched.
                if (index != null) {
                    IssueSingleton.instance?.currentPageData?.isuProd?.removeAll(index)
                    index.forEach {
                        if (it.tIsuProd?.xsysId != null) {
                            IssueSingleton.instance?.currentPageData?.isuProdDelete?.add(it)
                        }
                    }
                    setAdapter()
                }
            }
            "TAG_DIALOG_DELETE_ITEM_PALLET" -> {
                // Pallet removal is left to IssueLogic by pallet id; a null id is passed on when
                // no pallet is pending.
                IssueLogic().deletePalletIsu(itemPalletDelete?.palletId)
                setAdapter()
            }
        }
    }

    /**
     * The left button declines: for the back-press dialog it leaves without calling command, and
     * for deletes it forgets the pending item.
     */
    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)

        when (tag) {
            "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE" -> finish()
            "TAG_DIALOG_DELETE_ITEM" -> itemDelete = null
            "TAG_DIALOG_DELETE_ITEM_PALLET" -> itemPalletDelete = null
        }
    }

    /**
     * Dismissing the dialog runs both base hooks and forgets a pending delete; the back-press
     * dialog gets no extra handling here.
     */
    override fun onAlertDialog2Cancel(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(v, tag, dialog)
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)

        when (tag) {
            "TAG_DIALOG_DELETE_ITEM" -> itemDelete = null
            "TAG_DIALOG_DELETE_ITEM_PALLET" -> itemPalletDelete = null
        }
    }

    /**
     * Dismissing the success dialog ends the flow through finishAll.
     */
    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)

        when (tag) {
            "TAG_DIALOG_SAVE_SUCCESS" -> {
                finishAll()
            }
        }
    }

    /**
     * Alert errors on the group-1 or group-3 request close the screen; other tags get only the
     * base handling.
     */
    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, grp)

        when (tag) {
            "TAG_API_CMD_GRP_1" -> finish()
            "TAG_API_CMD_GRP_3" -> finish()
        }
    }

    /**
     * Giving up after a lost connection closes the screen for the group requests. For the on-hand
     * lookup, it clears the reference document through the data layer and stays open.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)

        when (tag) {
            "TAG_API_CMD_GRP_1" -> {
                finish()
            }
            "TAG_API_CMD_GRP_3" -> {
                finish()
            }
            "TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_LOOK_UP_ON_HAND" -> {
                IssueDataLayer(this).clearDocumentRefIssue { }
            }
        }
    }

    /**
     * A retry re-runs the failed call by tag. Group-1 and group-3 retries both re-enter
     * getCmdGroup, which restarts from group 1 when either group is missing, and an issue-type
     * retry restarts initial.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)

        when (tag) {
            "TAG_API_COMMAND" -> command()

            "TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_LOOK_UP_ON_HAND" -> {
                // This retry only rebinds the header; unlike the reference lookup result, it
                // neither clears the lines nor redraws the lists.
                IssueDataLayer(this).vLookupOnhandAll("TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_LOOK_UP_ON_HAND") {
                    bindDataCmdGroup()
                }
            }

            "TAG_API_CMD_GRP_1" -> getCmdGroup()
            "TAG_API_CMD_GRP_3" -> getCmdGroup()
            "TAG_API_LOOKUP_TI_SU_PALLET_TYP_IDX" -> initial()
        }
    }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, grp)

        when (tag) {
            "TAG_API_CMD_GRP_1" -> finish()
            "TAG_API_CMD_GRP_3" -> finish()
        }
    }

    /**
     * Leaving with lines on a document that has no isuId yet asks whether to save and stops the
     * back press until the dialog answers. A document that has an isuId clears the group-3 session
     * and returns RESULT_OK. With no lines, the back press goes through unchanged.
     */
    override fun onBackPressed() {
        if ((IssueSingleton.instance?.currentPageData?.isuProd?.size ?: 0) > 0) {
            if (IssueSingleton.instance?.currentPageData?.mCmdGrp3?.tIsu?.firstOrNull()?.isuId == null) {
                AlertDialog2.Builder(getString(R.string.data_change), getString(R.string.question_confirm_save), getString(R.string.not_save), getString(R.string.save), true)
                    .show(supportFragmentManager, "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE")
                return
            } else {
                Session(this).clear(IssueSingleton.instance?.currentPageData?.mCmdGrp3)
                setResult(Activity.RESULT_OK)
            }
        }
        super.onBackPressed()
    }

    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        // With the new-document flag and outside edit mode, the screen resets in place: the page
        // is cleared, given this activity's key again, the number and lists are emptied, and setup
        // reruns without finishing.
        if (data?.getBooleanOrNull("BASE_FINISH_ALL_TO_NEW_DOC") == true && IssueSingleton.instance?.currentPageData?.isEdit != true) {
            IssueSingleton.instance?.clearBeforeIssue()
            IssueSingleton.instance?.currentPageData?.index = pageKey
            findViewById<XInputText>(R.id.inputText_DocumentNo).text = ""
            setAdapter()
            getCmdGroup()
            return
        }
        // Otherwise the control session is cleared and this page is popped from the singleton
        // before the base handling runs.
        Session(this).clear(IssueSingleton.instance?.currentPageData?.controlSession)
        IssueSingleton.instance?.popPage()
        super.onFinishAll(requestCode, resultCode, data)
    }

    /**
     * Restores the pending delete targets and the preselected reference id, so the dialog
     * callbacks still find them after recreation.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mMainIsuOrdRefId = savedInstanceState?.getIntOrNull("SS_MAIN_ISU_ORD_REF_ID")
        itemDelete = savedInstanceState?.getParcelable("SS_ITEM_DELETE")
        itemPalletDelete = savedInstanceState?.getParcelable("SS_ITEM_PALLET_DELETE")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This putInt is the project extension that accepts a nullable Int.
        outState.putInt("SS_MAIN_ISU_ORD_REF_ID", mMainIsuOrdRefId)
        outState.putParcelable("SS_ITEM_DELETE", itemDelete)
        outState.putParcelable("SS_ITEM_PALLET_DELETE", itemPalletDelete)
    }
}
