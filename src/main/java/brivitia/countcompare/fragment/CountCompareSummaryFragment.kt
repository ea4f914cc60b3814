/*
 * Shows a summary of the count-compare document held in the shared CountCompareModel, one list row
 * per product, and sends save, confirm, revise and cancel commands for it, plus printing.
 * initial() groups the model's detail rows into mItemDisplay, then initialValue() fills the header
 * views and the RecyclerView. Buttons and menu items open AlertDialog2 prompts; their right-button
 * callback calls getCommand. When the success dialog is dismissed, getCmdGrp3 reloads the model
 * and chains into retrieveDataDocument, which refreshes the menu and reruns initial().
 * processOrderComplete decides how back navigation leaves, and the fields survive recreation as
 * bundle entries, with the lists stored as JSON.
 */
package brivitia.countcompare.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import brivitia.common.activity.XActivity
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.dialog.AlertDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.fragment.BaseFragmentX
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.addFragment
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XButton
import brivitia.common.widget.XStatus
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.commonprinter.PrinterCommon
import brivitia.commonprinter.dialog.SelectReportBottomSheetFragment
import brivitia.countcompare.R
import brivitia.countcompare.adapter.SummaryCountCompareAdapter
import brivitia.countcompare.model.CountCompareModel
import brivitia.countcompareapi.Module
import brivitia.countcompareapi.api.CountCompareApi
import brivitia.countcompareapi.dao.CmdGrp3Dao
import brivitia.countcompareapi.dao.CommandDao
import brivitia.countcompareapi.dao.X12101VLookupAllCountDao
import brivitia.countcompareapi.model.RequestApiModel

class CountCompareSummaryFragment : BaseFragmentX() {

    companion object {
        /**
         * A single instance is kept here. newInstance hands back this same object until
         * destroyFragment sets it to null.
         */
        var fragment: CountCompareSummaryFragment? = null

        fun newInstance(): CountCompareSummaryFragment {
            if (fragment == null) {
                fragment = CountCompareSummaryFragment()
            }
            return fragment as CountCompareSummaryFragment
        }
    }

    /**
     * Status code of the last command sent. getCmdGrp3 passes it to getCmdGrpRequest when
     * reloading the document.
     */
    var mStatus: String? = null
    /**
     * Taken from the first tCount of a command response, on both the success and the message path.
     * It is later passed as pointId when building CountCompareApi for the reload.
     */
    var countId: Int? = null
    /**
     * Set true after save, confirm, cancel or an OK result from the product screen. Set false
     * after a delete, a revise or an OK result from the sub-summary screen. onBackPressed reads it
     * to choose how to leave.
     */
    var processOrderComplete = false
    /**
     * One aggregated row per prodId, rebuilt by initial(). The adapter is created with this list
     * reference, so refilling it in place updates what the adapter shows.
     */
    var mItemDisplay: ArrayList<CmdGrp3Dao.Response.TCount.TCountDet?>? = ArrayList()
    /**
     * Row picked for deletion, held while the confirmation dialog is open because the answer
     * arrives later in onAlertDialog2ButtonRightClick. It is also saved to the bundle so it
     * survives recreation.
     */
    var mItemDelete: CmdGrp3Dao.Response.TCount.TCountDet? = null
    /**
     * Kept from onCreateOptionsMenu so configOptionsMenu can run again after a reload. While it is
     * null, configOptionsMenu changes nothing.
     */
    var menu: Menu? = null

    override fun getInflateLayout(): Int = R.layout.fragment_count_compare_summary

    override fun getTitleToolbar(): String = getString(R.string.summary_count_compare)

