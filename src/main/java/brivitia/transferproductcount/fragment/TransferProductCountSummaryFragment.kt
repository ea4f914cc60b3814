/*
 * Shows the summary of one transfer product count document and drives its actions: save, confirm,
 * revise, cancel, delete a product row, and print. initial() fills the header, the item total and
 * the product list from TransferProductCountModel, and it runs again after every change. Buttons
 * and menu items open AlertDialog2 prompts. The tag of the dialog whose right button is pressed
 * picks the status code sent by getCommand. Dismissing the success dialog calls getCmdGrp3 to
 * reload the document and then initial(). itemDelete, trnfOrdCountId and processOrderComplete
 * survive recreation through the saved-state bundle, and processOrderComplete decides how back
 * navigation exits.
 */
package brivitia.transferproductcount.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.activity.XActivity
import java.math.RoundingMode
import java.text.DecimalFormat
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
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XButton
import brivitia.common.widget.XImageView
import brivitia.common.widget.XStatus
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.commonprinter.PrinterCommon
import brivitia.commonprinter.dialog.SelectReportBottomSheetFragment
import brivitia.transferproductcount.R
import brivitia.transferproductcount.adapter.TransferProductCountSummaryAdapter
import brivitia.transferproductcount.model.TransferProductCountModel
import brivitia.transferproductcountapi.Module
import brivitia.transferproductcountapi.api.TransferProductCountApi
import brivitia.transferproductcountapi.dao.CmdGrp3Dao
import brivitia.transferproductcountapi.dao.CommandDao
import brivitia.transferproductcountapi.model.RequestApiModel

/**
 * Instances come from the companion's newInstance(), which hands back a cached fragment until
 * destroyFragment() clears it.
 */
class TransferProductCountSummaryFragment : BaseFragmentX() {
    // <editor-fold defaultstate="collapsed" desc="...variable...">
    var menu: Menu? = null
    /**
     * Holds the row picked for deletion between the row click and the delete dialog's right
     * button; it is saved as JSON so a pending delete survives recreation.
     */
    var itemDelete: CmdGrp3Dao.Response.TTrnfOrdCountProd? = null
    /**
     * Holds the document id from the last command response, which getCmdGrp3 uses to reload the
     * saved document.
     */
    var trnfOrdCountId: Int? = null
    /**
     * When true, back navigation pops with XActivity.RESULT_FINISH_ALL. Confirm, cancel and
     * dismissing the save-success dialog set it; deleting a row and revise clear it.
     */
    var processOrderComplete = false
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="...alert...">
    private fun alertError(msg: String) {
        // The dialog gets no tag, so dismissing it matches no branch in
        // onAlertIntervalDialogDismissClick and triggers no reload.
        val builder = AlertIntervalDialog.Builder().setMessage(msg)
        builder.show(childFragmentManager)
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="...api...">
    private fun getCmdGrp3(point: Int?, onNext: () -> Unit) {
        // Builds the request from the model's current cmdGrp3 and passes point to the API
        // constructor. It shows no loading indicator itself but dismisses one on success.
        TransferProductCountApi(point).cmdGrp3(
            mActivity, RequestApiModel.newInstance().getCmdGrp3Request(TransferProductCountModel.newInstance().cmdGrp3),
            object : ApiAlertFragmentListener<CmdGrp3Dao.Response>(
                this, RequestApiModel.newInstance().TAG_API_CMD_GRP_3
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Dao.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // The model is updated before the menu and onNext run, so configOptionsMenu
                    // and initial() read the reloaded status and lines.
                    TransferProductCountModel.newInstance().notifyTransferProductCountModelDataSetChange(data)
                    configOptionsMenu()
                    dismissLoadingProgress(mActivity, childFragmentManager)
                    onNext()
                }
            }
        )
    }

