/*
 * Bottom sheet that offers document status buttons and, once the user confirms one, runs a chain
 * of abstract steps before reporting back. setUI shows only the buttons that getNewStatus allows
 * for the current status and user. Each button opens an AlertDialog2 in the child fragment
 * manager; its right-click callback returns here, records the chosen status in mNewCfmTyp and
 * starts the chain. The chain runs cmdGrp3, then command, then clearSession, each handing a
 * continuation to the next, and ends in warpFinish. warpFinish closes progress, notifies the
 * parent fragment or activity and dismisses the sheet, while ApiDialog callbacks retry a step or
 * abandon the chain by request tag.
 */
package brivitia.common.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import brivitia.common.R
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.BaseBottomSheetDialogFragment
import brivitia.common.listener.OnBottomSheetDocumentListingListener
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.getStringOrNull
import brivitia.common.utility.onAlertCase
import brivitia.common.widget.status.Status
import brivitia.common.widget.status.getNewStatus

private const val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"
/**
 * Tags for the four confirmation dialogs; setWidgetEvent and onAlertDialog2ButtonRightClick match
 * on these same strings as literals.
 */
private const val TAG_DIALOG_CONFIRM = "TAG_DIALOG_CONFIRM"
private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
private const val TAG_DIALOG_REVISE = "TAG_DIALOG_REVISE"
private const val TAG_DIALOG_RETURN = "TAG_DIALOG_RETURN"

/**
 * T is the concrete dialog type handed back to the listener as bottomDialog. The class implements
 * both dialog listener interfaces because the alerts it shows look up their parent fragment for
 * callbacks.
 */
@Suppress("SpellCheckingInspection")
abstract class BaseBottomSheetDocumentListing<T : BaseBottomSheetDialogFragment> : BaseBottomSheetDialogFragment(), ApiDialog.OnApiAlertListener, AlertDialog2.Listener.OnButtonClick {

    companion object {
        /**
         * Argument keys read by pointId, cfmUsrId and cfmTyp respectively.
         */
        const val EXT_POINT_ID: String = "EXT_POINT_ID"
        const val EXT_CFM_USR_ID: String = "EXT_CFM_USR_ID"
        const val EXT_CFM_TYP: String = "EXT_CFM_TYP"

        const val EXT_CMD_GRP_1: String = "EXT_CMD_GRP_1"

        /**
         * Tags of the API requests, used by the ApiDialog callbacks below to decide which step to
         * retry or whether to abandon the chain.
         */
        const val TAG_API_COMMAND: String = "TAG_API_COMMAND"
        const val TAG_API_CMD_GRP_1: String = "TAG_API_CMD_GRP_1"
        const val TAG_API_CMD_GRP_3: String = "TAG_API_CMD_GRP_3"
    }

    /**
     * Uses the parent fragment when this sheet is nested, otherwise the host activity. A host that
     * does not implement the interface raises ClassCastException and yields null, so warpFinish
     * then notifies nobody. The generic T is not checked at runtime.
     */
    private fun getListener(): OnBottomSheetDocumentListingListener<T>? {
        try {
            return if (parentFragment != null)
                parentFragment as OnBottomSheetDocumentListingListener<T>
            else (activity as OnBottomSheetDocumentListingListener<T>)
        } catch (e: ClassCastException) {
        }

        return null
    }

    /**
     * Bundle key under which mNewCfmTyp is saved and restored.
     */
    @Suppress("PrivatePropertyName")
    private val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"

    /**
     * Status number chosen in the confirmation dialog, as Status.Type.no. It is set before the
     * chain starts, read by warpFinish to pick the listener call, and kept across recreation by
     * onSaveInstanceState and onRestoreState.
     */
    protected var mNewCfmTyp: String? = null

    protected var onBottomSheetDocumentListingListener: OnBottomSheetDocumentListingListener<T>? = null

    /**
     * Read from the fragment arguments, so this is null when no arguments were set.
     */
    open val pointId: Int?
        get() = arguments?.getIntOrNull(EXT_POINT_ID)

    open val cfmUsrId: Int?
        get() = arguments?.getIntOrNull(EXT_CFM_USR_ID)

    open val cfmTyp: String?
        get() = arguments?.getString(EXT_CFM_TYP)

    /**
     * Subclass steps of the chain; each implementation must invoke onNext, or the chain stops
     * before warpFinish and progress is never dismissed.
     */
    abstract val bottomDialog: T?
    abstract fun clearSession(onNext: () -> Unit)
    abstract fun command(onNext: () -> Unit)

    abstract fun cmdGrp3(onNext: () -> Unit)

    /**
     * Hides all four buttons first, so only the statuses returned for the current status and user
     * end up visible. The return button is looked up with a safe call, so a layout without it is
     * tolerated, while the other three must exist.
     */
    private fun setUI() {
        val oldCfmTyp = Status.fromNo(cfmTyp)

        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)?.visibility = View.GONE

        // A cfmTyp that Status.fromNo cannot map, including a missing argument, leaves every
        // button hidden.
        if (oldCfmTyp == null) {
            //confirmType 이 null 일때
            return
        }

