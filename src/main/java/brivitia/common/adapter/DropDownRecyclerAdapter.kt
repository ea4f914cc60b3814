/*
 * Binds a list of DropDownItem entries to rows inflated from item_dropdown_dialog, marks the row
 * whose id equals selectedId, and can show a cached image on the left. A tap on a row passes
 * through OnSingleClickListener to the one stored OnItemClickListener, and either setter replaces
 * that listener. The data, showImage and selectedId properties are read at bind time, so a change
 * shows only after the adapter is notified.
 */
package brivitia.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.R
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.utility.ImageCacheUtil
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView

class DropDownRecyclerAdapter(var data: ArrayList<DropDownItem>? = null, var showImage: Boolean? = false, var selectedId:Int? = null) : RecyclerView.Adapter<DropDownRecyclerAdapter.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null

    class ViewHolder(v: View, context: Context) : RecyclerView.ViewHolder(v) {
        val context = context
        val textViewText: XTextView? = v.findViewById<XTextView>(R.id.textView_Text)
        val imageViewLeft: XImageView? = v.findViewById<XImageView>(R.id.imageView_Left)
        val imageViewChecked: XImageView? = v.findViewById<XImageView>(R.id.imageView_Checked)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, data: DropDownItem?)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull skips binding when data is null or the position is out of range, so the
        // recycled row keeps whatever it showed before.
        data?.getOrNull(position)?.let { item ->
            holder.textViewText?.text = item.text

            // A null id matches a null selectedId, so when nothing is selected every item without
            // an id is shown as checked.
            holder.imageViewChecked?.isSelected = (item.id == selectedId)
            // INVISIBLE hides the check mark but keeps its space in the layout.
            holder.imageViewChecked?.visibility = if((item.id == selectedId)) View.VISIBLE else View.INVISIBLE

            // A null showImage counts as false, the same as on the visibility line below.
            if(showImage == true){
                holder.imageViewLeft?.setImageBitmap(ImageCacheUtil.instance.getImageFromCache(item.imageCacheId))
            }
            // GONE removes the image's space entirely when images are off.
            holder.imageViewLeft?.visibility = if (showImage == true) View.VISIBLE else View.GONE

            // A new listener is set on every bind and captures this row's item, so a recycled row
            // reports its current item; the click listener field is read at tap time, so a
            // listener set after binding still applies.
            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemClickListener?.onItemClick(v, item)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_dropdown_dialog, parent, false), parent.context)
    }

    fun setOnItemClickListener(callback: (view: View, data: DropDownItem?)-> Unit) {
        setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View, data: DropDownItem?) {
                callback(view, data)
            }
        })
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }
}
