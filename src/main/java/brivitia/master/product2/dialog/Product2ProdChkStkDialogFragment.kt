/*
 * Dialog with a title and one text input that returns the entered text, a prodChkStkTypId and a
 * NEW or EDIT action to its host. newInstance stores all values as arguments, and the getters read
 * them back on each access. initial fills the title and input. The right button passes the current
 * input to the listener and closes the dialog, while the left button only closes it.
 */
package brivitia.master.product2.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import brivitia.common.dialog.BaseCustomDialog2Fragment
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.widget.XConstraintLayout
import brivitia.common.widget.XInputText
import brivitia.common.widget.XTextView
import brivitia.master.R

class Product2ProdChkStkDialogFragment : BaseCustomDialog2Fragment() {

    companion object {
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_TEXT = "ARG_TEXT"
        private const val ARG_PROD_CHK_STK_TYP_ID = "ARG_PROD_CHK_STK_TYP_ID"
        private const val ARG_ACTION_TYPE = "ARG_ACTION_TYPE"

        fun newInstance(
            title: String? = null,
            text: String? = null,
            prodChkStkTypId: Int? = null,
            actionType: ActionType,
        ): Product2ProdChkStkDialogFragment {
            return Product2ProdChkStkDialogFragment().apply {
                arguments = Bundle()
                this.arguments?.putString(ARG_TITLE, title)
                this.arguments?.putString(ARG_TEXT, text)
                // The nullable id is written with the common putInt helper and read back with
                // getIntOrNull.
                this.arguments?.putInt(ARG_PROD_CHK_STK_TYP_ID, prodChkStkTypId)
                // The ordinal is stored, so NEW becomes 0 and EDIT becomes 1. The listener
                // receives this Int, so reordering the enum changes the values it sees.
                this.arguments?.putInt(ARG_ACTION_TYPE, actionType.ordinal)
            }
        }
    }

    enum class ActionType {
        NEW,
        EDIT
    }

    interface Product2ProdChkStkDialogListener {
        fun onProdChkStkDialogRightClick(text: String?, prodChkStkTypId: Int?, actionType: Int?)
    }

    private val title get() = arguments?.getString(ARG_TITLE)
    private val text get() = arguments?.getString(ARG_TEXT)
    private val prodChkStkTypId get() = this.arguments?.getIntOrNull(ARG_PROD_CHK_STK_TYP_ID)
    /**
     * Bundle.getInt yields 0 for a missing key, which matches NEW's ordinal.
     */
    private val actionType get() = arguments?.getInt(ARG_ACTION_TYPE)

    override fun getDialogView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Called before the fragment view exists, so the root is null and nothing is attached.
        return inflater.inflate(R.layout.fragment_product_2_prod_chk_type_dialog,
            view?.findViewById<XConstraintLayout>(R.id.constraint_RootLayout))
    }

    override fun initial() {
        super.initial()
        requireView().findViewById<XTextView>(R.id.textView_Title).text = title
        requireView().findViewById<XInputText>(R.id.inputText_Name).setText(text)
    }

    /**
     * Cancelling notifies no listener.
     */
    override fun onButtonLeftClick() {
        dismiss()
    }

    override fun onButtonRightClick() {
        // the listener is the parent fragment if there is one, else the activity
        ((parentFragment ?: activity) as? Product2ProdChkStkDialogListener)?.onProdChkStkDialogRightClick(
            requireView().findViewById<XInputText>(R.id.inputText_Name).text,
            prodChkStkTypId,
            actionType,
        )
        // The dialog closes even when neither the parent fragment nor the activity implements the
        // listener, in which case the input is dropped.
        dismiss()
    }
}
