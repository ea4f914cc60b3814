/*
 * Asks for the amount to charge by card, prefilled from the amount argument, and passes the
 * entered amount to an OnCreditClickListener when the credit card button is pressed. The prefill
 * uses US separators so that the comma-stripping parser reads back the same value: 1234.5 shows as
 * "1,234.50" and parses back to 1234.5.
 */
package brivitia.pos.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.getColorX
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputText
import brivitia.pos.R

private const val ARG_AMOUNT = "ARG_AMOUNT"
private const val TAG_COMMAND_API = "TAG_COMMAND_API"

// Parses a formatted amount such as "1,234.50"; empty or invalid text gives null.
private fun String?.toDoubleOrNullN(): Double? {
    return try {
        if (isNullOrEmpty()) null else replace(",", "").toDouble()
    } catch (e: Exception) {
        null
    }
}

class EdcPaidDialogFragment : BaseDialogFragment() {

    companion object {
        fun newInstance(amount: Double): EdcPaidDialogFragment {
            return EdcPaidDialogFragment().apply {
                arguments = Bundle().apply {
                    putDouble(ARG_AMOUNT, amount)
                }
            }
        }
    }

    private var onCreditClickListener: OnCreditClickListener? = null
    private fun getAmount(): Double{
        return arguments?.getDouble(ARG_AMOUNT)?: 0.00
    }
    /**
     * If there is a parent fragment that lacks the interface, the caught cast gives null and the
     * activity is not tried.
     */
    private fun getOnCreditClickListener(): OnCreditClickListener?{
        val parent = parentFragment
        return try {
            if (parent != null) {
                parent as OnCreditClickListener
            } else {
                activity as OnCreditClickListener?
            }
        } catch (e: ClassCastException) {
            null
        }
    }

    override fun getBackgroundColor(): Int {
        // Prefers the themed color12, then the plain resource, then 0.
        return getColorResourceTheme(context, brivitia.common.R.color.color12)?: context?.getColorX(brivitia.common.R.color.color12)?: 0
    }
    override fun initial() {
        val amountText = try {
            // HALF_UP rounds to two decimals; if formatting fails the field is left empty.
            DecimalFormat("##,##0.00", DecimalFormatSymbols(Locale.US)).apply { roundingMode = RoundingMode.HALF_UP }.format(getAmount())
        } catch (e: Exception) {
            ""
        }
        requireView().findViewById<XInputText>(R.id.inputText_AmountToPaid).text = "$amountText"
    }
    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_edc_paid_dialog, null)
    }
    override fun setWidgetEvent() {
        requireView().findViewById<XButton>(R.id.buttonCreditCard).setOnXClickListener {
            // Zero, negative, blank or unparsable input is ignored: the button then does nothing
            // and the dialog stays open.
            if (requireView().findViewById<XInputText>(R.id.inputText_AmountToPaid).text.toDoubleOrNullN()?: 0.00 > 0.00) {
                // Uses the assigned listener, else the host's; dismisses when there is none.
                (onCreditClickListener ?: getOnCreditClickListener())?.onCreditClick(requireView(), tag, this, requireView().findViewById<XInputText>(R.id.inputText_AmountToPaid).text.toDoubleOrNullN()?: 0.00)?: kotlin.run {
                    dismiss()
                }
            }
        }
    }

    /**
     * Implemented by the host to receive the confirmed card amount.
     */
    interface OnCreditClickListener{
        fun onCreditClick(v: View, tag: String?, dialog: EdcPaidDialogFragment, amount: Double)
    }
}
