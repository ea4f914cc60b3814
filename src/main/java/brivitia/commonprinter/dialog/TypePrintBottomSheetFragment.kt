/*
 * Shows a bottom sheet with two print actions for an object and point id stored in its arguments.
 * newInstance writes both ids into the Bundle, and getObjId and getPointId read them back each
 * time a button is tapped. Quick print loads a PDF for those ids, displays it, and closes the
 * sheet once displayPdf reports back. Print-as opens a report selection sheet as a child. That
 * child calls back through the listener interface, which closes both sheets.
 */
package brivitia.commonprinter.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import brivitia.common.dialog.AlertDialog
import brivitia.common.dialog.BaseBottomSheetDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.showLoadingProgress
import brivitia.commonprinter.PrinterCommon
import brivitia.commonprinter.R

/**
 * These keys must match between newInstance and the getters, or the getters cannot find the stored
 * ids.
 */
private const val EXT_POINT_ID = "EXT_POINT_ID"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val TAG_DIALOG_SELECT_REPORT = "TAG_DIALOG_SELECT_REPORT"

class TypePrintBottomSheetFragment : BaseBottomSheetDialogFragment(),
    SelectReportBottomSheetFragment.OnSelectReportClickListener {

    companion object {
        /**
         * pointId defaults to null but objId has no default, so every caller must pass objId
         * explicitly, even when it is null.
         */
        fun newInstance(pointId: Int? = null, objId: Int?): TypePrintBottomSheetFragment {
            return TypePrintBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putInt(EXT_POINT_ID, pointId)
                    putInt(EXT_OBJ_ID, objId)
                }
            }
        }
    }

    /**
     * Returns null when the fragment has no arguments Bundle; otherwise the result is whatever
     * getIntOrNull yields for the key.
     */
    internal fun getObjId(): Int? {
        arguments?.let {
            return it.getIntOrNull(EXT_OBJ_ID)
        }
        return null
    }

    internal fun getPointId(): Int? {
        arguments?.let {
            return it.getIntOrNull(EXT_POINT_ID)
        }
        return null
    }

    override fun initial() {

    }

    /**
     * Called by the child report sheet; it closes the child first and then this sheet, so neither
     * stays on screen after printing is chosen.
     */
    override fun onSelectReportBottomSheetPrintClick(dialog: SelectReportBottomSheetFragment) {
        dialog.dismiss()
        dismiss()
    }

    /**
     * With a null parent the inflated root's layout_ attributes are not applied against any
     * container.
     */
    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        return inflater.inflate(
            R.layout.bottom_sheet_type_print_fragment,
            null
        )
    }

    /**
     * view!! throws if this runs before the dialog view exists.
     */
    override fun setWidgetEvent() {
        view!!.findViewById<ConstraintLayout>(R.id.constraint_buttonQuickPrint)
            .setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    // Returns without any further action here when the check fails; whatever the
                    // user sees comes from PrinterCommon.
                    if (!PrinterCommon().checkReadFilePermission(activity!!)) {
                        return
                    }
                    val objId = getObjId() ?: return
                    val pointId = getPointId() ?: return
                    // The progress shown here is dismissed in both the success and the error
                    // callback, so it cannot outlive the request.
                    activity.showLoadingProgress(childFragmentManager)
                    // Both ids must have been passed to newInstance; if either is null, nothing
                    // is shown and no PDF is requested.
                    PrinterCommon().loadPdf2(activity!!, objId, 0, pointId, { pdfFile ->
                        activity.dismissLoadingProgress(childFragmentManager)
                        // The sheet closes only when displayPdf invokes this callback, not as soon
                        // as the file arrives.
                        PrinterCommon().displayPdf(activity!!, pdfFile) {
                            dismiss()
                        }
                    }, { errorMessage ->
                        AlertDialog.Builder(
                            requireContext().getString(R.string.error),
                            errorMessage,
                            requireContext().getString(R.string.close)
                        ).show(childFragmentManager, "TAG_DIALOG_LOAD_PDF")
                        // Only the progress is dismissed on error; the sheet itself stays open.
                        activity.dismissLoadingProgress(childFragmentManager)
                    })
                }
            })
        view!!.findViewById<ConstraintLayout>(R.id.constraint_buttonPrintAs)
            .setOnClickListener(object : OnSingleClickListener() {
                // Unlike quick print, this path still opens when ids are missing: objId 5 with no
                // pointId passes (5, -999).
                override fun onSingleClick(v: View) {
                    // -999 stands for a missing id
                    SelectReportBottomSheetFragment.newInstance(
                        getObjId() ?: -999,
                        getPointId() ?: -999
                    )
                        .show(childFragmentManager, TAG_DIALOG_SELECT_REPORT)
                }
            })
    }
}
