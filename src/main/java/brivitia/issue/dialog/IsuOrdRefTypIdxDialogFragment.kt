/*
 * Shows a dialog where the user picks an order reference type from a dropdown, stores the choice
 * on the current issue and reports cancel or confirm to a listener. newInstance puts the CmdGrp1
 * response into the arguments. initial reads it back and starts the lookup call. A successful
 * lookup fills the dropdown and hides the loading progress. The buttons act on the listener's
 * choice: the confirm button writes the selection into the issue's tIsu held by IssueSingleton
 * before notifying, and either button dismisses the dialog itself only when no listener is found.
 */
package brivitia.issue.dialog

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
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
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getColorX
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XTextView
import brivitia.issue.R
import brivitia.issue.datalayer.IssueSingleton
import brivitia.issueapi.CmdGrp1Model
import brivitia.issueapi.CmdGrp3Model
import brivitia.issueapi.IssueApi
import brivitia.issueapi.lookup.LookupTIsuIsuOrdRefTypIdx

/**
 * Passed to the API listener so the response is reported under this lookup's tag.
 */
private const val TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_TYP_IDX = "TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_TYP_IDX"

class IsuOrdRefTypIdxDialogFragment : BaseDialogFragment(), ApiDialog.OnApiAlertListener  {

    private var onCommitClickListener: OnCommitClickListener? = null
    private var mCmdGrp1: CmdGrp1Model.Response? = null

