/*
 * A RecyclerView adapter that shows a list of stock-check-type entries as cards and lets the user
 * tap or drag to reorder them. setData diffs the old list against the new one with DiffUtil and
 * keeps a deep copy as a restore snapshot, which restoreSwap later re-applies. During a drag,
 * onItemMove swaps items in place and remembers where the drag started. onClearView then reports
 * the reordered list only if the item ended somewhere else. Click and move events reach callers
 * through lambdas wrapped in the nested listener interfaces.
 */
package brivitia.master.product2.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken

import java.util.ArrayList
import java.util.Collections

import brivitia.common.listener.OnLongPressDragItemListener
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.gsonCreate
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XTextView
import brivitia.master.R
import brivitia.masterapi.prodchkstktyp.ListingModel.Response.UspMProdChkStkTyp

class Product2InShopProdChkStkTypAdapter : RecyclerView.Adapter<Product2InShopProdChkStkTypAdapter.ViewHolder>(), OnLongPressDragItemListener {
    /**
     * Start position of the current drag, or -1 when no drag is in progress.
     */
    private var fromPosition = -1
    private var mRecyclerView: RecyclerView? =null
    private var dataBeforeSwap : ArrayList<UspMProdChkStkTyp>? = null

    /**
     * Live list that onItemMove reorders in place, so it diverges from the restore snapshot as the
     * user drags.
     */
    private var data : ArrayList<UspMProdChkStkTyp>? = ArrayList()
    var dataRestore : ArrayList<UspMProdChkStkTyp>?
        get() = dataBeforeSwap
        set(value) {
            dataBeforeSwap = value
        }
    /**
     * Builds a deep copy by serializing the list to JSON and reading it back, so later swaps in
     * data do not change the copy; any exception during the round trip yields null.
     */
    fun getData() : ArrayList<UspMProdChkStkTyp>? {
        return try {
            val g = gsonCreate()
            g.fromJson(g.toJson(data), object : TypeToken<ArrayList<UspMProdChkStkTyp>>(){}.type)
        } catch (e : Exception) { null }
    }
    /**
     * Returns the first checked entry, or null when none is checked or the list is null.
     */
    fun getIsChecked() : UspMProdChkStkTyp? = data?.firstOrNull { addOn -> addOn.isChecked == true }

    override fun getItemCount(): Int = data?.size ?: 0

    class Product2InShopProdChkStkTypDiffCallback(
        private val oldItems : ArrayList<UspMProdChkStkTyp>?,
        private val newItems : ArrayList<UspMProdChkStkTyp>?,) : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldItems?.getOrNull(oldItemPosition)?.prodChkStkTypId == newItems?.getOrNull(newItemPosition)?.prodChkStkTypId
        /**
         * Uses the item's own equal method to compare contents; a missing old item counts as
         * changed.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldItems?.getOrNull(oldItemPosition)?.run { this.equal(newItems?.getOrNull(newItemPosition)) } == true
        override fun getNewListSize(): Int = newItems?.size ?: 0
        override fun getOldListSize(): Int = oldItems?.size ?: 0
    }
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Skips binding entirely when there is no list.
        val item = data?.get(position) ?: return
        val colorPrimary = getColorResourceTheme(holder.itemView.context, R.color.color14)
        val cAll = getColorResourceTheme(holder.itemView.context, R.color.color22)
        val colorWhite = getColorResourceTheme(holder.itemView.context, R.color.color24)
        holder.textViewText?.text = item.prodChkStkTypName
        // the "all" entry (id -999) gets its own checked color
        val integer = if(item.isChecked == true){
            if(item.prodChkStkTypId != -999) colorPrimary else cAll
        }else colorWhite

        // Falls back to 0 when the themed color lookup gives null.
        holder.materialCardViewItem?.setCardBackgroundColor(integer ?: 0)
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(item)
        }
    }

    override fun onClearView(toPosition: Int) {
        super.onClearView(toPosition)
        // For example, dragging from 3 to 1 and back to 3 leaves fromPosition 3 and toPosition 3,
        // so no move is reported.
        if (fromPosition >= 0 && fromPosition != toPosition) {
            onItemMovedListener?.onItemMoved(data)
        }
        fromPosition = -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product_2_in_shop_prod_chk_stk_typ, parent, false))

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // the "all" entry (id -999) stays in place and nothing moves onto position 0
        if (data?.getOrNull(fromPosition)?.prodChkStkTypId != -999 && toPosition > 0) {
            Collections.swap(data, fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
            // Only the first step of a drag is recorded, so moves 2→3 then 3→4 keep 2 as the
            // start.
            if (this.fromPosition == -1) this.fromPosition = fromPosition
        }
        // Returns true even when the swap was refused.
        return true
    }

    /** **********************************************************************************************
     * ONE HOLDER
     * *********************************************************************************************/
    class ViewHolder(v : View) : RecyclerView.ViewHolder(v){
        val materialCardViewItem  : XMaterialCardView? = v.findViewById(R.id.materialCardView_Item)
        val textViewText: XTextView? = v.findViewById(R.id.textView_Text)
    }


    /**
     * Scrolls back to the top and reapplies the snapshot; setData then replaces the snapshot with
     * a fresh copy of that same list.
     */
    fun restoreSwap(){
        if (dataBeforeSwap != null) {
            mRecyclerView?.smoothScrollToPosition(0)
            this.setData(dataRestore)
        }
    }
    fun setData(data : ArrayList<UspMProdChkStkTyp>?){
        // The diff is computed before this.data is replaced, because the callback must compare the
        // current list with the incoming one.
        val diffResult = DiffUtil.calculateDiff(Product2InShopProdChkStkTypDiffCallback(this.data, data))
        this.data = data
        // The snapshot is taken after assignment so it mirrors the newly set list rather than the
        // previous one.
        dataRestore = getData()
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Interface on click
     */
    interface OnItemClickListener { fun onItemClick(item : UspMProdChkStkTyp) }
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Wraps the lambda in an OnItemClickListener; each call replaces any earlier listener.
     */
    fun setOnItemClickListener(callback:(UspMProdChkStkTyp)->Unit){onItemClickListener = object : OnItemClickListener{ override fun onItemClick(item: UspMProdChkStkTyp) { callback(item) } }}

    interface OnItemMovedListener { fun onItemMoved(data : ArrayList<UspMProdChkStkTyp>?) }
    private var onItemMovedListener: OnItemMovedListener? = null
    fun setOnItemMovedListener(callback:(ArrayList<UspMProdChkStkTyp>?)->Unit) {onItemMovedListener = object : OnItemMovedListener{ override fun onItemMoved(data: ArrayList<UspMProdChkStkTyp>?) { callback(data) } }}
    /**
     * Scrolls to position 0 when the list is null.
     */
    fun smoothScrollToLast() { mRecyclerView?.smoothScrollToPosition(data?.lastIndex ?: 0) }
}
