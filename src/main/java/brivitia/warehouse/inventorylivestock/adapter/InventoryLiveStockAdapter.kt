/*
 * Shows a paged list of live stock products, one row per entry of data's liveStockProdResponse
 * list, with a formatted balance quantity, product name and unit label. Each bind reads its row
 * from that list. The paging hooks add and remove placeholder entries flagged isLoading in the
 * same list, so item count and last index follow whatever the list holds at the moment. Taps go
 * through a single stored OnItemClickListener, which either setOnItemClickListener overload sets
 * and which is read at click time.
 */
package brivitia.warehouse.inventorylivestock.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.theme.getColorByNumber
import brivitia.common.widget.XTextView
import brivitia.warehouse.R
import brivitia.warehouseapi.inventorylivestock.InventoryLiveStockModel

class InventoryLiveStockAdapter(
    var data: InventoryLiveStockModel.Response?
) : BasePagingRecyclerAdapter<InventoryLiveStockAdapter.ViewHolder>() {

    /**
     * Only one listener is kept, and each setter call replaces it; while it is null, taps do
     * nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null

    inner class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        var textViewCount = v.findViewById<XTextView>(R.id.textView_Count)
        var textViewProductName = v.findViewById<XTextView>(R.id.textView_ProductName)
        var textViewProductUnit = v.findViewById<XTextView>(R.id.textView_ProductUnit)
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_inventory_live_stock, parent, false)
        return ViewHolder(view, parent.context)
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        // The count uses grouping and at most two decimals, rounded half up, so 1234.567 shows as
        // "1,234.57" and 1000 as "1,000"; if formatting throws, the count is left blank.
        data?.liveStockProdResponse?.get(position)?.also { model ->
            holder.textViewCount?.text =
                "${
                    try {
                        val numberFormat = DecimalFormat("#,###.##")
                        numberFormat.roundingMode = RoundingMode.HALF_UP
                        numberFormat.format(model.balStkQty)
                    } catch (e: Exception) {
                        ""
                    }
                }"
            // The colour comes from the raw quantity, not from the formatted text.
            holder.textViewCount?.setTextColor(model.balStkQty.getColorByNumber())
            holder.textViewProductName?.text = model.prodName
            val unit =
                "${holder.context.getString(R.string.unit)} : ${model.uomCode.orEmpty()}"
            holder.textViewProductUnit?.text = unit
            // The listener is reset on every bind, so a recycled row reports the model it now
            // shows and not the one it showed before.
            holder.itemView.setOnClickListener(object :
                OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    // The field is read at tap time, so a listener set after binding still
                    // receives clicks.
                    onItemClickListener?.onItemClick(holder.itemView, model)
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return data?.liveStockProdResponse?.size ?: 0
    }

    /**
     * Null data gives 0, while an empty list gives -1 from lastIndex.
     */
    override fun getLastIndexItems(): Int {
        return data?.liveStockProdResponse?.lastIndex ?: 0
    }

    /**
     * Returns true when at least one entry in the list has isLoading set.
     */
    override fun getLastItemLoading(): Boolean {
        return data?.liveStockProdResponse?.count {
            it.isLoading
        } != 0
    }

    override fun addItemLoading() {
        // Appends a blank product entry flagged isLoading at the end of the list; it goes through
        // getBindViewHolder like any other row.
        data?.liveStockProdResponse?.add(InventoryLiveStockModel.Response.LiveStockProdResponse().also { it.isLoading = true })
    }

    /**
     * Removes every entry flagged isLoading, whatever the position argument, and returns true
     * unless filtering or removal throws.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data?.liveStockProdResponse?.filter { it.isLoading }?.also { removeItem ->
                data?.liveStockProdResponse?.removeAll(removeItem)
            }
            return true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Wraps the lambda in an OnItemClickListener, replacing any listener set before.
     */
    fun setOnItemClickListener(callback: ((View, InventoryLiveStockModel.Response.LiveStockProdResponse) -> Unit)) {
        this.onItemClickListener = object :
            OnItemClickListener {
            override fun onItemClick(
                view: View,
                data: InventoryLiveStockModel.Response.LiveStockProdResponse
            ) {
                callback(view, data)
            }
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(
            view: View,
            data: InventoryLiveStockModel.Response.LiveStockProdResponse
        )
    }
}