    override fun restoreInstanceState(savedInstanceState: Bundle) {
        // The shared model is restored first, then this fragment's own fields. The keys must match
        // the ones written in saveInstanceState.
        CountCompareModel.newInstance().onRestoreInstanceState(savedInstanceState)

        // A missing or non-Int value restores countId as null rather than 0.
        this.countId = savedInstanceState.get("countId") as? Int
        this.mStatus = savedInstanceState.getString("mStatus")
        this.processOrderComplete = savedInstanceState.getBoolean("processOrderComplete")

        val mItemDeleteJson = savedInstanceState.getString("mItemDelete")
        // Gson yields null for a null JSON string, and any parse exception is also turned into
        // null.
        this.mItemDelete = try {
            gsonCreate().fromJson(
                mItemDeleteJson,
                CmdGrp3Dao.Response.TCount.TCountDet::class.java
            )
        } catch (e: Exception) {
            null
        }

        val mItemDisplayJson = savedInstanceState.getString("mItemDisplay")
        // A TypeToken keeps the element type of the list. A null result is replaced by an empty
        // list the next time initial() runs.
        this.mItemDisplay = try {
            GsonBuilder().create().fromJson(
                mItemDisplayJson,
                object : TypeToken<ArrayList<CmdGrp3Dao.Response.TCount.TCountDet>>() {}.type
            )
        } catch (e: Exception) {
            null
        }

    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        // The bundle may be null; then the safe calls below write nothing.
        CountCompareModel.newInstance().onSaveInstanceState(savedInstanceState)

        // This resolves to the imported putInt utility, because countId is nullable and the plain
        // Bundle.putInt takes a non-null Int.
        savedInstanceState?.putInt("countId", this.countId)
        savedInstanceState?.putString("mStatus", this.mStatus)
        savedInstanceState?.putBoolean("processOrderComplete", this.processOrderComplete)
        // The pending delete row is stored as JSON so a dialog still open at recreation can
        // complete against it.
        savedInstanceState?.putString(
            "mItemDelete",
            gsonCreate().toJson(this.mItemDelete)
        )
        savedInstanceState?.putString(
            "mItemDisplay",
            gsonCreate().toJson(this.mItemDisplay)
        )
    }

    override fun initial() {
        // A restore that failed to parse leaves null here, so a fresh list is created before the
        // list is cleared and refilled.
        if (this.mItemDisplay == null) this.mItemDisplay = ArrayList()
        // The list is cleared in place rather than replaced, so an adapter already holding this
        // reference sees the new rows.
        this.mItemDisplay?.clear()
        // One display row per product, with summed quantities
        CountCompareModel.newInstance().tCountDet?.let {
            // Example: rows A(prodId 1, itemQty 2, countQty 1), B(prodId 1, itemQty 3, countQty 4)
            // and C(prodId 2) form two groups. Group 1 becomes transferData(A, 5.0, 5.0). A null
            // row goes into a null-key group, and a null quantity counts as 0.0.
            it.groupBy {
                it?.prodId
            }.values.map {
                CountCompareModel.newInstance().transferData(
                    it.firstOrNull(),
                    it.sumOf { it?.itemQty ?: 0.0 },
                    it.sumOf { it?.countQty ?: 0.0 }
                )
            }.toCollection(this.mItemDisplay ?: ArrayList())
        }

        // Merge the distinct barcodes, locations, pallets and lots of each product into comma lists
        for (i in 0 until (this.mItemDisplay?.size ?: 0)) {
            this.mItemDisplay?.get(i)?.let {
                // Overwrites the field on the grouped row. Example: barcodes X, X and Y for one
                // product give "X,Y". A product with no non-null barcode gets an empty string; a
                // null tCountDet gives null.
                it.itemBarcode = CountCompareModel.newInstance().tCountDet?.filter {
                    it?.prodId == this.mItemDisplay?.get(i)?.prodId && it?.itemBarcode != null
                }?.distinctBy { it?.itemBarcode }?.joinToString(",") { it?.itemBarcode.orEmpty() }
                it.fromLocationNameCN = CountCompareModel.newInstance().tCountDet?.filter {
                    it?.prodId == this.mItemDisplay?.get(i)?.prodId && it?.fromLocationNameCN != null
                }?.distinctBy { it?.fromLocationNameCN }
                    ?.joinToString(",") { it?.fromLocationNameCN.orEmpty() }
                it.palletCode = CountCompareModel.newInstance().tCountDet?.filter {
                    it?.prodId == this.mItemDisplay?.get(i)?.prodId && it?.palletCode != null
                }?.distinctBy { it?.palletCode }
                    ?.joinToString(",") { it?.palletCode.orEmpty() }
                it.prodLotCode = CountCompareModel.newInstance().tCountDet?.filter {
                    it?.prodId == this.mItemDisplay?.get(i)?.prodId && it?.prodLotCode != null
                }?.distinctBy { it?.prodLotCode }
                    ?.joinToString(",") { it?.prodLotCode.orEmpty() }
            }
        }

        // Runs after grouping because it reads the size of mItemDisplay and hands the list to the
        // adapter.
        initialValue()
    }

