/*
 * Shows a dialog that the user cannot cancel, reporting a barcode that was not found, with a
 * title, an optional message and the barcode text. newInstance stores the three strings as
 * fragment arguments. setDialogView inflates the layout, initial copies the arguments into the
 * text views, and setWidgetEvent makes the OK button close the dialog.
 */
package brivitia.master.product2.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import brivitia.master.R
import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.getColorX
import brivitia.common.widget.XTextView

class DialogNotFoundProdBarcode : BaseDialogFragment() {
    companion object {
        private const val TITLE = "TITLE"
        private const val SUB_TITLE = "SUB_TITLE"
        private const val BARCODE = "BARCODE"

        /**
         * Storing the values in arguments lets them outlive re-creation of the fragment, since
         * initial reads them back from there.
         */
        fun newInstance(title: String, sub_title: String, barcode: String): DialogNotFoundProdBarcode {
            return DialogNotFoundProdBarcode().apply {
                arguments = Bundle()
                arguments?.putString(TITLE, title)
                arguments?.putString(SUB_TITLE, sub_title)
                arguments?.putString(BARCODE, barcode)
            }
        }
    }

    /**
     * The background color comes from the theme first, then from the plain color resource, and is
     * 0 when there is no context.
     */
    override fun getBackgroundColor(): Int {
        return getColorResourceTheme(context, brivitia.common.R.color.color12)
            ?: context?.getColorX(brivitia.common.R.color.color12)
            ?: 0
    }

    override fun initial() {
        super.initial()
        // Back presses and outside taps do not close it, so the OK button is the only way out.
        isCancelable = false
        // A null or empty subtitle hides the message view entirely instead of leaving an empty
        // line.
        if (arguments?.getString(SUB_TITLE)?.isNotEmpty() == true) {
            requireView().findViewById<XTextView>(R.id.textView_Message).text = arguments?.getString(SUB_TITLE)
            requireView().findViewById<XTextView>(R.id.textView_Message).visibility = View.VISIBLE
        } else {
            requireView().findViewById<XTextView>(R.id.textView_Message).visibility = View.GONE
        }
        requireView().findViewById<XTextView>(R.id.textView_Header).text = arguments?.getString(TITLE)
        requireView().findViewById<XTextView>(R.id.textView_BarCode).text = arguments?.getString(BARCODE)
    }

    /**
     * Called from onCreateDialog, before the fragment view exists, so the root is null.
     */
    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_not_found_prod_barcode,
            view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout))
    }

    override fun setWidgetEvent() {
        super.setWidgetEvent()
        requireView().findViewById<ConstraintLayout>(R.id.btnOk).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                dialog?.dismiss()
            }
        })
    }
}
