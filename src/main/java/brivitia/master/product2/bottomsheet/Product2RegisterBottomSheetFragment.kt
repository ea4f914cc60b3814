/*
 * Shows a bottom sheet for one product listing and passes a tap on its edit button to whichever
 * host implements the listener interface. newInstance puts the listing into the arguments bundle,
 * and the getter reads it back from there. The click handler looks up the listener at click time
 * and does not keep it.
 */
package brivitia.master.product2.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import brivitia.common.dialog.BaseBottomSheetDialogFragment
import brivitia.master.R
import brivitia.masterapi.product.ProdNameListingModel

class Product2RegisterBottomSheetFragment : BaseBottomSheetDialogFragment() {

    interface OnProduct2RegisterBottomSheetListener {
        fun onEditClickProduct2RegisterBottomSheet(prodNameListing: ProdNameListingModel.Response?, dialog: Dialog?)
    }

    /**
     * Read from the arguments again on each access; it is null when there are no arguments or the
     * key is absent.
     */
    private val prodNameListing: ProdNameListingModel.Response?
        get() = arguments?.getParcelable(ARG_PROD_NAME_LISTING)

    companion object {
        const val ARG_PROD_NAME_LISTING = "ARG_PROD_NAME_LISTING"

        fun newInstance(prodNameListing: ProdNameListingModel.Response?): Product2RegisterBottomSheetFragment {
            return Product2RegisterBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_PROD_NAME_LISTING, prodNameListing)
                }
            }
        }
    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        // Called from onCreateView, before the fragment view exists, so the root is null.
        return inflater.inflate(
            R.layout.bottom_sheet_product_2_register,
            view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout)
        )
    }

    override fun initial() {

    }

    override fun setWidgetEvent() {
        // Must run after the view exists, since view!! throws before then; if the button id is not
        // found, no click handler is set.
        view!!.findViewById<ConstraintLayout>(R.id.constraint_buttonEditData)?.apply {
            setOnClickListener {
                // The listener is the parent fragment if there is one, otherwise the host activity
                var listener: OnProduct2RegisterBottomSheetListener? = null
                try {
                    // A parent fragment wins over the activity. A host that does not implement the
                    // interface throws ClassCastException, which is caught, so the listener stays
                    // null and the tap does nothing.
                    if (parentFragment != null) listener = parentFragment as OnProduct2RegisterBottomSheetListener?
                    else listener = activity as OnProduct2RegisterBottomSheetListener?
                } catch (ignored: ClassCastException) {
                }
                // Both the listing and the sheet's dialog may be null when passed on.
                listener?.onEditClickProduct2RegisterBottomSheet(prodNameListing, dialog)
            }
        }
    }

}
