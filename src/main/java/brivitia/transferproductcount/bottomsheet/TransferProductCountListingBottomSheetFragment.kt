/*
 * A bottom sheet that offers the confirm, revise, cancel and return actions for one transfer order
 * count record, and sends the chosen action to the server. The record arrives as a JSON string in
 * the arguments and is parsed in onViewCreated. setWidgetEvent then calls setUI to show only the
 * buttons its cfmTyp allows, and each button opens an AlertDialog2 whose tag names the action.
 * Confirming the dialog stores the matching status code in mStatus. It then runs getCmdGroup,
 * which refreshes the command group held by TransferProductCountModel, then command, which posts
 * the status, then clearSessionAndNextStep, which clears the session and hands control to the
 * host. The API alert callbacks use the request tag to either replay this chain after a session
 * alert or reset it after a command error.
 */
package brivitia.transferproductcount.bottomsheet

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
import brivitia.transferproductcount.R
import brivitia.transferproductcount.model.TransferProductCountModel
import brivitia.transferproductcountapi.api.TransferProductCountApi
import brivitia.transferproductcountapi.dao.CmdGrp3Dao
import brivitia.transferproductcountapi.dao.CommandDao
import brivitia.transferproductcountapi.dao.ListingDao
import brivitia.transferproductcountapi.model.RequestApiModel

class TransferProductCountListingBottomSheetFragment : BaseBottomSheetDialogFragment(), ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick {

    companion object {
        /**
         * Stores the record as raw text under "mListing". Parsing waits until onViewCreated, so a
         * string that fails to parse leaves mListing null instead of failing here.
         */
        fun newInstance(mListing: String?): TransferProductCountListingBottomSheetFragment {
            val fragment = TransferProductCountListingBottomSheetFragment()
            fragment.arguments = Bundle().apply {
                putString("mListing", mListing)
            }
            return fragment
        }
    }

    /**
     * The record being acted on. Its cfmTyp decides which buttons setUI shows, and command
     * overwrites it after a successful action so clearSessionAndNextStep can branch on the new
     * value.
     */
    var mListing: ListingDao.Response.UspTTrnfOrdCount? = null
    /**
     * Status code of the last confirmed action. It is kept in saved state so a session retry can
     * replay command with it, and it is set to null after a command error so nothing is replayed.
     */
    var mStatus: String? = null

    /**
     * Consulted before getOnConfirmClickListener. When it is null, the host is looked up from the
     * fragment hierarchy each time it is needed.
     */
    private var onCommitClickListener: OnCommitClickListener? = null

    /**
     * Host callbacks after a successful action: onGotoReceive for a revise, with the order count
     * id, and onRefresh for every other status.
     */
    interface OnCommitClickListener {
        fun onGotoReceive(dialog: TransferProductCountListingBottomSheetFragment?, pointId: Int)
        fun onRefresh(dialog: TransferProductCountListingBottomSheetFragment?)
    }

    /**
     * Prefers the parent fragment and falls back to the activity. A host that does not implement
     * the interface raises ClassCastException, which is turned into null, and callers then just
     * dismiss the sheet.
     */
    private fun getOnConfirmClickListener(): OnCommitClickListener? {
        val parentFragment = parentFragment
        return try {
            if (parentFragment != null)
                parentFragment as OnCommitClickListener
            else
                (activity as OnCommitClickListener?)
        } catch (e: ClassCastException) {
            null
        }
    }