        for (newStatus in oldCfmTyp.getNewStatus(
            cfmUsrId
        )) {
            // Status types other than these four have no button and are ignored.
            when (newStatus) {
                Status.Type.CONFIRM -> {
                    requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm).visibility = View.VISIBLE
                }
                Status.Type.REVISE -> {
                    requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit).visibility = View.VISIBLE
                }
                Status.Type.CANCEL -> {
                    requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel).visibility = View.VISIBLE
                }
                Status.Type.RETURN -> {
                    requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)?.visibility = View.VISIBLE
                }
                else -> {

                }
            }
        }

    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        // Inflated without a parent, so the root's layout params from XML are not applied here.
        return inflater.inflate(R.layout.bottom_sheet_document_listing, null)
    }

    /**
     * setUI must run after the view exists, since it uses requireView. Each dialog is shown
     * through childFragmentManager, so AlertDialog2Fragment finds this fragment as its parent and
     * its button callbacks arrive in onAlertDialog2ButtonRightClick with the tag given here.
     */
    override fun setWidgetEvent() {
        setUI()

        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2
                    .Builder("", getString(R.string.need_to_confirm_the_document))
                    .show(childFragmentManager, "TAG_DIALOG_CONFIRM")
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2
                    .Builder("", getString(R.string.need_to_revise_the_document))
                    .show(childFragmentManager, "TAG_DIALOG_REVISE")
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2
                    .Builder("", getString(R.string.need_to_cancel_the_document))
                    .show(childFragmentManager, "TAG_DIALOG_CANCEL")
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2
                    .Builder("", getString(R.string.need_to_return_the_document))
                    .show(childFragmentManager, "TAG_DIALOG_RETURN")
            }
        })
    }

    override fun initial() {

    }

    /**
     * The super call dismisses the dialog through the interface default before any work starts.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)

        // Only the four confirmation tags continue; any other AlertDialog2 shown by this fragment
        // stops here after being dismissed.
        when (tag) {
            "TAG_DIALOG_CONFIRM", "TAG_DIALOG_REVISE", "TAG_DIALOG_CANCEL", "TAG_DIALOG_RETURN" -> {
                //do nothing
            }
            else -> return
        }

        // Example: tag "TAG_DIALOG_REVISE" stores Status.Type.REVISE.no, which later makes
        // warpFinish call onDocumentListingRevise instead of onDocumentListingRefresh.
        mNewCfmTyp = when (tag) {
            "TAG_DIALOG_CONFIRM" -> Status.Type.CONFIRM
            "TAG_DIALOG_REVISE" -> Status.Type.REVISE
            "TAG_DIALOG_CANCEL" -> Status.Type.CANCEL
            "TAG_DIALOG_RETURN" -> Status.Type.RETURN
            else -> null
        }?.no

        // The chain starts from cmdGrp3 with an empty final continuation; progress is closed in
        // warpFinish.
        progress {
            warpCmdGrp3 { }
        }
    }

    /**
     * Only the CmdGrp3 request reacts here. In the session case the session request from the
     * response replaces controlSession (null if cmdGrp3 is null), and the whole chain restarts
     * from cmdGrp3.
     */
    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)

        when (tag) {
            TAG_API_CMD_GRP_3 -> {
                responseAlert.onAlertCase(object : AlertCaseListener {
                    override fun onSession() {
                        controlSession = cmdGrp3?.controlSessionRequest

                        progress {
                            warpCmdGrp3 { }
                        }
                    }
                })
            }
        }
    }

    /**
     * Giving up after a lost connection clears the session with an empty continuation, so
     * warpFinish is skipped and the listener is not notified before the sheet closes.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)

        when (tag) {
            TAG_API_COMMAND, TAG_API_CMD_GRP_1, TAG_API_CMD_GRP_3 -> {
                clearSession {}

                //bottom sheet 종료
                dismiss()
            }
        }
    }

    /**
     * Retry resumes at the failed step: a failed command restarts from command and skips cmdGrp3,
     * a failed CmdGrp3 restarts the full chain. TAG_API_CMD_GRP_1 has no retry branch here.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)

        when (tag) {
            TAG_API_COMMAND -> {
                progress {
                    warpCommand {}
                }
            }
            TAG_API_CMD_GRP_3 -> {
                progress {
                    warpCmdGrp3 {}
                }
            }
        }
    }

    /**
     * Chain entry point: each wrapper passes the next wrapper as the continuation, giving the
     * order cmdGrp3, command, clearSession, warpFinish.
     */
    internal fun warpCmdGrp3(onNext: () -> Unit) {
        cmdGrp3 {
            warpCommand(onNext)
        }
    }

    internal fun warpCommand(onNext: () -> Unit) {
        command {
            warpClearSession(onNext)
        }
    }

    internal fun warpClearSession(onNext: () -> Unit) {
        clearSession {
            warpFinish(onNext)
        }
    }

    /**
     * Any mNewCfmTyp other than REVISE, including null after a lost state, is reported as a
     * refresh. The caller's onNext runs only after the sheet has been dismissed.
     */
    internal fun warpFinish(onNext: () -> Unit) {
        dismissProgress()

        //문서 확인
        when (Status.fromNo(mNewCfmTyp)) {
            Status.Type.REVISE -> {
                getListener()?.onDocumentListingRevise(bottomDialog, pointId)
            }
            else -> {
                getListener()?.onDocumentListingRefresh(bottomDialog)
            }
        }

        dismiss()
        onNext()
    }

    /**
     * Restores the pending status so a chain finished after recreation still picks the right
     * listener call.
     */
    override fun onRestoreState(ss: Bundle?) {
        super.onRestoreState(ss)
        mNewCfmTyp = ss?.getStringOrNull(SS_NEW_CFM_TYP)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(SS_NEW_CFM_TYP, mNewCfmTyp)
    }

}
