/*
 * Shows the actions available for one transfer count document as buttons in a bottom sheet, and
 * runs the chosen action against the server. A tap opens a confirmation dialog whose tag is mapped
 * to a status code in mStatus. getCmdGroup then fetches the command group into
 * TransferConsignProductCountModel, and only in its success callback does command send that
 * status. After the command succeeds, clearSessionAndNextStep clears the session and hands control
 * to the host through OnCommitClickListener. Session and error alerts from either request come
 * back through the listener overrides, matched by tag, to retry or reset the chain.
 */
package brivitia.transferconsignproductcount.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import brivitia.authenticationapi.Session
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.BaseBottomSheetDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.status.Status
import brivitia.common.widget.status.getNewStatus
import brivitia.transferconsignproductcount.R
import brivitia.transferconsignproductcount.model.TransferConsignProductCountModel
import brivitia.transferconsignproductcountapi.api.TransferConsignProductCountApi
import brivitia.transferconsignproductcountapi.dao.CmdGrp3Dao
import brivitia.transferconsignproductcountapi.dao.CommandDao
import brivitia.transferconsignproductcountapi.dao.ListingDao
import brivitia.transferconsignproductcountapi.model.RequestApiModel

/**
 * Dialogs and API alerts are shown in childFragmentManager with tags, and this fragment receives
 * their button clicks through the two listener interfaces, telling them apart by those tags.
 */
