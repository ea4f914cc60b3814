/*
 * Shows a fixed list of best-selling product rows for a shop's invoice day in a RecyclerView.
 * onCreateViewHolder inflates each row, and ViewHolder caches its views. onBindViewHolder fills
 * them from the entry at the same index of data, formatting numbers through decimalFormat and
 * colouring quantity and amount with getColorByNumber. The list is read on every bind, so a caller
 * that replaces or edits data must notify the adapter itself.
 */
package brivitia.pos.shopinvoiceday.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.app.XApp
import brivitia.common.theme.getColorByNumber
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.posapi.shopinvoiceday.CmdGrp3Model

// Grouped number with up to two decimals, empty when it can't be formatted
private fun Number?.decimalFormat(): String = try {
    // HALF_UP rounding keeps at most two decimals and drops trailing zeros, so 1234.567 gives
    // "1,234.57" and 10 gives "10"; null is not a Number to DecimalFormat, so it throws and yields
    // the empty string.
    DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }.format(this)
} catch (ex: Exception) {
    ""
}

class ShopInvoiceDayBestSellersAdapter(
    var data: ArrayList<CmdGrp3Model.Response.TShopInvDayProd>?
): RecyclerView.Adapter<ShopInvoiceDayBestSellersAdapter.ViewHolder>()  {

    private fun getUrlImgMPicture(prodGrpPict: Int? = null): String {
        val instance = XApp.instance
        val info = instance?.info
        return "${info?.baseUrlAPI}ImageMaster/Img_MPicture?key=${info?.chName}" +
                "&Prod_Grp_Pict=$prodGrpPict"
    }

    /**
     * Looks up the row views once per holder and keeps context for reading the currency string
     * while binding.
     */
    inner class ViewHolder(v: View, val context: Context): RecyclerView.ViewHolder(v) {
        val textViewSeq = v.findViewById<XTextView>(R.id.textView_Seq)
        val imageViewProduct = v.findViewById<XImageView>(R.id.imageView_Product)
        val textViewProductName = v.findViewById<XTextView>(R.id.textView_ProductName)
        val textViewQty = v.findViewById<XTextView>(R.id.textView_Qty)
        val textViewPrice = v.findViewById<XTextView>(R.id.textView_Price)
        val bottomLine = v.findViewById<View>(R.id.bottom_line)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder = ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_shop_invoice_day_prod_best_sellers, parent, false
        ), parent.context
    )

    override fun getItemCount(): Int = data?.size ?: 0

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        // getOrNull leaves the row untouched when data is null or the position is past its end.
        data?.getOrNull(position)?.let { items ->
            holder.apply {
                textViewSeq?.text = items.itemNo.decimalFormat()
                imageViewProduct?.visibility = View.GONE
                textViewProductName?.text = items.prodName
                textViewQty?.text = items.shopInvDayQty.decimalFormat()
                textViewQty?.setTextColor(items.shopInvDayQty.getColorByNumber())
                context.getString(R.string.currency_code).plus(
                    "${items.shopInvDayAmt.decimalFormat()}"
                ).apply {
                    textViewPrice?.text = this
                    textViewPrice?.setTextColor(items.shopInvDayAmt.getColorByNumber())
                }
                // Hides the divider only under the last row: with five items lastIndex is 4, so
                // only position 4 loses its line.
                bottomLine?.isVisible = (data?.lastIndex ?: 0) != position
            }
        }
    }
}
