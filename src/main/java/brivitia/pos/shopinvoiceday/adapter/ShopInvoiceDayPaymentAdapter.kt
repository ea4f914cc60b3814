/*
 * Feeds the per-payment-type totals of an invoice day to BaseItemsRecyclerAdapter, which asks it
 * for each row's text, its currency-prefixed amount and the amount's colour. Loading placeholders
 * are ordinary entries flagged isLoading: addItemLoading appends one, getLastItemLoading reports
 * whether any exist, and removeItemLoading strips them all.
 */
package brivitia.pos.shopinvoiceday.adapter

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.common.theme.getColorByNumber
import brivitia.pos.R
import brivitia.posapi.shopinvoiceday.CmdGrp3Model

// Grouped number with up to two decimals, empty when it can't be formatted
private fun Number?.decimalFormat(): String = try {
    DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }.format(this)
} catch (ex: Exception) {
    ""
}

class ShopInvoiceDayPaymentAdapter(
    var data: ArrayList<CmdGrp3Model.Response.TShopInvDayOthPayment>?
): BaseItemsRecyclerAdapter<CmdGrp3Model.Response.TShopInvDayOthPayment>() {

    override fun addItemLoading() {
        data?.add(CmdGrp3Model.Response.TShopInvDayOthPayment().apply { isLoading = true })
    }

    override fun getItem(position: Int): CmdGrp3Model.Response.TShopInvDayOthPayment?
        = data?.get(position)

    override fun getItemCount(): Int = data?.size ?: 0

    override fun getLastIndexItems(): Int = data?.lastIndex ?: 0

    /**
     * Returns true when data is null, the same as when any entry has isLoading set.
     */
    override fun getLastItemLoading(): Boolean = data?.let { items ->
        items.count { it.isLoading == true } != 0
    } ?: true

    /**
     * Ignores position and removes every flagged entry; it returns true unless filtering or
     * removal throws.
     */
    override fun removeItemLoading(position: Int) = try {
        data?.filter {
            it.isLoading == true
        }?.apply {
            data?.removeAll(this)
        }
        true
    } catch (ex: Exception) { false }

    override fun getText(holder: ViewHolder, position: Int) = data?.get(position)?.othPaymentTypIdXShow

    /**
     * The currency code is prefixed with no separator, so a null payAmt shows the code alone.
     */
    override fun getText3(holder: ViewHolder, position: Int): String
        = holder.context.getString(R.string.currency_code).plus(data?.get(position)?.payAmt.decimalFormat())

    override fun getText3Color(holder: ViewHolder, position: Int)
        = data?.get(position)?.payAmt.getColorByNumber()

    override fun getChecked(holder: ViewHolder, position: Int): Boolean = false
}
