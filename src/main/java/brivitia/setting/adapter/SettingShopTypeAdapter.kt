/*
 * Shows shop types as cards with an image and a name, colours selected entries differently, and
 * reports taps to the listener given at construction. A null list counts as zero items. Each image
 * URL is built by SettingApi from the item's picture field and loaded with a fallback drawable.
 */
package brivitia.setting.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.utility.loadUrl
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.setting.R
import brivitia.settingapi.api.SettingApi
import brivitia.settingapi.dao.PlatformShopTypIdDao

class SettingShopTypeAdapter (var item: ArrayList<PlatformShopTypIdDao.Response>?,
                              val ItemClickListener: OnItemClickListener): RecyclerView.Adapter<SettingShopTypeAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(data: PlatformShopTypIdDao.Response?)
    }

    class ViewHolder(view: View, val context: Context): RecyclerView.ViewHolder(view) {

        var imageMenu: XImageView = view.findViewById(R.id.imageMenu)
        var textViewMenuName: XTextView = view.findViewById(R.id.textView_MenuName)
        var cardViewItem: MaterialCardView = view.findViewById(R.id.cardViewItem)
    }

    override fun getItemCount(): Int = item?.size ?: 0

    /**
     * The id comes from the item's hashCode, and it is 0 when the list or the entry is null.
     */
    override fun getItemId(position: Int): Long = item?.get(position)?.hashCode()?.toLong() ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val v = holder.cardViewItem
        val context = holder.context
        // This local shadows the list property, which is why the click handler below qualifies it
        // with this@SettingShopTypeAdapter. It is null when the list is null.
        val item = item?.get(position)
        // isSelected true gives color7, and false or null gives color12. Both branches set a
        // colour so recycled cards do not keep a stale highlight.
        v.setCardBackgroundColor(ContextCompat.getColor(context, if (item?.isSelected == true) { R.color.color7 } else { R.color.color12 }))
        loadUrl(holder.imageMenu, context, SettingApi().getImageUrl(item?.platformShopTypGrpPict), R.drawable.no_product)
        holder.textViewMenuName.text = item?.platformShopTypName

        holder.apply {
            itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    // Uses the position captured at bind time and reads the list as it is at tap
                    // time, not the bound local item.
                    ItemClickListener.onItemClick(this@SettingShopTypeAdapter.item?.get(position))
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_setting_shop_type, parent, false)
        return ViewHolder(v, parent.context)
    }
}
