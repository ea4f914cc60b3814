/*
 * Shows a bottom sheet of document actions (confirm, revise, cancel, return) and sends the chosen
 * one to the issue API. The visible buttons depend on the status code and user id passed in the
 * arguments. A button opens a confirmation dialog, and its right button stores the chosen status
 * code. Then cmdGrp3 fetches a fresh issue snapshot, and command posts the action built from the
 * argument data plus that snapshot. After the command succeeds, the session is cleared and a
 * listener is told either to open the issue for revision or to refresh; with no listener, the
 * sheet dismisses. The three working fields are saved with instance state, so retries from the
 * connection-lost and session alerts can rebuild the same request.
 */
package brivitia.issue.bottomsheet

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
import brivitia.issueapi.CmdGrp1Model
import brivitia.issueapi.CmdGrp3Model
import brivitia.issueapi.CommandModel
import brivitia.issueapi.IssueApi
import brivitia.issue.R

private const val REQ_CALL_FOR_EDIT = 1

/**
 * Tags that tell the shared alert and connection-lost callbacks which call raised them. The
 * listeners below pass the same text as literals, so a rename must change both places.
 */
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_COMMAND = "TAG_API_COMMAND"

private const val TAG_API_CLEAR_SESSION = "TAG_API_CLEAR_SESSION"

/**
 * Dialog tags. Each one maps to a single status code in onAlertDialog2ButtonRightClick.
 */
private const val TAG_DIALOG_REVISE = "TAG_DIALOG_REVISE"
private const val TAG_DIALOG_CONFIRM = "TAG_DIALOG_CONFIRM"
private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
private const val TAG_DIALOG_RETURN = "TAG_DIALOG_RETURN"

/**
 * Keys for instance state, matching the literals used in onSaveInstanceState and onRestoreState.
 */
private const val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"

/**
 * Argument keys written by newInstance and read back by the property getters.
 */
private const val EXT_CFM_TYP = "EXT_CFM_TYP"
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_CFM_USR_ID = "EXT_CFM_USR_ID"

private const val EXT_POINT_ID = "EXT_POINT_ID"

class IssueListingBottomSheetFragment : BaseBottomSheetDialogFragment(), ApiDialog.OnApiAlertListener, AlertDialog2.Listener.OnButtonClick {

    /**
     * Receives the outcome after a successful command and session clear: onGotoIssue for a
     * revision, onRefresh for every other status.
     */
    interface OnCommitClickListener {
        fun onRefresh(dialog: IssueListingBottomSheetFragment)
        fun onGotoIssue(dialog: IssueListingBottomSheetFragment, pointId: Int)
    }

    /**
     * Argument data copied in initial(); it is the base of the command request.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * Latest snapshot from cmdGrp3. It supplies the control session and issue rows for command()
     * and is passed to the session clear.
     */
    internal var mCmdGrp3: CmdGrp3Model.Response? = null
    /**
     * Status code chosen in the confirmation dialog; null until a dialog's right button is
     * pressed.
     */
    private var mNewCfmTyp: String? = null

    /**
     * Preferred over onConfirmClickListener when set; when both are null the sheet dismisses
     * itself.
     */
    private var onCommitClickListener: OnCommitClickListener? = null

    /**
     * Runs after command succeeds. It clears the session with the last snapshot, then routes by
     * the chosen status. For REVISE it calls onGotoIssue on the first listener available, passing
     * -999 when no point id was given; for any other status it calls onRefresh. Because let
     * returns Unit, the Elvis chain reaches dismiss() only when no listener exists.
     */
    private fun clearSessionAndNextStep() {
        val session = Session(context!!)
        session.clear(mCmdGrp3, object : Session.OnSessionListener {
            override fun onClearSuccess() {
                if (mNewCfmTyp == Status.Type.REVISE.no) {
                    (onCommitClickListener?.let {
                        it.onGotoIssue(
                                this@IssueListingBottomSheetFragment,
                                (pointId ?: -999)
                        )
                    }
                            ?: onConfirmClickListener?.let {
                                it.onGotoIssue(
                                        this@IssueListingBottomSheetFragment,
                                        (pointId
                                                ?: -999)
                                )
                            })
                            ?: dismiss()
                } else {
                    (onCommitClickListener ?: onConfirmClickListener)?.let {
                        it.onRefresh(this@IssueListingBottomSheetFragment)
                    }
                            ?: dismiss()
                }
            }

        }, "TAG_API_CLEAR_SESSION")
    }

