/*
 * Shows and edits the summary of one transfer consign product count document, whose data lives on
 * the object returned by TransferConsignProductCountModel.newInstance(). That call is repeated on
 * every access, so a change such as deleteProdId is seen by later reads only if the call hands
 * back shared state. initial() copies the header fields, item count, footer visibility and product
 * list from that model into the views. The save, confirm, edit, cancel and delete actions each
 * open a dialog or call getCommand(); the dialog or API tag then routes the result back through
 * the callback overrides. A finished command shows a success dialog, and dismissing it calls
 * getCmdGrp3() to reload the document before initial() redraws the screen.
 */
package brivitia.transferconsignproductcount.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.activity.XActivity
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.dialog.AlertDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.fragment.BaseFragmentX
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XButton
import brivitia.common.widget.XImageView
import brivitia.common.widget.XStatus
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.commonprinter.PrinterCommon
import brivitia.commonprinter.dialog.SelectReportBottomSheetFragment
import brivitia.transferconsignproductcount.R
import brivitia.transferconsignproductcount.TransferConsignProductCountListingActivity
import brivitia.transferconsignproductcount.adapter.TransferConsignProductCountSummaryAdapter
import brivitia.transferconsignproductcount.model.TransferConsignProductCountModel
import brivitia.transferconsignproductcountapi.Module
import brivitia.transferconsignproductcountapi.api.TransferConsignProductCountApi
import brivitia.transferconsignproductcountapi.dao.CmdGrp3Dao
import brivitia.transferconsignproductcountapi.dao.CommandDao
import brivitia.transferconsignproductcountapi.model.RequestApiModel
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Keeps only four fields of its own (completion flag, pending delete row, menu, document id);
 * everything shown on screen is read back from the model each time initial() runs.
 */
class TransferConsignProductCountSummaryFragment : BaseFragmentX() {

    /**
     * Set to true before a confirm or cancel command and when the save-success dialog is
     * dismissed; set to false on an item delete and before a revise. onBackPressed reads it to
     * decide whether to finish the whole flow, and it is kept across instance state.
     */
    var processOrderComplete = false
    /**
     * Row picked in the adapter's click listener, kept until the delete dialog's right button
     * passes it to deleteProdId. It is stored as JSON in saveInstanceState because the dialog can
     * outlive a recreation.
     */
    var itemDelete: CmdGrp3Dao.Response.TConsTrnfOrdCountProd? = null
    /**
     * Captured in onCreateOptionsMenu; until then it is null and every menu?. call in
     * configOptionsMenu changes nothing.
     */
    var menu: Menu? = null
    /**
     * Id from the first tConsTrnfOrdCount row of a command response. It is passed as the point
     * argument when getCmdGrp3 reloads the document after a success or alert dialog.
     */
    var trnfOrdCountId: Int? = null

    companion object {
        // Single cached instance, cleared in destroyFragment()
        var fragment: TransferConsignProductCountSummaryFragment? = null

        /**
         * Reuses the instance cached in the companion, so repeated calls return the same fragment
         * with its fields intact until destroyFragment() clears the cache.
         */
        fun newInstance(): TransferConsignProductCountSummaryFragment {
            if (fragment == null) {
                fragment = TransferConsignProductCountSummaryFragment()
            }
            return fragment as TransferConsignProductCountSummaryFragment
        }
    }

    override fun getInflateLayout(): Int = R.layout.fragment_transfer_consign_product_count_summary

    override fun getTitleToolbar(): String = getString(R.string.summaryOfTransferConsignProductCount)

    /**
     * Dropping the cache is the only reset; the next newInstance() builds a fresh fragment whose
     * flags start at their defaults.
     */
    override fun destroyFragment() {
        fragment = null
    }