    fun initialValue() {
        // The status badge follows the model's cfmType.
        requireView().findViewById<XStatus>(R.id.xStatus).setByNo(
            CountCompareModel.newInstance().cfmType
        )

        // A document with no countNo yet shows the auto-generate text instead.
        requireView().findViewById<XTextView>(R.id.textView_DocumentNo).text =
            CountCompareModel.newInstance().cmdGrp3?.tCount?.countNo
                ?: getString(R.string.auto_generate_by_system)
        // Reformats a timestamp like 2020-01-31T08:00:00.000 to 31/01/2020. A null at the end
        // falls back to an empty text.
        requireView().findViewById<XTextView>(R.id.textViewDateIssue).text =
            CountCompareModel.newInstance().cmdGrp3?.tCount?.countDate
                .toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                .toStringFormat("dd/MM/yyyy") ?: ""
        requireView().findViewById<XTextView>(R.id.textView_RefDocument).text =
            CountCompareModel.newInstance().cmdGrp3?.tCount?.countRefIdXShow
        requireView().findViewById<XTextView>(R.id.textView_Warehouse).text =
            CountCompareModel.newInstance().cmdGrp3?.tCount?.whNameCN

        // Builds the header from localized words around the number of grouped product rows.
        requireView().findViewById<XTextView>(R.id.textView_PrefixTotal).text =
            getString(R.string.product) + " " + this.mItemDisplay?.size + " " + getString(
                R.string.list
            )

        // The bottom bar holding btnSave and btnConfirm is hidden when the status is CONFIRM or
        // CANCEL, compared ignoring case, and shown for every other value.
        requireView().findViewById<ConstraintLayout>(R.id.layout_bottom).visibility =
            if (CountCompareModel.newInstance().cfmType.equals(
                    Status.Type.CONFIRM.no, ignoreCase = true
                ) || CountCompareModel.newInstance().cfmType.equals(
                    Status.Type.CANCEL.no, ignoreCase = true
                )
            ) View.GONE else View.VISIBLE

        notifyDataItemCountDaoSetChanged()
    }

