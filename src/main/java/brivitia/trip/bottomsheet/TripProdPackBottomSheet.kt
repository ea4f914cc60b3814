/*
 * Bottom sheet with one reference button; a tap hands the sheet's dialog to its host if the host
 * implements the nested listener, and otherwise just dismisses the dialog. The listener's default
 * method also dismisses, so a host overrides it to act on the tap and must dismiss the dialog
 * itself.
 */
package brivitia.trip.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import brivitia.common.dialog.BaseBottomSheetDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XConstraintLayout
import brivitia.trip.R

internal class TripProdPackBottomSheet : BaseBottomSheetDialogFragment() {
    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        // Called from onCreateView, before the fragment has a view, so the sheet is inflated with
        // no parent.
        return inflater.inflate(R.layout.bottom_sheet_trip_prodpack, view?.findViewById<XConstraintLayout>(R.id.constraint_RootLayout))
    }

    override fun initial() {

    }

    override fun setWidgetEvent() {
        // requireView throws before the view exists; if the layout lacks this button, no handler
        // is set.
        requireView().findViewById<ConstraintLayout?>(R.id.constraint_buttonProdPackReference)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // The parent fragment is the listener if there is one, otherwise the activity
                val listener = try {
                    if (parentFragment != null) {
                        // A host of the wrong type makes the cast throw, which the catch turns
                        // into null and so into a plain dismiss.
                        parentFragment as OnTripReferenceBottomSheetListener?
                    } else {
                        activity as OnTripReferenceBottomSheetListener?
                    }
                } catch (e: ClassCastException) {
                    null
                }

                val currentDialog = dialog
                if (listener != null) {
                    listener.onClickOnTripProdPackBottomSheetViewRef(currentDialog)
                } else {
                    currentDialog?.dismiss()
                }
            }
        })
    }

    /**
     * Nested in this class, so it is a different type from the same-named interface in
     * TripReferenceBottomSheet; a host must implement this one to receive this callback.
     */
    internal interface OnTripReferenceBottomSheetListener {
        fun onClickOnTripProdPackBottomSheetViewRef(dialog: Dialog?) {
            dialog?.dismiss()
        }
    }
}
