/*
 * Shows a blocking notice that a barcode was not found, with a header, an optional message and the
 * barcode text. newInstance stores the three strings in the arguments bundle under private keys.
 * initial reads them back into the views, and setWidgetEvent makes the OK button dismiss the
 * dialog.
 */
package brivitia.checkstockcell.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.android.synthetic.main.dialog_not_found_barcode.view.*
import brivitia.checkstockcell.R
import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.getColorX

class DialogNotFoundBarcode : BaseDialogFragment() {

    companion object {

        private const val TITLE = "TITLE"
        private const val SUB_TITLE = "SUB_TITLE"
        private const val BARCODE = "BARCODE"

        fun newInstance(title: String, sub_title: String, barcode: String): DialogNotFoundBarcode {
            return DialogNotFoundBarcode().apply {
                // One bundle is created here and then filled key by key through the arguments
                // property.
                arguments = Bundle()

                arguments?.apply {
                    putString(TITLE, title)
                }

                arguments?.apply {
                    putString(SUB_TITLE, sub_title)
                }

                arguments?.apply {
                    putString(BARCODE, barcode)
                }
            }
        }

    }


    /**
     * The theme's color12 is tried first, then the plain color resource. It falls back to 0 when
     * there is no context.
     */
    override fun getBackgroundColor(): Int {
        return getColorResourceTheme(context, brivitia.common.R.color.color12)
            ?: context?.getColorX(brivitia.common.R.color.color12) ?: 0
    }

    override fun initial() {
        super.initial()

        // Back press and outside touches do not close the dialog, so the OK button is the user's
        // way out.
        isCancelable = false

        // A null or empty sub title hides the message view with GONE, so no blank gap is left
        // above the barcode.
        if(arguments?.getString(SUB_TITLE)?.isNotEmpty()== true) {
            requireView().textView_Message.text = arguments?.getString(SUB_TITLE)
            requireView().textView_Message.visibility = View.VISIBLE
        } else {
            requireView().textView_Message.visibility = View.GONE
        }

        requireView().textView_Header.text = arguments?.getString(TITLE)
        requireView().textView_BarCode.text = arguments?.getString(BARCODE)

    }

    override fun setDialogView(
        inflater: LayoutInflater,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.dialog_not_found_barcode,
            null
        )
    }

    override fun setWidgetEvent() {
        super.setWidgetEvent()

        requireView().btnOk.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                dialog?.dismiss()
            }
        })
    }

}
