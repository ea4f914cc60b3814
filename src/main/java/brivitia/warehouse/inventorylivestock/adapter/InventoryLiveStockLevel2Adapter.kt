/*
 * Shows level 2 live stock detail rows, each with a name, a formatted quantity followed by its
 * unit code, and a nested vertical list of that row's level 3 entries. Binding is done in
 * onBindViewHolder. It reads the shared data list and hands each row's level 3 list to an
 * InventoryLiveStockLevel3Adapter kept on the row's own RecyclerView. The paging hooks add and
 * remove isLoading placeholder entries in that same data list.
 */
package brivitia.warehouse.inventorylivestock.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XTextView
import brivitia.warehouse.R
import brivitia.warehouseapi.inventorylivestock.InventoryLiveStockDetailModel

class InventoryLiveStockLevel2Adapter(
    var data: ArrayList<InventoryLiveStockDetailModel.Response.LiveStockOutputLevel2Response>?
) : BasePagingRecyclerAdapter<InventoryLiveStockLevel2Adapter.ViewHolder>() {

    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        var textViewText = v.findViewById<XTextView>(R.id.textView_Text)
        var textViewText2 = v.findViewById<XTextView>(R.id.textView_Text2)

        var recyclerView = v.findViewById<RecyclerView>(R.id.recyclerView)
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_inventory_live_stock_level2, parent, false)
        return ViewHolder(view, parent.context)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With getOrNull, a position outside the list binds nothing and the row keeps its old
        // contents.
        data?.getOrNull(position)?.also { model ->
            holder.textViewText?.text = model.name

            // Uses the same format as the top list, so qty 2500.5 with uomCode KG shows "2,500.5
            // KG"; if formatting throws, only a space and the unit remain.
            holder.textViewText2?.text = "${
                try {
                    val numberFormat = DecimalFormat("#,###.##")
                    numberFormat.roundingMode = RoundingMode.HALF_UP
                    numberFormat.format(model.qty)
                } catch (e: Exception) {
                    ""
                }
            } ${model.uomCode.orEmpty()}"

            setAdapter(holder, model)
        }
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {

    }

    private fun setAdapter(
        holder: ViewHolder,
        data: InventoryLiveStockDetailModel.Response.LiveStockOutputLevel2Response?
    ) {
        // A nested adapter is created only the first time a holder is bound. Recycled holders keep
        // theirs and just swap its data, so the inner list is not rebuilt on every scroll.
        if (holder.recyclerView?.adapter == null) {
            holder.recyclerView?.setLinearVertical(holder.context)
            val adapter = InventoryLiveStockLevel3Adapter(
                data?.liveStockOutputLevel3Response
            )
            holder.recyclerView?.adapter = adapter
        } else {
            if (holder.recyclerView?.adapter is InventoryLiveStockLevel3Adapter) {
                (holder.recyclerView?.adapter as? InventoryLiveStockLevel3Adapter)?.also { adapter ->
                    adapter.data = data?.liveStockOutputLevel3Response
                    // The whole inner list is refreshed, since the new level 3 list may differ in
                    // both length and content.
                    adapter.notifyDataSetChanged()
                }
            }
        }
        // Hides the inner list when the level 3 list is null or empty.
        holder.recyclerView?.visibility =
            if ((data?.liveStockOutputLevel3Response?.size ?: 0) <= 0) View.GONE else View.VISIBLE
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        // Null data gives 0, while an empty list gives -1.
        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        return data?.count {
            it.isLoading
        } != 0
    }

    override fun addItemLoading() {
        data?.add(InventoryLiveStockDetailModel.Response.LiveStockOutputLevel2Response().also { it.isLoading = true })
    }

    /**
     * Removes every isLoading placeholder regardless of position, and returns true unless an
     * exception is thrown.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data?.filter { it.isLoading }?.also { removeItem ->
                data?.removeAll(removeItem)
            }
            return true
        } catch (e: Exception) {
            false
        }
    }
}
