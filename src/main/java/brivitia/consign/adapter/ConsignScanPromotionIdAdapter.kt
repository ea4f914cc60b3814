/*
 * Shows a nullable list of promotion-id responses as RecyclerView rows, each pairing the shared
 * menuName with that item's consPromoIdXShow text. onCreateViewHolder inflates the row layout,
 * ViewHolder caches its views, and onBindViewHolder fills them and wires the taps. Card taps and
 * remove-icon taps both reach the one lambda passed to setOnItemClickListener, told apart only by
 * isRemove.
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
import brivitia.consignapi.dao.ConsPromoIdDao

class ConsignScanPromotionIdAdapter (
    var item: ArrayList<ConsPromoIdDao.Response>?,
    var menuName:String?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemClickListener{
        fun onItemClick(view: View, data : ConsPromoIdDao.Response?, isRemove: Boolean = false)
        fun onItemRemove(view: View, data : ConsPromoIdDao.Response?, isRemove: Boolean)
    }

    /**
     * Stays null until setOnItemClickListener runs; the tap handlers read this field at tap time,
     * so taps do nothing while it is null.
     */
    private var onItemClickListener : OnItemClickListener?= null

    fun setOnItemClickListener(
        callback: (view: View, data : ConsPromoIdDao.Response?, isRemove: Boolean) ->Unit
    ) {
        // Both methods forward to the same lambda, so the caller must branch on isRemove rather
        // than on which method fired.
        this.onItemClickListener = object : OnItemClickListener{
            override fun onItemClick(view: View, data: ConsPromoIdDao.Response?, isRemove: Boolean) {
                callback.invoke(view, data, isRemove)
            }

            override fun onItemRemove(
                view: View,
                data: ConsPromoIdDao.Response?,
                isRemove: Boolean
            ) {
                callback.invoke(view, data, isRemove)
            }
        }
    }

    /**
     * A null list gives 0 rows and a list of 3 gives 3 rows.
     */
    override fun getItemCount(): Int { return this.item?.size ?: 0 }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            val item = if(this.item != null) this.item!![position] else null

            holder.apply {
                tvMenu?.text = menuName
                tvConsPromoIdXShow?.text = item?.consPromoIdXShow
                // The tapped item is looked up again by the position captured at bind time, so the
                // handler reads the list as it is when tapped.
                mcvItem.setOnClickListener {
                    onItemClickListener?.onItemClick(
                        itemView,
                        this@ConsignScanPromotionIdAdapter.item?.get(position))
                }

                ivRemove?.setOnClickListener {
                    onItemClickListener?.onItemRemove(
                        itemView,
                        this@ConsignScanPromotionIdAdapter.item?.get(position),
                        true
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder = ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_consign_scan_promotion, parent, false),
            parent.context
        )
        return viewHolder
    }

    /**
     * findViewById for mcvItem is stored in a non-null type, so the layout must contain that view;
     * the other views are nullable and guarded with ?. when bound.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v){
        var tvMenu: XTextView? = null
        var tvConsPromoIdXShow: XTextView? = null
        var ivRemove: XImageView? = null
        val mcvItem: MaterialCardView = v.findViewById(R.id.mcvItem)

        init {
            tvMenu = v.findViewById(R.id.tvMenu)
            tvConsPromoIdXShow = v.findViewById(R.id.tvConsPromoIdXShow)
            ivRemove = v.findViewById(R.id.ivRemove)
        }
    }

}