    /**
     * Hides all four buttons first, so only the types returned by getNewStatus end up visible. If
     * Status.fromNo finds no type for cfmTyp, every button stays hidden.
     */
    private fun setUI() {
        val type = Status.fromNo(mListing?.cfmTyp)
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel).visibility = View.GONE
        // The return button is reached with a safe call, so a layout without that view is skipped
        // instead of failing.
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)?.visibility = View.GONE
        // The allowed next types come from the current type together with the confirming user id
        // in the command group stored in TransferProductCountModel.
        type?.let { status ->
            status.getNewStatus(
                TransferProductCountModel.newInstance().cmdGrp3?.tTrnfOrdCount?.cfmUsrId
            ).forEach {
                // Any returned type other than these four leaves the buttons unchanged.
                when (it) {
                    Status.Type.CONFIRM ->
                        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm).visibility = View.VISIBLE
                    Status.Type.REVISE ->
                        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit).visibility = View.VISIBLE
                    Status.Type.CANCEL ->
                        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel).visibility = View.VISIBLE
                    Status.Type.RETURN ->
                        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)?.visibility = View.VISIBLE
                    else -> {}
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // On recreation, both values come from saved state rather than the arguments. This way a
        // cfmTyp updated by a successful command, and a pending mStatus, survive a configuration
        // change.
        if (savedInstanceState != null) {
            mListing = try {
                gsonCreate().fromJson(
                    savedInstanceState.getString("mListing"),
                    ListingDao.Response.UspTTrnfOrdCount::class.java
                )
            } catch (e: Exception) {
                null
            }
            mStatus = savedInstanceState.getString("mStatus")
        } else {
            mListing = try {
                gsonCreate().fromJson(
                    arguments?.getString("mListing"),
                    ListingDao.Response.UspTTrnfOrdCount::class.java
                )
            } catch (e: Exception) {
                null
            }
        }
        // Parsing happens before the base call, so anything the base class runs from here already
        // sees mListing.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Serialised the same way as the newInstance argument, so both branches of onViewCreated
        // parse identical input.
        outState.putString("mListing", gsonCreate().toJson(mListing))
        outState.putString("mStatus", mStatus)
    }

    override fun initial() {}

    /**
     * view is still null while the dialog view is being built, so the layout is inflated without a
     * parent and its own root is returned.
     */
    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View =
        inflater.inflate(
            R.layout.fragment_bottom_sheet_transfer_product_count_listing,
            view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout)
        )

    /**
     * setUI runs before the listeners are attached, so hidden buttons already have the right
     * visibility. Each listener only opens a confirmation dialog, and nothing is sent until its
     * right button is pressed.
     */
    override fun setWidgetEvent() {
        setUI()
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm)?.setOnClickListener(object :
            OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder(
                    "",
                    getString(R.string.need_to_confirm_the_document)
                ).show(
                    childFragmentManager,
                    TransferProductCountModel.newInstance().TAG_DIALOG_CONFIRM
                )
            }
        })
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit)?.setOnClickListener(object :
            OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder(
                    "",
                    getString(R.string.need_to_revise_the_document)
                ).show(
                    childFragmentManager,
                    TransferProductCountModel.newInstance().TAG_DIALOG_REVISE
                )
            }
        })
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel)?.setOnClickListener(object :
            OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder(
                    "",
                    getString(R.string.need_to_cancel_the_document)
                ).show(
                    childFragmentManager,
                    TransferProductCountModel.newInstance().TAG_DIALOG_CANCEL
                )
            }
        })
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)?.setOnClickListener(object :
            OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder(
                    "",
                    getString(R.string.need_to_return_the_document)
                ).show(
                    childFragmentManager,
                    TransferProductCountModel.newInstance().TAG_DIALOG_RETURN
                )
            }
        })
    }

    /**
     * Left button, cancel and close only delegate to the base class, so declining leaves mStatus
     * and mListing as they were.
     */
    override fun onAlertDialog2ButtonLeftClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(view, tag, dialog)
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        // Tags of other dialogs, such as ones raised by the API listeners, fall through without
        // any request.
        if (
            tag == TransferProductCountModel.newInstance().TAG_DIALOG_CONFIRM
            || tag == TransferProductCountModel.newInstance().TAG_DIALOG_REVISE
            || tag == TransferProductCountModel.newInstance().TAG_DIALOG_CANCEL
            || tag == TransferProductCountModel.newInstance().TAG_DIALOG_RETURN
        ) {
            // Maps the tag to a status code. For example, TAG_DIALOG_REVISE gives
            // Status.Type.REVISE.no, which is later posted by command and makes
            // clearSessionAndNextStep call onGotoReceive. Inside this guard, one of the four codes
            // is always chosen.
            mStatus =
                when (tag == TransferProductCountModel.newInstance().TAG_DIALOG_CONFIRM) {
                    true -> Status.Type.CONFIRM.no
                    else -> when (tag == TransferProductCountModel.newInstance().TAG_DIALOG_REVISE) {
                        true -> Status.Type.REVISE.no
                        else -> when (tag == TransferProductCountModel.newInstance().TAG_DIALOG_CANCEL) {
                            true -> Status.Type.CANCEL.no
                            else -> when (tag == TransferProductCountModel.newInstance().TAG_DIALOG_RETURN) {
                                true -> Status.Type.RETURN.no
                                else -> null
                            }
                        }
                    }
                }
            // The command group is fetched first, so command builds its request from the freshly
            // stored cmdGrp3 of this record.
            getCmdGroup(
                pointId = mListing?.trnfOrdCountId
            ) {
                this.command(
                    cfmTyp = mStatus ?: ""
                )
            }
        }
    }

    override fun onAlertDialog2Cancel(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(view, tag, dialog)
    }

    override fun onAlertDialog2Close(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Close(view, tag, dialog)
    }

    /**
     * Shows progress, then requests the command group for pointId using the cmdGrp3 currently held
     * by the model. Errors are reported through ApiAlertFragmentListener with TAG_API_CMD_GRP_3,
     * which routes them to this fragment's onApiAlertDialog callbacks. onNext runs only after a
     * success.
     */
    fun getCmdGroup(
        pointId: Int? = null,
        onNext: () -> Unit
    ) {
        showLoadingProgress(activity, childFragmentManager)
        activity?.let {
            TransferProductCountApi(pointId = pointId).cmdGrp3(
                context = it,
                request = RequestApiModel.newInstance().getCmdGrp3Request(
                    cmdGrp3 = TransferProductCountModel.newInstance().cmdGrp3
                ),
                listener = object :
                    ApiAlertFragmentListener<CmdGrp3Dao.Response>(
                        this@TransferProductCountListingBottomSheetFragment,
                        RequestApiModel.newInstance().TAG_API_CMD_GRP_3
                    ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        response: CmdGrp3Dao.Response?,
                        alert: BaseResponseAlert?,
                        grp: BaseCmdGrp3?
                    ) {
                        // The response is stored before onNext, because command reads cmdGrp3 and
                        // the other fields back from the model.
                        TransferProductCountModel.newInstance()
                            .notifyTransferProductCountModelDataSetChange(response)
                        dismissLoadingProgress(activity, childFragmentManager)
                        onNext()
                    }
                }
            )
        }
    }

    /**
     * Posts cfmTyp together with the warehouse, department, product and deleted-product values
     * held by the model. The request tag TAG_API_COMMAND lets onApiAlertDialogAlertErrorClick
     * recognise a failed command.
     */
    fun command(
        cfmTyp: String,
    ) {
        showLoadingProgress(activity, childFragmentManager)
        activity?.let {
            TransferProductCountApi().command(
                context = it,
                request = RequestApiModel.newInstance().getCommandRequest(
                    TransferProductCountModel.newInstance().cmdGrp3,
                    TransferProductCountModel.newInstance().fromWhId,
                    TransferProductCountModel.newInstance().toDepId,
                    TransferProductCountModel.newInstance().toWhId,
                    TransferProductCountModel.newInstance().prodId,
                    TransferProductCountModel.newInstance().tTrnfOrdCountProdDelete,
                    cfmTyp
                ),
                listener = object :
                    ApiAlertFragmentListener<CommandDao.Response>(
                        this@TransferProductCountListingBottomSheetFragment,
                        RequestApiModel.newInstance().TAG_API_COMMAND
                    ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        response: CommandDao.Response?,
                        alert: BaseResponseAlert?,
                        grp: BaseCmdGrp3?
                    ) {
                        dismissLoadingProgress(activity, childFragmentManager)
                        // Updating the record first means clearSessionAndNextStep sees the new
                        // status, and onSaveInstanceState saves it.
                        mListing?.cfmTyp = cfmTyp
                        clearSessionAndNextStep()
                    }
                }
            )
        }
    }

    /**
     * Clears the session for the current cmdGrp3. Only on a successful clear does it notify the
     * host: a REVISE record goes to onGotoReceive, and any other status to onRefresh. When no host
     * is found, the sheet is dismissed instead.
     */
    fun clearSessionAndNextStep() {
        context?.let {
            Session(context = it).clear(
                cmdGrp3 = TransferProductCountModel.newInstance().cmdGrp3,
                listener = object : Session.OnSessionListener {
                    override fun onClearSuccess() {
                        if (mListing?.cfmTyp == Status.Type.REVISE.no) {
                            (onCommitClickListener
                                ?: getOnConfirmClickListener())?.let {
                                it.onGotoReceive(
                                    this@TransferProductCountListingBottomSheetFragment,
                                    TransferProductCountModel.newInstance().cmdGrp3?.tTrnfOrdCount?.trnfOrdCountId
                                        ?: -999
                                )
                            } ?: dismiss()
                        } else {
                            (onCommitClickListener
                                ?: getOnConfirmClickListener())?.let {
                                it.onRefresh(
                                    this@TransferProductCountListingBottomSheetFragment
                                )
                            } ?: dismiss()
                        }
                        // Runs after either host callback, so the sheet closes on every successful
                        // clear.
                        dismiss()
                    }
                },
                tag = RequestApiModel.newInstance().TAG_API_CLEAR_SESSION
            )
        }
    }

    override fun onApiAlertDialogErrorDismiss(
        view: View?,
        tag: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogErrorDismiss(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(
        view: View?,
        tag: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmLeftClick(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
        // For a session alert on the CMD_GRP_3 request, the server's controlSessionRequest is
        // copied into the shared cmdGrp3. The fetch is then retried, and the pending command, if
        // any, is replayed with the saved mStatus.
        if (tag == RequestApiModel.newInstance().TAG_API_CMD_GRP_3) {
            // Only the session case is handled here, and any other alert case leaves the chain
            // stopped.
            responseAlert.onAlertCase(
                listener = object : AlertCaseListener {
                    override fun onSession() {
                        TransferProductCountModel.newInstance().cmdGrp3?.let {
                            it.controlSessionRequest =
                                cmdGrp3?.controlSessionRequest
                        }
                        getCmdGroup(
                            mListing?.trnfOrdCountId
                        ) {
                            // With mStatus null, for example after a command error reset it, the
                            // retry only refreshes the command group and posts nothing.
                            mStatus?.let { command(it) }
                        }
                    }
                }
            )
        }
    }

    /**
     * A failed command clears the model through clearModel and drops mStatus, so a later session
     * retry cannot resend it. The follow-up fetch has no pointId and an empty onNext.
     */
    override fun onApiAlertDialogAlertErrorClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        if (tag == RequestApiModel.newInstance().TAG_API_COMMAND) {
            TransferProductCountModel.newInstance().clearModel(activity)
            mStatus = null
            getCmdGroup {}
        }
    }

    /**
     * Message and service error clicks get only the base handling, and the action chain is not
     * resumed.
     */
    override fun onApiAlertDialogAlertMessageClick(
        view: View?,
        tag: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertMessageClick(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogServiceErrorClick(
        view: View?,
        tag: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogServiceErrorClick(view, tag, dialog, alert, grp)
    }

    /**
     * The connection-lost buttons are left to the base class as well, and this class retries no
     * request from them.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(
        view: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostLeftClick(view, tag, dialog)
    }

    override fun onApiAlertDialogConnectionLostRightClick(
        view: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostRightClick(view, tag, dialog)
    }

}
