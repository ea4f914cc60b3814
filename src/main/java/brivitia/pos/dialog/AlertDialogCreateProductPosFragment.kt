/*
 * Shows a non-cancellable prompt naming a barcode and reports the user's choice to a listener. The
 * barcode comes from the arguments and is written into the layout in initial. setWidgetEvent wires
 * the right button to the commit callback and the left button to the cancel callback. Neither
 * handler dismisses the dialog, so closing it is left to the listener.
 */
package brivitia.pos.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import brivitia.common.R
import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.getColorX
import brivitia.common.widget.XTextView

class AlertDialogCreateProductPosFragment : BaseDialogFragment() {

    companion object {
        private const val ARG_BARCODE_ALERT = "ARG_BARCODE_ALERT"

        fun newInstance(barcode: String): AlertDialogCreateProductPosFragment{
            val fragment = AlertDialogCreateProductPosFragment()
            fragment.arguments = Bundle()
            fragment.arguments?.apply {
                putString(ARG_BARCODE_ALERT, barcode)
            }
            return fragment
        }
    }

    /**
     * Cancel has an empty default body, so implementers only have to handle commit.
     */
    interface OnCreateProductClickListener{
        fun onCreateProductAlertDialogCommitClick(tag: String?, dialog: AlertDialogCreateProductPosFragment?)
        fun onCreateProductAlertDialogCancelClick(tag: String?, dialog: AlertDialogCreateProductPosFragment?){}
    }

    /**
     * When null, each click looks up the parent fragment or activity instead.
     */
    private var onCreateProductClickListener: OnCreateProductClickListener? = null

    override fun initial() {
        super.initial()
        // Back press and outside touches cannot close it, so the user has to answer through the
        // buttons.
        isCancelable = false
        requireView().findViewById<XTextView>(brivitia.pos.R.id.textView_BarCode).text = arguments?.getString(ARG_BARCODE_ALERT)
    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View? {
        return inflater.inflate(brivitia.pos.R.layout.fragment_create_product_pos_dialog,
            null)
    }

    override fun setWidgetEvent() {
        super.setWidgetEvent()
        // When no listener is found, the click returns without doing anything.
        requireView().findViewById<ConstraintLayout>(brivitia.pos.R.id.constraint_ButtonRight).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                (onCreateProductClickListener ?: getOnCreateProductClickListener() ?: return).onCreateProductAlertDialogCommitClick(tag, this@AlertDialogCreateProductPosFragment)
            }
        })

        // The left button is looked up with a safe call, so a layout without it simply gets no
        // cancel handler.
        requireView().findViewById<ConstraintLayout>(brivitia.pos.R.id.constraint_ButtonLeft)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                (onCreateProductClickListener ?: getOnCreateProductClickListener() ?: return).onCreateProductAlertDialogCancelClick(tag, this@AlertDialogCreateProductPosFragment)
            }
        })
    }

    /**
     * Tries the parent fragment first, then the activity; a host that does not implement the
     * interface gives null.
     */
    private fun getOnCreateProductClickListener(): OnCreateProductClickListener? {
        try {
            return (parentFragment ?: activity) as OnCreateProductClickListener?
        } catch (ex: ClassCastException) {
            return null
        }
    }

    /**
     * Colours come from the common module's R, while view and layout ids use brivitia.pos.R
     * explicitly.
     */
    override fun getBackgroundColor(): Int {
        // Falls back from the themed color12 to the plain resource, then to 0.
        return context.getColorResourceTheme(R.color.color12) ?: context?.getColorX(R.color.color12) ?: 0
    }

}