class TransferProductCountListingBottomSheetFragment : BaseBottomSheetDialogFragment(), ApiDialog.OnApiAlertListener, AlertDialog2.Listener.OnButtonClick {
    companion object {
        /**
         * The listing arrives as a raw string under "mListing" and is only parsed as JSON in
         * onViewCreated; a string that fails to parse leaves mListing null.
         */
        fun newInstance(
            mListing: String?
        ): TransferProductCountListingBottomSheetFragment {
            val args = Bundle()
            args.putString("mListing", mListing)
            val fragment = TransferProductCountListingBottomSheetFragment()
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Filled from arguments or saved state in onViewCreated; its cfmTyp decides which buttons
     * setUI shows and which host callback clearSessionAndNextStep makes.
     */
    var mListing: ListingDao.Response.UspTConsTrnfOrdCount? = null
    /**
     * Status code picked from the confirmed dialog's tag; it is saved across recreation so a
     * session retry in onApiAlertDialogAlertConfirmRightClick can resend the same command.
     */
    var mStatus: String? = null
    private var onCommitClickListener: OnCommitClickListener? = null
    /**
     * Host callbacks made after a successful command: onGotoReceive when the document was revised,
     * onRefresh for every other status.
     */
    interface OnCommitClickListener {
        fun onGotoReceive(dialog: TransferProductCountListingBottomSheetFragment, pointId: Int)
        fun onRefresh(dialog: TransferProductCountListingBottomSheetFragment)
    }
    // Falls back to the parent fragment, or else the activity, when it implements the listener
    private fun getOnConfirmClickListener(): OnCommitClickListener? {
        val parent = parentFragment
        return try {
            // A non-null parent that does not implement the interface throws ClassCastException
            // and yields null; the activity is not tried in that case.
            if (parent != null) parent as OnCommitClickListener
            else activity as OnCommitClickListener?
        } catch (e: ClassCastException) {
            null
        }
    }
    /**
     * Runs only after a command succeeds. It clears the session for the model's cmdGrp3 and acts
     * only in onClearSuccess, so nothing happens if the clear never reports success or context is
     * null. If no host listener is found, the sheet just dismisses.
     */
    fun clearSessionAndNextStep() {
        context?.let {
            val mSession = Session(it)
            mSession.clear(TransferConsignProductCountModel.newInstance().cmdGrp3, object: Session.OnSessionListener {
                override fun onClearSuccess() {
                    // command sets cfmTyp just before this runs, so after a revise it equals
                    // Status.Type.REVISE.no and the host gets onGotoReceive. A null mListing fails
                    // the comparison and goes to onRefresh.
                    if (mListing?.cfmTyp == Status.Type.REVISE.no) {
                        (onCommitClickListener ?: getOnConfirmClickListener())?.run {
                            // -999 when the count document id is not known
                            onGotoReceive(this@TransferProductCountListingBottomSheetFragment, TransferConsignProductCountModel.newInstance().cmdGrp3?.tConsTrnfOrdCount?.consTrnfOrdCountId ?: -999)
                        } ?: run { dismiss() }
                    } else {
                        (onCommitClickListener ?: getOnConfirmClickListener())?.run {
                            onRefresh(this@TransferProductCountListingBottomSheetFragment)
                        } ?: run { dismiss() }
                    }
                    // Reached in both branches, after the host callback has run.
                    dismiss()
                }
            }, RequestApiModel.newInstance().TAG_API_CLEAR_SESSION)
        }
    }
    /**
     * Builds the request from fields that getCmdGroup has just written into the model, plus
     * cfmTyp. Callers must therefore invoke it from getCmdGroup's onNext, as
     * onAlertDialog2ButtonRightClick and the session retry do.
     */
    fun command(cfmTyp: String) {
        showLoadingProgress(activity, childFragmentManager)
        activity?.let {
            val mService = TransferConsignProductCountApi()
            mService.command(
                context = it,
                request = RequestApiModel.newInstance().getCommandRequest(
                    cmdGrp3 = TransferConsignProductCountModel.newInstance().cmdGrp3,
                    consTrnfTypIdx = TransferConsignProductCountModel.newInstance().consTrnfTypIdx,
                    fromConsGpBarId = TransferConsignProductCountModel.newInstance().fromConsGpBarId,
                    toConsGpBarId = TransferConsignProductCountModel.newInstance().toConsGpBarId,
                    toConsCusId = TransferConsignProductCountModel.newInstance().toConsCusId,
                    toDepId = TransferConsignProductCountModel.newInstance().toDepId,
                    prodId = TransferConsignProductCountModel.newInstance().prodId,
                    tTrnfOrdCountProdDelete = TransferConsignProductCountModel.newInstance().tTrnfOrdCountProdDelete,
                    cfmTyp = cfmTyp
                ),
                listener = object : ApiAlertFragmentListener<CommandDao.Response>(
                    this, RequestApiModel.newInstance().TAG_API_COMMAND
                ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        response: CommandDao.Response?,
                        alert: BaseResponseAlert?,
                        grp: BaseCmdGrp3?
                    ) {
                        dismissLoadingProgress(activity, childFragmentManager)
                        // Must be set before clearSessionAndNextStep, which reads cfmTyp to choose
                        // between onGotoReceive and onRefresh.
                        mListing?.cfmTyp = cfmTyp
                        clearSessionAndNextStep()
                    }
                }
            )
        }
    }

    /**
     * Hides all four action buttons, then shows only the ones getNewStatus returns for the current
     * status and the confirming user id. The return button is looked up as nullable, so a layout
     * without it is tolerated.
     */
    private fun setUI() {
        val mCnfCondition = Status.fromNo(mListing?.cfmTyp)
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel).visibility = View.GONE
        requireView().findViewById<ConstraintLayout?>(R.id.constraint_buttonDocumentReturn)?.visibility = View.GONE
        mCnfCondition?.let {
            // For example, if getNewStatus yields CONFIRM and CANCEL, only the confirm and cancel
            // buttons end up visible; types with no matching button are ignored.
            for (type in it.getNewStatus(cfmUsrId = TransferConsignProductCountModel.newInstance().cmdGrp3?.tConsTrnfOrdCount?.cfmUsrId)) {
                when (type) {
                    Status.Type.CONFIRM -> {
                        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm).visibility = View.VISIBLE
                    }
                    Status.Type.CANCEL -> {
                        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel).visibility = View.VISIBLE
                    }
                    Status.Type.REVISE -> {
                        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit).visibility = View.VISIBLE
                    }
                    Status.Type.RETURN -> {
                        requireView().findViewById<ConstraintLayout?>(R.id.constraint_buttonDocumentReturn)?.visibility = View.VISIBLE
                    }
                    else -> {}
                }
            }
        }
    }
    /**
     * pointId goes to the API constructor, not to the request body. On success the response is
     * pushed into the model first, then progress is dismissed, then onNext runs. Failures do not
     * reach onNext; they arrive as alerts tagged TAG_API_CMD_GRP_3.
     */
    fun getCmdGroup(pointId: Int? = null, onNext: () -> Unit) {
        showLoadingProgress(activity, childFragmentManager)
        activity?.let {
            val mService = TransferConsignProductCountApi(pointId)
            mService.cmdGrp3(
                context = it,
                request = RequestApiModel.newInstance().getCmdGrp3Request(cmdGrp3 = TransferConsignProductCountModel.newInstance().cmdGrp3),
                listener = object : ApiAlertFragmentListener<CmdGrp3Dao.Response>(this,
                    RequestApiModel.newInstance().TAG_API_CMD_GRP_3
                ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        response: CmdGrp3Dao.Response?,
                        alert: BaseResponseAlert?,
                        grp: BaseCmdGrp3?
                    ) {
                        // Must come before onNext, because command reads cmdGrp3 and the transfer
                        // ids from the model.
                        TransferConsignProductCountModel.newInstance().notifyTransferProductCountModelDataSetChange(response)
                        dismissLoadingProgress(activity, childFragmentManager)
                        onNext()
                    }
                }
            )
        }
    }

    override fun initial() {

    }
    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_bottom_sheet_transfer_consign_product_count_listing, view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout))
    }
    /**
     * setUI runs first, so button visibility reflects the listing before any click is possible.
     */
    override fun setWidgetEvent() {
        setUI()
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm)?.apply {
            setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    // The confirmation dialog's tag is what onAlertDialog2ButtonRightClick later
                    // maps to Status.Type.CONFIRM.no; the other three buttons follow the same
                    // pattern with their own tags.
                    AlertDialog2.Builder("", getString(R.string.need_to_confirm_the_document)).show(childFragmentManager, TransferConsignProductCountModel.newInstance().TAG_DIALOG_CONFIRM)
                }
            })
        }
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit)?.apply {
            setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    AlertDialog2.Builder("", getString(R.string.need_to_revise_the_document)).show(childFragmentManager, TransferConsignProductCountModel.newInstance().TAG_DIALOG_REVISE)
                }
            })
        }
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel)?.apply {
            setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    AlertDialog2.Builder("", getString(R.string.need_to_cancel_the_document)).show(childFragmentManager, TransferConsignProductCountModel.newInstance().TAG_DIALOG_CANCEL)
                }
            })
        }
        requireView().findViewById<ConstraintLayout?>(R.id.constraint_buttonDocumentReturn)?.apply {
            setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    AlertDialog2.Builder("", getString(R.string.need_to_return_the_document)).show(childFragmentManager, TransferConsignProductCountModel.newInstance().TAG_DIALOG_RETURN)
                }
            })
        }
    }
    /**
     * The right button accepts the confirmation; tags from other dialogs fall through untouched.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        if (
            tag == TransferConsignProductCountModel.newInstance().TAG_DIALOG_CONFIRM ||
            tag == TransferConsignProductCountModel.newInstance().TAG_DIALOG_REVISE ||
            tag == TransferConsignProductCountModel.newInstance().TAG_DIALOG_CANCEL ||
            tag == TransferConsignProductCountModel.newInstance().TAG_DIALOG_RETURN
        ) {
            // Each tag maps to exactly one status code, for example TAG_DIALOG_CANCEL gives
            // Status.Type.CANCEL.no.
            mStatus = (
                if (tag == TransferConsignProductCountModel.newInstance().TAG_DIALOG_CONFIRM) Status.Type.CONFIRM.no
                else if (tag == TransferConsignProductCountModel.newInstance().TAG_DIALOG_REVISE) Status.Type.REVISE.no
                else if (tag == TransferConsignProductCountModel.newInstance().TAG_DIALOG_CANCEL) Status.Type.CANCEL.no
                else if (tag == TransferConsignProductCountModel.newInstance().TAG_DIALOG_RETURN) Status.Type.RETURN.no
                else null
            )
            // The command is sent only from inside getCmdGroup's success callback, so the model is
            // refreshed for this document id before the command is built.
            getCmdGroup(mListing?.consTrnfOrdCountId) { command(mStatus ?: "") }
        }
    }
    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        // Only alerts tagged TAG_API_CMD_GRP_3 are handled here; confirm alerts for other tags get
        // only the base behaviour.
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
        // On a session alert for the command group request, the returned controlSessionRequest is
        // copied into the model and the whole fetch-then-command chain is retried; the command
        // only if one is pending.
        if (tag == RequestApiModel.newInstance().TAG_API_CMD_GRP_3) onAlertCase(responseAlert = responseAlert, listener = object : AlertCaseListener {
            override fun onSession() {
                TransferConsignProductCountModel.newInstance().cmdGrp3?.controlSessionRequest = cmdGrp3?.controlSessionRequest
                getCmdGroup(mListing?.consTrnfOrdCountId) { mStatus?.let { command(it) } }
            }
        })
    }
    /**
     * On an error alert from the command request, the model is cleared and mStatus is reset, so a
     * later session retry will not resend the failed status.
     */
    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        if (tag == RequestApiModel.newInstance().TAG_API_COMMAND) {
            TransferConsignProductCountModel.newInstance().clearModel(requireContext())
            mStatus = null
            // Refetches with no pointId and no follow-up command, only to reload the model.
            getCmdGroup {}
        }
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved as JSON, the same format newInstance puts in the arguments, so onViewCreated
        // parses both sources the same way.
        outState.putString("mListing", gsonCreate().toJson(mListing))
        outState.putString("mStatus", mStatus)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Saved state takes priority over arguments, so a recreated sheet keeps a cfmTyp that
        // command updated rather than the original one.
        if (savedInstanceState != null) {
            mListing = savedInstanceState.getString("mListing")?.let {
                try {
                    gsonCreate().fromJson(it, ListingDao.Response.UspTConsTrnfOrdCount::class.java)
                } catch (ignored: Exception) { null }
            }
            // Only restored from saved state; a fresh instance starts with no pending status.
            mStatus  = savedInstanceState.getString("mStatus")
        } else {
            mListing = arguments?.getString("mListing")?.let {
                try {
                    gsonCreate().fromJson(it, ListingDao.Response.UspTConsTrnfOrdCount::class.java)
                } catch (ignored: Exception) { null }
            }
        }
        // Both fields are assigned before the base class's onViewCreated runs.
        super.onViewCreated(view, savedInstanceState)
    }
}