    /**
     * The first call sets up the layout, registers the adapter with the base class and attaches
     * it. Later calls only hand the current list to the existing adapter and refresh it.
     */
    private fun notifyDataItemCountDaoSetChanged() {
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .setLinearVertical(mActivity)
            addRecyclerViewProperties(requireView().findViewById<RecyclerView>(R.id.recyclerView))
            val adapter = SummaryCountCompareAdapter(mItemDisplay).apply {
                // The delete flag from the adapter chooses between the delete prompt and opening
                // the product's detail screen.
                setOnItemClickListener { _, item, delete ->
                    if (delete) {
                        // The row is stored before the dialog opens, because the dialog tag leads
                        // back to onAlertDialog2ButtonRightClick, which needs the row.
                        this@CountCompareSummaryFragment.mItemDelete = item
                        AlertDialog2.Builder()
                            .setIsCancelable(false)
                            .setMessage(getString(R.string.do_you_want_to_delete_item))
                            .setButtonRightText(getString(R.string.ok))
                            .setButtonLeftText(
                                getString(
                                    R.string.cancel
                                )
                            ).show(
                                childFragmentManager,
                                CountCompareModel.newInstance().TAG_DIALOG_DELETE_ITEM
                            )
                    } else {
                        // Opens the sub-summary for this prodId. Its request code lets
                        // onActivityResult reset processOrderComplete when it returns OK.
                        addFragment(
                            mActivity,
                            R.id.container,
                            this@CountCompareSummaryFragment,
                            CountCompareSubSummaryFragment.newInstance(
                                item?.prodId
                            ),
                            "CountCompareSubSummaryFragment",
                            CountCompareModel.newInstance().REQUEST_CODE_COUNT_COMPARE_SUB_SUMMARY
                        )
                    }
                }
            }
            addRecyclerViewAdapter(adapter)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        } else if (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter is SummaryCountCompareAdapter) {
            val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter
            (requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter as SummaryCountCompareAdapter).item =
                mItemDisplay
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Final step of the reload chain started by getCmdGrp3. It stores the lookup result in the
     * model, reconfigures the menu, rebuilds the list and closes the progress dialog opened by
     * getCmdGrp3.
     */
    private fun retrieveDataDocument() {
        CountCompareApi().X12101VLookupAllCount(
            mActivity,
            RequestApiModel.newInstance()
                .getX12101VLookupAllCountModelRequest(CountCompareModel.newInstance().lookupTCountCountRefIdModel),
            object :
                ApiAlertFragmentListener<X12101VLookupAllCountDao.Response>(this@CountCompareSummaryFragment,
                    RequestApiModel.newInstance().TAG_API_LOOK_UP_ALL_DOCUMENT) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: X12101VLookupAllCountDao.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    CountCompareModel.newInstance().mVLookupAllCount = data?.vLookupAllCountResponse
                    configOptionsMenu()
                    initial()
                    dismissLoadingProgress(mActivity, childFragmentManager)
                }
            }
        )
    }

    /**
     * The three action items are hidden first, then some are shown again by status. NEW and REVISE
     * show cancel only. CONFIRM, HOLD and RETURN show edit and cancel. CANCEL shows edit only.
     * Confirm stays hidden in every branch.
     */
    private fun configOptionsMenu() {
        if (CountCompareModel.newInstance().cfmType != null) {
            menu?.findItem(R.id.other)?.isVisible = true
            menu?.findItem(R.id.editDocument)?.isVisible = false
            menu?.findItem(R.id.cancel)?.isVisible = false
            menu?.findItem(R.id.confirm)?.isVisible = false
            // A cfmType that Status.fromNo cannot map returns early, leaving the "other" group
            // visible with its three items hidden.
            when (Status.fromNo(CountCompareModel.newInstance().cfmType) ?: return) {
                Status.Type.NEW -> {
                    menu?.findItem(R.id.editDocument)?.isVisible = false
                    menu?.findItem(R.id.cancel)?.isVisible = true
                    menu?.findItem(R.id.confirm)?.isVisible = false
                }
                Status.Type.REVISE -> {
                    menu?.findItem(R.id.editDocument)?.isVisible = false
                    menu?.findItem(R.id.cancel)?.isVisible = true
                    menu?.findItem(R.id.confirm)?.isVisible = false
                }
                Status.Type.CONFIRM -> {
                    menu?.findItem(R.id.editDocument)?.isVisible = true
                    menu?.findItem(R.id.cancel)?.isVisible = true
                    menu?.findItem(R.id.confirm)?.isVisible = false
                }
                Status.Type.CANCEL -> {
                    menu?.findItem(R.id.editDocument)?.isVisible = true
                    menu?.findItem(R.id.cancel)?.isVisible = false
                    menu?.findItem(R.id.confirm)?.isVisible = false
                }
                Status.Type.HOLD -> {
                    menu?.findItem(R.id.editDocument)?.isVisible = true
                    menu?.findItem(R.id.cancel)?.isVisible = true
                    menu?.findItem(R.id.confirm)?.isVisible = false
                }
                Status.Type.RETURN -> {
                    menu?.findItem(R.id.editDocument)?.isVisible = true
                    menu?.findItem(R.id.cancel)?.isVisible = true
                    menu?.findItem(R.id.confirm)?.isVisible = false
                }
                else -> Unit
            }
        } else {
            // With no status at all, the whole "other" group is hidden.
            menu?.findItem(R.id.other)?.isVisible = false
        }
    }

    fun isValidate(): Boolean {
        // Passes only when the model has at least one detail row; a null list counts as empty.
        return CountCompareModel.newInstance().tCountDet.orEmpty().isNotEmpty()
    }

    /**
     * Sends the whole document to the server: header, reference lookup, current rows, rows marked
     * for deletion and the target status code. The progress dialog is shown before the call.
     */
    private fun getCommand(cfmTyp: String) {
        showLoadingProgress(mActivity, childFragmentManager)
        CountCompareApi().command(
            mActivity,
            RequestApiModel.newInstance().getCommandRequest(
                CountCompareModel.newInstance().cmdGrp3,
                CountCompareModel.newInstance().lookupTCountCountRefIdModel,
                CountCompareModel.newInstance().tCountDet,
                CountCompareModel.newInstance().tCountDetDelete,
                cfmTyp
            ),
            object : ApiAlertFragmentListener<CommandDao.Response>(
                this@CountCompareSummaryFragment,
                RequestApiModel.newInstance().TAG_API_COMMAND
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CommandDao.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    val message: String
                    val tag: String
                    // The message and the dialog tag are chosen together. The tag later selects
                    // the branch in onAlertIntervalDialogDismissClick. This comparison is
                    // case-sensitive, unlike the others in this class.
                    if (cfmTyp.equals(Status.Type.CONFIRM.no)) {
                        message = getString(R.string.confirm_completed)
                        tag = CountCompareModel.newInstance().TAG_DIALOG_CONFIRM_SUCCESS
                    } else {
                        message = getString(R.string.save_completed)
                        tag = CountCompareModel.newInstance().TAG_DIALOG_SAVE_SUCCESS
                    }

                    // countId and mStatus are stored so the reload after the dialog fetches this
                    // document with this status.
                    this@CountCompareSummaryFragment.countId = data?.tCount?.firstOrNull()?.countId
                    this@CountCompareSummaryFragment.mStatus = cfmTyp

                    dismissLoadingProgress(
                        mActivity,
                        this@CountCompareSummaryFragment.childFragmentManager
                    )

                    // The success dialog also shows the document number from the response, or
                    // nothing if the response has none.
                    AlertIntervalDialog
                        .Builder(
                            "",
                            message,
                            data?.tCount?.firstOrNull()?.countNo ?: ""
                        )
                        .setImageTop(R.drawable.success)
                        .show(childFragmentManager, tag)
                }

                override fun alertMessage(
                    oResponse: ServiceResponse,
                    data: CommandDao.Response?,
                    title: String?,
                    message: String?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?,
                    alertType: String?
                ) {
                    // countId is captured on the server-message path as well, so the reload
                    // started from onApiAlertDialogAlertMessageClick has an id to use.
                    this@CountCompareSummaryFragment.countId = data?.tCount?.firstOrNull()?.countId
                    super.alertMessage(oResponse, data, title, message, responseAlert, cmdGrp3, alertType)
                }
            })
    }

    /**
     * Reloads the document, passing pointId to the CountCompareApi constructor. The progress
     * dialog opened here stays up until retrieveDataDocument succeeds.
     */
    private fun getCmdGrp3(pointId: Int?) {
        showLoadingProgress(mActivity, childFragmentManager)
        CountCompareApi(pointId).cmdGrp3(
            mActivity,
            RequestApiModel.newInstance()
                .getCmdGrpRequest(CountCompareModel.newInstance().cmdGrp3, mStatus),
            object : ApiAlertFragmentListener<CmdGrp3Dao.Response>(
                this@CountCompareSummaryFragment,
                RequestApiModel.newInstance().TAG_API_CMD_GRP_3
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Dao.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    CountCompareModel.newInstance().apply {
                        // The model is updated from the response before the lookup call, so
                        // retrieveDataDocument and initial() read fresh rows.
                        notifyCountCompareDataSetChange(data)
                    }
                    retrieveDataDocument()
                }
            })
    }

    private fun alertError(message: String) {
        AlertIntervalDialog
            .Builder()
            .setMessage(message)
            .show(childFragmentManager)
    }

    override fun setWidgetEvent() {
        requireView().findViewById<XButton>(R.id.btnConfirm).setOnXClickListener {
            // Any row whose counted quantity differs from its item quantity sends the user to the
            // product screen instead of the confirm prompt. Example: item 5 with a count of 4
            // triggers it. Two null quantities compare as equal.
            if (isValidate()) {
                val lst = CountCompareModel.newInstance().tCountDet?.firstOrNull {
                    it?.countQty != it?.itemQty
                }
                if (lst != null) {
                    addFragment(
                        mActivity, R.id.container,
                        this@CountCompareSummaryFragment,
                        CountCompareProductFragment.newInstance(),
                        "CountCompareProductFragment",
                        CountCompareModel.newInstance().REQUEST_CODE_SUMMARY_COMPARE_PRODUCT
                    )
                } else {
                    AlertDialog2.Builder(
                        null,
                        getString(R.string.question_confirm_save),
                        getString(R.string.cancel),
                        getString(R.string.confirm),
                        false
                    ).show(childFragmentManager, CountCompareModel.newInstance().TAG_DIALOG_CONFIRM)
                }
            } else {
                alertError(getString(R.string.please_specify_count_compare_detail))
            }
        }

        requireView().findViewById<XButton>(R.id.btnSave).setOnXClickListener {
            if (isValidate()) {
                // Save sends the NEW status code; only the confirm path goes through a dialog
                // first.
                getCommand(Status.Type.NEW.no)
            } else {
                alertError(getString(R.string.please_specify_count_compare_detail))
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_count_compare, menu)
        // The menu reference is stored before configuring it, so later reloads can update the same
        // items.
        this.menu = menu
        configOptionsMenu()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onViewReCreated() {
        // On view recreation, only the header and list are shown again; the rows are not
        // regrouped.
        initialValue()
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when (tag) {
            // A save marks the work complete and then reloads the saved document by its new id.
            CountCompareModel.newInstance().TAG_DIALOG_SAVE_SUCCESS -> {
                this@CountCompareSummaryFragment.processOrderComplete = true
                getCmdGrp3(
                    pointId = this@CountCompareSummaryFragment.countId
                )
            }
            // For confirm, processOrderComplete was already set in onAlertDialog2ButtonRightClick,
            // so only the reload runs here.
            CountCompareModel.newInstance().TAG_DIALOG_CONFIRM_SUCCESS -> {
                getCmdGrp3(
                    pointId = this@CountCompareSummaryFragment.countId
                )
            }
        }
    }

    override fun onApiAlertDialogAlertMessageClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, responseAlert, cmdGrp3)
        // After the server message for a command is acknowledged, the document is reloaded, using
        // the countId captured in alertMessage.
        if (tag.equals(RequestApiModel.newInstance().TAG_API_COMMAND, ignoreCase = true)) {
            getCmdGrp3(
                pointId = this@CountCompareSummaryFragment.countId
            )
        }
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when {
            tag == CountCompareModel.newInstance().TAG_DIALOG_DELETE_ITEM -> {
                this@CountCompareSummaryFragment.processOrderComplete = false
                // The model removes the row, then initial() regroups so the product sums and
                // merged lists no longer include it.
                CountCompareModel.newInstance().deleteTCountDet(
                    this@CountCompareSummaryFragment.mItemDelete, true
                )
                initial()
            }
            tag.equals(CountCompareModel.newInstance().TAG_DIALOG_CONFIRM, ignoreCase = true) -> {
                // Each command prompt checks for detail rows again before sending, because the
                // rows may have changed since the dialog opened.
                if (isValidate()) {
                    this@CountCompareSummaryFragment.processOrderComplete = true
                    getCommand(Status.Type.CONFIRM.no)
                } else {
                    alertError(getString(R.string.please_specify_product))
                }
            }
            tag.equals(CountCompareModel.newInstance().TAG_DIALOG_REVISE, ignoreCase = true) -> {
                if (isValidate()) {
                    this@CountCompareSummaryFragment.processOrderComplete = false
                    getCommand(Status.Type.REVISE.no)
                } else {
                    alertError(getString(R.string.please_specify_product))
                }
            }
            tag.equals(CountCompareModel.newInstance().TAG_DIALOG_CANCEL, ignoreCase = true) -> {
                if (isValidate()) {
                    this@CountCompareSummaryFragment.processOrderComplete = true
                    getCommand(Status.Type.CANCEL.no)
                } else {
                    alertError(getString(R.string.please_specify_product))
                }
            }
        }
    }

    override fun onResume() {
        // A result flagged OK in the base class means rows may have changed elsewhere, so the list
        // is rebuilt before super.onResume().
        if (mActivityResult == Activity.RESULT_OK) {
            initial()
        }
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Coming back OK from the product screen marks the work complete, so back navigation
            // finishes all screens.
            requestCode == CountCompareModel
                .newInstance().REQUEST_CODE_SUMMARY_COMPARE_PRODUCT && resultCode == Activity.RESULT_OK -> {
                this@CountCompareSummaryFragment.processOrderComplete = true
            }
            requestCode == CountCompareModel
                .newInstance().REQUEST_CODE_COUNT_COMPARE_SUB_SUMMARY && resultCode == Activity.RESULT_OK -> {
                this@CountCompareSummaryFragment.processOrderComplete = false
            }
        }
    }

    /**
     * Edit, cancel and confirm only open prompts; the command is sent from
     * onAlertDialog2ButtonRightClick through the dialog tag.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.editDocument -> {
                AlertDialog2.Builder(
                    "",
                    getString(R.string.need_to_revise_the_document)
                ).show(childFragmentManager, CountCompareModel.newInstance().TAG_DIALOG_REVISE)
                return true
            }
            R.id.cancel -> {
                AlertDialog2.Builder(
                    "", getString(R.string.need_to_cancel_the_document)
                ).show(childFragmentManager, CountCompareModel.newInstance().TAG_DIALOG_CANCEL)
                return true
            }
            R.id.confirm -> {
                AlertDialog2.Builder(
                    "", getString(R.string.need_to_confirm_the_document)
                ).show(childFragmentManager, CountCompareModel.newInstance().TAG_DIALOG_CONFIRM)
                return true
            }
            R.id.quickPrint -> {
                // Without read permission nothing is loaded, but the item is still reported as
                // handled.
                if (PrinterCommon().checkReadFilePermission(mActivity)) {
                    showLoadingProgress(
                        mActivity, childFragmentManager
                    )
                    // -999 is passed when the document has no countId. On success the progress
                    // dialog is closed and then the PDF is shown. On failure an error dialog is
                    // shown and then the progress dialog is closed.
                    PrinterCommon().loadPdf2(mActivity,
                        Module.COUNTCOMPARE.id,
                        0,
                        CountCompareModel.newInstance().cmdGrp3?.tCount?.countId ?: -999, {
                            dismissLoadingProgress(
                                mActivity,
                                childFragmentManager
                            )
                            PrinterCommon().displayPdf(mActivity, it) {}
                        }, { message ->
                            AlertDialog.Builder(
                                requireContext().getString(brivitia.common.R.string.error),
                                message,
                                requireContext().getString(brivitia.common.R.string.close)
                            ).show(childFragmentManager, "TAG_DIALOG_LOAD_PDF")
                            dismissLoadingProgress(
                                mActivity, childFragmentManager
                            )
                        })
                }
                return true
            }
            R.id.printAs -> {
                // Opens the report picker for this module with the same countId fallback as quick
                // print.
                SelectReportBottomSheetFragment.newInstance(
                    Module.COUNTCOMPARE.id,
                    CountCompareModel.newInstance().cmdGrp3?.tCount?.countId ?: -999
                ).show(
                    childFragmentManager, CountCompareModel.newInstance().TAG_DIALOG_SELECT_REPORT
                )
                return true
            }
        }
        return false
    }

    override fun onBackPressed(): Boolean {
        // After a completed save, confirm or cancel, the stack is popped with RESULT_FINISH_ALL
        // instead of the default back behaviour.
        return if (this.processOrderComplete) {
            popStackFragment(XActivity.RESULT_FINISH_ALL)
        } else {
            super.onBackPressed()
        }
    }

    override fun destroyFragment() {
        // Clears the shared instance so the next newInstance call builds a fresh fragment.
        fragment = null
    }
}
