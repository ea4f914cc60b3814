/*
 * Lets the user type a sale price for one basket entry on an on-screen keypad. newInstance packs
 * the product and the basket entry into the arguments. Each key tap appends to or trims the
 * textShow display, and then validate makes the OK button read-only unless the display parses to a
 * positive number. On OK, the parsed price is written into the entry's sale_Price. The entry is
 * then passed to the explicit listener, or else to the parent fragment or activity if it
 * implements OnCommitClickListener.
 */
package brivitia.pos.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.android.synthetic.main.fragment_sale_price_dialog.*
import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.masterapi.product.ShopProdPriceModel.Response.ShopProdPriceResponse
import brivitia.pos.R
import brivitia.pos.sqllite.BasketSellTable
import brivitia.pos.sqllite.BasketSellTable.ENTRIES

class SalePriceDialogFragment : BaseDialogFragment() {

    private var onCommitClickListener: OnCommitClickListener? = null

    /**
     * Returns the product stored by newInstance, or null when the arguments or that key are
     * absent.
     */
    private fun getDataProduct(): ShopProdPriceResponse? {
        return arguments?.getParcelable(ARG_DATA_PRODUCT)
    }

    private fun getDataBasketSellTable(): BasketSellTable.ENTRIES? {
        return arguments?.getParcelable(ARG_DATA_SALE_INVOICE)
    }

    /**
     * Uses the parent fragment when there is one, otherwise the host activity; the safe cast gives
     * null when that host does not implement the interface.
     */
    private fun getOnConfirmClickListener(): OnCommitClickListener? {
        return try {
            if (parentFragment != null) parentFragment as? OnCommitClickListener else activity as? OnCommitClickListener
        } catch (e: ClassCastException) {
            null
        }
    }

    /**
     * Appends the tapped key's label and revalidates; for example, with "12.5" shown, tapping "."
     * returns early and the display stays "12.5".
     */
    private fun keyValue(values: String) {
        // Only one decimal point is allowed
        if (values == ".") {
            if (textShow.text.isNotEmpty() && textShow.text.indexOf('.') >= 0)
                return
        }

        textShow.text = "${textShow.text}${values}"
        validate()
    }

    /**
     * Trims one character, so "12.5" becomes "12."; the price is revalidated after every change.
     */
    private fun removeLastChar() {
        if (textShow.text != null && textShow.text.toString().isNotEmpty()) {
            textShow.text = textShow.text.subSequence(0, textShow.text.length - 1).toString()
            validate()
        }
    }

    /**
     * Commas are stripped before parsing, so "1,250.5" gives 1250.5, while an empty display or a
     * lone "." falls back to 0.0.
     */
    private fun validate() {
        val text = textShow.text.toString()
        val value = when {
            text.isNotEmpty() -> try {
                text.replace(",", "").toDouble()
            } catch (e: Exception) {
                0.0
            }
            else -> 0.0
        }

        // OK stays read-only at zero, at negatives and on anything that fails to parse.
        button_Ok.isReadOnly = value <= 0.0
    }

    companion object {
        private const val ARG_DATA_PRODUCT = "ARG_DATA_PRODUCT"
        private const val ARG_DATA_SALE_INVOICE = "ARG_DATA_SALE_INVOICE"

        fun newInstance(
            data: ShopProdPriceResponse,
            dataBasketSellTable: ENTRIES,
        ) = SalePriceDialogFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_DATA_PRODUCT, data)
                putParcelable(ARG_DATA_SALE_INVOICE, dataBasketSellTable)
            }
        }
    }

    /**
     * Validating here makes the OK state match whatever the display holds when the dialog opens.
     */
    override fun initial() {
        textView_ProductName.text = getDataProduct()?.prodName
        validate()
    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        return inflater.inflate(
            R.layout.fragment_sale_price_dialog,
            view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout)
        )
    }

    override fun setWidgetEvent() {
        // Each key passes its own label text, so the character appended is whatever the layout
        // shows on that key.
        layout_text1.setOnClickListener { keyValue(text1.text.toString()) }
        layout_text2.setOnClickListener { keyValue(text2.text.toString()) }
        layout_text3.setOnClickListener { keyValue(text3.text.toString()) }
        layout_text4.setOnClickListener { keyValue(text4.text.toString()) }
        layout_text5.setOnClickListener { keyValue(text5.text.toString()) }
        layout_text6.setOnClickListener { keyValue(text6.text.toString()) }
        layout_text7.setOnClickListener { keyValue(text7.text.toString()) }
        layout_text8.setOnClickListener { keyValue(text8.text.toString()) }
        layout_text9.setOnClickListener { keyValue(text9.text.toString()) }
        layout_text0.setOnClickListener { keyValue(text0.text.toString()) }
        layout_Dot.setOnClickListener { keyValue(textDot.text.toString()) }
        layout_Delete.setOnClickListener {
            if (textShow.text.isNotEmpty())
                removeLastChar()
        }
        imageViewClose.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                dismissAllowingStateLoss()
            }
        })
        button_Ok.setOnXClickListener {
            // This repeats validate's parsing, but a failure becomes null and then 0.0, so the
            // value > 0 check below rejects it.
            val value = when {
                textShow.text.toString().isNotEmpty() -> try {
                    textShow.text.toString().replace(",", "").toDouble()
                } catch (e: Exception) {
                    null
                }
                else -> null
            } ?: 0.0

            if (value > 0) {
                // Nothing happens without a basket entry; the entry's sale_Price is changed on the
                // passed object itself before the listener receives it.
                getDataBasketSellTable()?.let {
                    dismiss()
                    it.sale_Price = value

                    ((onCommitClickListener
                        ?: getOnConfirmClickListener())?.also { listener ->
                        listener.onSalePriceDialogClick(value, it)
                    } ?: dismiss()
                    )
                }
            }
        }
    }

    /**
     * A parent fragment or activity implements this to receive the accepted price together with
     * the updated basket entry.
     */
    interface OnCommitClickListener {
        fun onSalePriceDialogClick(
            salePrice: Double,
            data: ENTRIES,
        )
    }
}
