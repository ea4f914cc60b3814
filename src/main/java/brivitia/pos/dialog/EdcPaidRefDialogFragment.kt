/*
 * Shows a dialog for recording a card-terminal payment. It pre-fills the amount to pay and can
 * require a card number. When more than one bank terminal entry is offered, it lets the user pick
 * one. Arguments written by newInstance are read back through computed properties on every access.
 * The chosen entry lives in dataSelect, which is kept across state saves and feeds both the list
 * adapter and the commit callback. initial builds the screen and setWidgetEvent wires the two
 * buttons; the right button reports to the listener only after validate passes, and with no
 * listener either button just dismisses.
 */
package brivitia.pos.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.getColorX
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.hideKeyboard
import brivitia.common.utility.setMinMax
import brivitia.common.utility.setStaggeredGridVertical
import brivitia.common.widget.XInputText
import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.pos.adapter.SelectEdcBankDetailRecyclerAdapter
import brivitia.posapi.shoppayment.QueryBankEDCModel
import brivitia.posapi.shoppayment.QueryPaymentBankEDCModel
import brivitia.shopmasterapi.shop.MPsShopPosModel

class EdcPaidRefDialogFragment : BaseDialogFragment() {

    /**
     * Each access reads the arguments again; with no arguments the amount falls back to 0.00.
     */
    private val amount: Double get() = this.arguments?.getDouble(ARG_AMOUNT) ?: 0.00

    private val title: String get() = this.arguments?.getString(ARG_TITLE_TEXT) ?: ""

    private val mpsShopResponse: MPsShopPosModel.Response.MPsShopPosResponse? get() = this.arguments?.getParcelable("ARG_MPS_SHOP")

    private val bankEDC: QueryBankEDCModel.Response.QueryBankEDCResponse? get() = this.arguments?.getParcelable(ARG_MPS_BANK_EDC)

    private val bankEdcDetail: ArrayList<QueryPaymentBankEDCModel.Response.QueryPaymentBankEDCResponse>? get() = this.arguments?.getParcelableArrayList(ARG_MPS_BANK_EDC_DETAIL)

    /**
     * The type is stored as an ordinal, so any value other than the PRACHARAT ordinal, including a
     * missing one, maps to EDC.
     */
    private val type get(): EdcType {
        return when (getIntOrNull(this.arguments, AGR_EDC_TYPE)) {
            EdcType.PRACHARAT.ordinal -> {
                EdcType.PRACHARAT
            }

            else -> {
                EdcType.EDC
            }
        }
    }

    private var onCommitClickListener: OnCommitClickListener? = null
    /**
     * A parent fragment takes precedence: if it exists but does not implement the interface, the
     * result is null and the activity is never tried. Only without a parent is the activity cast,
     * and a failed cast also gives null.
     */
    private fun getOnCommitClickListener(): OnCommitClickListener? {
        this.parentFragment.let {
            return if (it != null) {
                try {
                    it as OnCommitClickListener
                } catch (e: ClassCastException) {
                    null
                }
            } else {
                try {
                    this.activity as OnCommitClickListener?
                } catch (e: ClassCastException) {
                    null
                }
            }
        }
    }

    /**
     * The bank terminal entry the user picked, or the only entry when exactly one is supplied; it
     * is saved under SS_DATA_SELECT and passed on commit.
     */
    private var dataSelect : QueryPaymentBankEDCModel.Response.QueryPaymentBankEDCResponse? = null

    companion object {

        enum class EdcType {
            EDC,
            PRACHARAT
        }

        /**
         * Builds a fresh argument bundle. The type is stored by ordinal, so reordering EdcType
         * changes how stored arguments decode.
         */
        fun newInstance(
            amount: Double,
            title: String,
            mpsShop: MPsShopPosModel.Response?,
            bankEDC: QueryBankEDCModel.Response.QueryBankEDCResponse?,
            bankEdcDetail: ArrayList<QueryPaymentBankEDCModel.Response.QueryPaymentBankEDCResponse>?,
            type: EdcType
        ): EdcPaidRefDialogFragment = EdcPaidRefDialogFragment().also {
            it.arguments = Bundle()
            it.arguments?.putDouble(ARG_AMOUNT, amount)
            it.arguments?.putString(ARG_TITLE_TEXT, title)
            it.arguments?.putParcelable("ARG_MPS_SHOP", mpsShop)
            it.arguments?.putParcelable(ARG_MPS_BANK_EDC, bankEDC)
            it.arguments?.putParcelableArrayList(ARG_MPS_BANK_EDC_DETAIL, bankEdcDetail)
            it.arguments?.putInt(AGR_EDC_TYPE, type.ordinal)
        }

    }

