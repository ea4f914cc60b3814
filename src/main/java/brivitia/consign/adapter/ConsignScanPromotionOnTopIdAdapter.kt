/*
 * Renders a nullable list of on-top promotion-id responses as RecyclerView rows, each showing the
 * adapter-wide menuName and that item's consPromoOnTopIdXShow text. Rows come from
 * item_consign_scan_promotion_on_top, their views are cached in ViewHolder, and onBindViewHolder
 * fills them and attaches tap handlers. A card tap and a remove-icon tap both end in the single
 * lambda given to setOnItemClickListener, with isRemove false for the card and true for the icon.
 */
package brivitia.consign.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView

import kotlin.Unit

import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.consign.R
import brivitia.consignapi.dao.ConsPromoOnTopIdDao

class ConsignScanPromotionOnTopIdAdapter (
    var item: ArrayList<ConsPromoOnTopIdDao.Response>?,
    var menuName:String?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemClickListener{
        fun onItemClick(view: View, data : ConsPromoOnTopIdDao.Response?, isRemove: Boolean = false)
        fun onItemRemove(view: View, data : ConsPromoOnTopIdDao.Response?, isRemove: Boolean)
    }

    /**
     * Read only when a row is tapped, so it may be set before or after rows are bound; while it is
     * null, taps are ignored.
     */
    private var onItemClickListener : OnItemClickListener?= null

    fun setOnItemClickListener(
        callback: (view: View, data : ConsPromoOnTopIdDao.Response?, isRemove: Boolean) ->Unit
    ) {
        // Wraps the lambda so both interface methods call it unchanged.
        this.onItemClickListener = object : OnItemClickListener{
            override fun onItemClick(view: View, data: ConsPromoOnTopIdDao.Response?, isRemove: Boolean) {
                callback.invoke(view, data, isRemove)
            }

            override fun onItemRemove(
                view: View,
                data: ConsPromoOnTopIdDao.Response?,
                isRemove: Boolean
            ) {
                callback.invoke(view, data, isRemove)
            }
        }
    }

    /**
     * When item is null the list shows no rows, so onBindViewHolder is not reached then.
     */
    override fun getItemCount(): Int { return this.item?.size ?: 0 }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            // The position passed in is below getItemCount, which is the size of this same list,
            // so the index is in range at bind time.
            val item = if(this.item != null) this.item!![position] else null

            holder.apply {
                tvMenu?.text = menuName
                tvConsPromoOnTopIdXShow?.text = item?.consPromoOnTopIdXShow
                mcvItem.setOnClickListener {
                    onItemClickListener?.onItemClick(
                        itemView,
                        this@ConsignScanPromotionOnTopIdAdapter.item?.get(position))
                }

                // The remove icon passes true explicitly, which is the only thing telling the
                // callback this is a removal.
                ivRemove?.setOnClickListener {
                    onItemClickListener?.onItemRemove(
                        itemView,
                        this@ConsignScanPromotionOnTopIdAdapter.item?.get(position),
                        true
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder = ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_consign_scan_promotion_on_top, parent, false),
            parent.context
        )
        return viewHolder
    }

    /**
     * mcvItem must exist in the inflated layout because it is held as a non-null MaterialCardView.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v){
        var tvMenu: XTextView? = null
        var tvConsPromoOnTopIdXShow: XTextView? = null
        var ivRemove: XImageView? = null
        val mcvItem: MaterialCardView = v.findViewById(R.id.mcvItem)

        init {
            tvMenu = v.findViewById(R.id.tvMenu)
            tvConsPromoOnTopIdXShow = v.findViewById(R.id.tvConsPromoOnTopIdXShow)
            ivRemove = v.findViewById(R.id.ivRemove)
        }
    }

}
