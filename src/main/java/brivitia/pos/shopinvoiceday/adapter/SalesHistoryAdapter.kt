/*
 * Binds a nullable list of daily shop invoice rows to the base adapter's text slots: shop name,
 * reformatted date and a signed amount with the currency code. For paging, addItemLoading appends
 * placeholder rows with isLoading set, removeItemLoading strips them, and getLastItemLoading
 * reports whether any are present. Null data counts as zero items.
 */
package brivitia.pos.shopinvoiceday.adapter

import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.abs
import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.common.theme.getColorByNumber
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.pos.R
import brivitia.posapi.shopinvoiceday.ListingModel.Response.UspTShopInvDay

class SalesHistoryAdapter(
    var data: ArrayList<UspTShopInvDay>?,
    var isShowText: Boolean? = true
) : BaseItemsRecyclerAdapter<UspTShopInvDay>() {
    override fun addItemLoading() {
        // With null data, no placeholder is added.
        data?.let {
            val loading = UspTShopInvDay().apply { this.isLoading = true }
            it.add(loading)
        }
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        return false
    }

    override fun getItem(position: Int): UspTShopInvDay? {
        return data?.get(position)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        // This is -1 for an empty list but 0 when data is null.
        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        return data?.count { it.isLoading } != 0
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        // When isShowText is false or null, the result is an empty string.
        if (isShowText == true) {
            return data?.get(position)?.shopName
        }
        return ""
    }

    override fun getText2(holder: ViewHolder, position: Int): String? {
        // A timestamp in yyyy-MM-dd'T'HH:mm:ss form is shown as dd/MM/yyyy.
        return data?.get(position)?.shopInvDayDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss").toStringFormat("dd/MM/yyyy")
    }

    override fun getText3(holder: ViewHolder, position: Int): String? {
        // The minus goes before the currency code, so -1234.567 becomes "-" + code + "1,234.57". A
        // null amount counts as 0.0 for the sign test.
        val text = if ((data?.get(position)?.shopInvDayAmt ?: 0.0) < 0.0) {
            "-" + holder.context.getString(R.string.currency_code) + (abs(data?.get(position)?.shopInvDayAmt ?: 0.0)).formatDecimal()
        } else {
            // DecimalFormat throws on a null amount and formatDecimal returns "", so only the
            // currency code shows.
            holder.context.getString(R.string.currency_code) + data?.get(position)?.shopInvDayAmt.formatDecimal()
        }
        return text
    }

    override fun getText3Color(holder: ViewHolder, position: Int): Int? {
        return data?.get(position)?.shopInvDayAmt.getColorByNumber()
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Placeholders are collected first and then removed, so the list is not changed while
            // it is being filtered. Every placeholder goes, whatever the position argument is, and
            // any exception gives false.
            data?.let { rcl ->
                rcl.filter {
                    it.isLoading
                }.also { md ->
                    rcl.removeAll(md)
                }
            }
            true
        } catch (ex: Exception) {
            false
        }
    }

}

// formats as "#,###.##" rounded half up; empty when formatting fails (e.g. null)
private fun Number?.formatDecimal(): String {
    return try {
        val df = DecimalFormat("#,###.##")
        // Rounds to two decimals with no forced zeros: 2.125 gives "2.13" and 1000 gives "1,000".
        df.roundingMode = RoundingMode.HALF_UP
        df.format(this)
    } catch (ex: Exception) {
        ""
    }
}