    /**
     * Save sends a command straight away, while confirm only opens a dialog; the command for
     * confirm is sent from onAlertDialog2ButtonRightClick when its tag comes back.
     */
    override fun setWidgetEvent() {
        requireView().findViewById<XImageView>(R.id.imageViewDropDown).setOnClickListener {
            // Passes the negation of the group's current isShown, so a hidden group gets true and
            // expands, and a shown group gets false and collapses.
            expandMoreDetails(!requireView().findViewById<ConstraintLayout>(R.id.clGroup).isShown)
        }
        requireView().findViewById<XButton>(R.id.btnSave).setOnXClickListener {
            if (validateData()) {
                // The NEW status code makes alertSuccess use the save-success tag, so dismissing
                // that dialog marks the order complete.
                getCommand(Status.Type.NEW.no)
            } else {
                alertError(getString(R.string.please_specify_product))
            }
        }
        requireView().findViewById<XButton>(R.id.btnConfirm).setOnXClickListener {
            if (validateData()) {
                // No request goes out here; the dialog tag TAG_DIALOG_CONFIRM routes the
                // right-button click to the confirm branch, which validates the list again.
                AlertDialog2.Builder(
                    null,
                    getString(R.string.need_to_confirm_the_document),
                    getString(R.string.cancel),
                    getString(R.string.confirm),
                    false
                ).show(childFragmentManager, TransferConsignProductCountModel.newInstance().TAG_DIALOG_CONFIRM)
            } else {
                alertError(getString(R.string.please_specify_product))
            }
        }
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
        // Model state is restored first, so the fields read by initial() are back before the
        // fragment's own values are set.
        TransferConsignProductCountModel.newInstance().onRestoreInstanceState(savedInstanceState)
        // Any exception while parsing the stored JSON leaves itemDelete null instead of failing
        // the restore.
        itemDelete = try {
            gsonCreate().fromJson(
                savedInstanceState.getString("itemDelete"),
                CmdGrp3Dao.Response.TConsTrnfOrdCountProd::class.java
            )
        } catch (e: Exception) {
            null
        }
        // Bundle.getInt returns 0 when the key is missing, so a restored id is never null.
        trnfOrdCountId = savedInstanceState.getInt("trnfOrdCountId")
        processOrderComplete = savedInstanceState.getBoolean("processOrderComplete")
    }

