/*
 * Lets the cashier split part of a basket line's quantity off into a separate free-gift line. The
 * line arrives as a parcelable in the arguments. getData hands out a fresh Gson copy on every
 * call, so validate and setDataBeforeSave can change quantities without touching the stored
 * argument. Each edit of the incrementer runs validate, which shows the quantity left on the sold
 * line and enables confirm only when the gift is above 0 and no more than the original quantity.
 * Confirming shrinks or deletes the sold row in BasketSellTable, merges the gift into a matching
 * row or adds it, then notifies a listener or dismisses.
 */
package brivitia.pos.dialog

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.dialog.AlertDialog
import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.getColorX
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.hideKeyboard
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.pos.sqllite.BasketSellTable
import brivitia.pos.sqllite.BasketSellTable.ENTRIES

class AddGiftDialogFragment : BaseDialogFragment() {

    /**
     * Set through setAddGiftCommitListener; when null, the click handler falls back to the parent
     * fragment or activity.
     */
    private var onConfirmClickListener: OnConfirmDialogClickListener? =
        null

    companion object {
        private const val ARG_DATA_SELL = "ARG_DATA_SELL"

        /**
         * The entry is stored as a parcelable, and every later read goes through getData, which
         * copies it.
         */
        fun newInstance(data: ENTRIES?): AddGiftDialogFragment {
            val fragment = AddGiftDialogFragment()
            fragment.arguments = Bundle()
            fragment.arguments?.apply {
                putParcelable(ARG_DATA_SELL, data)
            }
            return fragment
        }
    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_gift_dialog,
            null)
    }

    override fun setWidgetEvent() {
        requireView().findViewById<ConstraintLayout>(R.id.constraint_Button).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // data is a copy whose quantity already has the gift taken off, e.g. 5 in the
                // basket and 2 typed leaves 3, with disc_Amt rescaled to those 3 when a percent
                // discount exists.
                var data = setDataBeforeSave()
                // Grouping commas are stripped before parsing; text that still fails to parse
                // counts as 0.
                val qty = requireView().findViewById<XInputNumberIncrementer>(R.id.textIncrementer).text?.replace(",","")?.toDoubleOrNull() ?: 0.toDouble()

                // Refuses a discount worth more than the remaining units: remaining 3 at 20 is 60,
                // so a fixed disc_Amt of 70 shows the alert and nothing is written. A remaining
                // quantity of 0 skips the check because that row is deleted.
                if(data?.shop_Inv_Qty != 0.0 && (data?.disc_Amt ?: 0.0) > (data?.shop_Inv_Qty ?: 0.0) * (data?.sale_Price ?: 0.0 )){
                    AlertDialog.Builder()
                        .setHeader(getString(R.string.invalid_gift_qty))
                        .setButtonText(getString(R.string.ok))
                        .setMessage(getString(R.string.because_sale_price_less_then_discount))
                        .show(childFragmentManager)
                    return
                }

                // Nothing is saved when no entry was passed. After saving, the explicit listener,
                // else the parent fragment or activity, receives the confirm and must close the
                // dialog itself; dismiss runs only when none is found, since the call's Unit
                // result is never null.
                if(data != null) {

                    // With nothing left to sell, the original row is removed by id; otherwise it
                    // is rewritten with the reduced quantity and rescaled discount.
                    if(data.shop_Inv_Qty == 0.0){
                        BasketSellTable(requireContext()).delete(data!!.id)
                    }
                    else{
                        BasketSellTable(requireContext()).update(data!!)
                    }

                    // The same object is reused as the gift line: quantity set to the gift amount,
                    // discount equal to quantity times price (2 at 20 gives 40) at 100 percent,
                    // and remark cleared.
                    data?.shop_Inv_Qty = qty
                    data?.disc_Amt = (data?.shop_Inv_Qty ?: 0.0) * (data?.sale_Price ?: 0.0)
                    data!!.disc_Pct = 100.0
                    data?.remark = ""

                    // Looks for a row with identical barcode, price, discount percent, discount
                    // amount and remark so that a repeated gift merges into one row.
                    val dataSearch = BasketSellTable(requireContext()).findData(
                        data?.prod_Barcode ?: "",
                        data?.sale_Price ?: 0.0,
                        data!!.disc_Pct,
                        data!!.disc_Amt,
                        data!!.remark ?: "")

                    // On a match, the first row's quantity grows by the gift quantity and is
                    // written back; otherwise the gift is inserted as a new row.
                    if(dataSearch.size > 0){
                        val updateData = dataSearch.first()
                        updateData.shop_Inv_Qty = updateData.shop_Inv_Qty + qty
                        BasketSellTable(activity?.applicationContext!!).update(updateData)
                    }
                    else{
                        BasketSellTable(requireContext()).add(data)
                    }
                    (onConfirmClickListener ?: getOnConfirmClickListener())?.onConfirmClickDialogClick(view, tag, this@AddGiftDialogFragment)
                        ?: dismiss()
                }
            }
        })

        // Every edit revalidates, so the remaining-quantity label and the button state follow the
        // typed value; the other two callbacks are empty.
        requireView().findViewById<XInputNumberIncrementer>(R.id.textIncrementer).setXTextChangedListener(object : XInputNumberIncrementer.XTextChangedListener{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                validate()
            }
        })
    }


    /**
     * Takes precedence over the parent fragment or activity lookup in getOnConfirmClickListener.
     */
    fun setAddGiftCommitListener(onConfirmClickListener: OnConfirmDialogClickListener) {
        this.onConfirmClickListener = onConfirmClickListener
    }

    override fun initial() {

        // Rectangle filled with the themed color3, falling back to the plain resource and then 0.
        // Only the bottom-left corner is rounded, because cornerRadii holds x/y pairs for
        // top-left, top-right, bottom-right and bottom-left.
        val drawable = GradientDrawable()
        drawable.setColor(context?.getColorResourceTheme(R.color.color3)
            ?: context?.getColorX(R.color.color3) ?: 0)
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadii =
            floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 10f, 10f)
        drawable.setStroke(0, 0)
        requireView().findViewById<ConstraintLayout>(R.id.constraint_Button).background = drawable



        // The gift quantity can range from 0 to the line's original quantity; with no entry the
        // maximum is 0.
        requireView().findViewById<XInputNumberIncrementer>(R.id.textIncrementer).maxValue = getData()?.shop_Inv_Qty?.toFloat() ?: 0.toFloat()
        requireView().findViewById<XInputNumberIncrementer>(R.id.textIncrementer).minValue = 0.0.toFloat()


        hideKeyboard(activity)
        // Runs once here so that the label and button reflect the initial value before any edit.
        validate()
    }


    override fun getBackgroundColor(): Int {
        return context.getColorResourceTheme(R.color.color12) ?: context?.getColorX(R.color.color12) ?: 0
    }

    /**
     * The Gson round trip gives each caller a separate object, so quantity changes made in
     * validate and setDataBeforeSave never reach the argument bundle. Any exception during the
     * round trip yields null.
     */
    private fun getData(): ENTRIES? {
        val data = arguments?.getParcelable<ENTRIES>(ARG_DATA_SELL)
        val jsonString = gsonCreate().toJson(data)
        return try {
            val resultData: ENTRIES = gsonCreate().fromJson(jsonString, ENTRIES::class.java)
            resultData
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * Prefers the parent fragment over the activity; a host that does not implement the interface
     * yields null instead of an exception.
     */
    private fun getOnConfirmClickListener(): OnConfirmDialogClickListener? {
        try {
            val findParentFragment = parentFragment
            return (findParentFragment ?: activity) as OnConfirmDialogClickListener?
        } catch (ex: ClassCastException) {
            return null
        }
    }

    /**
     * Returns the sold line as it will be after the gift is split off. A positive disc_Pct is
     * reapplied to the smaller amount, e.g. 10 percent with 3 left at 20 gives 0.1 × 60 = 6. With
     * disc_Pct 0 the stored disc_Amt is kept unchanged.
     */
    private fun setDataBeforeSave(): ENTRIES? {
        val data = getData()

        if (data != null) {
            val qty = requireView().findViewById<XInputNumberIncrementer>(R.id.textIncrementer).text?.replace(",","")?.toDoubleOrNull() ?: 0.toDouble()

            data.shop_Inv_Qty = data.shop_Inv_Qty - qty //ลบสต๊อกการขายออก
        }

        if((data?.disc_Pct ?: 0.0) > 0.0 && data != null){
            data.disc_Amt = (data.disc_Pct / 100.0) * (data.shop_Inv_Qty * data.sale_Price)
        }

        return data
    }

    /**
     * Called with the dialog's root view and tag after the basket rows are written; while a
     * listener is present the dialog does not dismiss itself.
     */
    fun interface OnConfirmDialogClickListener {
        fun onConfirmClickDialogClick(
            v: View?,
            tag: String?,
            dialog: AddGiftDialogFragment?
        )
    }




    /**
     * Toggles clickability and sets a flat background, COLOR6 when read-only and COLOR3 otherwise,
     * replacing any drawable set before.
     */
    private fun setReadOnlyCommit(readonly: Boolean){
        requireView().findViewById<ConstraintLayout>(R.id.constraint_Button).isClickable = !readonly
        requireView().findViewById<ConstraintLayout>(R.id.constraint_Button).setBackgroundColor(getColor(
            if(readonly) ColorsTheme.COLOR6
            else ColorsTheme.COLOR3
        ))
    }

    /**
     * Handles three cases. A quantity of 0 or less shows stock minus the quantity (the full stock
     * for 0) and disables confirm. More than the stock disables confirm and leaves the label as it
     * was. Otherwise the label shows stock minus quantity and confirm is enabled; with stock 5,
     * typing 2 shows 3 and typing 6 disables.
     */
    private fun validate(){
        var data = getData()
        var qty = requireView().findViewById<XInputNumberIncrementer>(R.id.textIncrementer).text?.replace(",","")?.toDoubleOrNull() ?: 0.toDouble()

        if(qty <= 0.0){
            data?.shop_Inv_Qty = data!!.shop_Inv_Qty - (requireView().findViewById<XInputNumberIncrementer>(R.id.textIncrementer).text?.replace(",","")?.toDoubleOrNull() ?: 0.toDouble()) //ลบสต๊อกการขายออก
            requireView().findViewById<XTextView>(R.id.textView_sale_qty).setText(data?.let { "" + it.shop_Inv_Qty.roundToString() })
            setReadOnlyCommit(true)
        }
        else{
            var qty = requireView().findViewById<XInputNumberIncrementer>(R.id.textIncrementer).text?.replace(",","")?.toDoubleOrNull() ?: 0.toDouble()

            if(qty > data?.shop_Inv_Qty ?: 0.0){
                setReadOnlyCommit(true)
                return
            }

            data?.shop_Inv_Qty = data!!.shop_Inv_Qty - (requireView().findViewById<XInputNumberIncrementer>(R.id.textIncrementer).text?.replace(",","")?.toDoubleOrNull() ?: 0.toDouble()) //ลบสต๊อกการขายออก
            requireView().findViewById<XTextView>(R.id.textView_sale_qty).setText(data?.let { "" + it.shop_Inv_Qty.roundToString() })
            setReadOnlyCommit(false)
        }
    }

    // Grouped format with at most two decimals, rounded half up; empty on failure
    private fun Double.roundToString(): String {
        return try {
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(this)
        } catch (ex: Exception) {
            ""
        }
    }

}
