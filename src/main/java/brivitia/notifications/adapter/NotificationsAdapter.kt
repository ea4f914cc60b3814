/*
 * Binds notification responses into item_notify rows of a RecyclerView. Each row gets a bell icon
 * chosen from the entry's holdApvTimeIdx, plus its caption and description. A null data list gives
 * zero items, and an out-of-range position binds nothing.
 */
package brivitia.notifications.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.notifications.R
import brivitia.notificationsapi.GetTNotiModel.Response.TNotiResponse

class NotificationsAdapter(
    var data: ArrayList<TNotiResponse>?
) : RecyclerView.Adapter<NotificationsAdapter.ViewHolder>() {

    override fun getItemCount() = data?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        data?.getOrNull(position)?.let { item ->
            val rankLv: Int = item.holdApvTimeIdx ?: 0
            holder.imageView_Bell?.setImageResource(
                when(rankLv){
                    1 -> R.drawable.notify_normal
                    2 -> R.drawable.notify_express
                    3 -> R.drawable.notify_very_urgent
                    else -> R.drawable.notify_not_set
                }
            )

            holder.textView_Noti_Caption?.text = item.notiCaption
            holder.textView_Noti_Desc?.text = item.notiDesc
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_notify, parent, false)
        return ViewHolder(v, parent.context)
    }

    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        /**
         * These views are nullable, so a layout without one of these ids leaves that part of the
         * row unset instead of throwing.
         */
        val imageView_Bell: XImageView? = v.findViewById(R.id.imageView_Bell)
        val textView_Noti_Caption: XTextView? = v.findViewById(R.id.textView_Noti_Caption)
        val textView_Noti_Desc: XTextView? = v.findViewById(R.id.textView_Noti_Desc)
    }
}
