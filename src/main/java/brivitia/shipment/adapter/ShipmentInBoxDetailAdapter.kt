/*
 * Lists the products of one package type from the shared shipment data in a RecyclerView. Each
 * count and bind reads the current data from ShipmentSingleton and picks the package type whose
 * shipPackItem equals the adapter's, so the rows follow whatever that data holds at that moment.
 * Each row shows the product's name, barcode and quantity. Taps on the row or on its delete area
 * go to callbacks registered through the two setter methods, along with that row's product.
 */
package brivitia.shipment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import brivitia.common.widget.XTextView
import brivitia.shipment.R
import brivitia.shipment.datalayer.ShipmentSingleton
import brivitia.shipmentapi.CmdGrp3Model.Response.TShip.TShipPackTyp.TShipPackTypProd

/**
 * shipPackItem is read again at every count and bind, so a new value shows only once the list is
 * redrawn.
 */
class ShipmentInBoxDetailAdapter(var shipPackItem: Int) : RecyclerView.Adapter<ShipmentInBoxDetailAdapter.ViewHolder>() {

    /**
     * Set only through setOnDeleteClickListener; while null, delete taps are ignored.
     */
    private var onDeleteClickListener: OnDeleteClickListener? = null
    internal var onItemClickListener: OnItemClickListener? = null

    internal interface OnItemClickListener {
        fun onItemClick(view: View, data: TShipPackTypProd?)
    }

    internal interface OnDeleteClickListener {
        fun onDeleteClick(view: View, data: TShipPackTypProd?)
    }

    override fun getItemCount(): Int {
        // Number of products in the package type matching shipPackItem
        return ShipmentSingleton.getInstance()?.currentData?.cmdGrp?.tShip?.tShipPackTyp?.find { it?.shipPackItem == shipPackItem }?.tShipPackTypProd?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // If no package type matches, the holder is left as it was, keeping any text from an
        // earlier bind.
        val packTyp = ShipmentSingleton.getInstance()?.currentData?.cmdGrp?.tShip?.tShipPackTyp?.find { it?.shipPackItem == shipPackItem }
        if (packTyp != null) {
            // Position is within the count from getItemCount, which takes the size of this same
            // product list.
            val item = ShipmentSingleton.getInstance()?.currentData?.cmdGrp?.tShip?.tShipPackTyp?.find { it?.shipPackItem == shipPackItem }?.tShipPackTypProd!![position]
            with(holder) {
                textViewProductName?.setText(item?.prodIdXShow)
                // A missing barcode shows as an empty value after the label, while a missing
                // quantity prints as null.
                textViewBarcode?.text = "${context.getString(R.string.barcode)} : ${item?.prodBarcode ?: ""}"
                val qty = "${context.getString(R.string.qty)} : ${item?.shipQty}"
                textViewTotalPcs?.text = qty

                // Each listener captures this row's item at bind time, so a recycled holder
                // reports its latest product.
                layoutDeleteProduct?.setOnClickListener { view ->
                    onDeleteClickListener?.onDeleteClick(view, item)
                }

                itemView.setOnClickListener {
                    onItemClickListener?.onItemClick(itemView, item)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_shipment_in_box_detail, parent, false)
        // The parent's context is kept in the holder so labels can be read from string resources
        // during bind.
        return ViewHolder(itemView, parent.context)
    }

    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        var textViewProductName: XTextView? = v.findViewById(R.id.textView_ProductName)
        var textViewBarcode: XTextView? = v.findViewById(R.id.textView_Barcode)
        var textViewTotalPcs: XTextView? = v.findViewById(R.id.textView_TotalPcs)
        var layoutDeleteProduct: ConstraintLayout? = v.findViewById(R.id.layout_delete_product)
    }

    /**
     * Wraps the lambda in the interface and replaces any earlier item listener.
     */
    fun setOnItemClickListener(callback: (View, TShipPackTypProd?) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: TShipPackTypProd?) {
                callback(view, data)
            }
        }
    }

    fun setOnDeleteClickListener(callback: ((View, TShipPackTypProd?) -> Unit)) {
        onDeleteClickListener = object : OnDeleteClickListener {
            override fun onDeleteClick(view: View, data: TShipPackTypProd?) {
                callback(view, data)
            }
        }
    }

}
