/*
 * Binds a list of consignment sale products to cards, one per row, showing a running number, name,
 * unit price, quantity, signed total, optional promotion and remark lines, and a remove icon. The
 * item list and cfmTyp are public mutable properties that onBindViewHolder reads on each bind; the
 * adapter calls no notify method itself. Taps on a card and on its remove icon both go through the
 * single listener built by setOnItemClickListener and reach the same lambda, told apart only by
 * the isRemove flag.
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
import brivitia.common.widget.status.Status
import brivitia.consign.R
import brivitia.consignapi.dao.CmdGrp3Dao.Response.TConsSale.TConsSaleProd

/**
 * A null item list is treated as empty by getItemCount; cfmTyp only decides whether the remove
 * icon is shown.
 */
class ConsignSummaryAdapter(
    var item: ArrayList<TConsSaleProd>?,
    var cfmTyp: String? = null
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Caches the row's views, and keeps context for colour lookups. mcvItem has a non-null type,
     * so a layout without that id fails when the holder is created, while the other views may be
     * absent.
     */
    class ViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {
        var tvNo: XTextView? = view.findViewById(R.id.tvNo)
        var tvProductName: XTextView? = view.findViewById(R.id.tvProductName)
        var tvPrice: XTextView? = view.findViewById(R.id.tvPrice)
        var tvConsPromoIdXShow: XTextView? = view.findViewById(R.id.tvConsPromoIdXShow)
        var tvConsPromoOnTopIdXShow: XTextView? = view.findViewById(R.id.tvConsPromoOnTopIdXShow)
        var tvQty: XTextView? = view.findViewById(R.id.tvQty)
        var tvTotal: XTextView? = view.findViewById(R.id.tvTotal)
        var tvRemark: XTextView? = view.findViewById(R.id.tvRemark)
        var ivRemove: XImageView? = view.findViewById(R.id.ivRemove)
        val mcvItem: MaterialCardView = view.findViewById(R.id.mcvItem)
    }

    /**
     * A card tap passes isRemove as false through the default value; the remove icon passes true.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, data: TConsSaleProd?, isRemove: Boolean = false)
        fun onItemRemove(view: View, data: TConsSaleProd?, isRemove: Boolean)
    }

    /**
     * Stays null until setOnItemClickListener is called, so taps before then are ignored.
     */
    private var onItemClickListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return item?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            val data = item?.get(position)
            holder.apply {
                // The shown number is one-based, so position 0 displays "1".
                tvNo?.text = "${(position + 1)}"
                tvProductName?.text = data?.prodIdXShow
                tvPrice?.text = "ราคาขาย/หน่วย : ฿${data?.salePrice.formatNumber()}"
                tvQty?.text = "X ${data?.consSaleQty.formatNumber()}"
                // A flag equal to "N" gives a positive total in color18; any other value, null
                // included, gives a minus prefix in color13. abs() strips the amount's own sign,
                // so -120.5 with flag "N" shows "฿120.5", and a null amount shows "฿0".
                if (data?.rtnFlag.equals("N")) {
                    tvQty?.setTextColor(ContextCompat.getColor(context, R.color.color18))
                    tvTotal?.setTextColor(ContextCompat.getColor(context, R.color.color18))
                    tvTotal?.text = "฿${abs(data?.consSaleAmt ?: 0.0).formatNumber()}"
                } else {
                    tvQty?.setTextColor(ContextCompat.getColor(context, R.color.color13))
                    tvTotal?.setTextColor(ContextCompat.getColor(context, R.color.color13))
                    tvTotal?.text = "-฿${abs(data?.consSaleAmt ?: 0.0).formatNumber()}"
                }
                // Visibility is set in both branches because recycled rows keep whatever state the
                // previous item left.
                if (data?.consPromoIdXShow.isNullOrEmpty()) {
                    tvConsPromoIdXShow?.visibility = View.GONE
                } else {
                    tvConsPromoIdXShow?.visibility = View.VISIBLE
                    tvConsPromoIdXShow?.text = data?.consPromoIdXShow
                }
                if (data?.consPromoOnTopIdXShow.isNullOrEmpty()) {
                    tvConsPromoOnTopIdXShow?.visibility = View.GONE
                } else {
                    tvConsPromoOnTopIdXShow?.visibility = View.VISIBLE
                    tvConsPromoOnTopIdXShow?.text = data?.consPromoOnTopIdXShow
                }
                if (data?.remark.isNullOrEmpty()) {
                    tvRemark?.visibility = View.GONE
                } else {
                    tvRemark?.visibility = View.VISIBLE
                    tvRemark?.text = data?.remark
                }
                // The remove icon is hidden when cfmTyp equals the confirm or cancel status code,
                // and shown otherwise.
                if (cfmTyp.equals(Status.Type.CONFIRM.no) || cfmTyp.equals(Status.Type.CANCEL.no)) {
                    ivRemove?.visibility = View.GONE
                } else {
                    ivRemove?.visibility = View.VISIBLE
                }
                // These handlers capture position at bind time and fetch the item from the list
                // again when tapped.
                mcvItem.setOnClickListener {
                    onItemClickListener?.onItemClick(holder.itemView, item?.get(position))
                }
                ivRemove?.setOnClickListener {
                    onItemClickListener?.onItemRemove(holder.itemView, item?.get(position), true)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_consign_summary,
                parent,
                false
            ),
            parent.context
        )
    }

    /**
     * Replaces any earlier listener; both callbacks forward to the one lambda, so the caller must
     * branch on isRemove.
     */
    fun setOnItemClickListener(callback: (view: View, data: TConsSaleProd?, isRemove: Boolean) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: TConsSaleProd?, isRemove: Boolean) {
                callback.invoke(view, data, isRemove)
            }

            override fun onItemRemove(view: View, data: TConsSaleProd?, isRemove: Boolean) {
                callback.invoke(view, data, isRemove)
            }
        }
    }

    // Grouped, up to two decimals rounded half up; empty when the value can't be formatted (e.g. null)
    private fun Number?.formatNumber(): String {
        return try {
            // The optional # digits drop trailing zeros: 1000 gives "1,000", 1234.5 gives
            // "1,234.5", and 0.125 rounds half up to "0.13".
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(this)
        } catch (e: Exception) {
            ""
        }
    }
}
