/*
 * Shows a list of consignment sale product rows as cards, each with a 1-based number, name, unit
 * price, quantity, signed total and optional promotion and remark lines. onCreateViewHolder
 * inflates the card and ViewHolder caches its views, then onBindViewHolder fills them from the
 * list at that position. Card taps and remove-icon taps both reach one listener, which
 * setOnItemClickListener builds around a single lambda that tells the two apart by a Boolean.
 */
package brivitia.consign.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.abs
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.consign.R
import brivitia.consignapi.dao.CmdGrp3Dao.Response.TConsSale.TConsSaleProd

/**
 * The list may be null, in which case getItemCount reports 0 rows.
 */
class ConsignScanAdapter(
    var item: ArrayList<TConsSaleProd>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called, so taps before then do nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null

    override fun getItemCount(): Int = item?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ViewHolder) return
        val item = item?.get(position)

        // Position 0 shows "1", position 1 shows "2".
        holder.tvNo?.text = (position + 1).toString()
        holder.tvProductName?.text = item?.prodIdXShow

        holder.tvPrice?.text = "ราคาขาย/หน่วย : ฿" + "${item?.salePrice.currencyFormatNoUnit()}"
        holder.tvQty?.text = "X " + "${item?.consSaleQty.currencyFormatNoUnit()}"

        // Only rtnFlag "N" gets color18 and a plain "฿" total. Any other value, or a null item or
        // flag, gets color13 and "-฿". abs keeps the sign from showing twice: an amount of -150.5
        // with flag "Y" shows "-฿150.5", and a null amount shows "0".
        if (item?.rtnFlag == "N") {
            holder.tvQty?.setTextColor(ContextCompat.getColor(holder.context, R.color.color18))
            holder.tvTotal?.setTextColor(ContextCompat.getColor(holder.context, R.color.color18))
            holder.tvTotal?.text = "฿" + "${abs(item?.consSaleAmt ?: 0.0).currencyFormatNoUnit()}"
        } else {
            holder.tvQty?.setTextColor(ContextCompat.getColor(holder.context, R.color.color13))
            holder.tvTotal?.setTextColor(ContextCompat.getColor(holder.context, R.color.color13))
            holder.tvTotal?.text = "-฿" + "${abs(item?.consSaleAmt ?: 0.0).currencyFormatNoUnit()}"
        }

        // Each optional line is set to GONE or VISIBLE on every bind, so a recycled card never
        // keeps showing a line from an earlier row.
        if (item?.consPromoIdXShow.isNullOrEmpty()) {
            holder.tvConsPromoIdXShow?.visibility = View.GONE
        } else {
            holder.tvConsPromoIdXShow?.visibility = View.VISIBLE
            holder.tvConsPromoIdXShow?.text = item?.consPromoIdXShow
        }

        if (item?.consPromoOnTopIdXShow.isNullOrEmpty()) {
            holder.tvConsPromoOnTopIdXShow?.visibility = View.GONE
        } else {
            holder.tvConsPromoOnTopIdXShow?.visibility = View.VISIBLE
            holder.tvConsPromoOnTopIdXShow?.text = item?.consPromoOnTopIdXShow
        }

        if (item?.remark.isNullOrEmpty()) {
            holder.tvRemark?.visibility = View.GONE
        } else {
            holder.tvRemark?.visibility = View.VISIBLE
            holder.tvRemark?.text = item?.remark
        }

        // The click reads the adapter's list through this.item, because the local item shadows it,
        // using the position captured at bind time.
        holder.mcvItem.setOnClickListener {
            onItemClickListener?.onItemClick(holder.itemView, this.item?.get(position))
        }

        holder.ivRemove?.setOnClickListener {
            onItemClickListener?.onItemRemove(holder.itemView, this.item?.get(position), true)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_consign_scan, parent, false)
        return ViewHolder(view, parent.context)
    }

    /**
     * Replaces any earlier listener. The card tap arrives with isRemove false from the interface
     * default, and the remove icon passes true.
     */
    fun setOnItemClickListener(function: (View, TConsSaleProd?, Boolean) -> Unit) {
        onItemClickListener = object : ConsignScanAdapter.OnItemClickListener {
            override fun onItemClick(view: View, data: TConsSaleProd?, isRemove: Boolean) {
                function(view, data, isRemove)
            }

            override fun onItemRemove(view: View, data: TConsSaleProd?, isRemove: Boolean) {
                function(view, data, isRemove)
            }
        }
    }

    // Formats with grouping and up to two decimals; empty text when the value can't be formatted
    private fun Number?.currencyFormatNoUnit(): String {
        // With HALF_UP, 0.125 becomes "0.13", 1234.5 becomes "1,234.5" and 2.0 becomes "2". A null
        // value is not a Number, so format throws and the result is "".
        return try {
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(this)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Keeps the parent's context so the bind step can resolve colours.
     */
    class ViewHolder(
        view: View,
        val context: Context
    ) : RecyclerView.ViewHolder(view) {
        var tvNo: XTextView? = view.findViewById(R.id.tvNo)
        var tvProductName: XTextView? = view.findViewById(R.id.tvProductName)
        var tvPrice: XTextView? = view.findViewById(R.id.tvPrice)
        var tvConsPromoIdXShow: XTextView? = view.findViewById(R.id.tvConsPromoIdXShow)
        var tvConsPromoOnTopIdXShow: XTextView? = view.findViewById(R.id.tvConsPromoOnTopIdXShow)
        var tvQty: XTextView? = view.findViewById(R.id.tvQty)
        var tvTotal: XTextView? = view.findViewById(R.id.tvTotal)
        var tvRemark: XTextView? = view.findViewById(R.id.tvRemark)

        var ivRemove: XImageView? = view.findViewById(R.id.ivRemove)

        /**
         * This is the only non-null view, so the layout must contain mcvItem or construction
         * fails.
         */
        val mcvItem: MaterialCardView = view.findViewById(R.id.mcvItem)
    }

    interface OnItemClickListener {
        /**
         * The default false for isRemove is what lets the card tap omit it.
         */
        fun onItemClick(view: View, data: TConsSaleProd?, isRemove: Boolean = false)
        fun onItemRemove(view: View, data: TConsSaleProd?, isRemove: Boolean)
    }
}
