/*
 * Shows a shop's products in a paging RecyclerView and lets the user reorder them by dragging a
 * handle. setData diffs the incoming list against the current one, stores it, keeps a JSON deep
 * copy as the restore snapshot, applies the diff and toggles the empty-state views. While
 * dragging, onItemMove swaps rows in the live list and remembers where the drag started, and
 * onClearView reports the whole reordered list once the row lands somewhere else. restoreSwap puts
 * the snapshot back through setData.
 */
package brivitia.master.product2.adapter

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import java.util.Collections
import brivitia.common.app.XApp
import brivitia.common.listener.OnLongPressDragItemListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.utility.LayoutUtil
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.loadUrl
import brivitia.common.widget.XImageView
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XTextView
import brivitia.master.R
import brivitia.master.product2.common.Product2Common
import brivitia.masterapi.product.GetMMBProdPropertyModel.Response.MMBProdPropertyResponse as GetMMBProdPropertyResponse

/**
 * viewSource and viewDestination are only handed to LayoutUtil.showHideViewEmptyData, along with
 * whether the list is null or empty.
 */
class Product2InShopProdAdapter(private val viewSource: View?, private val viewDestination: View?, private val isAllProd: Boolean? = false) : BasePagingRecyclerAdapter<Product2InShopProdAdapter.ViewHolder>(), OnLongPressDragItemListener {

