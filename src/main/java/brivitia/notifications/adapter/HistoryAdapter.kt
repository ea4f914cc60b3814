/*
 * Shows notification responses in a RecyclerView, one item_notify_history row per entry. Each row
 * puts the caption in one text view and the description joined to the confirmation description in
 * the other. The data list can be replaced or set to null, and a null list counts as empty.
 */
package brivitia.notifications.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import brivitia.common.widget.XTextView
import brivitia.notifications.R
import brivitia.notificationsapi.GetTNotiModel.Response.TNotiResponse

class HistoryAdapter(
    var data: ArrayList<TNotiResponse>?
) : RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

    override fun getItemCount() = data?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull skips binding when position is past the end, so the holder keeps whatever it
        // showed before.
        data?.getOrNull(position)?.let { item ->
            holder.textView_Status?.text = item.notiCaption
            // The two descriptions are concatenated directly with no separator between them.
            holder.textView_Confirmed?.text = "${item.notiDesc}${item.notiCfmDesc}"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_notify_history, parent, false)
        return ViewHolder(v, parent.context)
    }

    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textView_Status: XTextView? = v.findViewById(R.id.textView_Status)
        val textView_Confirmed: XTextView? = v.findViewById(R.id.textView_Confirmed)
    }
}
