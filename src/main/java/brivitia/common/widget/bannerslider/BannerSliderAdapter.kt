/*
 * Shows BannerSliderModel entries in a RecyclerView. Each entry inflates one item_banner_slider
 * view, and its url is loaded into that view's XImageView through loadUrl, using the context of
 * the parent view.
 */
package brivitia.common.widget.bannerslider

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import brivitia.common.R
import brivitia.common.utility.loadUrl
import brivitia.common.widget.XImageView

class BannerSliderAdapter(var data: ArrayList<BannerSliderModel>?) : RecyclerView.Adapter<BannerSliderAdapter.ViewHolder>() {
    class ViewHolder(v : View, val context: Context) : RecyclerView.ViewHolder(v){
        val imageView = v.findViewById<XImageView>(R.id.imageView)
    }

    override fun getItemCount(): Int {
        // When data is null the list shows no items at all.
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // If no entry exists at this position, nothing is bound, and a recycled holder keeps
        // whatever image it showed before.
        data?.getOrNull(position)?.let {
            holder.imageView?.loadUrl(holder.context, it.url, null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_banner_slider, parent, false)
        return ViewHolder(v, parent.context)
    }
}
