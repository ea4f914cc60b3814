/*
 * Shows a pageable list of other-discount rows, each with its promotion id as the main text and a
 * labelled, currency-prefixed discount amount coloured by getColorByNumber. The rows live in the
 * nullable data list. Paging is marked by adding a placeholder element flagged isLoading, which
 * getLastItemLoading detects and removeItemLoading strips out again.
 */
package brivitia.pos.shopinvoiceday.adapter

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.common.theme.getColorByNumber
import brivitia.pos.R
import brivitia.posapi.shopinvoiceday.CmdGrp3Model

class ShopInvoiceDayPromotionAdapter(var data: ArrayList<CmdGrp3Model.Response.TShopInvDayOthDisc>?) :
    BaseItemsRecyclerAdapter<CmdGrp3Model.Response.TShopInvDayOthDisc>() {
    /**
     * Null data gives 0, while an empty list gives -1.
     */
    override fun getLastIndexItems(): Int = data?.lastIndex ?: 0
    override fun getItemCount(): Int = data?.size ?: 0
    override fun getItem(position: Int): CmdGrp3Model.Response.TShopInvDayOthDisc? = data?.get(position)

    override fun getText(
        holder: ViewHolder,
        position: Int
    ): String? = data?.get(position)?.promoIdXShow

    override fun getText3(
        holder: ViewHolder,
        position: Int
    ): String? {
        val discAmt = data?.get(position)?.discAmt
        // Grouped amount with up to two decimals; empty when it cannot be formatted (e.g. no amount)
        val amount = try {
            // For example, 1234.5 shows as "1,234.5" and 1234.567 as "1,234.57", with no trailing
            // zeros forced.
            DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }.format(discAmt)
        } catch (e: Exception) {
            ""
        }
        return holder.context.getString(R.string.total_value) + " : " + holder.context.getString(R.string.currency_code) + amount
    }

    override fun getText3Color(
        holder: ViewHolder,
        position: Int
    ): Int? = getColorByNumber(data?.get(position)?.discAmt)

    override fun getChecked(
        holder: ViewHolder,
        position: Int
    ): Boolean = false

    /**
     * True when any element is a placeholder, not only the last one; null data also gives true,
     * because null != 0.
     */
    override fun getLastItemLoading(): Boolean = data?.count { it.isLoading } != 0

    override fun addItemLoading() {
        data?.add(CmdGrp3Model.Response.TShopInvDayOthDisc().apply { isLoading = true })
    }

    override fun removeItemLoading(position: Int): Boolean = try {
        // Drops every placeholder wherever it sits, whatever position is passed, and reports an
        // exception as false.
        data?.removeAll(data?.filter { it.isLoading } ?: arrayListOf())
        true
    } catch (e: Exception) {
        false
    }
}
