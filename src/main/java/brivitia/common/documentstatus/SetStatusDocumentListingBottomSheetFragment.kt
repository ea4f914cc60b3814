/*
 * Shows a bottom sheet with confirm, revise, cancel and return actions for a document. Only the
 * buttons that getNewStatus allows for the starting confirm type and user id are shown. Tapping a
 * visible button opens an AlertDialog2 tagged with that action. When the dialog's right button is
 * pressed, the tag is mapped to the new status number, stored in mNewCfmTyp for saved state, and
 * handed to an OnCommitClickListener, after which the sheet dismisses. Point id, starting type and
 * user id come only from the arguments bundle that newInstance writes, so the sheet should be
 * created through it.
 */
package brivitia.common.documentstatus

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import brivitia.common.R
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.BaseBottomSheetDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.widget.status.Status
import brivitia.common.widget.status.getNewStatus

/**
 * Acts as the AlertDialog2 button listener. The tag given to each confirmation dialog is what
 * onAlertDialog2ButtonRightClick uses to pick the action.
 */
class SetStatusDocumentListingBottomSheetFragment : BaseBottomSheetDialogFragment(),
    AlertDialog2.Listener.OnButtonClick {


    /**
     * Holds the new status number chosen by the last confirmed dialog; it is kept across
     * recreation under SS_NEW_CFM_TYP.
     */
    private var mNewCfmTyp: String? = null
    /**
     * Preferred receiver of the commit callbacks; when it is null, the parent fragment or the
     * activity is used instead.
     */
    private var onSetStatusDocumentListingClickListener: OnCommitClickListener? = null

    // Parent fragment if present, otherwise the activity; null when it doesn't implement the listener
    private val onConfirmClickListener: OnCommitClickListener?
        get() {
            // Only one candidate is tried. If a parent fragment exists but does not implement the
            // interface, the cast throws and the result is null, with no fallback to the activity.
            val parent = this.parentFragment
            return try {
                if (parent != null) parent as OnCommitClickListener else activity as OnCommitClickListener?
            } catch (e: ClassCastException) {
                null
            }
        }

    /**
     * These getters read the arguments bundle on every access, so they always reflect what
     * newInstance stored.
     */
    private val pointId: Int?
        get() = arguments?.getIntOrNull(EXT_POINT_ID)

    private val cfmTyp: String?
        get() = arguments?.getString(EXT_CFM_TYP)

    private val cfmUsrId: Int?
        get() = arguments?.getIntOrNull(EXT_CFM_USR_ID)

    override fun setDialogView(aInflater: LayoutInflater, aSavedInstanceState: Bundle?): View =
        aInflater.inflate(
            R.layout.bottom_sheet_set_status_fragment,
            view!!.findViewById<ConstraintLayout>(R.id.constraint_RootLayout)
        )

    private fun setUI(){
        // If the type is missing or unknown, no document is found and all four buttons stay
        // hidden.
        val document = Status.fromNo(cfmTyp)
        // layout ปุ่ม confirm
        view!!.findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm).apply {
            visibility = View.GONE
        }
        // layout ปุ่ม revise
        view!!.findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit).apply {
            visibility = View.GONE
        }
        // layout ปุ่ม cancel
        view!!.findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel).apply {
            visibility = View.GONE
        }

        // layout ปุ่ม return
        view!!.findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)?.apply {
            visibility = View.GONE
        }

        if(document!= null){
            // Every button is hidden first, so only the types listed here become visible. For
            // example, a list of CONFIRM and CANCEL shows exactly those two buttons.
            document.getNewStatus(cfmUsrId).forEach {
                when (it) {
                    Status.Type.CONFIRM -> view!!.findViewById<ConstraintLayout>(
                        R.id.constraint_buttonDocumentConfirm
                    )

                    Status.Type.CANCEL -> view!!.findViewById<ConstraintLayout>(
                        R.id.constraint_buttonDocumentCancel
                    )

                    Status.Type.REVISE -> view!!.findViewById<ConstraintLayout>(
                        R.id.constraint_buttonDocumentEdit
                    )

                    // Types with no matching button, or a missing return layout, skip just that
                    // element through return@forEach instead of ending setUI.
                    Status.Type.RETURN -> view!!.findViewById<ConstraintLayout>(
                        R.id.constraint_buttonDocumentReturn
                    )?: return@forEach
                    else -> return@forEach
                }.apply {
                    visibility = View.VISIBLE
                }
            }
        }
    }

    override fun setWidgetEvent() {
        // setUI runs first so visibility is settled before listeners attach. Listeners also go on
        // buttons left GONE, but those cannot be tapped.
        setUI()

        // layout ปุ่ม confirm
        view!!.findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm)?.apply {
            setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    // The title is left empty; only the tag tells the callback which action this
                    // dialog confirms.
                    AlertDialog2.Builder(
                        "", getString(R.string.need_to_confirm_the_document)
                    ).show(childFragmentManager, TAG_DIALOG_CONFIRM)
                }
            })
        }

        // layout ปุ่ม revise
        view!!.findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit)?.apply {
            setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    AlertDialog2.Builder(
                        "", getString(R.string.need_to_revise_the_document)
                    ).show(childFragmentManager, TAG_DIALOG_REVISE)
                }
            })
        }

        // layout ปุ่ม cancel
        view!!.findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel)?.apply {
            setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    AlertDialog2.Builder(
                        "", getString(R.string.need_to_cancel_the_document)
                    ).show(childFragmentManager, TAG_DIALOG_CANCEL)
                }
            })
        }

        // layout ปุ่ม return
        view!!.findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)?.apply {
            setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    AlertDialog2.Builder(
                        "", getString(R.string.need_to_return_the_document)
                    ).show(childFragmentManager, TAG_DIALOG_RETURN)
                }
            })
        }

    }

    override fun initial() {}

    override fun onRestoreState(ss: Bundle?) {
        super.onRestoreState(ss)
        // Uses a safe call because there may be no saved state bundle.
        mNewCfmTyp = ss?.getString(SS_NEW_CFM_TYP)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(SS_NEW_CFM_TYP, mNewCfmTyp)
    }

    /**
     * Every method has an empty default body, so an implementer overrides only the actions it
     * handles.
     */
    interface OnCommitClickListener {
        fun onDocumentConfirm(
            pointId: Int,
            cfmUsrId: Int?,
            beginConfirmType: String,
            newConfirmType: String,
        ) {
        }

        fun onDocumentEdit(
            pointId: Int,
            cfmUsrId: Int?,
            beginConfirmType: String,
            newConfirmType: String,
        ) {
        }

        fun onDocumentCancel(
            pointId: Int,
            cfmUsrId: Int?,
            beginConfirmType: String,
            newConfirmType: String,
        ) {
        }

        fun onDocumentReturn(
            pointId: Int,
            cfmUsrId: Int?,
            beginConfirmType: String,
            newConfirmType: String,
        ) {
        }
    }

    @Suppress("LocalVariableName")
    companion object {

        /**
         * All parameters default to null. The ids are written with the putInt helper and read back
         * by the getIntOrNull-based getters.
         */
        fun newInstance(pointId: Int? = null,cfmTyp: String? = null, cfmUsrId: Int? = null): SetStatusDocumentListingBottomSheetFragment {
            val f = SetStatusDocumentListingBottomSheetFragment()
            f.arguments = Bundle().apply {
                putInt(EXT_POINT_ID, pointId)
                putString(EXT_CFM_TYP, cfmTyp)
                putInt(EXT_CFM_USR_ID, cfmUsrId)
            }
            return f
        }
    }

    /**
     * The left button, cancel and close only defer to the base behaviour; no action is sent and
     * the sheet is not dismissed.
     */
    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        // A null or unrecognised tag returns early, leaving the sheet open with nothing
        // dispatched.
        if (tag == null) return
        val newConfirmType = when (tag) {
            TAG_DIALOG_CONFIRM -> Status.Type.CONFIRM.no
            TAG_DIALOG_REVISE -> Status.Type.REVISE.no
            TAG_DIALOG_CANCEL -> Status.Type.CANCEL.no
            TAG_DIALOG_RETURN -> Status.Type.RETURN.no
            else -> return
        }

        // Stored before dispatch so the chosen type is also captured in saved state.
        mNewCfmTyp = newConfirmType
        when (tag) {
            TAG_DIALOG_CONFIRM -> {
                onSetStatusDocumentListingClickListener?.let {
                    // Missing ids are sent as -999 and missing types as empty strings. Since let
                    // returns Unit, the elvis chain moves on only when a listener is null, so at
                    // most one listener is called and this dismiss runs only when neither exists.
                    it.onDocumentConfirm(pointId?: -999, cfmUsrId?: -999, cfmTyp?: "", mNewCfmTyp ?: "")
                }?: onConfirmClickListener?.let {
                    it.onDocumentConfirm(pointId?: -999, cfmUsrId?: -999, cfmTyp?: "", mNewCfmTyp ?: "")
                }?: dismiss()
            }

            TAG_DIALOG_REVISE -> {
                onSetStatusDocumentListingClickListener?.let {
                    it.onDocumentEdit(pointId?: -999, cfmUsrId?: -999, cfmTyp?: "", mNewCfmTyp ?: "")
                }?: onConfirmClickListener?.let {
                    it.onDocumentEdit(pointId?: -999, cfmUsrId?: -999, cfmTyp?: "", mNewCfmTyp ?: "")
                }?: dismiss()
            }

            TAG_DIALOG_CANCEL -> {
                onSetStatusDocumentListingClickListener?.let {
                    it.onDocumentCancel(pointId?: -999, cfmUsrId?: -999, cfmTyp?: "", mNewCfmTyp ?: "")
                }?: onConfirmClickListener?.let {
                    it.onDocumentCancel(pointId?: -999, cfmUsrId?: -999, cfmTyp?: "", mNewCfmTyp ?: "")
                }?: dismiss()
            }

            TAG_DIALOG_RETURN -> {
                onSetStatusDocumentListingClickListener?.let {
                    it.onDocumentReturn(pointId?: -999, cfmUsrId?: -999, cfmTyp?: "", mNewCfmTyp ?: "")
                }?: onConfirmClickListener?.let {
                    it.onDocumentReturn(pointId?: -999, cfmUsrId?: -999, cfmTyp?: "", mNewCfmTyp ?: "")
                }?: dismiss()
            }

            else -> {}
        }

        // Runs for every recognised tag after the dispatch, so the sheet closes once the action is
        // handed off.
        dismiss()
    }

    override fun onAlertDialog2Cancel(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(v, tag, dialog)
    }

    override fun onAlertDialog2Close(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Close(v, tag, dialog)
    }
}

/**
 * Argument keys that newInstance writes and the getters read.
 */
private const val EXT_POINT_ID = "EXT_POINT_ID"

private const val EXT_CFM_TYP = "EXT_CFM_TYP"

private const val EXT_CFM_USR_ID = "EXT_CFM_USR_ID"

/**
 * Dialog tags given when each confirmation dialog is shown and matched in
 * onAlertDialog2ButtonRightClick to choose both the new type and the callback.
 */
private const val TAG_DIALOG_CONFIRM = "TAG_DIALOG_CONFIRM"

private const val TAG_DIALOG_REVISE = "TAG_DIALOG_REVISE"

private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"

private const val TAG_DIALOG_RETURN = "TAG_DIALOG_RETURN"

/**
 * Saved-state key for mNewCfmTyp.
 */
private const val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"