    /**
     * Tries the themed color first, then the plain resource color, and finally 0 when there is no
     * context.
     */
    override fun getBackgroundColor(): Int = getColorResourceTheme(this.context, brivitia.common.R.color.color12) ?: this.context?.let { getColorX(it, brivitia.common.R.color.color12) } ?: 0

    /**
     * Also runs again from onRestoreState. Each run rewrites the amount text and card requirement
     * from the arguments, and refreshes or creates the list.
     */
    override fun initial() {

        this.requireView().findViewById<XTextView>(R.id.textView_Title).also {
            it.text = this.title
        }

        this.requireView().findViewById<XInputText>(R.id.inputText_AmountToPaid).also {
            // Limits input to the range 0 to amount. US symbols keep the comma as the grouping
            // mark and the dot as the decimal mark, so 1234.5 shows as "1,234.50" and 0.5 as
            // "0.50".
            it.setMinMax(0.00, this.amount)
            it.setText(try {
                val decimalFormat = DecimalFormat("##,##0.00", DecimalFormatSymbols(Locale.US))
                decimalFormat.roundingMode = RoundingMode.HALF_UP
                decimalFormat.format(this.amount)
            } catch (e: Exception) {
                ""
            })
        }

        // For EDC the card number gets a required marker, which validate checks. For PRACHARAT the
        // marker is cleared, so validate skips the card number.
        if(this.type == EdcType.EDC){
            this.requireView().findViewById<XInputText>(R.id.inputText_CardNo).also {
                it.setRequireText(getString(brivitia.common.R.string.star))
            }
        }else{
            this.requireView().findViewById<XInputText>(R.id.inputText_CardNo).also {
                it.setRequireText("")
            }
        }

        // With exactly one entry it is selected automatically and the list is hidden. A null or
        // empty list, or two or more entries, shows the list with nothing chosen unless a
        // selection was restored.
        if(this.bankEdcDetail?.size == 1){
            this.bankEdcDetail?.let {
                dataSelect = it[0]
                this.requireView().findViewById<RecyclerView>(R.id.recyclerView).also { recyclerView ->
                    recyclerView.visibility = View.GONE
                }
            }
        }else{
            this.requireView().findViewById<RecyclerView>(R.id.recyclerView).also { recyclerView ->
                recyclerView.visibility = View.VISIBLE
            }
            setAdapter()
        }

    }

    override fun onRestoreState(ss: Bundle?) {
        super.onRestoreState(ss)
        // Restoring the selection before initial lets setAdapter pass it to the adapter, so the
        // restored choice stays marked.
        this.dataSelect = ss?.getParcelable(SS_DATA_SELECT)

        initial()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the chosen entry across recreation; the other inputs come from the arguments.
        outState.putParcelable(SS_DATA_SELECT,dataSelect)
    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_edc_paid_ref_dialog, null)