    /**
     * Fetches the issue data for this point using the inherited controlSession, sending an empty
     * list when that is null. It stores the result in mCmdGrp3 and then runs next. Next is called
     * only from the success callback, so failures go through the alert callbacks tagged
     * TAG_API_CMD_GRP_3 instead.
     */
    internal fun cmdGrp3(next: () -> Unit) {
        val api = IssueApi(pointId = pointId)
        val request = CmdGrp3Model.Request().apply {
            controlSessionRequest = controlSession ?: arrayListOf()
        }
        api.cmdGrp3(context = context!!, request = request, listener = object : ApiAlertFragmentListener<CmdGrp3Model.Response>(this, "TAG_API_CMD_GRP_3") {
            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
                // Re-format the first issue date into the standard pattern
                data?.run {
                    tIsu?.run {
                        firstOrNull()
                    }?.run {
                        // Parses and formats with the same pattern, so only the first row's
                        // isuDate is rewritten; other rows keep the server text.
                        val format = "yyyy-MM-dd'T'HH:mm:ss.SSS"
                        isuDate = isuDate.toDateFormat(format).toStringFormat(format)
                    }
                }

                mCmdGrp3 = data
                next()
            }
        })
    }

    /**
     * Builds and sends the status change. The argument data is copied into a command request by a
     * Gson round trip, so fields whose JSON names match carry over, and a parse failure falls back
     * to an empty request. The snapshot's control session is attached, and its issue rows are
     * converted the same way. Only the first row receives the chosen status code; for example,
     * after Cancel, tIsu[0].cfmTyp becomes Status.Type.CANCEL.no.
     */
    internal fun command() {
        val cmdGrp1Json = gsonCreate().toJson(mCmdGrp1)
        val command = ((try {
            gsonCreate().fromJson(cmdGrp1Json, CommandModel.Request::class.java)
        } catch (e: Exception) {
            null
        }) ?: CommandModel.Request()).apply {
            controlSessionRequest = mCmdGrp3?.controlSessionRequest
            // A parse failure or a null result leaves this list empty rather than null.
            tIsu = arrayListOf<CommandModel.Request.TIsu>().also { array ->
                val tIsuJson = gsonCreate().toJson(mCmdGrp3?.tIsu)
                (try {
                    gsonCreate().fromJson(tIsuJson, Array<CommandModel.Request.TIsu>::class.java)
                } catch (e: Exception) {
                    null
                })?.toCollection(array)
            }

            // With an empty list, no row carries the new status.
            tIsu?.run {
                firstOrNull()
            }?.run {
                cfmTyp = mNewCfmTyp
            }
        }


        val api = IssueApi()
        // Success moves on to the session clear. A connection loss under TAG_API_COMMAND resends
        // this method as is, without refetching.
        api.command(context = context!!, request = command, listener = object : ApiAlertFragmentListener<CommandModel.Response>(this, "TAG_API_COMMAND") {
            override fun alertSuccess(oResponse: ServiceResponse, data: CommandModel.Response?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
                clearSessionAndNextStep()
            }
        })
    }

    /**
     * Read from the arguments on each access; null when there are no arguments or no stored value.
     */
    private val pointId: Int?
        get() {
            return arguments?.run {
                getIntOrNull("EXT_POINT_ID")
            }
        }

    private val cfmTyp: String?
        get() {
            return arguments?.run {
                getString("EXT_CFM_TYP")
            }
        }

    private val cfmUsrId: Int?
        get() {
            return arguments?.run {
                getIntOrNull("EXT_CFM_USR_ID")
            }
        }

    private val cmdGrp1: CmdGrp1Model.Response?
        get() {
            return arguments?.run {
                getParcelable<CmdGrp1Model.Response>("EXT_CMD_GRP_1")
            }
        }

    /**
     * Uses the parent fragment if there is one, otherwise the activity. A parent that doesn't
     * implement the interface throws ClassCastException, which is caught here, so the result is
     * null and the activity isn't tried.
     */
    private val onConfirmClickListener: OnCommitClickListener?
        get() {
            return try {
                if (parentFragment != null) {
                    parentFragment as OnCommitClickListener
                } else {
                    activity as OnCommitClickListener?
                }
            } catch (e: ClassCastException) {
                null
            }
        }

    /**
     * Loads the argument data into the working field that command() reads.
     */
    override fun initial() {
        mCmdGrp1 = cmdGrp1
    }

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2ButtonLeftClick(v, tag, dialog)
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2ButtonRightClick(v, tag, dialog)
        // Only the four action tags act. Each maps to its status code and starts the
        // fetch-then-command chain; for example, TAG_DIALOG_REVISE stores Status.Type.REVISE.no,
        // which later routes to onGotoIssue.
        when (tag) {
            "TAG_DIALOG_CONFIRM", "TAG_DIALOG_REVISE", "TAG_DIALOG_CANCEL", "TAG_DIALOG_RETURN" -> {
                mNewCfmTyp = when (tag) {
                    "TAG_DIALOG_CONFIRM" -> Status.Type.CONFIRM.no
                    "TAG_DIALOG_REVISE" -> Status.Type.REVISE.no
                    "TAG_DIALOG_CANCEL" -> Status.Type.CANCEL.no
                    "TAG_DIALOG_RETURN" -> Status.Type.RETURN.no
                    else -> null
                }

                cmdGrp3 { command() }
            }
        }
    }

    override fun onAlertDialog2Cancel(v: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2Cancel(v, tag, dialog)
    }

    override fun onAlertDialog2Close(v: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2Close(v, tag, dialog)
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, alert, grp)
        // For a session alert on the snapshot call, it adopts the control session carried by the
        // alert and reruns the fetch-then-command chain with it.
        when (tag) {
            "TAG_API_CMD_GRP_3" -> {
                alert.onAlertCase(object : AlertCaseListener {
                    override fun onSession() {
                        controlSession = grp?.controlSessionRequest

                        cmdGrp3 { command() }
                    }
                })
            }
        }
    }

    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertErrorClick(v, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertMessageClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertMessageClick(v, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        // Leaving the connection-lost alert closes the sheet only for TAG_API_CMD_GRP_1; other
        // tags get just the default handling.
        when (tag) {
            "TAG_API_CMD_GRP_1" -> {
                dismiss()
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // Retry handling: a lost command is resent with the stored data, while a lost snapshot
        // fetch reruns the whole chain.
        when (tag) {
            "TAG_API_COMMAND" -> {
                command()
            }
            "TAG_API_CMD_GRP_3" -> {
                cmdGrp3 { command() }
            }
        }
    }

    override fun onApiAlertDialogErrorDismiss(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogErrorDismiss(v, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogServiceErrorClick(v, tag, dialog, alert, grp)
    }

    /**
     * Restores the three working fields so retries after recreation build the same request. A null
     * bundle sets all three to null.
     */
    override fun onRestoreState(savedInstanceState: Bundle?) {
        super.onRestoreState(savedInstanceState)
        mCmdGrp1 = savedInstanceState?.getParcelable("SS_CMD_GRP_1")
        mCmdGrp3 = savedInstanceState?.getParcelable("SS_CMD_GRP_3")
        mNewCfmTyp = savedInstanceState?.getString("SS_NEW_CFM_TYP")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            putParcelable("SS_CMD_GRP_1", mCmdGrp1)
            putParcelable("SS_CMD_GRP_3", mCmdGrp3)
            putString("SS_NEW_CFM_TYP", mNewCfmTyp)
        }
    }

    /**
     * Inflates the sheet layout, passing the root layout of the current view as parent. When that
     * lookup finds nothing, inflate returns the layout unattached.
     */
    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        return inflater.inflate(
                R.layout.bottom_sheet_issue_listing,
                view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout)
        )
    }

    /**
     * Hides all four buttons, then shows only those that getNewStatus returns for the current
     * status and user id. When Status.fromNo or getNewStatus gives null, every button stays
     * hidden; statuses other than the four are ignored.
     */
    private fun setUI() {
        val lastedStatus = Status.fromNo(cfmTyp)

        view?.findViewById<View>(R.id.constraint_buttonDocumentConfirm)?.run {
            visibility = View.GONE
        }

        view?.findViewById<View>(R.id.constraint_buttonDocumentEdit)?.run {
            visibility = View.GONE
        }

        view?.findViewById<View>(R.id.constraint_buttonDocumentCancel)?.run {
            visibility = View.GONE
        }

        view?.findViewById<View>(R.id.constraint_buttonDocumentReturn)?.run {
            visibility = View.GONE
        }

        lastedStatus?.getNewStatus(cfmUsrId)?.forEach { newStatus ->
            when (newStatus) {
                Status.Type.CONFIRM -> {
                    view?.findViewById<View>(R.id.constraint_buttonDocumentConfirm)
                }
                Status.Type.REVISE -> {
                    view?.findViewById<View>(R.id.constraint_buttonDocumentEdit)
                }
                Status.Type.CANCEL -> {
                    view?.findViewById<View>(R.id.constraint_buttonDocumentCancel)
                }
                Status.Type.RETURN -> {
                    view?.findViewById<View>(R.id.constraint_buttonDocumentReturn)
                }
                else -> null
            }?.run {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Sets visibility first, then wires each button to a confirmation dialog. The dialog's tag
     * selects the status applied in onAlertDialog2ButtonRightClick.
     */
    override fun setWidgetEvent() {
        setUI()

        view?.findViewById<View>(R.id.constraint_buttonDocumentConfirm)?.run {
            setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    AlertDialog2.Builder("", getString(R.string.need_to_confirm_the_document))
                            .show(childFragmentManager, "TAG_DIALOG_CONFIRM")
                }
            })
        }

        view?.findViewById<View>(R.id.constraint_buttonDocumentEdit)?.run {
            setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    AlertDialog2.Builder("", getString(R.string.need_to_revise_the_document))
                            .show(childFragmentManager, "TAG_DIALOG_REVISE")
                }
            })
        }

        view?.findViewById<View>(R.id.constraint_buttonDocumentCancel)?.run {
            setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    AlertDialog2.Builder("", getString(R.string.need_to_cancel_the_document))
                            .show(childFragmentManager, "TAG_DIALOG_CANCEL")
                }
            })
        }

        view?.findViewById<View>(R.id.constraint_buttonDocumentReturn)?.run {
            setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    AlertDialog2.Builder("", getString(R.string.need_to_return_the_document))
                            .show(childFragmentManager, "TAG_DIALOG_RETURN")
                }
            })
        }
    }

    companion object {
        /**
         * All parameters are optional. putInt is the project extension that takes a nullable Int,
         * and the values are read back through getIntOrNull.
         */
        fun newInstance(
                pointId: Int? = null,
                cfmTyp: String? = null,
                cfmUsrId: Int? = null,
                cmdGrp1: CmdGrp1Model.Response? = null
        ) = IssueListingBottomSheetFragment().apply {
            arguments = Bundle().apply {
                putInt("EXT_POINT_ID", pointId)
                putString("EXT_CFM_TYP", cfmTyp)
                putInt("EXT_CFM_USR_ID", cfmUsrId)
                putParcelable("EXT_CMD_GRP_1", cmdGrp1)
            }
        }
    }
}
