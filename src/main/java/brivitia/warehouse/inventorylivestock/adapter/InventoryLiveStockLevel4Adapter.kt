/*
 * Binds the fourth level of the nested stock tree the same way the level-3 rows do, with a name, a
 * formatted quantity with unit, and a nested vertical list of level-5 children. It also styles the
 * name by row type. Each ViewHolder records the name view's colors and typeface as inflated, and
 * onBindViewHolder restores them when a recycled holder, restyled by an earlier bind, is bound to
 * a type 1 row.
 */
package brivitia.warehouse.inventorylivestock.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.utility.Fonts
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XTextView
import brivitia.warehouse.R
import brivitia.warehouseapi.inventorylivestock.InventoryLiveStockDetailModel

class InventoryLiveStockLevel4Adapter(var data: ArrayList<InventoryLiveStockDetailModel.Response.LiveStockOutputLevel4Response>?) : RecyclerView.Adapter<InventoryLiveStockLevel4Adapter.ViewHolder>() {


    class ViewHolder (v: View, val context: Context) : RecyclerView.ViewHolder(v){
        var textViewText = v.findViewById<XTextView>(R.id.textView_Text)
        /**
         * These are read once at construction, before any bind restyles the view. They must stay
         * below textViewText, because property initializers run in declaration order and would
         * otherwise see null.
         */
        val defaultTextColors = textViewText?.textColors
        val defaultTypeface = textViewText?.typeface
        var textViewText2 = v.findViewById<XTextView>(R.id.textView_Text2)
        var recyclerView = v.findViewById<RecyclerView>(R.id.recyclerView)
    }

    /**
     * Creates the level-5 adapter on a holder's first bind. On later binds it replaces that
     * adapter's data and refreshes it fully, so a recycled row shows its new children.
     */
    private fun setAdapter(holder: ViewHolder, data: InventoryLiveStockDetailModel.Response.LiveStockOutputLevel4Response?){
        if (holder.recyclerView?.adapter ==null) {
            holder.recyclerView?.setLinearVertical(holder.context)
            holder.recyclerView?.adapter = InventoryLiveStockLevel5Adapter(data?.liveStockOutputLevel5Response)
        }
        else{
            val nestedAdapter = holder.recyclerView?.adapter
            if (nestedAdapter is InventoryLiveStockLevel5Adapter){
                nestedAdapter.data = data?.liveStockOutputLevel5Response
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
            // The format is the same as at the other levels: 1.125 rounds HALF_UP to 1.13, and a
            // whole 12.0 shows as 12.
            holder.textViewText2?.text = "${try{
                DecimalFormat("#,###.##").apply{roundingMode = RoundingMode.HALF_UP}.format(it.qty) }catch (ex:Exception){""} } ${it.uomCode ?: ""}"

            // Only rows whose type is not 1 get COLOR6 and the regular font. Other rows get
            // the color and font the layout gave the holder.
            if (it.type != 1){
                holder.textViewText?.setTextColor(getColor(ColorsTheme.COLOR6))
                holder.textViewText?.setFonts(Fonts.PROMPT_REGULAR.id)
            }
            else{
                holder.textViewText?.setTextColor(holder.defaultTextColors)
                holder.textViewText?.typeface = holder.defaultTypeface
            }


            setAdapter(holder,it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_inventory_live_stock_level4, parent, false), parent.context)
    }
}
