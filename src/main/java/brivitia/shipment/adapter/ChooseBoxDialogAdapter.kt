/*
 * Shows each pack type in the shipment held by ShipmentSingleton as a formatted box-number row,
 * and passes the tapped row's shipPackItem to a callback the caller sets. getItemCount and
 * onBindViewHolder both read the same list from the singleton on every call. After that list
 * changes, the adapter must be notified before the next layout, or a position can fall outside the
 * list. Taps do nothing until setOnItemClickListener is called.
 */
package brivitia.shipment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.widget.XTextView
import brivitia.shipment.R
import brivitia.shipment.datalayer.ShipmentSingleton

class ChooseBoxDialogAdapter : RecyclerView.Adapter<ChooseBoxDialogAdapter.ViewHolder> () {

    private var onItemClickListener: OnItemClickListener?= null

    interface OnItemClickListener {
        fun onItemClick(view: View, shipPackItem: Int?)
    }

    class ViewHolder (view: View, val context: Context): RecyclerView.ViewHolder(view) {
        var textBoxNo: XTextView = view.findViewById(R.id.textBoxNo)
        var itemBox: LinearLayout = view.findViewById(R.id.itemBox)
    }

    override fun getItemCount(): Int {
        // Any null link in the chain gives 0 rows.
        return ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipPackTyp?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val listSize =  ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipPackTyp
        // With no list, the holder keeps whatever text and click listener it had from an earlier
        // bind.
        if(listSize != null) {
            // 1. get Data
            val data = listSize[position]

            // 2. set Data
            // a missing value makes the formatter throw, which shows an empty text
            val boxNo = try {
                // Groups thousands and keeps at most two decimals, so 1234 shows as 1,234, using
                // the default locale's separators.
                val df = DecimalFormat("#,###.##")
                df.roundingMode = RoundingMode.HALF_UP
                df.format(data?.shipPackItem)
            } catch (e: Exception) {
                ""
            }
            holder.textBoxNo.text = "$boxNo"

            // Set on every bind so a recycled row reports its current item, not the one it showed
            // before.
            holder.itemBox.setOnClickListener (object : View.OnClickListener {
                override fun onClick(view: View) {
                    onItemClickListener?.onItemClick(view, data?.shipPackItem)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_choose_box_dialog , parent, false),
            parent.context)
    }

    /**
     * Each call replaces the previous callback.
     */
    fun setOnItemClickListener(callback: (view: View, shipPackItem: Int?) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, shipPackItem: Int?) {
                callback(view, shipPackItem)
            }
        }
    }

}