    override fun setWidgetEvent() {
        this.requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonRight).also {
            it.setOnClickListener(object : OnSingleClickListener() {

                override fun onSingleClick(v: View) {
                    if (validate()) {

                        hideKeyboard(context)

                        // The field is checked first; otherwise the listener is looked up on the
                        // parent fragment or activity at click time.
                        val onCommitClickListener = this@EdcPaidRefDialogFragment.onCommitClickListener ?: this@EdcPaidRefDialogFragment.getOnCommitClickListener()

                        onCommitClickListener?.also {

                            val cardNo = this@EdcPaidRefDialogFragment.requireView().findViewById<XInputText>(R.id.inputText_CardNo).text.toString()
                            // Commas are stripped before parsing, so "1,234.50" becomes 1234.5.
                            // Empty or unparseable text yields 0.00, though validate rejects those
                            // first when the amount field carries a required marker.
                            val amount = this@EdcPaidRefDialogFragment.requireView().findViewById<XInputText>(R.id.inputText_AmountToPaid).text.let {
                                try {
                                    if(it.isNullOrEmpty()){
                                        0.00
                                    }else {
                                        it.replace(",", "").toDouble()
                                    }
                                } catch (e: Exception) {
                                    0.00
                                }
                            }

                            // The dialog is not dismissed here; the listener receives this
                            // instance and decides. dataSelect may still be null if the user never
                            // picked from a shown list.
                            it.onEdcPaidRefDialogCommit(this@EdcPaidRefDialogFragment.view, this@EdcPaidRefDialogFragment.tag, this@EdcPaidRefDialogFragment, cardNo, amount,this@EdcPaidRefDialogFragment.dataSelect)
                        } ?: this@EdcPaidRefDialogFragment.dismiss()

                    }
                }
            })
        }
        this.requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft).also {
            it.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    hideKeyboard(context)

                    // The cancel path skips validate, so it always reaches the listener or
                    // dismisses.
                    val onCommitClickListener = this@EdcPaidRefDialogFragment.onCommitClickListener ?: this@EdcPaidRefDialogFragment.getOnCommitClickListener()

                    onCommitClickListener?.also {
                        it.onEdcPaidRefDialogClose(v, this@EdcPaidRefDialogFragment.tag, this@EdcPaidRefDialogFragment)
                    } ?: this@EdcPaidRefDialogFragment.dismiss()

                }
            })
        }
    }

    private fun setAdapter() {

        // The first call sets up the grid and creates the adapter. Later calls, triggered by item
        // clicks, push the current list and selection into the existing adapter and redraw every
        // item.
        if (this.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {

            this.requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
                this.setStaggeredGridVertical(this@EdcPaidRefDialogFragment.resources.getInteger(brivitia.purchaseblueflag.R.integer.item_column_count))
            }

            val adapter = SelectEdcBankDetailRecyclerAdapter(this.dataSelect,this.bankEdcDetail)
            // A click stores the entry as the selection and re-enters setAdapter, which takes the
            // refresh branch to update the highlight.
            adapter.setOnItemClickListener { _, response ->
                this.dataSelect = response
                setAdapter()
            }
            this.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        } else {

            (this.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as? SelectEdcBankDetailRecyclerAdapter)?.also {
                it.data = this.bankEdcDetail
                it.dataSelect = this.dataSelect
                it.notifyDataSetChanged()
            }

        }

    }

    /**
     * Builds one message for all failing fields, so a missing card number and a bad amount are
     * reported together. On any failure it shows a warning dialog with setInterval(3000) and
     * returns false.
     */
    private fun validate(): Boolean {
        var message = ""

        this.requireView().findViewById<XInputText>(R.id.inputText_CardNo).also {

            it.getRequireText().let { requireText ->
                if (!requireText.isNullOrEmpty()) {
                    if (it.text.isNullOrEmpty()) {
                        message += getString(brivitia.common.R.string.please_specify) + " " + it.getHeaderText()
                    }
                }
            }
        }

        this.requireView().findViewById<XInputText>(R.id.inputText_AmountToPaid).also {
            it.getRequireText().let { requireText ->
                if (!requireText.isNullOrEmpty()) {
                    // The amount passes only if it is non-empty and parses to a number above zero,
                    // so "0.00" and "abc" both fail.
                    if (!(
                            if (it.text.isNullOrEmpty()) {
                                false
                            } else {
                                val number = try {
                                    it.text.toString().replace(",", "").toDouble()
                                } catch (e: Exception) {
                                    null
                                }

                                (number ?: 0.00)  > 0
                            }

                        )
                    ) {
                        // A newline is added only when the card-number message is already present.
                        message += (if (message.isEmpty()) "" else "\n") + getString(brivitia.common.R.string.please_specify) + " " + it.getHeaderText() + " " + getString(brivitia.common.R.string.correct)
                    }
                }
            }
        }

        if (message.isEmpty()) {
            return true
        } else {
            AlertIntervalDialog.Builder(
                getString(brivitia.common.R.string.warning),
                message
            ).setInterval(3000).show(this@EdcPaidRefDialogFragment.childFragmentManager)
        }

        return false
    }

    /**
     * Implemented by the parent fragment or activity and looked up through
     * getOnCommitClickListener.
     */
    interface OnCommitClickListener {
        fun onEdcPaidRefDialogCommit(v: View?, tag: String?, dialog: EdcPaidRefDialogFragment?, cardNo: String, amount: Double, bankEDC: QueryPaymentBankEDCModel.Response.QueryPaymentBankEDCResponse?)
        fun onEdcPaidRefDialogClose(v: View?, tag: String?, dialog: EdcPaidRefDialogFragment?)
    }

}

private const val ARG_AMOUNT = "ARG_AMOUNT"

private const val ARG_TITLE_TEXT = "ARG_TITLE_TEXT"

private const val ARG_MPS_BANK_EDC = "ARG_MPS_BANK_EDC"

private const val ARG_MPS_BANK_EDC_DETAIL = "ARG_MPS_BANK_EDC_DETAIL"

/**
 * Key for the selected entry in saved instance state, separate from the argument keys.
 */
private const val SS_DATA_SELECT = "SS_DATA_SELECT"

private const val AGR_EDC_TYPE = "AGR_EDC_TYPE"
