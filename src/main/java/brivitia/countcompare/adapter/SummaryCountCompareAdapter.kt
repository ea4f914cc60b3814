/*
 * Binds count-detail rows into a RecyclerView list that compares each product's expected and
 * counted quantities, with optional location, pallet, lot and barcode lines. onCreateViewHolder
 * inflates the row layout and caches its views in ViewHolder. onBindViewHolder fills those views,
 * colours the quantity by whether the two figures match, and hides lines whose field is empty. A
 * caller registers a lambda through setOnItemClickListener, which is wrapped in the private
 * OnItemClickListener and invoked when a row is tapped.
 */
package brivitia.countcompare.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.utility.isNull
import brivitia.common.widget.XTextView
import brivitia.countcompare.R
import brivitia.countcompareapi.dao.CmdGrp3Dao

class SummaryCountCompareAdapter(var item: ArrayList<CmdGrp3Dao.Response.TCount.TCountDet?>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>()  {

    private val mGradientButtonActive = GradientDrawable()
    private val mGradientButtonNonActive = GradientDrawable()

    init {
        mGradientButtonActive.setColor(getColor(ColorsTheme.COLOR2))
        mGradientButtonActive.shape = GradientDrawable.OVAL
        mGradientButtonActive.setSize(34,34)
        mGradientButtonNonActive.setColor(getColor(ColorsTheme.COLOR7))
        mGradientButtonNonActive.shape = GradientDrawable.OVAL
        mGradientButtonNonActive.setSize(34,34)
    }

    override fun getItemCount(): Int {
        return item?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is ViewHolder){

            val data = item?.get(position)
            with(holder){
                textView_ProductName?.text = data?.prodName
                tvProdId?.text = "${context.getString(R.string.prodId)} : ${data?.prodCode}"
                // Expected quantity is formatted with grouping and at most two decimals, rounding
                // half up, so 1234.567 shows as 1,234.57. A null quantity makes format throw,
                // which leaves this part empty.
                val itemQtyText = try {
                    val df = DecimalFormat("#,###.##")
                    df.roundingMode = RoundingMode.HALF_UP
                    df.format(data?.itemQty)
                } catch (e: Exception) {
                    ""
                }
                // Counted quantity uses the same format. With 10 expected and 7 counted, the line
                // reads 10/7 followed by the unit name.
                val countQtyText = try {
                    val df = DecimalFormat("#,###.##")
                    df.roundingMode = RoundingMode.HALF_UP
                    df.format(data?.countQty)
                } catch (e: Exception) {
                    ""
                }
                textView_Qty?.text = "${context.getString(R.string.qty)} : $itemQtyText/$countQtyText ${data?.uomName}"
                // The barcode is only shown for items without a lot
                if(data?.prodLotId != null){
                    textView_Barcode?.visibility = View.GONE
                }else {
                    textView_Barcode?.visibility = View.VISIBLE
                    textView_Barcode?.text = "${context.getString(R.string.barcode)} : ${(if(data?.itemBarcode.isNullOrEmpty()) "-" else data?.itemBarcode)}"
                }
                // Kotlin == compares values, and two null quantities also count as equal, so such
                // a row takes the matching colour.
                if(data?.itemQty == data?.countQty){
                    textView_Qty?.setTextColor(ContextCompat.getColor(holder.context, R.color.color15))
                }else{
                    textView_Qty?.setTextColor(ContextCompat.getColor(holder.context, R.color.color13))
                }

                // Location, pallet and lot lines are each shown only when their field is present.
                // Visibility is set in both branches because recycled rows keep the state of the
                // item they showed before.
                if(data?.fromLocationNameCN.isNullOrEmpty()){
                    textView_Locations?.visibility = View.GONE
                }else{
                    textView_Locations?.visibility = View.VISIBLE
                    textView_Locations?.text = "${context.getString(R.string.location)} : ${(data?.fromLocationNameCN)}"
                }

                if(data?.palletCode.isNullOrEmpty()){
                    textView_Pallets?.visibility = View.GONE
                }else{
                    textView_Pallets?.visibility = View.VISIBLE
                    textView_Pallets?.text = "${context.getString(R.string.pallet)} : ${(data?.palletCode)}"
                }

                // The lot line is hidden when isNull reports the lot id as null. Otherwise it
                // shows the lot code, not the id.
                if(isNull(data?.prodLotId)){
                    textView_Lots?.visibility = View.GONE
                }else{
                    textView_Lots?.visibility = View.VISIBLE
                    textView_Lots?.text = "${context.getString(R.string.lot)} : ${(data?.prodLotCode)}"
                }

                // The tap sends the row view, the list entry at this position and false as
                // isRemove. It does nothing until setOnItemClickListener has been called.
                itemView.setOnClickListener {
                    onItemClickListener?.onItemClick(itemView, item?.get(position), false)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_summary_count_compare, parent, false)
        return ViewHolder(view, parent.context)
    }

    /**
     * One lambda serves as both callbacks, so onItemClick and onItemRemove reach the same code and
     * only the isRemove flag tells them apart. A later call replaces the earlier listener.
     */
    fun setOnItemClickListener(callback: (v: View, data: CmdGrp3Dao.Response.TCount.TCountDet?, isRemove: Boolean) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(v: View, data: CmdGrp3Dao.Response.TCount.TCountDet?, isRemove: Boolean) {
                callback.invoke(v, data, isRemove)
            }

            override fun onItemRemove(v: View, data: CmdGrp3Dao.Response.TCount.TCountDet?, isRemove: Boolean) {
                callback.invoke(v, data, isRemove)
            }
        }
    }

    /**
     * Stays null until a caller registers a callback, which is why the click handler uses a safe
     * call.
     */
    private var onItemClickListener: OnItemClickListener? = null

    private interface OnItemClickListener {
        fun onItemClick(v: View, data: CmdGrp3Dao.Response.TCount.TCountDet?, isRemove: Boolean)
        fun onItemRemove(v: View, data: CmdGrp3Dao.Response.TCount.TCountDet?, isRemove: Boolean)
    }

    /**
     * Looks up the seven row views once for each inflated row and keeps the parent context for
     * label strings and colour lookups. Views missing from the layout stay null, and binding skips
     * them.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        var textView_ProductName: XTextView? = v.findViewById(R.id.textView_ProductName)
        var tvProdId: XTextView? = v.findViewById(R.id.tvProdId)
        var textView_Barcode: XTextView? = v.findViewById(R.id.textView_Barcode)
        var textView_Qty: XTextView? = v.findViewById(R.id.textView_Qty)
        var textView_Locations: XTextView? = v.findViewById(R.id.textView_Locations)
        var textView_Pallets: XTextView? = v.findViewById(R.id.textView_Pallets)
        var textView_Lots: XTextView? = v.findViewById(R.id.textView_Lots)
    }
}
