/*
 * Shows a bottom sheet of document actions for a receive listing and carries out the status change
 * the user picks. setUI shows only the buttons for the statuses that getNewStatus allows from the
 * current status and user. Each button opens a confirmation dialog whose right button stores the
 * new status in mNewCfmTyp. The change then runs as a chain: cmdGrp3 fetches fresh receive data
 * into mCmdGrp3, command builds and submits the request, and on success clearSessionAndNextStep
 * clears the session and tells a listener to open the receive page or refresh. Connection-lost and
 * session alerts re-enter this chain at the step that failed.
 */
package brivitia.receive.bottomsheet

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
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.putInt
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.status.Status
import brivitia.common.widget.status.getNewStatus
import brivitia.receive.R
import brivitia.receiveapi.CmdGrp1Model
import brivitia.receiveapi.CmdGrp3Model
import brivitia.receiveapi.CommandModel
import brivitia.receiveapi.ReceiveApi

private const val REQ_CALL_FOR_EDIT = 0x1

private const val EXT_CFM_TYP = "EXT_CFM_TYP"

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"

private const val EXT_CFM_USR_ID = "EXT_CFM_USR_ID"

private const val EXT_POINT_ID = "EXT_POINT_ID"

private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"

private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"

private const val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"

private const val TAG_API_CLEAR_SESSION = "TAG_API_CLEAR_SESSION"

private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"

private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"

private const val TAG_API_COMMAND = "TAG_API_COMMAND"

private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"

private const val TAG_DIALOG_RETURN = "TAG_DIALOG_RETURN"

private const val TAG_DIALOG_CONFIRM = "TAG_DIALOG_CONFIRM"

private const val TAG_DIALOG_REVISE = "TAG_DIALOG_REVISE"

