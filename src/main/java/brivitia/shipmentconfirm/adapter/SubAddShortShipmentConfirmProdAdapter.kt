/*
 * Shows one card per grouped reference document of short-shipped items, with the document id, the
 * summed short-ship quantity and a nested lot list driven by SubAddShortShipmentConfirmLotAdapter.
 * onBindViewHolder fills each card from data and wires four optional callbacks, which callers
 * register through the lambda setters. Card and delete clicks pass the group's first short-ship
 * entry. Lot clicks pass the lot together with the entry whose lot list holds a lot of the same
 * prodLotId. Each holder creates its nested adapter once and later only swaps that adapter's data.
 */
package brivitia.shipmentconfirm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XTextView
import brivitia.shipmentconfirm.R
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmSingleton
import brivitia.shipmentconfirmapi.CmdGrp3Model

/**
 * A null data list is treated as empty, so the list shows no rows.
 */
class SubAddShortShipmentConfirmProdAdapter(
    var data: ArrayList<ShipmentConfirmSingleton.GroupRefDocumentModel>?
) : RecyclerView.Adapter<SubAddShortShipmentConfirmProdAdapter.ViewHolder>() {
    /**
     * Flattens the lots of every short-ship entry in the group, in entry order. For example,
     * entries holding 2 and 1 lots give 3 lots. Null entries and null lot lists add nothing, but
     * null lots inside a list are kept.
     */
    private fun getLot(item: ShipmentConfirmSingleton.GroupRefDocumentModel): ArrayList<CmdGrp3Model.Response.TShipCfm.TShipCfmShort.TShipCfmShortLot?> {
        val returnList = ArrayList<CmdGrp3Model.Response.TShipCfm.TShipCfmShort.TShipCfmShortLot?>()
        item.tShipCfmShort?.forEach { tscs ->
            val data = tscs?.tShipCfmShortLot ?: ArrayList()
            returnList.addAll(data)
        }
        return returnList
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull returns null for a position past the end, and then nothing is bound.
        val item = data?.getOrNull(position)
        item?.let {
            holder.textViewRefDocument?.text = it.shipRefIdXShow ?: ""
            // Null entries and null quantities count as 0.0. For example, quantities 2.0 and 3.5
            // give "5.5" followed by the pcs string.
            val sumQty = (it.tShipCfmShort?.sumOf { tscs ->
                tscs?.shortShipQty ?: 0.0
            } ?: 0.0).let {
                "$it ${holder.context.getString(R.string.pcs)}"
            }
            holder.textViewSumQtyInDocument?.text = sumQty
            // The listener field is read at click time, so a listener set after binding still
            // receives clicks. The item is captured when the row is bound.
            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemClickListener?.onItemClick(it.tShipCfmShort?.firstOrNull())
                }
            })
            holder.layoutDeleteRefShipDocument?.setOnClickListener(object :
                OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemDeleteClickListener?.onItemDeleteClick(it.tShipCfmShort?.firstOrNull())
                }
            })
            // The add-lot card appears only when the first entry has a non-null lotTypIdx.
            holder.cardViewAddLot?.visibility =
                if (it.tShipCfmShort?.firstOrNull()?.lotTypIdx != null) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            // A recycled holder keeps its nested adapter, so the lot callbacks look up the row
            // through holder.adapterPosition instead of capturing this item. If that position is
            // invalid, getOrNull yields null and a null entry is passed.
            if (holder.recyclerView?.adapter == null) {
                holder.recyclerView?.setLinearVertical(holder.context)
                val adapter = SubAddShortShipmentConfirmLotAdapter(getLot(it))
                // The short-ship entry passed along is the first one holding a lot with the same prodLotId
                adapter.setOnItemLotClickListener { data_lot ->
                    onItemLotClickListener?.onItemLotClick(data?.getOrNull(holder.adapterPosition)?.tShipCfmShort?.find { tscs ->
                        data_lot?.prodLotId in (tscs?.tShipCfmShortLot
                            ?: arrayListOf()).map { lot -> lot?.prodLotId }
                    }, data_lot)
                }
                // The delete path uses the same lookup as the click path. A lot whose prodLotId is
                // null matches the first entry that holds any lot with a null prodLotId.
                adapter.setOnItemDeleteLotClickListener { data_lot ->
                    onItemLotDeleteClickListener?.onItemLotDeleteClick(data?.getOrNull(holder.adapterPosition)?.tShipCfmShort?.find { tscs ->
                        data_lot?.prodLotId in (tscs?.tShipCfmShortLot
                            ?: arrayListOf()).map { lot -> lot?.prodLotId }
                    }, data_lot)
                }
                holder.recyclerView?.adapter = adapter
            } else {
                // The nested adapter's list is replaced and fully refreshed. If the existing
                // adapter is of another type, the nested list is left unchanged.
                if (holder.recyclerView?.adapter is SubAddShortShipmentConfirmLotAdapter) {
                    (holder.recyclerView?.adapter as SubAddShortShipmentConfirmLotAdapter).data =
                        getLot(it)
                    
                    (holder.recyclerView?.adapter as SubAddShortShipmentConfirmLotAdapter).notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * The row is inflated with attachToRoot false because RecyclerView attaches it itself. The
     * parent context is kept so binding can read string resources.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_add_sub_detail, parent, false)
        return ViewHolder(v, parent.context)
    }

    /**
     * All four listener fields start null, and each is called with a safe call, so clicks do
     * nothing until a setter runs.
     */
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Wraps the lambda in the interface. A later call replaces the earlier listener.
     */
    fun setOnItemClickListener(callback: (data: CmdGrp3Model.Response.TShipCfm.TShipCfmShort?) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(data: CmdGrp3Model.Response.TShipCfm.TShipCfmShort?) {
                callback.invoke(data)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(data: CmdGrp3Model.Response.TShipCfm.TShipCfmShort?)
    }

    private var onItemDeleteClickListener: OnItemDeleteClickListener? = null
    /**
     * Registers the callback for the row's delete area. It receives the group's first short-ship
     * entry.
     */
    fun setOnItemDeleteClickListener(callback: (data: CmdGrp3Model.Response.TShipCfm.TShipCfmShort?) -> Unit) {
        onItemDeleteClickListener = object : OnItemDeleteClickListener {
            override fun onItemDeleteClick(data: CmdGrp3Model.Response.TShipCfm.TShipCfmShort?) {
                callback.invoke(data)
            }
        }
    }

    interface OnItemDeleteClickListener {
        fun onItemDeleteClick(data: CmdGrp3Model.Response.TShipCfm.TShipCfmShort?)
    }

    private var onItemLotClickListener: OnItemLotClickListener? = null
    /**
     * Registers the callback for a tap on a nested lot. The entry argument can be null when no
     * entry holds that lot's prodLotId.
     */
    fun setOnItemLotClickListener(callback: (data: CmdGrp3Model.Response.TShipCfm.TShipCfmShort?, data_lot: CmdGrp3Model.Response.TShipCfm.TShipCfmShort.TShipCfmShortLot?) -> Unit) {
        onItemLotClickListener = object : OnItemLotClickListener {
            override fun onItemLotClick(
                data: CmdGrp3Model.Response.TShipCfm.TShipCfmShort?,
                data_lot: CmdGrp3Model.Response.TShipCfm.TShipCfmShort.TShipCfmShortLot?
            ) {
                callback.invoke(data, data_lot)
            }
        }
    }

    interface OnItemLotClickListener {
        fun onItemLotClick(
            data: CmdGrp3Model.Response.TShipCfm.TShipCfmShort?,
            data_lot: CmdGrp3Model.Response.TShipCfm.TShipCfmShort.TShipCfmShortLot?
        )
    }

    private var onItemLotDeleteClickListener: OnItemLotDeleteClickListener? = null
    /**
     * Registers the callback for deleting a nested lot. It is resolved like the lot click, by
     * prodLotId.
     */
    fun setOnItemLotDeleteClickListener(callback: (data: CmdGrp3Model.Response.TShipCfm.TShipCfmShort?, data_lot: CmdGrp3Model.Response.TShipCfm.TShipCfmShort.TShipCfmShortLot?) -> Unit) {
        onItemLotDeleteClickListener = object : OnItemLotDeleteClickListener {
            override fun onItemLotDeleteClick(
                data: CmdGrp3Model.Response.TShipCfm.TShipCfmShort?,
                data_lot: CmdGrp3Model.Response.TShipCfm.TShipCfmShort.TShipCfmShortLot?
            ) {
                callback.invoke(data, data_lot)
            }
        }
    }

    interface OnItemLotDeleteClickListener {
        fun onItemLotDeleteClick(
            data: CmdGrp3Model.Response.TShipCfm.TShipCfmShort?,
            data_lot: CmdGrp3Model.Response.TShipCfm.TShipCfmShort.TShipCfmShortLot?
        )
    }

    /**
     * Views are looked up once when the holder is created. Any id missing from the layout leaves
     * its field null, and binding skips it through safe calls.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        var textViewRefDocument = v.findViewById<XTextView>(R.id.textView_RefDocument)
        var textViewSumQtyInDocument =
            v.findViewById<XTextView>(R.id.textView_SumQtyInDocument)
        var recyclerView = v.findViewById<RecyclerView>(R.id.recyclerView)
        var cardViewAddLot = v.findViewById<MaterialCardView>(R.id.cardViewAddLot)
        var layoutDeleteRefShipDocument =
            v.findViewById<ConstraintLayout>(R.id.layout_delete_ref_ship_document)
    }
}