    companion object {
        private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
        private const val EXT_OBJ_ID = "EXT_OBJ_ID"

        /**
         * A non-null model must also be Parcelable, because the cast into the bundle throws
         * ClassCastException otherwise.
         */
        fun newInstance(cmdGrp1Model: CmdGrp1Model.Response? = null, objId: Int? = null) =
            IsuOrdRefTypIdxDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXT_CMD_GRP_1, cmdGrp1Model as Parcelable?)
                    putInt(EXT_OBJ_ID, objId)
                }
            }
    }

    interface OnCommitClickListener {
        fun onIsuOrdRefTypIdxCancelClick(v: View?, tag: String?, dialog: IsuOrdRefTypIdxDialogFragment?)

        fun onIsuOrdRefTypIdxConfirmClick(v: View?, tag: String?, dialog: IsuOrdRefTypIdxDialogFragment?)
    }

    /**
     * A parent fragment takes precedence. If one exists but does not implement the interface, this
     * returns null and does not fall back to the activity.
     */
    private fun getOnConfirmClickListener(): OnCommitClickListener? {
        return if (parentFragment != null) {
            try {
                parentFragment as OnCommitClickListener
            } catch (ex: ClassCastException) {
                null
            }
        } else {
            try {
                activity as OnCommitClickListener?
            } catch (ex: ClassCastException) {
                null
            }
        }
    }

    /**
     * The model must be restored before the lookup runs, because the lookup request is built from
     * it.
     */
    override fun initial() {
        mCmdGrp1 = arguments?.getParcelable<Parcelable>(EXT_CMD_GRP_1) as? CmdGrp1Model.Response
        getLookupTIsuIsuOrdRefTypIdx()
    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.fragment_isuordreftypidx_dialog,
            view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout)
        )
    }

    override fun setWidgetEvent() {
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                val listener: OnCommitClickListener? = if (onCommitClickListener != null) onCommitClickListener else getOnConfirmClickListener()
                // The safe call yields Unit when a listener exists, so dismiss runs only when no
                // listener was resolved. Otherwise the listener decides whether to close the
                // dialog.
                listener?.onIsuOrdRefTypIdxCancelClick(view, tag, this@IsuOrdRefTypIdxDialogFragment) ?: dismiss()
            }
        })
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonRight).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // A null value means nothing is selected. In that case the dialog shows an alert
                // and stays open.
                val mIsuOrdRefTypIdx: Int? = requireView().findViewById<XDropdown>(R.id.dropdown_DocumentType).value
                if (mIsuOrdRefTypIdx != null) {
                    // If the singleton, the page data or the issue is missing, the write is
                    // skipped, but the confirm callback still fires.
                    val tIsu: CmdGrp3Model.Response.TIsu? = IssueSingleton.getInstance()?.currentPageData?.issue?.tIsu
                    tIsu?.apply {
                        isuOrdRefTypIdx = requireView().findViewById<XDropdown>(R.id.dropdown_DocumentType).value
                    }
                    val listener: OnCommitClickListener? = if (onCommitClickListener != null) onCommitClickListener else getOnConfirmClickListener()
                    listener?.onIsuOrdRefTypIdxConfirmClick(view, tag, this@IsuOrdRefTypIdxDialogFragment) ?: dismiss()
                } else {
                    // The alert reuses the dialog's title text as its message.
                    val message: String = requireView().findViewById<XTextView>(R.id.textView_Title).text.toString()
                    AlertIntervalDialog.Builder()
                        .setMessage(message)
                        .show(childFragmentManager)
                }
            }
        })
    }

    override fun viewCreated(savedInstanceState: Bundle?) {
        super.viewCreated(savedInstanceState)
        val gradientDrawableButtonLeft = GradientDrawable()
        // Tries the theme-resolved colour first, then the plain resource colour. With no context
        // both are null, and 0 (fully transparent) is used.
        gradientDrawableButtonLeft.setColor((context?.let { context?.getColorResourceTheme(R.color.color6) } ?: context?.getColorX(R.color.color6)) ?: 0)
        gradientDrawableButtonLeft.shape = GradientDrawable.RECTANGLE
        // Radii are x/y pairs in the order top-left, top-right, bottom-right, bottom-left. Only
        // the last pair is 10, so only the left button's bottom-left corner is rounded.
        gradientDrawableButtonLeft.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 10f, 10f)
        gradientDrawableButtonLeft.setStroke(0, 0)
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft).background = gradientDrawableButtonLeft
        val gradientDrawableButtonRight = GradientDrawable()
        gradientDrawableButtonRight.setColor((context?.let { context?.getColorResourceTheme(R.color.color3) } ?: context?.getColorX(R.color.color3)) ?: 0)
        gradientDrawableButtonRight.shape = GradientDrawable.RECTANGLE
        // Here the third pair is 10, so only the right button's bottom-right corner is rounded.
        gradientDrawableButtonRight.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 10f, 10f, 0f, 0f)
        gradientDrawableButtonRight.setStroke(0, 0)
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonRight).background = gradientDrawableButtonRight
    }

    private fun getLookupTIsuIsuOrdRefTypIdx() {
        // Builds the request by serialising the model to JSON and parsing it as a Request, so
        // fields with matching JSON names carry over. A null model serialises to "null" and parses
        // back to null. That case, and any parse exception, falls back to a default Request.
        val jsonString = gsonCreate().toJson(mCmdGrp1)
        val request = try {
            gsonCreate().fromJson(jsonString, LookupTIsuIsuOrdRefTypIdx.Request::class.java)
        } catch (ex: Exception) {
            null
        } ?: LookupTIsuIsuOrdRefTypIdx.Request()
        showLoadingProgress(activity, childFragmentManager)
        // Throws if the fragment has no context at this point.
        IssueApi().lookupTIsuIsuOrdRefTypIdx(context!!, request,
            object : ApiAlertFragmentListener<Array<LookupTIsuIsuOrdRefTypIdx.Response>>(this,
                TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_TYP_IDX
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupTIsuIsuOrdRefTypIdx.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Each result adds one dropdown entry: the index as its value and
                    // isuOrdRefTypIdxXShow as its label. Null data leaves the dropdown empty.
                    if (data != null) {
                        for (mData in data) {
                            requireView().findViewById<XDropdown>(R.id.dropdown_DocumentType)?.addItem(mData.isuOrdRefTypIdx,
                                mData.isuOrdRefTypIdxXShow)
                        }
                    }
                    // Progress is hidden here only after the dropdown is filled, so the user
                    // cannot pick before the items arrive.
                    dismissLoadingProgress(activity, childFragmentManager)
                }
            })
    }
}