    /**
     * Sends the whole editable state from the model (header, warehouses, department, product lines
     * and deleted lines) with cfmTyp as the requested status code.
     */
    private fun getCommand(cfmTyp: String?) {
        showLoadingProgress(mActivity, childFragmentManager)
        TransferProductCountApi().command(mActivity, RequestApiModel.newInstance().getCommandRequest(TransferProductCountModel.newInstance().cmdGrp3, TransferProductCountModel.newInstance().fromWhId, TransferProductCountModel.newInstance().toDepId, TransferProductCountModel.newInstance().toWhId, TransferProductCountModel.newInstance().prodId, TransferProductCountModel.newInstance().tTrnfOrdCountProdDelete, cfmTyp),
            object : ApiAlertFragmentListener<CommandDao.Response>(this@TransferProductCountSummaryFragment, RequestApiModel.newInstance().TAG_API_COMMAND) {
                override fun alertSuccess(oResponse: ServiceResponse, data: CommandDao.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    // Only CONFIRM gets the confirm title and tag. NEW, REVISE and CANCEL all fall
                    // through to save-completed with TAG_DIALOG_SAVE_SUCCESS. This comparison is
                    // case-sensitive, unlike the dialog-tag checks.
                    val (title, tag) = if (cfmTyp.equals(Status.Type.CONFIRM.no)) {
                        getString(R.string.confirm_completed) to TransferProductCountModel.newInstance().TAG_DIALOG_CONFIRM_SUCCESS
                    } else {
                        getString(R.string.save_completed) to TransferProductCountModel.newInstance().TAG_DIALOG_SAVE_SUCCESS
                    }

                    // The id is stored before the dialog is shown, so the reload on dismissal uses
                    // the id the server just returned. An empty or missing tTrnfOrdCount list
                    // gives null.
                    trnfOrdCountId = data?.tTrnfOrdCount?.firstOrNull()?.trnfOrdCountId

                    // The third argument shows the returned document number, or an empty string
                    // when none came back.
                    val builder = AlertIntervalDialog.Builder("", title, data?.tTrnfOrdCount?.firstOrNull()?.trnfOrdCountNo ?: "")
                        .setImageTop(R.drawable.success)
                    builder.show(childFragmentManager, tag)
                }

                // When the server answers with a message instead of plain success, the id is still
                // captured, so onApiAlertDialogAlertMessageClick can reload the document by it.
                override fun alertMessage(oResponse: ServiceResponse, data: CommandDao.Response?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?, alertType: String?) {
                    super.alertMessage(oResponse, data, title, message, responseAlert, cmdGrp3, alertType)
                    trnfOrdCountId = data?.tTrnfOrdCount?.firstOrNull()?.trnfOrdCountId
                }
            }
        )
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="...override...">
    override fun getInflateLayout() = R.layout.fragment_transfer_product_count_summary

    override fun getTitleToolbar(): String = getString(R.string.summaryOfTransferProductCount)

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_transfer_product_count, menu)
        // The menu is kept so configOptionsMenu can change item visibility later, when getCmdGrp3
        // completes. Until this runs, menu is null and those calls do nothing.
        this.menu = menu
        configOptionsMenu()
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * After view recreation every widget is bound again from the model.
     */
    override fun onViewReCreated() {
        initial()
    }

    /**
     * Reads every displayed value from the model, so calling it after any model change brings the
     * whole screen up to date.
     */
    override fun initial() {
        requireView().findViewById<XStatus>(R.id.xStatus).setByNo(TransferProductCountModel.newInstance().cfmType)
        requireView().findViewById<XTextView>(R.id.textView_DocumentNo).text =
            TransferProductCountModel.newInstance().cmdGrp3?.tTrnfOrdCount?.trnfOrdCountNo ?: getString(R.string.auto_generate_by_system)
        // The stored timestamp is parsed with the ISO-like pattern and shown as day/month/year.
        requireView().findViewById<XTextView>(R.id.tvDate).text =
            TransferProductCountModel.newInstance().cmdGrp3?.tTrnfOrdCount?.trnfOrdCountDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat("dd/MM/yyyy")

        requireView().findViewById<XTextView>(R.id.tvFromDepartment).text = TransferProductCountModel.newInstance().cmdGrp3?.tTrnfOrdCount?.fromDepIdXShow ?: "-"
        requireView().findViewById<XTextView>(R.id.tvFromWh).text = TransferProductCountModel.newInstance().fromWhId?.whIdXShow ?: "-"
        requireView().findViewById<XTextView>(R.id.tvToDepartment).text = TransferProductCountModel.newInstance().toDepId?.depIdXShow ?: "-"
        requireView().findViewById<XTextView>(R.id.tvToWh).text = TransferProductCountModel.newInstance().toWhId?.whIdXShow ?: "-"

        // a missing product list cannot be formatted and shows an empty count
        val totalItem = try {
            // Grouping pattern with up to two decimals. A size of 1234 formats as "1,234", and
            // since size is an integer no fraction appears.
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(TransferProductCountModel.newInstance().prodId?.size)
        } catch (ex: Exception) {
            ""
        }
        requireView().findViewById<XTextView>(R.id.tvTotalItem).text =
            "$totalItem ${getString(R.string.items)}"

        val cfmType = TransferProductCountModel.newInstance().cfmType
        // The footer with Save and Confirm is hidden for confirmed or cancelled documents,
        // compared ignoring case. A null cfmType leaves it visible.
        requireView().findViewById<ConstraintLayout>(R.id.clFooter).visibility =
            if (cfmType.equals(Status.Type.CONFIRM.no, true) || cfmType.equals(Status.Type.CANCEL.no, true)) View.GONE else View.VISIBLE

        // The list is refreshed last, after the header, so it uses the same model snapshot.
        setAdapterOrNotifyDataSetChanged()
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
        // Model state is restored first. The fields below are this fragment's own additions to the
        // bundle.
        TransferProductCountModel.newInstance().onRestoreInstanceState(savedInstanceState)
        // A missing or unparsable JSON string leaves no pending delete.
        itemDelete = try {
            gsonCreate().fromJson(
                savedInstanceState.getString("itemDelete"),
                CmdGrp3Dao.Response.TTrnfOrdCountProd::class.java
            )
        } catch (ex: Exception) {
            null
        }
        // Bundle.getInt returns 0 when the key is absent, so the id becomes 0 rather than null in
        // that case.
        trnfOrdCountId = savedInstanceState.getInt("trnfOrdCountId")
        processOrderComplete = savedInstanceState.getBoolean("processOrderComplete")
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        TransferProductCountModel.newInstance().onSaveInstanceState(savedInstanceState)
        // itemDelete is stored as JSON and read back with the same class in restoreInstanceState.
        savedInstanceState?.putString("itemDelete", gsonCreate().toJson(itemDelete))
        savedInstanceState?.putInt("trnfOrdCountId", trnfOrdCountId)
        savedInstanceState?.putBoolean("processOrderComplete", processOrderComplete)
    }

