/*
 * Shows a bottom sheet with one button that passes a see-document-reference request back to the
 * host. The host is the parent fragment if there is one, otherwise the hosting activity. The host
 * is found through a cast when the button is clicked. If the host does not implement the nested
 * interface, there is no listener and the sheet simply dismisses itself.
 */
package brivitia.shipment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import brivitia.common.dialog.BaseBottomSheetDialogFragment
import brivitia.common.listener.OnSingleClickListener

class ShipmentBottomSheetFragment : BaseBottomSheetDialogFragment() {

    private var onShipmentBottomClickListener: OnShipmentBottomClickListener? = null

    /**
     * Catching ClassCastException turns a host that does not implement
     * OnShipmentBottomClickListener into null, which sends the click to the dismiss branch.
     */
    private fun getOnShipmentBottomClickListener(): OnShipmentBottomClickListener? {
        return try {
            (parentFragment ?: activity) as OnShipmentBottomClickListener?
        } catch (e: ClassCastException) {
            null
        }
    }

    override fun initial() {

    }

    override fun setDialogView(inflater:  LayoutInflater, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.bottom_sheet_shipment, view!!.findViewById<ConstraintLayout>(R.id.constraint_RootLayout))

    override fun setWidgetEvent() {
        view!!.findViewById<ConstraintLayout>(R.id.constraint_buttonSeeDocumentReference).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                (onShipmentBottomClickListener ?: getOnShipmentBottomClickListener())?.apply {
                    onSeeDocumentReference(this@ShipmentBottomSheetFragment)
                } ?: run {
                    dismiss()
                }
            }
        })
    }

    interface OnShipmentBottomClickListener {
        fun onSeeDocumentReference(bottomSheet: BaseBottomSheetDialogFragment)
    }

    companion object {
        fun newInstance(): ShipmentBottomSheetFragment {
            return ShipmentBottomSheetFragment().apply {
                arguments = (this.arguments ?: Bundle()).apply {

                }
            }
        }
    }
}
