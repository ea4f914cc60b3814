/*
 * Binds the third level of a nested stock tree: each row shows a name and its quantity with unit
 * code, and holds a vertical list of that row's level-4 children. onBindViewHolder fills the texts
 * and then calls setAdapter, which builds the child adapter on a holder's first bind and only
 * swaps its data on later binds of a recycled holder.
 */
package brivitia.warehouse.inventorylivestock.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XTextView
import brivitia.warehouse.R
import brivitia.warehouseapi.inventorylivestock.InventoryLiveStockDetailModel

class InventoryLiveStockLevel3Adapter(var data: ArrayList<InventoryLiveStockDetailModel.Response.LiveStockOutputLevel3Response>?) : RecyclerView.Adapter<InventoryLiveStockLevel3Adapter.ViewHolder>() {


    /**
     * Keeps the parent's context so that setAdapter can give the nested list its layout manager.
     */
    class ViewHolder (v: View, val context: Context) : RecyclerView.ViewHolder(v){
        var textViewText = v.findViewById<XTextView>(R.id.textView_Text)
        var textViewText2 = v.findViewById<XTextView>(R.id.textView_Text2)
        var recyclerView = v.findViewById<RecyclerView>(R.id.recyclerView)
    }

    /**
     * When the nested list already has a Level4 adapter, that adapter gets the new child list and
     * a full refresh; any other adapter type is left alone. If the layout has no recyclerView, the
     * safe calls skip every step.
     */
    private fun setAdapter(holder: ViewHolder, data: InventoryLiveStockDetailModel.Response.LiveStockOutputLevel3Response?){
        if (holder.recyclerView?.adapter ==null) {
            holder.recyclerView?.setLinearVertical(holder.context)
            holder.recyclerView?.adapter = InventoryLiveStockLevel4Adapter(data?.liveStockOutputLevel4Response)
        }
        else{
            val nestedAdapter = holder.recyclerView?.adapter
            if (nestedAdapter is InventoryLiveStockLevel4Adapter){
                nestedAdapter.data = data?.liveStockOutputLevel4Response
                nestedAdapter.notifyDataSetChanged()
            }

        }
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        data?.getOrNull(position)?.let {
            holder.textViewText?.text = it.name
            // With HALF_UP, a qty of 1234.567 shows as 1,234.57 in an English locale. If format
            // throws, only a space and the unit code remain.
            holder.textViewText2?.text = "${try{
                DecimalFormat("#,###.##").apply{roundingMode = RoundingMode.HALF_UP}.format(it.qty) }catch (ex:Exception){""} } ${it.uomCode ?: ""}"

            setAdapter(holder,it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_inventory_live_stock_level3, parent, false), parent.context)
    }
}