    override fun destroyFragment() {
        // Clears the cached instance, so the next newInstance() builds a new fragment.
        fragment = null
    }

    override fun setWidgetEvent() {
        requireView().findViewById<XImageView>(R.id.imageViewDropDown).setOnClickListener {
            // Passes the opposite of the group's current shown state, so each tap toggles the
            // details.
            expandMoreDetails(!requireView().findViewById<ConstraintLayout>(R.id.clGroup).isShown)
        }

        requireView().findViewById<XButton>(R.id.btnSave).setOnXClickListener {
            if (validateData()) {
                // Save sends the NEW status at once, without a confirmation prompt.
                getCommand(Status.Type.NEW.no)
            } else {
                alertError(getString(R.string.please_specify_product))
            }
        }

        requireView().findViewById<XButton>(R.id.btnConfirm).setOnXClickListener {
            if (validateData()) {
                // Confirm only asks first. The command is sent from onAlertDialog2ButtonRightClick
                // when this dialog's right button is pressed.
                val builder = AlertDialog2.Builder(null, getString(R.string.need_to_confirm_the_document),
                    getString(R.string.cancel), getString(R.string.confirm), false)
                builder.show(childFragmentManager, TransferProductCountModel.newInstance().TAG_DIALOG_CONFIRM)
            } else {
                alertError(getString(R.string.please_specify_product))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Edit, cancel and confirm each open a prompt with their own tag. The actual command is
        // sent later in onAlertDialog2ButtonRightClick.
        when (item.itemId) {
            R.id.edit -> {
                val builder = AlertDialog2.Builder("", getString(R.string.need_to_revise_the_document))
                builder.show(childFragmentManager, TransferProductCountModel.newInstance().TAG_DIALOG_REVISE)
                return true
            }
            R.id.cancel -> {
                val builder = AlertDialog2.Builder("", getString(R.string.need_to_cancel_the_document))
                builder.show(childFragmentManager, TransferProductCountModel.newInstance().TAG_DIALOG_CANCEL)
                return true
            }
            R.id.confirm -> {
                val builder = AlertDialog2.Builder("", getString(R.string.need_to_confirm_the_document))
                builder.show(childFragmentManager, TransferProductCountModel.newInstance().TAG_DIALOG_CONFIRM)
                return true
            }
            R.id.quickPrint -> {
                // Printing proceeds only when the read-file permission check returns true.
                // Otherwise the item is still reported as handled.
                if (PrinterCommon().checkReadFilePermission(mActivity)) {
                    showLoadingProgress(mActivity, childFragmentManager)
                    // The document id falls back to -999 when the document has none. The first
                    // callback gets the loaded result for displayPdf and the second gets an error
                    // text. Both dismiss the loading indicator.
                    PrinterCommon().loadPdf2(
                        mActivity, Module.TRANSFER_PRODUCT_COUNT.id, 0,
                        TransferProductCountModel.newInstance().cmdGrp3?.tTrnfOrdCount?.trnfOrdCountId ?: -999,
                        {
                            dismissLoadingProgress(mActivity, childFragmentManager)
                            PrinterCommon().displayPdf(mActivity, it) {
                            }
                        },
                        {
                            val dialog = AlertDialog.Builder(
                                requireContext().getString(brivitia.common.R.string.error),
                                it,
                                requireContext().getString(brivitia.common.R.string.close)
                            )
                            dialog.show(childFragmentManager, "TAG_DIALOG_LOAD_PDF")
                            dismissLoadingProgress(mActivity, childFragmentManager)
                        }
                    )
                }
                return true
            }
            R.id.printAs -> {
                // Offers the report choice for the same module and document id, with the same -999
                // fallback.
                SelectReportBottomSheetFragment.newInstance(
                    Module.TRANSFER_PRODUCT_COUNT.id, TransferProductCountModel.newInstance().cmdGrp3?.tTrnfOrdCount?.trnfOrdCountId ?: -999)
                    .show(childFragmentManager, TransferProductCountModel.newInstance().TAG_DIALOG_SELECT_REPORT)
                return true
            }
            else -> return false
        }
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        // Dispatches on the tag of the dialog whose right button was pressed. The delete tag is
        // compared case-sensitively; the others ignore case.
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when {
            // Deletion is local only: the row leaves the model's list without an API call, and
            // initial() redraws the list and the total.
            tag == TransferProductCountModel.newInstance().TAG_DIALOG_DELETE_ITEM -> {
                processOrderComplete = false
                TransferProductCountModel.newInstance().deleteProdId(itemDelete)
                initial()
            }
            tag.equals(TransferProductCountModel.newInstance().TAG_DIALOG_CONFIRM, true) -> {
                // The product list is checked again because deletions may have emptied it since
                // the prompt was opened.
                if (validateData()) {
                    // Confirm and cancel mark the flow complete before the request, so back exits
                    // the whole flow even if the user leaves before the success dialog.
                    processOrderComplete = true
                    getCommand(Status.Type.CONFIRM.no)
                } else {
                    alertError(getString(R.string.please_specify_product))
                }
            }
            tag.equals(TransferProductCountModel.newInstance().TAG_DIALOG_REVISE, true) -> {
                if (validateData()) {
                    processOrderComplete = false
                    // Revise clears the flag, but its success dialog carries the save tag, and
                    // dismissing it sets the flag back to true.
                    getCommand(Status.Type.REVISE.no)
                } else {
                    alertError(getString(R.string.please_specify_product))
                }
            }
            tag.equals(TransferProductCountModel.newInstance().TAG_DIALOG_CANCEL, true) -> {
                if (validateData()) {
                    processOrderComplete = true
                    getCommand(Status.Type.CANCEL.no)
                } else {
                    alertError(getString(R.string.please_specify_product))
                }
            }
        }
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when {
            // After a confirm, the document is reloaded by the returned id and the screen is
            // redrawn. processOrderComplete is left as set before the request.
            tag == TransferProductCountModel.newInstance().TAG_DIALOG_CONFIRM_SUCCESS -> getCmdGrp3(trnfOrdCountId) { initial() }
            tag == TransferProductCountModel.newInstance().TAG_DIALOG_SAVE_SUCCESS -> {
                // Also reached by revise and cancel, since getCommand gives every non-CONFIRM
                // status the save tag.
                processOrderComplete = true
                getCmdGrp3(trnfOrdCountId) { initial() }
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // RESULT_FINISH_ALL is passed to popStackFragment when the document was saved or
        // finalized. Otherwise the base back handling applies.
        if (processOrderComplete) {
            return popStackFragment(XActivity.RESULT_FINISH_ALL)
        }
        return super.onBackPressed()
    }

    override fun onApiAlertDialogAlertMessageClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, responseAlert, cmdGrp3)
        when {
            // After a command message is acknowledged, the document is reloaded by the captured
            // id. getCmdGrp3 dismisses the loading indicator shown here.
            tag.equals(RequestApiModel.newInstance().TAG_API_COMMAND, true) -> {
                showLoadingProgress(mActivity, childFragmentManager)
                getCmdGrp3(trnfOrdCountId) { initial() }
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="...function...">
    fun configOptionsMenu() {
        // A null cfmType, as for an unsaved document, hides the whole "other" group. Otherwise
        // edit, cancel and confirm are hidden first, then shown per status: REVISE and NEW show
        // cancel, CANCEL shows edit, and CONFIRM, RETURN and HOLD show edit and cancel. Confirm
        // stays hidden in every branch.
        if (TransferProductCountModel.newInstance().cfmType != null) {
            menu?.findItem(R.id.other)?.isVisible = true
            menu?.findItem(R.id.edit)?.isVisible = false
            menu?.findItem(R.id.cancel)?.isVisible = false
            menu?.findItem(R.id.confirm)?.isVisible = false
            when (Status.fromNo(TransferProductCountModel.newInstance().cfmType)) {
                Status.Type.REVISE -> {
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
                Status.Type.NEW -> {
                    menu?.findItem(R.id.edit)?.isVisible = false
                    menu?.findItem(R.id.cancel)?.isVisible = true
                    menu?.findItem(R.id.confirm)?.isVisible = false
                }
                Status.Type.RETURN -> {
                    menu?.findItem(R.id.edit)?.isVisible = true
                    menu?.findItem(R.id.cancel)?.isVisible = true
                    menu?.findItem(R.id.confirm)?.isVisible = false
                }
                Status.Type.HOLD -> {
                    menu?.findItem(R.id.edit)?.isVisible = true
                    menu?.findItem(R.id.cancel)?.isVisible = true
                    menu?.findItem(R.id.confirm)?.isVisible = false
                }
                else -> {
                }
            }
        } else {
            menu?.findItem(R.id.other)?.isVisible = false
        }
    }

    /**
     * Returns true only when the model's product list exists and has at least one entry.
     */
    fun validateData(): Boolean {
        val prodId: ArrayList<CmdGrp3Dao.Response.TTrnfOrdCountProd?>? = TransferProductCountModel.newInstance().prodId
        // The elvis operator binds tighter than >, so this reads as (size ?: 0) > 0, and a null
        // list counts as empty.
        return prodId?.size ?: 0 > 0
    }

    fun setAdapterOrNotifyDataSetChanged() {
        // The first call builds the adapter and wires the row click. Later calls only swap in the
        // model's current list and status.
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
                setLinearVertical(mActivity)
                isNestedScrollingEnabled = false
                adapter = TransferProductCountSummaryAdapter(
                    TransferProductCountModel.newInstance().prodId,
                    TransferProductCountModel.newInstance().cfmType
                )
                (adapter as TransferProductCountSummaryAdapter).setOnItemClickListener { _, item: CmdGrp3Dao.Response.TTrnfOrdCountProd? ->
                    itemDelete = item
                    // The prompt cannot be dismissed by tapping outside, so the user has to pick
                    // OK or Cancel.
                    val builder = AlertDialog2.Builder().setIsCancelable(false).setMessage(getString(R.string.do_you_want_to_delete_item))
                        .setButtonRightText(getString(R.string.ok)).setButtonLeftText(getString(R.string.cancel))
                    builder.show(childFragmentManager, TransferProductCountModel.newInstance().TAG_DIALOG_DELETE_ITEM)
                }
            }
        } else {
            // Data is replaced only when the attached adapter is this summary adapter, and
            // notifyDataSetChanged then redraws all rows.
            if (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter is TransferProductCountSummaryAdapter) {
                (requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter as TransferProductCountSummaryAdapter).item =
                    TransferProductCountModel.newInstance().prodId
                (requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter as TransferProductCountSummaryAdapter)
                    .cfmTyp = TransferProductCountModel.newInstance().cfmType
                requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
            }
        }
    }

    fun expandMoreDetails(visible: Boolean) {
        val slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up)
        val slideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down)
        val clMoreDetails = requireView().findViewById<ConstraintLayout>(R.id.clGroup)

        // The group opens only when asked and currently hidden. Any other case, including a
        // request to show an already shown group, hides it.
        if (visible && !clMoreDetails.isShown) {
            clMoreDetails.visibility = View.VISIBLE
            clMoreDetails.isClickable = true
            clMoreDetails.startAnimation(slideDown)
        } else {
            clMoreDetails.visibility = View.GONE
            clMoreDetails.isClickable = false
            clMoreDetails.startAnimation(slideUp)
        }

        // The icon follows the state after the change: arrow_up while the group is shown,
        // arrow_down once it is hidden.
        val idIcon = when (requireView().findViewById<ConstraintLayout>(R.id.clGroup).isShown) {
            true -> R.drawable.arrow_up
            false -> R.drawable.arrow_down
        }
        requireView().findViewById<XImageView>(R.id.imageViewDropDown).setImageResource(idIcon)
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="...companion...">
    companion object {
        /**
         * Holds the cached fragment that newInstance() returns; destroyFragment() sets it back to
         * null.
         */
        var fragment: TransferProductCountSummaryFragment? = null

        fun newInstance(): TransferProductCountSummaryFragment {
            // Creates a fragment only when none is cached, so repeated calls return the same
            // object.
            if (fragment == null) fragment = TransferProductCountSummaryFragment()
            return fragment!!
        }
    }
// </editor-fold>
}