    /**
     * The live list. Drag swaps change it in place, and a null list counts as zero items.
     */
    private var data: ArrayList<GetMMBProdPropertyResponse>? = ArrayList()
    /**
     * Snapshot that restoreSwap reapplies. setData replaces it with a deep copy of each new list,
     * and setDataRestore can overwrite it.
     */
    private var dataBeforeSwap: ArrayList<GetMMBProdPropertyResponse>? = null
    /**
     * Controls the drag handle. Only false hides it, so null still shows the handle.
     */
    private var isDrag: Boolean? = false
    /**
     * Captured on attach so restoreSwap and smoothScrollToLast can scroll the list.
     */
    private var mRecyclerView: RecyclerView? = null

    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Wraps the lambda in the listener interface, and a later call replaces the earlier one.
     */
    fun setOnItemClickListener(callback: (item: GetMMBProdPropertyResponse?) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(item: GetMMBProdPropertyResponse?) {
                callback(item)
            }
        }
    }
    interface OnItemClickListener {
        fun onItemClick(item: GetMMBProdPropertyResponse?)
    }

    private var onItemMovedListener: OnItemMovedListener? = null
    fun setOnItemMovedListener(callback: (data: ArrayList<GetMMBProdPropertyResponse>?) -> Unit) {
        onItemMovedListener = object : OnItemMovedListener {
            override fun onItemMoved(data: ArrayList<GetMMBProdPropertyResponse>?) {
                callback(data)
            }
        }
    }
    interface OnItemMovedListener {
        fun onItemMoved(data: ArrayList<GetMMBProdPropertyResponse>?)
    }

    private var onStartDragListener: OnStartDragListener? = null
    fun setOnStartDragListener(callback: (viewHolder: RecyclerView.ViewHolder) -> Unit) {
        onStartDragListener = object : OnStartDragListener {
            override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
                callback(viewHolder)
            }
        }
    }
    interface OnStartDragListener {
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
    }

    private fun getUrlImgMPicture(prodGrpPict: Int? = null): String{
        // The image URL is built from the app's base API URL and chName, with the product group
        // picture id as a query parameter.
        val info = XApp.getInstance()?.info
        return "${info?.baseUrlAPI}ImageMaster/Img_MPicture?key=${info?.chName}&Prod_Grp_Pict=${prodGrpPict}"
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val materialCardViewImageProduct = v.findViewById<XMaterialCardView>(R.id.materialCardView_Image)
        val textViewProductName = v.findViewById<XTextView>(R.id.textView_ProductName)
        val textViewUnit = v.findViewById<XTextView>(R.id.textView_Unit)
        val imageViewProduct = v.findViewById<XImageView>(R.id.imageView_Product)
        val imageViewDragDrop = v.findViewById<XImageView>(R.id.imageView_DragDrop)
    }

    private fun showHideViewEmptyData(){
        LayoutUtil.showHideViewEmptyData(viewSource, viewDestination, data == null || data?.isEmpty() == true)
    }

    override fun addItemLoading() {
        // Placeholder rows are appended to the end and marked only by isLoading.
        // getLastItemLoading and removeItemLoading find them by that flag.
        data?.add(GetMMBProdPropertyResponse().apply {
            isLoading = true
        })
    }

    // Deep copy of the current list through a JSON round-trip
    fun getData(): ArrayList<GetMMBProdPropertyResponse>?{
        // If serialization fails this returns null, so setData then stores a null snapshot and
        // restoreSwap does nothing.
        return try {
            val gson = gsonCreate()
            val data = gson.toJson(data)
            gson.fromJson(data, object : TypeToken<ArrayList<GetMMBProdPropertyResponse>>() {}.type)
        } catch (e: Exception) {
            null
        }
    }

    fun getDataRestore(): ArrayList<GetMMBProdPropertyResponse>?{
        // Returns the stored snapshot object itself, not a copy.
        return dataBeforeSwap
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        // Binding does nothing when the list is null.
        val item = data?.get(position) ?: return
        with(holder) {
            with(itemView) {
                val context = this.context

                textViewProductName?.text = item.prodName
                textViewUnit?.text = "${context.getString(R.string.unit)} ${context.getString(R.string.colon)} ${item.uomCode}"
                imageViewProduct?.loadUrl(context, getUrlImgMPicture(item.prodGrpPict), R.drawable.no_product)
                // The picture card shows only when the shared flag equals "Y".
                materialCardViewImageProduct?.visibility = if (Product2Common.showProdPictFlag == "Y") View.VISIBLE else View.GONE

                imageViewDragDrop?.setOnTouchListener(object : View.OnTouchListener{
                    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                        // Pressing the handle starts the drag at once, without waiting for a long
                        // press on the row.
                        if (event?.action == MotionEvent.ACTION_DOWN) {
                            onStartDragListener?.onStartDrag(holder)
                        }
                        // Returning false leaves the touch unconsumed.
                        return false
                    }
                })
                imageViewDragDrop?.visibility = if (isDrag == false) View.GONE else View.VISIBLE

                // Clicking anywhere on the row passes the bound item to the click listener.
                setOnClickListener { onItemClickListener?.onItemClick(item) }
            }
        }
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product_2_in_shop_prod, parent, false))
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        // A null list gives 0, but an empty list gives its lastIndex of -1.
        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        // True when at least one loading placeholder is in the list.
        val size = data?.count { it.isLoading }
        return if (size == 0) false else true
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Each callback swaps one pair in the live list. For example, dragging row 2 to row 4
        // arrives as (2,3) and then (3,4).
        Collections.swap(data, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        // Only the first swap of a drag records fromPosition, so in the example above it stays 2.
        if (this.fromPosition == -1) {
            this.fromPosition = fromPosition
        }
        return true
    }

    private var fromPosition: Int = -1
    /**
     * Listeners hear about a drop only when it lands away from its start. In the example,
     * onClearView(4) reports the list because 2 differs from 4, and a drop back at 2 reports
     * nothing. The reset readies the next drag.
     */
    override fun onClearView(toPosition: Int) {
        super.onClearView(toPosition)
        if (fromPosition >= 0 && fromPosition != toPosition) {
            onItemMovedListener?.onItemMoved(data)
        }
        fromPosition = -1
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Every loading placeholder is removed, not just the one at the given position. The
            // method returns false only if the removal throws.
            data?.filter { it.isLoading }?.also { it?.let { loadingItems -> data?.removeAll(loadingItems) } }
            true
        } catch (e: Exception) { false }
    }

    fun restoreSwap(){
        if (dataBeforeSwap != null){
            mRecyclerView?.smoothScrollToPosition(0)
            // The current drag mode is kept. setData then takes a fresh deep copy of the restored
            // list as the new snapshot.
            setData(dataBeforeSwap, isDrag)
        }
    }

    fun setDataRestore(data: ArrayList<GetMMBProdPropertyResponse>?) {
        dataBeforeSwap = data
    }

    /**
     * Rows are matched by prodBarcodeId. A matched row counts as changed only when drag mode
     * flips, so toggling isDrag rebinds every matched row to show or hide its handle. Edits to
     * other fields with an unchanged mode are not rebound.
     */
    class Product2InShopDiffCallback(private val oldItems: ArrayList<GetMMBProdPropertyResponse>?, private val newItems: ArrayList<GetMMBProdPropertyResponse>?, private val oldIsDrag: Boolean, val newIsDrag: Boolean): DiffUtil.Callback(){
    
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldIsDrag == newIsDrag
        }
    
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems?.getOrNull(oldItemPosition)?.prodBarcodeId == newItems?.getOrNull(newItemPosition)?.prodBarcodeId
        }
    
        override fun getNewListSize(): Int {
            return newItems?.size ?: 0
        }
    
        override fun getOldListSize(): Int {
            return oldItems?.size ?: 0
        }
    }

    fun setData(data: ArrayList<GetMMBProdPropertyResponse>?, isDrag: Boolean? = true) {
        // The diff is calculated before this.data is replaced so it compares old with new. A null
        // drag mode counts as true on both sides.
        val diffResult = DiffUtil.calculateDiff(Product2InShopDiffCallback(this.data, data, this.isDrag ?: true, isDrag ?: true))
        this.data = data
        // Taken after the new list is stored, so the snapshot is a copy that later swaps cannot
        // change.
        dataBeforeSwap = getData()
        this.isDrag = isDrag
        // Updates are dispatched after data and isDrag are set, so rebinding reads the new state.
        diffResult.dispatchUpdatesTo(this)

        showHideViewEmptyData()
    }

    fun smoothScrollToLast() {
        // A null list scrolls to position 0.
        mRecyclerView?.smoothScrollToPosition(data?.lastIndex ?: 0)
    }
}
