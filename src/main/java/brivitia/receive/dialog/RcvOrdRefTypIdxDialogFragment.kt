/*
 * Shows a dialog where the user picks a document type from a dropdown filled by a lookup request,
 * then stores the chosen key in the shared ReceiveSingleton page data. newInstance packs the model
 * into arguments, and initial() restores it into mCmdGrp1 before it starts the lookup. The success
 * callback fills the dropdown and hides the progress indicator. The right button checks for a
 * selection, writes it, then reports confirm. The left button reports cancel. A host is looked up
 * on each click, and the dialog dismisses itself when none is found.
 */
package brivitia.receive.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.graphics.drawable.GradientDrawable

import androidx.constraintlayout.widget.ConstraintLayout

import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.getColorX
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XTextView
import brivitia.receive.R
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.CmdGrp1Model
import brivitia.receiveapi.ReceiveApi
import brivitia.receiveapi.lookup.LookupTRcvRcvOrdRefTypIdx

private const val TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_TYP_IDX = "TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_TYP_IDX"

/**
 * Dialog Fragment API
 * RcvOrdRefTypIdxDialogFragment
 *
 *      Desc: RcvOrdRefTypIdx
 */
class RcvOrdRefTypIdxDialogFragment : BaseDialogFragment(),
    ApiDialog.OnApiAlertListener {

    companion object {

        private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"

        private const val EXT_OBJ_ID = "EXT_OBJ_ID"

        /**
         * Both arguments are optional; the model is stored as a Parcelable under EXT_CMD_GRP_1,
         * which initial() reads back when mCmdGrp1 was not set directly.
         */
        fun newInstance(
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            objId: Int? = null
        ): RcvOrdRefTypIdxDialogFragment {
            return RcvOrdRefTypIdxDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXT_CMD_GRP_1, cmdGrp1Model)
                    putInt(EXT_OBJ_ID, objId)
                }
            }
        }
    }

    /**
     * Callbacks for the hosting parent fragment or activity; each receives the fragment tag and
     * this dialog, so the host decides whether and when to dismiss it.
     */
    interface OnCommitClickListener {
        /**
         * @param view
         *  Button view.
         */
        fun onRcvOrdRefTypIdxConfirmClick(
            view: View?,
            tag: String?,
            dialog: RcvOrdRefTypIdxDialogFragment?,
        )

        /**
         * Performed on a cancel button click.
         */
        fun onRcvOrdRefTypIdxCancelClick(
            view: View?,
            tag: String?,
            dialogFragment: RcvOrdRefTypIdxDialogFragment?,
        )
    }

    //// <editor-fold desc="attribute">
    //// Initial Value
    //// Passed In
    var mCmdGrp1: CmdGrp1Model.Response? = null

    //// Initial
    private var onCommitClickListener: OnCommitClickListener? = null

    //// </editor-fold>

    //// <editor-fold desc="api">

    /**
     * Get lookup_t_rcv_rcv_ord_ref_typ_idx listing
     */
    private fun getLookupTRcvRcvOrdRefTypIdx() {
        // Serializing mCmdGrp1 and parsing the JSON as the request type copies the fields whose
        // JSON names match into the request.
        val json = gsonCreate().toJson(mCmdGrp1)
        // If parsing throws or yields null, for example when mCmdGrp1 is null, a default Request
        // is sent instead.
        var request = try {
            gsonCreate().fromJson(
                json,
                LookupTRcvRcvOrdRefTypIdx.Request::class.java
            )
        } catch (e: Exception) {
            null
        } ?: LookupTRcvRcvOrdRefTypIdx.Request()

        // The progress indicator shown here is dismissed in alertSuccess, after the dropdown has
        // been filled.
        showLoadingProgress(activity, childFragmentManager)
        ReceiveApi().lookupTRcvRcvOrdRefTypIdx(
            context = context!!,
            request,
            object: ApiAlertFragmentListener<Array<LookupTRcvRcvOrdRefTypIdx.Response>>(
                fragment = this,
                tag = "TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_TYP_IDX"
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupTRcvRcvOrdRefTypIdx.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Each response row adds one dropdown item, keyed by rcvOrdRefTypIdx and shown
                    // as rcvOrdRefTypIdxXShow; null data adds no items.
                    data?.forEach {
                        requireView().findViewById<XDropdown>(R.id.dropdown_DocumentType)?.apply {
                            addItem(it.rcvOrdRefTypIdx, it.rcvOrdRefTypIdxXShow)
                        }
                    }

                    dismissLoadingProgress(activity, childFragmentManager)
                }
            }
        )
    }

    //// </editor-fold>

    //// <editor-fold desc="function">

    private fun getOnConfirmClickListener(): OnCommitClickListener? {
        // The parent fragment takes priority over the activity; a parent that does not implement
        // the interface makes the cast throw, so null is returned and the activity is never tried.
        try {
            return (
                    this.parentFragment?.let {
                        // A null activity casts to null through the nullable type, and an activity
                        // that does not implement the interface throws and also ends up as null.
                        this.parentFragment as OnCommitClickListener

                    } ?: this.activity as OnCommitClickListener?
                    )
        } catch (e: ClassCastException) {
            return null
        }
    }

    //// </editor-fold>

    //// <editor-fold desc="function override">

    override fun initial() {
        // A value already assigned to the public mCmdGrp1 wins over the one in arguments.
        mCmdGrp1 = mCmdGrp1 ?: arguments?.getParcelable<CmdGrp1Model.Response>(EXT_CMD_GRP_1)
        getLookupTRcvRcvOrdRefTypIdx()
    }

    override fun setDialogView(
        inflater: LayoutInflater,
        savedInstanceState: Bundle?
    ): View? {
        // Called from onCreateDialog, before the fragment has a view, so there is no root yet.
        return inflater.inflate(
            R.layout.fragment_rcvordreftypidx_dialog,
            view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout)
        )
    }

    override fun setWidgetEvent() {

        //// <editor-fold desc="constraint_ButtonLeft.OnClick">
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // Without a listener the dialog closes itself; with one, closing is left to the
                // host.
                when (val dialog = onCommitClickListener ?: getOnConfirmClickListener()) {
                    null -> dismiss()

                    else -> dialog.onRcvOrdRefTypIdxCancelClick(v, tag, this@RcvOrdRefTypIdxDialogFragment)
                }
            }
        })
        //// </editor-fold>

        //// <editor-fold desc="constraint_ButtonRight.OnClick">
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonRight).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // With no selection, an alert is shown with the title text as its message, and
                // nothing is written or reported.
                if (requireView().findViewById<XDropdown>(R.id.dropdown_DocumentType).value == null) {
                    val view = requireView().findViewById<XTextView>(R.id.textView_Title)
                    AlertIntervalDialog.Builder()
                        .setMessage(view.text.toString())
                        .show(childFragmentManager)
                    return
                }

                // If the singleton, its page data or any step of the chain is null, the write is
                // skipped without notice.
                ReceiveSingleton.getInstance()?.run {
                    this.currentPageData?.receive?.tRcv?.rcvOrdRefTypIdx = requireView().findViewById<XDropdown>(R.id.dropdown_DocumentType).value
                }

                // This runs after the singleton write, so the host sees the new index when
                // handling confirm.
                when (val dialog = onCommitClickListener ?: getOnConfirmClickListener()) {
                    null -> dismiss()

                    else -> dialog.onRcvOrdRefTypIdxConfirmClick(v, tag, this@RcvOrdRefTypIdxDialogFragment)
                }
            }
        })
        //// </editor-fold>

    }

    override fun viewCreated(
        savedInstanceState: Bundle?
    ) {
        super.viewCreated(savedInstanceState)

        //// <editor-fold desc="constraint_ButtonLeft.background">
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft).run {
            // The fill color is the themed color6 resource, then getColorX(color6), then fully
            // transparent 0 when there is no context.
            GradientDrawable().also {
                it.setColor(
                    this@RcvOrdRefTypIdxDialogFragment.context?.getColorResourceTheme(R.color.color6)
                        ?: this@RcvOrdRefTypIdxDialogFragment.context?.getColorX(R.color.color6) ?: 0x00000000
                )
                it.shape = GradientDrawable.RECTANGLE
                // The radii are x/y pairs for top-left, top-right, bottom-right and bottom-left,
                // so only the bottom-left corner is rounded, by 10 px, on the left button.
                it.cornerRadii = floatArrayOf(
                    0.0f, 0.0f,
                    0.0f, 0.0f,
                    0.0f, 0.0f,
                    10.0f, 10.0f
                )
                // A zero-width stroke leaves the button without a border.
                it.setStroke(0, 0x00000000)
                background = it
            }
        }
        //// </editor-fold>

        //// <editor-fold desc="constraint_ButtonRight.background">
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonRight).run {
            GradientDrawable().also {
                // Same fallback order as the left button, using color3.
                it.setColor(
                    this@RcvOrdRefTypIdxDialogFragment.context?.getColorResourceTheme(R.color.color3)
                        ?: this@RcvOrdRefTypIdxDialogFragment.context?.getColorX(R.color.color3) ?: 0x00000000
                )
                it.shape = GradientDrawable.RECTANGLE
                // Here only the third pair is set, so just the bottom-right corner is rounded,
                // matching the right side of the dialog.
                it.cornerRadii = floatArrayOf(
                    0.0f, 0.0f,
                    0.0f, 0.0f,
                    10.0f, 10.0f,
                    0.0f, 0.0f
                )
                it.setStroke(0, 0x00000000)
                background = it
            }
        }
        //// </editor-fold>
    }

    //// </editor-fold>

}
