/*
 * Binds a nullable list of trip ship records into RecyclerView rows, each showing the record's
 * display id next to a remove icon. Taps on the row and on the icon are passed, with the row view
 * and the record bound to it, to two callbacks the caller registers through the setter methods.
 * Both listener fields are read at tap time, so a callback set after binding still fires, and a
 * tap before any callback is set does nothing.
 */
package brivitia.trip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.trip.R
import brivitia.tripapi.CmdGrp3Model

/**
 * A null list behaves as an empty one: getItemCount reports 0 and no row is bound.
 */
internal class TripSummaryTripShipAdapter(var data: ArrayList<CmdGrp3Model.Response.TTrip.TTripShip>?) : RecyclerView.Adapter<TripSummaryTripShipAdapter.ViewHolder>() {
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        /**
         * Both views are looked up once per holder and are nullable, so a layout without one of
         * these ids just skips that part of binding.
         */
        val textViewDocumentNo: XTextView? = v.findViewById(R.id.textView_Document_No)
        val imageViewRemove: XImageView? = v.findViewById(R.id.imageView_Remove)
    }

    private var onItemClickListener: OnItemClickListener? = null
    private var onItemRemoveListener: OnItemRemoveListener? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull returns null for a null list or an out-of-range position, and then the whole
        // block is skipped, leaving the recycled row with its earlier text and handlers.
        data?.getOrNull(position)?.let {
            holder.textViewDocumentNo?.text = it.shipIdXShow
            holder.imageViewRemove?.run {
                setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        // `it` is the record captured when this row was bound, so the callback
                        // gets that record even if the list has changed since.
                        onItemRemoveListener?.onItemRemove(holder.itemView, it)
                    }
                })

                visibility = View.VISIBLE
            }

            holder.itemView.run {
                setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        onItemClickListener?.onItemClick(holder.itemView, it)
                    }
                })
            }
        }
    }

    /**
     * parent.context is kept in the holder alongside the inflated row; the row is not attached to
     * parent here, as RecyclerView adds it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_trip_ship_summary, parent, false), parent.context)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    private interface OnItemClickListener {
        fun onItemClick(view: View, data: CmdGrp3Model.Response.TTrip.TTripShip?)
    }

    /**
     * Each call replaces the earlier click callback; only the latest one is kept.
     */
    fun setOnItemClickListener(callback: (view: View, data: CmdGrp3Model.Response.TTrip.TTripShip?) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: CmdGrp3Model.Response.TTrip.TTripShip?) {
                callback.invoke(view, data)
            }
        }
    }

    private interface OnItemRemoveListener {
        fun onItemRemove(view: View, data: CmdGrp3Model.Response.TTrip.TTripShip?)
    }

    /**
     * Like the click setter, a later call overwrites the earlier remove callback.
     */
    fun setOnItemRemoveListener(callback: (view: View, data: CmdGrp3Model.Response.TTrip.TTripShip?) -> Unit) {
        this.onItemRemoveListener = object : OnItemRemoveListener {
            override fun onItemRemove(view: View, data: CmdGrp3Model.Response.TTrip.TTripShip?) {
                callback.invoke(view, data)
            }
        }
    }
}
