/*
 * Binds the leaf level of the nested stock tree: each row shows only a name and the quantity,
 * formatted to at most two decimals, plus its unit code, with no list beneath it.
 * InventoryLiveStockLevel4Adapter assigns its data and refreshes it after each swap.
 */
package brivitia.warehouse.inventorylivestock.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.widget.XTextView
import brivitia.warehouse.R
import brivitia.warehouseapi.inventorylivestock.InventoryLiveStockDetailModel

class InventoryLiveStockLevel5Adapter(var data: ArrayList<InventoryLiveStockDetailModel.Response.LiveStockOutputLevel5Response>?) : RecyclerView.Adapter<InventoryLiveStockLevel5Adapter.ViewHolder>() {


    class ViewHolder (v: View, val context: Context) : RecyclerView.ViewHolder(v){
        var textViewText = v.findViewById<XTextView>(R.id.textView_Text)
        var textViewText2 = v.findViewById<XTextView>(R.id.textView_Text2)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so no binding runs.
        return data?.count() ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A position outside the list leaves the holder's texts unchanged.
        data?.getOrNull(position)?.let {
            holder.textViewText?.text = it.name
            holder.textViewText2?.text = "${try{DecimalFormat("#,###.##").apply{roundingMode = RoundingMode.HALF_UP}.format(it.qty) }catch (ex:Exception){""}} ${it.uomCode ?: ""}"
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_inventory_live_stock_level5, parent, false), parent.context)
    }
}
