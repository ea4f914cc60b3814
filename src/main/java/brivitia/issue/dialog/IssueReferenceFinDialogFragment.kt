/*
 * Shows a dialog where the user picks a stock update type for the current issue from a dropdown
 * filled by a lookup request. The request is built by reshaping the command group 1 response
 * through Gson. On success the dropdown is filled and the id already stored in the shared
 * IssueSingleton page data is preselected. Connection-lost alerts tagged for this lookup either
 * close the dialog or rerun the lookup. Confirm writes the chosen id back into the singleton, then
 * notifies a listener taken from the field, the parent fragment or the activity; cancel notifies
 * the same listener.
 */
package brivitia.issue.dialog

import android.app.Dialog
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
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XTextView
import brivitia.issue.R
import brivitia.issue.datalayer.IssueSingleton
import brivitia.issueapi.CmdGrp1Model
import brivitia.issueapi.IssueApi
import brivitia.issueapi.lookup.LookupTIsuFinUpdStkTypIdModel

/**
 * Passed to the API listener and matched again in the connection-lost handlers, so those handlers
 * react only to alerts from this lookup.
 */
private const val TAG_API_LOOKUP_FIN_UPD_STK_TYP_ID = "TAG_API_LOOKUP_FIN_UPD_STK_TYP_ID"

class IssueReferenceFinDialogFragment: BaseDialogFragment(), ApiDialog.OnApiAlertListener {

    /**
     * Checked before the parent fragment or activity whenever a button is clicked.
     */
    private var onCommitClickListener: OnCommitClickListener? = null
    /**
     * Callers may set this before the lookup runs; if it is still null, the first lookup loads it
     * from the arguments and keeps it for retries.
     */
    var mCmdGrp1: CmdGrp1Model.Response? = null

    interface OnCommitClickListener {
        fun onTIsuFinUpdStkTypIdCancelClick(v: View?, tag: String?, dialog: IssueReferenceFinDialogFragment?)
        fun onTIsuFinUpdStkTypIdConfirmClick(v: View?, tag: String?, dialog: IssueReferenceFinDialogFragment?)
    }

    companion object {

        private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
        private const val EXT_OBJ_ID = "EXT_OBJ_ID"

        fun newInstance(
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            objId: Int? = null
        ): IssueReferenceFinDialogFragment {
            val fragment = IssueReferenceFinDialogFragment()
            // The Bundle is assigned before the puts, so the safe calls that follow always reach
            // it.
            fragment.arguments = Bundle()
            // A null response passes the nullable cast as null; a non-null response that is not
            // Parcelable throws ClassCastException here.
            fragment.arguments?.putParcelable(EXT_CMD_GRP_1, cmdGrp1Model as Parcelable?)
            fragment.arguments?.putInt(EXT_OBJ_ID, objId)
            return fragment
        }
    }

