/*
 * Binds one row per GroupProductModel: the product name, the summed missing quantity, the distinct
 * lot lists and the summed short amount of its shotShip rows. Clicks on the row and on the remove
 * icon pass the group to the callbacks registered through the two setters. The icon is shown only
 * when showDeleteButton is true. data and showDeleteButton are public vars, so a caller that
 * changes them must notify the adapter.
 */
package brivitia.shipmentconfirm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.shipmentconfirm.R
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmSingleton

class MainAddShortShipmentConfirmAdapter(var data : ArrayList<ShipmentConfirmSingleton.GroupProductModel>,
                                         var showDeleteButton:Boolean)
    : RecyclerView.Adapter<MainAddShortShipmentConfirmAdapter.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null
    private var onItemDeleteClickListener: OnItemDeleteClickListener? = null

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Skips binding for a position outside data.
        val item = data.getOrNull(position) ?: return

        ///--------------------------------------------
        ///  Set Product Name
        ///--------------------------------------------
        holder.textViewProductName?.text = item.prodIdXShow ?: ""

        ///--------------------------------------------
        /// Set Group Shot
        ///--------------------------------------------
        ///--------------------------------------------
        /// Initialize Missing Qty
        ///--------------------------------------------
        var missingQty = 0.0

        // Null rows and null quantities count as 0.0.
        for(sumMissingQty in item.shotShip) {
            missingQty += sumMissingQty?.shortShipQty ?: 0.0
        }

        ///--------------------------------------------
        /// Set Missing Qty
        ///--------------------------------------------
        val missingQtyText = try {
            // Groups thousands, keeps up to two decimals and rounds half-up. For example, 1234.567
            // shows 1,234.57 and 5.0 shows 5.
            val format = DecimalFormat("#,###.##")
            format.roundingMode = RoundingMode.HALF_UP
            format.format(missingQty)
        } catch (e: Exception) {
            ""
        }
        val qtyInfo = holder.context.getString(R.string.missing_qty) + " : " + "$missingQtyText ${holder.context.getString(R.string.pcs)}"
        holder.textViewShotQty?.text = qtyInfo

        ///--------------------------------------------
        /// Set LOT
        ///--------------------------------------------
        ///--------------------------------------------
        /// Add LOT to List
        ///--------------------------------------------
        val lotList = arrayListOf<List<String>>()

        // Each row adds its list of lot display texts with nulls dropped. A row with a null lot
        // list adds nothing, but a row with an empty lot list adds an empty list.
        for (extractLot in item.shotShip) {
            extractLot?.tShipCfmShortLot?.mapNotNull { it?.prodLotIdXShow }?.let { lotList.add(it) }
        }

        ///--------------------------------------------
        /// Key : ItemList, Value : Item
        ///--------------------------------------------
        val sortedItems = linkedMapOf<List<String>, MutableList<List<String>>>()
        // The map keys are whole lists, so rows with the same lots in the same order count once,
        // in first-seen order.
        for (list in lotList) {
            ///--------------------------------------------
            ///  Add list to map if not present yet
            ///--------------------------------------------
            sortedItems.getOrPut(list){ mutableListOf() }.add(list)
        } //END FOR

        ///--------------------------------------------
        /// Unique Lot
        ///--------------------------------------------
        val resultList = mutableListOf<List<String>>()

        for (list in sortedItems.keys) {
            resultList.add(list)
        }

        ///--------------------------------------------
        /// Convert Lot Array to String
        ///--------------------------------------------
        val resultListToText = resultList.joinToString(",")

        // Each distinct list prints as its bracketed toString, joined by commas. For example, lots
        // [L1, L2] and [L3] show "[L1, L2],[L3]".
        holder.textViewLots?.text = resultListToText

        ///--------------------------------------------
        /// Hide lots when lot type is not set
        ///--------------------------------------------
        if(item.shotShip.firstOrNull()?.lotTypIdx != null) {
            // Visibility depends only on the first row's lotTypIdx.
            holder.textViewLots?.visibility = View.VISIBLE
        } else {
            holder.textViewLots?.visibility = View.GONE
        }

        ///--------------------------------------------
        /// Initialize Amount
        ///--------------------------------------------
        var totalAmount = 0.0

        ///--------------------------------------------
        /// Calculate Amount by Item.shotShip.shortShipAmt
        ///--------------------------------------------
        for(sumTotalAmount in item.shotShip) {
            // Null amounts count as 0.0.
            totalAmount += sumTotalAmount?.shortShipAmt ?: 0.0
        }

        ///--------------------------------------------
        /// Set Total Amount
        ///--------------------------------------------
        val amount = holder.context.getText(R.string.total_amount3).toString() + " : " + holder.context.getString(R.string.currency_code) +  DecimalFormat("#,##0.00").apply { roundingMode = RoundingMode.HALF_UP }.format(totalAmount)

        // Always two decimals, rounded half-up, after the currency code. For example, 1234.5 shows
        // 1,234.50.
        holder.textViewTotalAmount?.text = amount

        // Listeners are set on every bind so they capture this position's item.
        holder.itemView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onItemClickListener?.onItemClick(item)
            }
        })

        //delete item
        holder.imageViewRemove?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onItemDeleteClickListener?.onItemDeleteClick(item)
            }
        })

        //hide delete button when deleting is not allowed
        if(showDeleteButton){
            holder.imageViewRemove?.visibility = View.VISIBLE
        }else{
            holder.imageViewRemove?.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_main_add_short_shipment_confirm, parent, false),
                parent.context
        )

    /**
     * Views are looked up once per holder. A missing id leaves the field null, and updates to it
     * are skipped.
     */
    class ViewHolder(v : View, val context: Context) : RecyclerView.ViewHolder(v) {
        var textViewProductName: XTextView? = null
        var textViewShotQty: XTextView? = null
        var textViewLots: XTextView? = null
        var textViewTotalAmount: XTextView? = null
        var imageViewRemove: XImageView? = null

        init {
            textViewProductName = v.findViewById(R.id.textView_ProductName)
            textViewShotQty = v.findViewById(R.id.textView_Shot_Qty)
            textViewLots = v.findViewById(R.id.textView_Lots)
            textViewTotalAmount = v.findViewById(R.id.textView_TotalAmount)
            imageViewRemove = v.findViewById(R.id.imageView_Remove)
        }

    }

    /**
     * Replaces any earlier callback, so only one is kept.
     */
    fun setOnItemClickListener(callback: (ShipmentConfirmSingleton.GroupProductModel) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(data: ShipmentConfirmSingleton.GroupProductModel) {
                callback(data)
            }
        }
    }

    fun setOnItemDeleteClickListener(callback: (ShipmentConfirmSingleton.GroupProductModel) -> Unit) {
        this.onItemDeleteClickListener = object : OnItemDeleteClickListener {
            override fun onItemDeleteClick(data: ShipmentConfirmSingleton.GroupProductModel) {
                callback(data)
            }
        }
    }

    private interface OnItemClickListener {
        fun onItemClick(data: ShipmentConfirmSingleton.GroupProductModel)
    }

    private interface OnItemDeleteClickListener {
        fun onItemDeleteClick(data: ShipmentConfirmSingleton.GroupProductModel)
    }

}
