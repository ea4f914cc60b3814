/*
 * Shows evidence pictures as small card thumbnails. The card whose `pictureId` equals the one in
 * `selectItem` gets a stroke of 4, and every other card gets 0. Each image is loaded from the
 * app's `baseUrlAPI` joined directly to the item's `picturePath`. A click on a card reports the
 * item and that same joined URL to the single callback set through `setOnItemClickListener`.
 * `selectItem` is a public var, so a new selection only shows after the affected rows are bound
 * again.
 */
package brivitia.shipmentconfirm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import brivitia.common.app.XApp
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.utility.loadUrl
import brivitia.common.widget.XImageView
import brivitia.shipmentconfirm.R
import brivitia.shipmentconfirmapi.PictureGrpModel

class ShotShipmentEvidenceAdapter (
    var data: ArrayList<PictureGrpModel.Response.GetMPictureGrpResponse>,
    var selectItem: PictureGrpModel.Response.GetMPictureGrpResponse? = null
): RecyclerView.Adapter<ShotShipmentEvidenceAdapter.ViewHolder>() {
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val cardViewItem: MaterialCardView? = v.findViewById(R.id.cardViewItem)
        val imageView: XImageView? = v.findViewById(R.id.imageView)
    }

    private var onItemClickListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return this.data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // An out-of-range position returns early and leaves the recycled holder's earlier stroke
        // and image in place.
        val item = this.data.getOrNull(position) ?: return

        if (item.pictureId == selectItem?.pictureId) {
            holder.cardViewItem?.strokeWidth = 4
        } else {
            holder.cardViewItem?.strokeWidth = 0
        }

        val baseUrl = XApp.instance?.info?.baseUrlAPI
        // `R.drawable.close_small_gray` is passed to `loadUrl` together with the joined URL.
        holder.imageView?.loadUrl(holder.context, "$baseUrl${item.picturePath}", R.drawable.close_small_gray)

        // The listener is attached to the card rather than to `itemView`, so only taps that land
        // on the card are reported.
        holder.cardViewItem?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // The base URL is read again at click time, so the reported URL uses the value
                // current at that moment rather than the one used when the row was bound.
                val baseUrl = XApp.instance?.info?.baseUrlAPI
                onItemClickListener?.onItemClick(
                    data = item,
                    url = "$baseUrl${item.picturePath}"
                )
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_image_small_evidence, parent, false)
        return ViewHolder(itemView, parent.context)
    }

    internal interface OnItemClickListener {
        fun onItemClick(data: PictureGrpModel.Response.GetMPictureGrpResponse?, url: String)
    }

    /**
     * The adapter holds one listener, and each call replaces the previous one.
     */
    fun setOnItemClickListener(callback: (PictureGrpModel.Response.GetMPictureGrpResponse?, String) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(data: PictureGrpModel.Response.GetMPictureGrpResponse?, url: String) {
                callback(data, url)
            }
        }
    }
}
