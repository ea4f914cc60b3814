/*
 * Shows a bottom sheet that fetches the report list for the object id in its arguments, then lists
 * the reports. Tapping a report loads its PDF for that object, report and point id, then displays
 * it, and from that view the print callback goes to a listener. initial() runs the request and
 * builds the adapter only once a non-empty list arrives; an empty list opens an alert whose button
 * dismisses the sheet. The items list is shared by the request callback, the adapter and the saved
 * state, so a restore shows the list again from the bundle. The connection-lost alert for the
 * request either dismisses the sheet or retries through initial().
 */
package brivitia.commonprinter.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import kotlinx.android.synthetic.main.bottom_sheet_select_report_fragment.*
import brivitia.common.R
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog
import brivitia.common.dialog.BaseBottomSheetDialogFragment
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.commonprinter.PrinterCommon
import brivitia.commonprinter.adapter.SelectReportAdapter
import brivitia.commonprinterapi.PrinterApi
import brivitia.commonprinterapi.SelectReportModel

/**
 * Tag given to the API listener; the connection-lost callbacks match on it to choose between
 * dismiss and retry.
 */
private const val TAG_API_SELECT_REPORT = "TAG_API_SELECT_REPORT"
private const val TAG_DIALOG_REPORT_NOT_FOUND = "TAG_DIALOG_REPORT_NOT_FOUND"
/**
 * Bundle key under which items is saved and restored.
 */
private const val SS_ITEM_DATA = "SS_ITEM_DATA"

private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val EXT_POINT_ID = "EXT_POINT_ID"

class SelectReportBottomSheetFragment : BaseBottomSheetDialogFragment(),
    ApiDialog.OnApiAlertListener, AlertDialog.Listener.OnButtonClick {

    /**
     * Never assigned in this class, so the print callback falls back to the parent fragment or the
     * activity.
     */
    private var onSelectReportClickListener: OnSelectReportClickListener? = null

    /**
     * Holds the latest report list; it is replaced on each fetch or restore, not added to.
     */
    private var items: ArrayList<SelectReportModel.Response.SelectReportResponse> = arrayListOf()

    /**
     * Sends the request for objId, hides the progress on success and calls onNext only when at
     * least one report came back; a null response counts as empty.
     */
    private fun getSelectReport(onNext: () -> Unit) {
        val sRequest = SelectReportModel.Request()
        val sRequestInt3 = SelectReportModel.Request.SelectReportRequest()
        sRequestInt3.objId = objId
        sRequest.selectReportRequest = sRequestInt3

        showLoadingProgress(activity, childFragmentManager)
        PrinterApi().getSelectReport(context!!, sRequest, object :
            ApiAlertFragmentListener<SelectReportModel.Response>(
                this, TAG_API_SELECT_REPORT
            ) {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: SelectReportModel.Response?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                dismissLoadingProgress(activity, childFragmentManager)

                items = data?.selectReportResponse ?: arrayListOf()

                // The alert's tag sends its button click to dismiss() in onAlertDialogButtonClick.
                if (items.size == 0) {
                    AlertDialog.Builder(
                        getString(R.string.error),
                        getString(brivitia.commonprinter.R.string.report_not_found),
                        getString(R.string.close)
                    ).show(childFragmentManager, TAG_DIALOG_REPORT_NOT_FOUND)
                } else {
                    onNext()
                }
            }
        })
    }

    private fun setAdapter() {
        // Builds the adapter and click handler once; later calls, after a retry or restore, put
        // the new list into the existing adapter.
        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(context)
            val adapter = SelectReportAdapter(items)
            adapter.setOnItemClickListener { data ->
                if (PrinterCommon().checkReadFilePermission(activity!!)) {
                    showLoadingProgress(activity, childFragmentManager)
                    // The first lambda runs on failure and only hides the progress; the trailing
                    // one receives the file. objId and pointId are asserted non-null, so the sheet
                    // needs the arguments that newInstance sets.
                    PrinterCommon().loadPdf(
                        activity!!, objId!!, data.rptId, pointId!!,
                        { dismissLoadingProgress(activity, childFragmentManager) }
                    ) { file ->
                        dismissLoadingProgress(activity, childFragmentManager)
                        PrinterCommon().displayPdf(activity!!, file) {
                            // An explicit listener comes first, then the parent fragment or
                            // activity; if none of them implements the interface, the click does
                            // nothing.
                            val listener = onSelectReportClickListener
                                ?: onSelectReportBottomSheetPrintClick
                                ?: return@displayPdf

                            listener.onSelectReportBottomSheetPrintClick(this)
                        }
                    }
                }
            }
            recyclerView.adapter = adapter
        } else {
            val adapter = recyclerView.adapter
            if (adapter is SelectReportAdapter) {
                adapter.data = items
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        return inflater.inflate(
            brivitia.commonprinter.R.layout.bottom_sheet_select_report_fragment,
            constraint_RootLayout
        )
    }

    override fun setWidgetEvent() {
    }

    override fun initial() {
        getSelectReport {
            setAdapter()
        }
    }

    override fun onAlertDialogButtonClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialogButtonClick(v, tag, dialog)
        when (tag) {
            TAG_DIALOG_REPORT_NOT_FOUND -> {
                dismiss()
            }
        }
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        when (tag) {
            TAG_API_SELECT_REPORT -> {
                dismiss()
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            TAG_API_SELECT_REPORT -> {
                // A retry repeats the whole request; on success setAdapter refreshes the adapter
                // that is already attached.
                initial()
            }
        }
    }

    override fun onRestoreState(ss: Bundle?) {
        super.onRestoreState(ss)
        // A missing bundle or key gives an empty list, which is shown as an empty list without the
        // not-found alert.
        items = ss?.getParcelableArrayList(SS_ITEM_DATA) ?: arrayListOf()
        setAdapter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_ITEM_DATA, items)
    }

    interface OnSelectReportClickListener {
        /**
         * The empty default body lets implementers skip this method.
         */
        fun onSelectReportBottomSheetPrintClick(dialog: SelectReportBottomSheetFragment) {}
    }

    /**
     * Read from the arguments on each access, not cached.
     */
    private val objId: Int?
        get() = arguments?.getIntOrNull(EXT_OBJ_ID)

    private val pointId: Int?
        get() = arguments?.getIntOrNull(EXT_POINT_ID)

    private val onSelectReportBottomSheetPrintClick: OnSelectReportClickListener?
        get() = try {
            // When a parent fragment exists, the activity is not checked; a parent that doesn't
            // implement the interface throws ClassCastException, which becomes null.
            if (parentFragment != null) {
                parentFragment as OnSelectReportClickListener
            } else {
                activity as OnSelectReportClickListener?
            }
        } catch (e: ClassCastException) {
            null
        }

    companion object {
        /**
         * Stores both ids as ints under the keys that the objId and pointId getters read.
         */
        fun newInstance(objId: Int, pointId: Int) =
            SelectReportBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putInt(EXT_OBJ_ID, objId)
                    putInt(EXT_POINT_ID, pointId)
                }
            }
    }


}