    /**
     * The bundle may be null, and then every put is skipped; itemDelete goes in as JSON text, the
     * same form restoreInstanceState parses.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {
        TransferConsignProductCountModel.newInstance().onSaveInstanceState(savedInstanceState)
        savedInstanceState?.putString("itemDelete", gsonCreate().toJson(itemDelete))
        savedInstanceState?.putInt("trnfOrdCountId", trnfOrdCountId)
        savedInstanceState?.putBoolean("processOrderComplete", processOrderComplete)
    }

    /**
     * Rebuilds every header field from the model, so callers run it after each model change: a
     * delete, a reload, or a recreated view. Fields whose model object is missing show "-", and
     * the document number falls back to the auto-generate text until the server assigns one.
     */
    override fun initial() {
        requireView().findViewById<XStatus>(R.id.xStatus)
            .setByNo(TransferConsignProductCountModel.newInstance().cfmType)
        requireView().findViewById<XTextView>(R.id.textView_DocumentNo).text =
            TransferConsignProductCountModel.newInstance().cmdGrp3?.tConsTrnfOrdCount?.consTrnfOrdCountNo
                ?: getString(R.string.auto_generate_by_system)
        // The stored timestamp is parsed with the ISO-like pattern yyyy-MM-dd'T'HH:mm:ss.SSS and
        // shown as day/month/year.
        requireView().findViewById<XTextView>(R.id.tvDate).text = TransferConsignProductCountModel.newInstance().cmdGrp3?.tConsTrnfOrdCount?.consTrnfOrdCountDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat("dd/MM/yyyy")

        requireView().findViewById<XTextView>(R.id.tvTransferOrderType).text =
            TransferConsignProductCountModel.newInstance().consTrnfTypIdx?.consTrnfTypIdxXShow ?: "-"

        requireView().findViewById<XTextView>(R.id.tvFromTheMall).text =
            TransferConsignProductCountModel.newInstance().cmdGrp3?.tConsTrnfOrdCount?.fromConsCusIdXShow ?: "-"

        requireView().findViewById<XTextView>(R.id.tvFromDepartment).text =
            TransferConsignProductCountModel.newInstance().cmdGrp3?.tConsTrnfOrdCount?.fromDepIdXShow ?: "-"

        requireView().findViewById<XTextView>(R.id.tvFromCounter).text =
            TransferConsignProductCountModel.newInstance().fromConsGpBarId?.consGpBarIdXShow ?: "-"

        requireView().findViewById<XTextView>(R.id.tvToTheMall).text =
            TransferConsignProductCountModel.newInstance().toConsCusId?.cusIdXShow ?: "-"

        requireView().findViewById<XTextView>(R.id.tvToDepartment).text =
            TransferConsignProductCountModel.newInstance().toDepId?.depIdXShow ?: "-"

        requireView().findViewById<XTextView>(R.id.tvToCounter).text =
            TransferConsignProductCountModel.newInstance().toConsGpBarId?.consGpBarIdXShow ?: "-"

        // Counts rows, not quantities: 1234 products give "1,234 items". If prodId is null,
        // DecimalFormat.format throws on the null argument, the catch returns "", and the label
        // reads " items" with a leading space.
        requireView().findViewById<XTextView>(R.id.tvTotalItem).text =
            "${
                try {
                    DecimalFormat("#,###.##").apply {
                        roundingMode = RoundingMode.HALF_UP
                    }.format(TransferConsignProductCountModel.newInstance().prodId?.size)
                } catch (e: Exception) {
                    ""
                }
            }" + " " + getString(R.string.items)
        // The footer with the save and confirm buttons disappears when cfmType matches the CONFIRM
        // or CANCEL code, ignoring case; any other status, including no status yet, keeps it
        // visible.
        requireView().findViewById<ConstraintLayout>(R.id.clFooter).visibility =
            if (TransferConsignProductCountModel.newInstance().cfmType.equals(
                    Status.Type.CONFIRM.no,
                    true
                ) || TransferConsignProductCountModel.newInstance().cfmType.equals(
                    Status.Type.CANCEL.no,
                    true
                )
            ) View.GONE else View.VISIBLE
        // Runs last, so the list and its status-dependent rows use the same cfmType the header
        // just showed.
        setAdapterOrNotifyDataSetChanged()
    }

    /**
     * Builds the request from the model's current cmdGrp3 and passes point to the API constructor.
     * Only alertSuccess is overridden here; other outcomes go to the base listener under
     * TAG_API_CMD_GRP_3, so this method dismisses the loading progress only on success.
     */
    private fun getCmdGrp3(point: Int?, onNext: () -> Unit) {
        TransferConsignProductCountApi(point).cmdGrp3(
            mActivity as Context,
            RequestApiModel.newInstance()
                .getCmdGrp3Request(TransferConsignProductCountModel.newInstance().cmdGrp3),
            object :
                ApiAlertFragmentListener<CmdGrp3Dao.Response>(
                    this,
                    RequestApiModel.newInstance().TAG_API_CMD_GRP_3
                ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Dao.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // The model is updated before configOptionsMenu, which reads cfmType, and
                    // before onNext, so the menu and the initial() redraw both see the reloaded
                    // document.
                    TransferConsignProductCountModel.newInstance()
                        .notifyTransferProductCountModelDataSetChange(data)
                    configOptionsMenu()
                    dismissLoadingProgress(mActivity as Activity?, childFragmentManager)
                    onNext.invoke()
                }
            }
        )
    }

    /**
     * A recreated view has empty widgets, so all fields are filled again from the model.
     */
    override fun onViewReCreated() {
        initial()
    }

    /**
     * After a confirm, cancel or save, back pops with RESULT_FINISH_ALL instead of the default
     * back handling.
     */
    override fun onBackPressed(): Boolean {
        return if (processOrderComplete) {
            popStackFragment(XActivity.RESULT_FINISH_ALL)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Keeps the menu so later status changes can update it, then configures it at once so the
     * items match the current cfmType.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_transfer_consign_product_count, menu)
        this.menu = menu
        configOptionsMenu()
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Edit, cancel and confirm only open a confirmation dialog; their tags are read in
     * onAlertDialog2ButtonRightClick, which sends the matching status command.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.list -> {
                start(
                    TransferConsignProductCountListingActivity::class.java,
                    this,
                    TransferConsignProductCountModel.newInstance().REQUEST_CODE_TRANSFER_PRODUCT_COUNT_LISTING
                )
                true
            }

            R.id.edit -> {
                AlertDialog2.Builder(
                    "",
                    getString(R.string.need_to_revise_the_document)
                ).show(
                    childFragmentManager,
                    TransferConsignProductCountModel.newInstance().TAG_DIALOG_REVISE
                )
                true
            }

            R.id.cancel -> {
                AlertDialog2.Builder(
                    "",
                    getString(R.string.need_to_cancel_the_document)
                ).show(
                    childFragmentManager,
                    TransferConsignProductCountModel.newInstance().TAG_DIALOG_CANCEL
                )
                true
            }

            R.id.confirm -> {
                AlertDialog2.Builder(
                    "",
                    getString(R.string.need_to_confirm_the_document)
                ).show(
                    childFragmentManager,
                    TransferConsignProductCountModel.newInstance().TAG_DIALOG_CONFIRM
                )
                true
            }

            R.id.quickPrint -> {
                // If the read-permission check fails, nothing is loaded, but the item still counts
                // as handled. Otherwise the progress shown here is dismissed in both the success
                // and the error callback.
                if (PrinterCommon().checkReadFilePermission(mActivity as Activity)) {
                    showLoadingProgress(mActivity as Activity?, childFragmentManager)
                    // The document id falls back to -999 when the model has no saved document yet.
                    PrinterCommon().loadPdf2(
                        mActivity as Activity,
                        Module.TRANSFER_CONSIGN_PRODUCT_COUNT.id,
                        0,
                        TransferConsignProductCountModel.newInstance().cmdGrp3?.tConsTrnfOrdCount?.consTrnfOrdCountId
                            ?: -999,
                        {
                            dismissLoadingProgress(
                                mActivity as Activity?,
                                childFragmentManager
                            )
                            // The PDF is shown only after the progress dialog is gone.
                            PrinterCommon().displayPdf(mActivity as Activity, it) {}
                        },
                        {
                            // The loader's error text goes into a plain alert with the fixed tag
                            // TAG_DIALOG_LOAD_PDF, which no callback here reacts to.
                            AlertDialog.Builder(
                                requireContext().getString(brivitia.common.R.string.error),
                                it,
                                requireContext().getString(brivitia.common.R.string.close)
                            ).show(childFragmentManager, "TAG_DIALOG_LOAD_PDF")
                            dismissLoadingProgress(mActivity as Activity?, childFragmentManager)
                        })
                }
                true
            }

            R.id.printAs -> {
                // Passes the module id and the same id fallback as quick print, so both print
                // paths target the same document.
                SelectReportBottomSheetFragment.newInstance(
                    Module.TRANSFER_CONSIGN_PRODUCT_COUNT.id,
                    TransferConsignProductCountModel.newInstance().cmdGrp3?.tConsTrnfOrdCount?.consTrnfOrdCountId
                        ?: -999
                )
                    .show(
                        childFragmentManager,
                        TransferConsignProductCountModel.newInstance().TAG_DIALOG_SELECT_REPORT
                    )
                true
            }

            else -> false
        }
    }

    /**
     * With no cfmType, the whole other group is hidden. Otherwise the group is shown and edit,
     * cancel and confirm are hidden first, and then the status turns some back on: NEW and REVISE
     * show cancel; CONFIRM, HOLD and RETURN show edit and cancel; CANCEL shows edit. Confirm stays
     * hidden in every branch, and a code that Status.fromNo does not map leaves all three hidden.
     */
    fun configOptionsMenu() {
        if (TransferConsignProductCountModel.newInstance().cfmType != null) {
            menu?.findItem(R.id.other)?.isVisible = true
            menu?.findItem(R.id.edit)?.isVisible = false
            menu?.findItem(R.id.cancel)?.isVisible = false
            menu?.findItem(R.id.confirm)?.isVisible = false
            Status.fromNo(TransferConsignProductCountModel.newInstance().cfmType)?.let {
                when (it) {
                    Status.Type.NEW -> {
                        menu?.findItem(R.id.edit)?.isVisible = false
                        menu?.findItem(R.id.cancel)?.isVisible = true
                        menu?.findItem(R.id.confirm)?.isVisible = false
                    }

                    Status.Type.CONFIRM -> {
                        menu?.findItem(R.id.edit)?.isVisible = true
                        menu?.findItem(R.id.cancel)?.isVisible = true
                        menu?.findItem(R.id.confirm)?.isVisible = false
                    }

                    Status.Type.CANCEL -> {
                        menu?.findItem(R.id.edit)?.isVisible = true
                        menu?.findItem(R.id.cancel)?.isVisible = false
                        menu?.findItem(R.id.confirm)?.isVisible = false
                    }

                    Status.Type.HOLD -> {
                        menu?.findItem(R.id.edit)?.isVisible = true
                        menu?.findItem(R.id.cancel)?.isVisible = true
                        menu?.findItem(R.id.confirm)?.isVisible = false
                    }

                    Status.Type.REVISE -> {
                        menu?.findItem(R.id.edit)?.isVisible = false
                        menu?.findItem(R.id.cancel)?.isVisible = true
                        menu?.findItem(R.id.confirm)?.isVisible = false
                    }

                    Status.Type.RETURN -> {
                        menu?.findItem(R.id.edit)?.isVisible = true
                        menu?.findItem(R.id.cancel)?.isVisible = true
                        menu?.findItem(R.id.confirm)?.isVisible = false
                    }

                    else -> {
                    }
                }
            }
        } else {
            menu?.findItem(R.id.other)?.isVisible = false
        }
    }

    /**
     * Routes on the dialog tag. The delete tag is compared case-sensitively, while confirm, revise
     * and cancel ignore case. Each status branch validates that the list is not empty before
     * sending anything.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when {
            // The delete stays local, with no request; the removed row goes to the model, and the
            // next getCommand sends the model's prodId and tTrnfOrdCountProdDelete lists.
            tag.equals(TransferConsignProductCountModel.newInstance().TAG_DIALOG_DELETE_ITEM) -> {
                processOrderComplete = false
                TransferConsignProductCountModel.newInstance().deleteProdId(itemDelete)
                initial()
            }

            tag.equals(TransferConsignProductCountModel.newInstance().TAG_DIALOG_CONFIRM, true) -> {
                if (validateData()) {
                    // The flag is set before the request, so it stays true even if the command
                    // later fails.
                    processOrderComplete = true
                    getCommand(Status.Type.CONFIRM.no)
                } else {
                    alertError(getString(R.string.please_specify_product))
                }
            }

            tag.equals(TransferConsignProductCountModel.newInstance().TAG_DIALOG_REVISE, true) -> {
                if (validateData()) {
                    processOrderComplete = false
                    getCommand(Status.Type.REVISE.no)
                } else {
                    alertError(getString(R.string.please_specify_product))
                }
            }

            tag.equals(TransferConsignProductCountModel.newInstance().TAG_DIALOG_CANCEL, true) -> {
                if (validateData()) {
                    // Cancel, like confirm, marks the order complete before sending, while revise
                    // above clears it.
                    processOrderComplete = true
                    getCommand(Status.Type.CANCEL.no)
                } else {
                    alertError(getString(R.string.please_specify_product))
                }
            }
        }
    }

    /**
     * Runs when the user taps a server alert raised by a command. The id captured in alertMessage
     * is used to reload the document, and the progress shown here is dismissed in getCmdGrp3's
     * success path.
     */
    override fun onApiAlertDialogAlertMessageClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?,
    ) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, responseAlert, cmdGrp3)
        when {
            tag.equals(RequestApiModel.newInstance().TAG_API_COMMAND, true) -> {
                showLoadingProgress(mActivity as Activity?, childFragmentManager)
                getCmdGrp3(trnfOrdCountId) {
                    initial()
                }
            }
        }
    }

    /**
     * Dismissing either success dialog reloads the document by trnfOrdCountId and redraws it. Both
     * tags are compared case-sensitively.
     */
    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when {
            tag.equals(TransferConsignProductCountModel.newInstance().TAG_DIALOG_CONFIRM_SUCCESS) -> {
                getCmdGrp3(trnfOrdCountId) {
                    initial()
                }
            }

            tag.equals(TransferConsignProductCountModel.newInstance().TAG_DIALOG_SAVE_SUCCESS) -> {
                // Confirm success needs no flag change because the confirm branch already set it,
                // but a NEW save reaches completion only here.
                processOrderComplete = true
                getCmdGrp3(trnfOrdCountId) {
                    initial()
                }
            }
        }
    }

    /**
     * Shows a message-only interval dialog for validation errors.
     */
    private fun alertError(message: String) {
        AlertIntervalDialog.Builder().setMessage(message).show(childFragmentManager)
    }

    /**
     * Sends the model's header selections, product list, deleted rows and the requested status
     * code in one command. The API is built without a point, unlike getCmdGrp3. The loading
     * progress shown here is not dismissed in this listener's success path.
     */
    private fun getCommand(cfmTyp: String?) {
        showLoadingProgress(mActivity as Activity, childFragmentManager)
        TransferConsignProductCountApi().command(
            mActivity as Context,
            RequestApiModel.newInstance().getCommandRequest(
                TransferConsignProductCountModel.newInstance().cmdGrp3,
                TransferConsignProductCountModel.newInstance().consTrnfTypIdx,
                TransferConsignProductCountModel.newInstance().fromConsGpBarId,
                TransferConsignProductCountModel.newInstance().toConsGpBarId,
                TransferConsignProductCountModel.newInstance().toConsCusId,
                TransferConsignProductCountModel.newInstance().toDepId,
                TransferConsignProductCountModel.newInstance().prodId,
                TransferConsignProductCountModel.newInstance().tTrnfOrdCountProdDelete,
                cfmTyp
            ),
            object : ApiAlertFragmentListener<CommandDao.Response>(
                this,
                RequestApiModel.newInstance().TAG_API_COMMAND
            ) {

                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CommandDao.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Only an exact CONFIRM match reports "confirm completed". NEW, REVISE and
                    // CANCEL all report "save completed" and use the save-success tag, so
                    // dismissing their dialog sets processOrderComplete in
                    // onAlertIntervalDialogDismissClick.
                    val (message, tag) = if (cfmTyp.equals(Status.Type.CONFIRM.no)) {
                        getString(R.string.confirm_completed) to TransferConsignProductCountModel.newInstance().TAG_DIALOG_CONFIRM_SUCCESS
                    } else {
                        getString(R.string.save_completed) to TransferConsignProductCountModel.newInstance().TAG_DIALOG_SAVE_SUCCESS
                    }
                    // Takes the first returned row's id, or null for an empty response; the reload
                    // started by the success dialog then passes that null as the point.
                    trnfOrdCountId =
                        data?.tConsTrnfOrdCount?.firstOrNull()?.consTrnfOrdCountId
                    // The document number is the dialog's third line, or empty when the response
                    // has none. The chosen tag decides which branch of
                    // onAlertIntervalDialogDismissClick runs.
                    AlertIntervalDialog.Builder(
                        "",
                        message,
                        data?.tConsTrnfOrdCount?.firstOrNull()?.consTrnfOrdCountNo ?: ""
                    ).setImageTop(R.drawable.success).show(childFragmentManager, tag)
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
                    super.alertMessage(
                        oResponse,
                        data,
                        title,
                        message,
                        responseAlert,
                        cmdGrp3,
                        alertType
                    )
                    // The id is also captured when the server answers with an alert, so the reload
                    // in onApiAlertDialogAlertMessageClick can fetch the document after the user
                    // taps the message.
                    trnfOrdCountId = data?.tConsTrnfOrdCount?.firstOrNull()?.consTrnfOrdCountId
                }
            }
        )
    }

    /**
     * The first call sets up the list: a vertical layout, nested scrolling off, a new adapter, and
     * a click listener. Later calls reuse that adapter, replacing its rows and status and
     * redrawing. If the RecyclerView holds an adapter of another type, nothing changes.
     */
    fun setAdapterOrNotifyDataSetChanged() {
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .setLinearVertical(mActivity as Context)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled =
                false
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
                TransferConsignProductCountSummaryAdapter(
                    TransferConsignProductCountModel.newInstance().prodId,
                    TransferConsignProductCountModel.newInstance().cfmType
                )
            (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as TransferConsignProductCountSummaryAdapter).setOnItemClickListener { view, prodId ->
                itemDelete = prodId
                AlertDialog2.Builder()
                    .setIsCancelable(false)
                    .setMessage(getString(R.string.do_you_want_to_delete_item))
                    .setButtonRightText(getString(R.string.ok))
                    .setButtonLeftText(getString(R.string.cancel))
                    .show(
                        childFragmentManager,
                        TransferConsignProductCountModel.newInstance().TAG_DIALOG_DELETE_ITEM
                    )
            }
        } else if (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter is TransferConsignProductCountSummaryAdapter) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
                adapter?.apply {
                    (requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter as TransferConsignProductCountSummaryAdapter).item =
                        TransferConsignProductCountModel.newInstance().prodId
                    (requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter as TransferConsignProductCountSummaryAdapter).cfmTyp =
                        TransferConsignProductCountModel.newInstance().cfmType
                    // The whole list object is swapped, so every row is redrawn rather than a
                    // single changed position.
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * A null list counts as size 0, so both null and empty lists fail; this gate runs before save,
     * confirm, revise and cancel.
     */
    fun validateData(): Boolean {
        return (TransferConsignProductCountModel.newInstance().prodId?.size ?: 0) > 0
    }

    /**
     * The animation variables are crossed with their resource names: expanding plays slide_down
     * and collapsing plays slide_up. Expansion happens only when visible is true and the group is
     * not already shown; any other call collapses it.
     */
    fun expandMoreDetails(visible: Boolean) {
        val animationDown = AnimationUtils.loadAnimation(context, R.anim.slide_up)
        val animationUp = AnimationUtils.loadAnimation(context, R.anim.slide_down)
        // Expands only when hidden; any other call collapses the group
        if (visible && !requireView().findViewById<ConstraintLayout>(R.id.clGroup).isShown) {
            requireView().findViewById<ConstraintLayout>(R.id.clGroup).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.clGroup).isClickable = true
            requireView().findViewById<ConstraintLayout>(R.id.clGroup)
                .startAnimation(animationUp)
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.clGroup).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.clGroup).isClickable = false
            requireView().findViewById<ConstraintLayout>(R.id.clGroup)
                .startAnimation(animationDown)
        }
        // isShown is read after the change and is also false when any ancestor is hidden, so the
        // arrow follows what is actually on screen: arrow_up when displayed, arrow_down otherwise.
        if (requireView().findViewById<ConstraintLayout>(R.id.clGroup).isShown) {
            requireView().findViewById<XImageView>(R.id.imageViewDropDown)
                .setImageResource(R.drawable.arrow_up)
        } else {
            requireView().findViewById<XImageView>(R.id.imageViewDropDown)
                .setImageResource(R.drawable.arrow_down)
        }
    }
}