class ReceiveListingBottomSheetFragment : BaseBottomSheetDialogFragment(),
        ApiDialog.OnApiAlertListener,
        AlertDialog2.Listener.OnButtonClick {

    // Parameters

    private val cfmTyp: String?
        get() = arguments?.getString(EXT_CFM_TYP)

    /**
     * Read from the arguments on every access; initial copies it once into mCmdGrp1, which is what
     * command actually uses.
     */
    private val cmdGrp1: CmdGrp1Model.Response?
        get() = arguments?.getParcelable(EXT_CMD_GRP_1)

    /**
     * Passed to getNewStatus, so the same status can offer different buttons to different users.
     */
    private val cfmUsrId: Int?
        get() = arguments?.getIntOrNull(EXT_CFM_USR_ID)

    /**
     * Used both to build the ReceiveApi for cmdGrp3 and as the point forwarded to onGotoReceive
     * after a revise.
     */
    private val pointId: Int?
        get() = arguments?.getIntOrNull(EXT_POINT_ID)

    /**
     * Latest successful cmdGrp3 response; null until the first fetch succeeds. command reads its
     * controlSessionRequest and tRcv, and the session clear is done for it.
     */
    internal var mCmdGrp3: CmdGrp3Model.Response? = null
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * Status number chosen in the last accepted dialog; command writes it into the first tRcv, and
     * after success it decides between going to the receive page and refreshing.
     */
    private var mNewCfmTyp: String? = null

    /**
     * Checked before onConfirmClickListener when choosing whom to notify after a successful
     * command.
     */
    private var onCommitClickListener: OnCommitClickListener? = null

    // Parent fragment, or the activity when there is none, if it implements the listener
    private val onConfirmClickListener: OnCommitClickListener?
        get() = try {
            // If a parent fragment exists but does not implement the listener, the cast throws and
            // the result is null; the activity is then not tried. A null activity also yields null
            // through the nullable cast.
            if (parentFragment != null) parentFragment as OnCommitClickListener else activity as OnCommitClickListener?
        } catch (e: ClassCastException) {
            null
        }

    /**
     *  ***** ***** ***** ***** ***** Functions
     */

    private fun setUI() {
        // Shadows the String argument with its Status; when fromNo gives null, getNewStatus is
        // skipped and every button stays hidden.
        val cfmTyp = Status.fromNo(cfmTyp)
        // All buttons are hidden first so that only allowed transitions become visible; the first
        // three views must exist in the layout because of !!, while the return button may be
        // absent.
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm)!!.visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit)!!.visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel)!!.visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)?.visibility = View.GONE
        // For example, if the allowed list is [CONFIRM, CANCEL], only the confirm and cancel
        // buttons are shown, and edit and return stay gone.
        val newCfmTypes = cfmTyp?.getNewStatus(cfmUsrId)
        if (!newCfmTypes.isNullOrEmpty()) {
            for (newCfmType in newCfmTypes) {
                when (newCfmType) {
                    Status.Type.CONFIRM -> requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm)!!.visibility = View.VISIBLE
                    Status.Type.CANCEL -> requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel)!!.visibility = View.VISIBLE
                    // The edit button stands for the REVISE status, which later routes to
                    // onGotoReceive instead of onRefresh.
                    Status.Type.REVISE -> requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit)!!.visibility = View.VISIBLE
                    Status.Type.RETURN -> requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)?.also { it.visibility = View.VISIBLE }
                    else -> Unit
                }
            }
        }
    }

    /**
     * Runs only after command succeeds; the next step starts only from onClearSuccess, so the
     * listener is never told before the session for mCmdGrp3 is cleared.
     */
    private fun clearSessionAndNextStep() {
        Session(context!!).clear(
                mCmdGrp3,
                object : Session.OnSessionListener {
                    override fun onClearSuccess() {
                        // A revise hands pointId, or -999 when it is null, to onGotoReceive; any
                        // other status asks for a refresh. With neither listener available, the
                        // sheet just dismisses itself.
                        if (mNewCfmTyp == Status.Type.REVISE.no) {
                            // Goto next page
                            when (true) {
                                (onCommitClickListener != null) -> onCommitClickListener!!.onGotoReceive(this@ReceiveListingBottomSheetFragment, pointId ?: -999)
                                (onConfirmClickListener != null) -> onConfirmClickListener!!.onGotoReceive(this@ReceiveListingBottomSheetFragment, pointId ?: -999)
                                else -> dismiss()
                            }
                        } else {
                            // Refresh request
                            when (true) {
                                (onCommitClickListener != null) -> onCommitClickListener!!.onRefresh(this@ReceiveListingBottomSheetFragment)
                                (onConfirmClickListener != null) -> onConfirmClickListener!!.onRefresh(this@ReceiveListingBottomSheetFragment)
                                else -> dismiss()
                            }
                        }
                    }
                },
                TAG_API_CLEAR_SESSION
        )
    }

    /**
     *  ***** ***** ***** ***** ***** Restore & Save Functions
     */

    override fun onRestoreState(savedInstanceState: Bundle?) {
        super.onRestoreState(savedInstanceState)
        // Restores the fetched data and the chosen status so that a retry from an alert after
        // recreation still has what command needs.
        mCmdGrp1 = savedInstanceState?.getParcelable(SS_CMD_GRP_1)
        mCmdGrp3 = savedInstanceState?.getParcelable(SS_CMD_GRP_3)
        mNewCfmTyp = savedInstanceState?.getString(SS_NEW_CFM_TYP)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Kept in sync with onRestoreState; the keys must match those read there.
        outState.putParcelable(SS_CMD_GRP_1, mCmdGrp1)
        outState.putParcelable(SS_CMD_GRP_3, mCmdGrp3)
        outState.putString(SS_NEW_CFM_TYP, mNewCfmTyp)
    }

    /**
     *  ***** ***** ***** ***** ***** Initial Functions
     */

    override fun initial() {
        // Copies the argument into state so command works from the field that is also saved and
        // restored.
        mCmdGrp1 = cmdGrp1
    }

    /**
     * If the fragment view does not exist yet, the root passed to inflate is null and the layout
     * is not attached to a parent.
     */
    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.bottom_sheet_receive_listing, view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout))

    override fun setWidgetEvent() {
        // Visibility is set before listeners are attached; all four buttons get a listener whether
        // visible or not, and the return button only when the layout has it.
        setUI()
        // Each dialog is shown with an empty title and a distinct tag; the tag is what
        // onAlertDialog2ButtonRightClick uses to know which status was chosen.
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder(
                        "",
                        getString(R.string.need_to_confirm_the_document)
                ).show(childFragmentManager, TAG_DIALOG_CONFIRM)
            }
        })
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder(
                        "",
                        getString(R.string.need_to_revise_the_document)
                ).show(childFragmentManager, TAG_DIALOG_REVISE)
            }
        })
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder(
                        "",
                        getString(R.string.need_to_cancel_the_document)
                ).show(childFragmentManager, TAG_DIALOG_CANCEL)
            }
        })
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder(
                        "",
                        getString(R.string.need_to_return_the_document)
                ).show(childFragmentManager, TAG_DIALOG_RETURN)
            }
        })
    }

    /**
     *  ***** ***** ***** ***** ***** Communications
     */

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2ButtonLeftClick(v, tag, dialog)
    }

    /**
     * The right button accepts the prompt; only the four action tags trigger the status change.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            TAG_DIALOG_CONFIRM,
            TAG_DIALOG_REVISE,
            TAG_DIALOG_CANCEL,
            TAG_DIALOG_RETURN -> {
                // Listing Confirm new status
                val newCfmTyp = when (tag) {
                    // Maps the dialog tag to its status number, such as TAG_DIALOG_RETURN to
                    // Status.Type.RETURN.no.
                    TAG_DIALOG_CONFIRM -> Status.Type.CONFIRM.no
                    TAG_DIALOG_REVISE -> Status.Type.REVISE.no
                    TAG_DIALOG_CANCEL -> Status.Type.CANCEL.no
                    TAG_DIALOG_RETURN -> Status.Type.RETURN.no
                    else -> null
                }
                // Stored in the field rather than passed along, because command and every retry
                // path read mCmdGrp3 and mNewCfmTyp at the time they run.
                mNewCfmTyp = newCfmTyp
                // Call service
                cmdGrp3 {
                    command()
                }
            }
        }
    }

    /**
     * This and the next overrides only forward to the interface defaults and add no handling of
     * their own.
     */
    override fun onAlertDialog2Cancel(v: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2Cancel(v, tag, dialog)
    }

    override fun onAlertDialog2Close(v: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2Close(v, tag, dialog)
    }

    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, grp)
    }

    override fun onApiAlertDialogErrorDismiss(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogErrorDismiss(v, tag, dialog, responseAlert, grp)
    }

    override fun onApiAlertDialogAlertMessageClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertMessageClick(v, tag, dialog, responseAlert, grp)
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, responseAlert, grp)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, grp)
        when (tag) {
            TAG_API_CMD_GRP_3 -> {
                // Only the session case of a cmdGrp3 alert is handled: the session request carried
                // by the alert is kept and the whole fetch-then-command chain is rerun.
                responseAlert.onAlertCase(
                        object : AlertCaseListener {
                            override fun onSession() {
                                // controlSession is inherited; cmdGrp3 sends it, so the retry
                                // carries the session the server asked for.
                                controlSession = grp?.controlSessionRequest
                                cmdGrp3 {
                                    command()
                                }
                            }
                        }
                )
            }
        }
    }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, grp)
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        when (tag) {
            // Leaving a connection-lost alert with the CMD_GRP_1 tag closes the sheet; other tags
            // get only the default behaviour.
            TAG_API_CMD_GRP_1 -> dismiss()
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            // Call service
            TAG_API_CMD_GRP_3 -> {
                cmdGrp3 {
                    command()
                }
            }
            // A failed command retries only command, reusing the mCmdGrp3 already fetched, while a
            // failed fetch reruns both steps.
            TAG_API_COMMAND -> {
                command()
            }
        }
    }

    /**
     *  ***** ***** ***** ***** ***** Networks
     */

    internal fun cmdGrp3(onNext: () -> Unit) {
        val cmdGrp3Request = CmdGrp3Model.Request()
        // With no session stored yet, an empty list is sent instead of null.
        cmdGrp3Request.controlSessionRequest = controlSession ?: arrayListOf()
        ReceiveApi(pointId).cmdGrp3(
                context!!,
                cmdGrp3Request,
                object : ApiAlertFragmentListener<CmdGrp3Model.Response>(this@ReceiveListingBottomSheetFragment, TAG_API_CMD_GRP_3) {
                    override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
                        // Only the first tRcv has its rcvDate parsed and written back with the
                        // same pattern before the response is stored; tRcv0 and data.tRcv's first
                        // element are the same object.
                        data?.tRcv?.firstOrNull()?.also { tRcv0 ->
                            tRcv0.rcvDate = data.tRcv?.firstOrNull()?.rcvDate
                                    .toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                                    .toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                        }
                        // Stored before onNext so the next step reads this response rather than an
                        // older one.
                        mCmdGrp3 = data
                        onNext()
                    }
                }
        )
    }

    internal fun command() {
        // Copies the fields of mCmdGrp1 into a command request through a Gson round trip, which
        // fills only the properties whose JSON names match. A null mCmdGrp1 serializes to "null",
        // parses to null and so falls back to an empty Request, as does a parse failure.
        val cmdGrp1Json = gsonCreate().toJson(mCmdGrp1)
        val commandRequest = try {
            gsonCreate().fromJson(cmdGrp1Json, CommandModel.Request::class.java)
        } catch (ex: Exception) {
            null
        } ?: CommandModel.Request()
        commandRequest.controlSessionRequest = mCmdGrp3?.controlSessionRequest
        // Each tRcv is copied into the request type the same way; if mCmdGrp3 or its tRcv is null,
        // or parsing fails, the list stays empty.
        val tRcvJson = gsonCreate().toJson(mCmdGrp3?.tRcv)
        commandRequest.tRcv = arrayListOf<CommandModel.Request.TRcv>().also { tRcvRequest ->
            try {
                gsonCreate().fromJson(tRcvJson, Array<CommandModel.Request.TRcv>::class.java)
            } catch (ex: Exception) {
                null
            }?.toCollection(tRcvRequest)
        }
        // Only the first row gets the new status; for example, with two rows and CONFIRM chosen,
        // both rows are sent and only row 0 has cfmTyp set to Status.Type.CONFIRM.no. With no rows
        // nothing is set.
        commandRequest.tRcv?.firstOrNull()?.cfmTyp = mNewCfmTyp
        // Unlike cmdGrp3, this ReceiveApi is built without pointId; success moves on to clearing
        // the session.
        ReceiveApi().command(
                context!!,
                commandRequest,
                object : ApiAlertFragmentListener<CommandModel.Response>(this@ReceiveListingBottomSheetFragment, TAG_API_COMMAND) {
                    override fun alertSuccess(oResponse: ServiceResponse, data: CommandModel.Response?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
                        clearSessionAndNextStep()
                    }
                }
        )
    }

    /**
     *  ***** ***** ***** ***** ***** Event Listener
     */

    interface OnCommitClickListener {
        /**
         * Called after a successful change to any status other than REVISE.
         */
        fun onRefresh(dialog: ReceiveListingBottomSheetFragment?)
        /**
         * Called after a successful REVISE with the sheet's point id, or -999 when none was given.
         */
        fun onGotoReceive(dialog: ReceiveListingBottomSheetFragment?, pointId: Int)
    }

    /**
     *  ***** ***** ***** ***** ***** Companions
     */

    companion object {
        private const val EXT_CFM_TYP = "EXT_CFM_TYP"
        private const val EXT_CFM_USR_ID = "EXT_CFM_USR_ID"
        private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
        private const val EXT_POINT_ID = "EXT_POINT_ID"

        private const val TAG_API_CLEAR_SESSION = "TAG_API_CLEAR_SESSION"
        private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
        private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
        private const val TAG_API_COMMAND = "TAG_API_COMMAND"

        private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
        private const val TAG_DIALOG_CONFIRM = "TAG_DIALOG_CONFIRM"
        private const val TAG_DIALOG_REVISE = "TAG_DIALOG_REVISE"
        private const val TAG_DIALOG_RETURN = "TAG_DIALOG_RETURN"

        private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
        private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
        private const val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"

        /**
         * Every parameter may be null; the values go into a fresh arguments Bundle under the keys
         * the property getters above read back.
         */
        fun newInstance(pointId: Int? = null, cfmTyp: String? = null, cfmUsrId: Int? = null, cmdGrp1: CmdGrp1Model.Response? = null): ReceiveListingBottomSheetFragment =
                ReceiveListingBottomSheetFragment().also { dialog ->
                    dialog.arguments = Bundle()
                    val arguments = dialog.arguments
                    arguments?.putInt(EXT_POINT_ID, pointId)
                    arguments?.putString(EXT_CFM_TYP, cfmTyp)
                    arguments?.putInt(EXT_CFM_USR_ID, cfmUsrId)
                    arguments?.putParcelable(EXT_CMD_GRP_1, cmdGrp1)
                }
    }
}
