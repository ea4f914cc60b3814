/*
 * Lists the lots of one product group as RecyclerView rows, each showing the lot id and its issued
 * quantity. Clicking a row, tapping its delete area or tapping the add area on the last row calls
 * the callbacks given through the three setters. The rows come straight from dataLot, and each
 * bind re-attaches the listeners for the row's current lot.
 */
package brivitia.issue.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XTextView
import brivitia.issue.R
import brivitia.issue.datalayer.IssueSingleton
import brivitia.issueapi.CmdGrp3Model

/**
 * dataLot is read directly by count and position, so the caller must notify the adapter after
 * changing it.
 */
class IssueDetailLotAdapter(
    var dataGroup: IssueSingleton.GroupProductUnitLocationPallet? = null,
    var dataLot: ArrayList<CmdGrp3Model.Response.TIsuProdLot>) :
    RecyclerView.Adapter<IssueDetailLotAdapter.ViewHolder>() {

    /**
     * Each listener is null until its setter is called, and until then the matching click does
     * nothing.
     */
    private var onLotClickListener: OnLotClickListener? = null
    private var onLotDeleteListener: OnLotDeleteListener? = null
    private var onLotAddListener: OnLotAddListener? = null

    interface OnLotDeleteListener {
        fun onLotDelete(view: View, data: CmdGrp3Model.Response.TIsuProdLot)
    }

    interface OnLotClickListener {
        fun onLotClick(view: View, data: CmdGrp3Model.Response.TIsuProdLot)
    }

    /**
     * Its method is named onLotClick but receives only the view, because adding a lot has no
     * existing lot to pass.
     */
    interface OnLotAddListener {
        fun onLotClick(view: View)
    }

    override fun getItemCount(): Int {
        return dataLot.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Listeners are set again on each bind, so a recycled holder always reports the lot now at
        // this position.
        val tIsuUnit = dataLot[position]
        holder.textViewLots.text = tIsuUnit.prodLotIdXShow ?: ""
        // Shows "<total> : <isuQty> <pcs>", using the holder's context for the two strings.
        holder.textViewSumQtyInLot.text = "${holder.context.getString(R.string.total)} : ${tIsuUnit.isuQty} ${holder.context.getString(R.string.pcs)}"

        holder.layoutDeleteLot.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onLotDeleteListener?.onLotDelete(v, tIsuUnit)
            }
        })

        holder.itemView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onLotClickListener?.onLotClick(v, tIsuUnit)
            }
        })

        // Only the last row shows the add-lot button
        if (dataLot.lastIndex == position) {
            holder.layoutAddLot.visibility = View.VISIBLE
            holder.layoutAddLot.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onLotAddListener?.onLotClick(v)
                }
            })
        } else {
            holder.layoutAddLot.visibility = View.GONE
        }
    }

    /**
     * The parent's context is passed to the holder so onBindViewHolder can look up strings.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.item_issue_detail_lot, parent, false), parent.context)
    }

    /**
     * Each setter wraps a Kotlin lambda in the matching interface and replaces any earlier
     * listener.
     */
    fun setOnLotAddListener(callback: (View) -> Unit) {
        onLotAddListener = object : OnLotAddListener {
            override fun onLotClick(view: View) {
                callback(view)
            }
        }
    }

    fun setOnLotClickListener(callback: (View, CmdGrp3Model.Response.TIsuProdLot) -> Unit) {
        onLotClickListener = object : OnLotClickListener {
            override fun onLotClick(view: View, data: CmdGrp3Model.Response.TIsuProdLot) {
                callback(view, data)
            }
        }
    }

    fun setOnLotDeleteListener(callback: (View, CmdGrp3Model.Response.TIsuProdLot) -> Unit) {
        onLotDeleteListener = object : OnLotDeleteListener {
            override fun onLotDelete(view: View, data: CmdGrp3Model.Response.TIsuProdLot) {
                callback(view, data)
            }
        }
    }

    /**
     * Child views are looked up once per holder and reused across binds.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewLots: XTextView = v.findViewById(R.id.textView_Lots)
        var layoutDeleteLot: ConstraintLayout = v.findViewById(R.id.layout_delete_lot)
        var layoutAddLot: ConstraintLayout = v.findViewById(R.id.layout_add_lot)
        val textViewSumQtyInLot: XTextView = v.findViewById(R.id.textView_SumQtyInLot)
    }
}
