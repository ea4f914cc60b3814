/*
 * Lists the shipment references of a trip, one row each with its display id and a remove icon. A
 * tap on that icon is passed to a callback registered through setOnItemRemoveListener. The adapter
 * never changes its own list, so the caller must update data and notify the adapter.
 */
package brivitia.trip.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.trip.R
import brivitia.tripapi.CmdGrp3Model.Response.TTrip.TTripShip

class TripRefDocAdapter(var data: ArrayList<TTripShip>?)
    :RecyclerView.Adapter<TripRefDocAdapter.ViewHolder>() {

    private var onItemRemoveListener: OnItemRemoveListener? = null

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A position beyond the list leaves the row unbound instead of throwing.
        data?.elementAtOrNull(position)?.let { ship ->
            holder.textViewDocumentNo?.text = ship.shipIdXShow

            // The click listener is replaced on each bind, so a recycled row reports the shipment
            // it now shows; with no callback registered, a tap does nothing.
            holder.imageViewRemove?.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemRemoveListener?.onItemRemove(holder.itemView,ship)
                }

            })
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.item_trip_ref_doc,parent,false))
    }

    private interface OnItemRemoveListener  {
        fun onItemRemove(view : View,data : TTripShip)
    }

    /**
     * Wraps the lambda in the private interface; a later call replaces the earlier callback.
     */
    fun setOnItemRemoveListener(callback : (view : View ,data : TTripShip) -> Unit) {
        onItemRemoveListener = object  : OnItemRemoveListener {
            override fun onItemRemove(view: View, data: TTripShip) {
                callback.invoke(view,data)
            }
        }
    }

    class ViewHolder(v : View) : RecyclerView.ViewHolder(v) {
        val textViewDocumentNo  = v.findViewById<XTextView?>(R.id.textView_Document_No)
        val imageViewRemove  = v.findViewById<XImageView?>(R.id.imageView_Remove)

    }

}