    private fun getLookupTIsuFinUpdStkTypId() {
        // The lookup request is built from the fields of the current command group 1 response
        if (mCmdGrp1 == null) {
            mCmdGrp1 = arguments?.getParcelable<Parcelable>(EXT_CMD_GRP_1) as CmdGrp1Model.Response?
        }
        // Gson copies the response fields whose JSON names match the lookup request; a null
        // mCmdGrp1 serializes to "null", which parses back to null.
        val sJson = gsonCreate().toJson(mCmdGrp1)
        var newRequest: LookupTIsuFinUpdStkTypIdModel.Request? = null
        try {
            // A parse failure is swallowed and leaves newRequest null, so the call below falls
            // back to an empty Request.
            newRequest = gsonCreate().fromJson(
                sJson,
                LookupTIsuFinUpdStkTypIdModel.Request::class.java
            )
        } catch (ignored: Exception) {
        }
        showLoadingProgress(activity, childFragmentManager)
        IssueApi().lookupTIsuFinUpdStkTypId(
            context!!,
            (newRequest ?: LookupTIsuFinUpdStkTypIdModel.Request()),
            object : ApiAlertFragmentListener<Array<LookupTIsuFinUpdStkTypIdModel.Response>>(
                this, TAG_API_LOOKUP_FIN_UPD_STK_TYP_ID
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupTIsuFinUpdStkTypIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Each entry is added as an id/name pair; null data leaves the dropdown
                    // unchanged.
                    data?.forEach {
                        requireView().findViewById<XDropdown>(R.id.dropdown_DocumentType)?.addItem(
                            it.finUpdStkTypId,
                            it.finUpdStkTypName
                        )
                    }
                    // Preselection runs only when the page data already holds an id, for example
                    // one confirmed earlier by the right button.
                    if (IssueSingleton.instance?.currentPageData?.issue?.tIsu?.finUpdStkTypId != null) {
                        requireView().findViewById<XDropdown>(R.id.dropdown_DocumentType)?.selectedById(
                            IssueSingleton.instance?.currentPageData?.issue?.tIsu?.finUpdStkTypId
                        )
                    }
                    // The loading indicator shown before the call is dismissed here, after the
                    // dropdown is filled.
                    dismissLoadingProgress(activity, childFragmentManager)
                }
            }
        )
    }


    /**
     * Looks only at the parent fragment when there is one, and at the activity otherwise. A parent
     * that does not implement the interface yields null through the caught ClassCastException,
     * with no fallback to the activity.
     */
    private fun getOnConfirmClickListener(): OnCommitClickListener? {
        val parent = parentFragment
        return try {
            if (parent != null) {
                parent as OnCommitClickListener
            } else {
                // A null activity casts to null under the nullable cast, so this branch returns
                // null rather than throwing.
                activity as OnCommitClickListener?
            }
        } catch (exception: ClassCastException) {
            null
        }
    }

    /**
     * Starts the lookup as soon as the dialog is initialised.
     */
    override fun initial() {
        getLookupTIsuFinUpdStkTypId()
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(
        view: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmLeftClick(view, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(
        view: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmRightClick(view, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertErrorClick(
        view: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertErrorClick(view, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertMessageClick(
        view: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertMessageClick(view, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogConnectionLostLeftClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(view, tag, dialog)
        // Left on a connection-lost alert for this lookup closes the whole dialog.
        when (tag) {
            TAG_API_LOOKUP_FIN_UPD_STK_TYP_ID -> { dismiss() }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(view, tag, dialog)
        // Right reruns the lookup with the same mCmdGrp1.
        when (tag) {
            TAG_API_LOOKUP_FIN_UPD_STK_TYP_ID -> { getLookupTIsuFinUpdStkTypId() }
        }
    }

    override fun onApiAlertDialogErrorDismiss(
        view: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogErrorDismiss(view, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogServiceErrorClick(
        view: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogServiceErrorClick(view, tag, dialog, responseAlert, cmdGrp3)
    }

    /**
     * Inflates the dialog layout; with a null view the root is null and the layout comes back
     * unattached, otherwise it is attached to the found ConstraintLayout, which is returned.
     */
    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        return inflater.inflate(
            R.layout.fragment_issue_reference_fin_dialog,
            view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout)
        )
    }

    override fun setWidgetEvent() {

        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft)
            .setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {

                    // Without any listener the dialog closes itself
                    (onCommitClickListener ?: getOnConfirmClickListener())?.onTIsuFinUpdStkTypIdCancelClick(
                        view, tag,
                        this@IssueReferenceFinDialogFragment
                    )
                            ?: dismiss()
                }
            })

        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonRight)
            .setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {

                    // With no selection, the title text is shown as an alert message and nothing
                    // is stored or reported.
                    if (requireView().findViewById<XDropdown>(R.id.dropdown_DocumentType).value == null) {
                        AlertIntervalDialog.Builder()
                            .setMessage(requireView().findViewById<XTextView>(R.id.textView_Title).text.toString())
                            .show(childFragmentManager)
                        return
                    }
                    // The id is stored before the listener runs, so the listener already sees the
                    // new value; if any link in the singleton chain is null, the write is silently
                    // skipped.
                    IssueSingleton.instance?.currentPageData?.issue?.tIsu?.finUpdStkTypId =
                        requireView().findViewById<XDropdown>(R.id.dropdown_DocumentType).value
                    (onCommitClickListener ?: getOnConfirmClickListener())?.onTIsuFinUpdStkTypIdConfirmClick(
                        view, tag,
                        this@IssueReferenceFinDialogFragment
                    )
                            ?: dismiss()
                }
            })
    }

}
