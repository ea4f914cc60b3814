/*
 * A RecyclerView adapter that keeps a list of scanned product barcode entries, shows each row's
 * product name, unit and sequence number, and switches between the list view and an empty-state
 * view. New entries go to the front and are skipped when their first barcode's prodBarcodeId is
 * already listed; removals match on that same key. Each change builds a Gson-serialized copy with
 * getData, edits it, then passes it to setData, which diffs it against the current list with the
 * nested callback and dispatches row updates. Click and remove callbacks are stored as interface
 * wrappers and fired from bound rows.
 */
package brivitia.master.product2.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import brivitia.common.utility.LayoutUtil
import brivitia.common.utility.gsonCreate
import brivitia.common.widget.XImageView
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XTextView
import brivitia.master.R
import brivitia.masterapi.product.ProdBarcodeModel

class Product2RegisterScanAdapter(
    private val viewSource: View,
    private val viewDestination: View
) : RecyclerView.Adapter<Product2RegisterScanAdapter.ViewHolder>() {
    private var data: ArrayList<ProdBarcodeModel.Response>? = null
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemRemoveClickListener: OnItemRemoveClickListener? = null

    init {
        // Runs while data is still null, so the empty-state view starts out visible.
        showHideViewEmptyData()
        this.data = arrayListOf()
    }

    private fun showHideViewEmptyData() {
        // Plain let, not ?.let, so the block also runs when data is null; isNullOrEmpty counts
        // null as empty.
        this.data.let {
            LayoutUtil.showHideViewEmptyData(
                viewSource,
                viewDestination,
                it.isNullOrEmpty()
            )
        }
    }

    fun addItem(item : ProdBarcodeModel.Response?) {
        if(item == null) return
        val newData = getData()

        // An entry counts as a duplicate when the first barcode ids match, including when both ids
        // are null.
        val data = newData?.firstOrNull { it.mProdBarcode?.firstOrNull()?.prodBarcodeId == item.mProdBarcode?.firstOrNull()?.prodBarcodeId }
        if(data != null){
            // Barcode already in the list
            return
        }else{
            // With existing seq values 3, 2 and 1 the new item gets 4 and is inserted at index 0,
            // so the newest scan sits on top with the highest number; an empty list gives 1.
            val maxSeq = newData?.maxByOrNull { it.seq ?: 0 }?.seq ?: 0
            // This sets seq on the caller's object itself, not on a copy.
            item.seq = maxSeq + 1
            newData?.add(0, item)
            setData(newData)
        }
    }

    fun deleteItem(item : ProdBarcodeModel.Response?) {
        if(item == null) return
        val itemDeleted : ArrayList<ProdBarcodeModel.Response> = arrayListOf()
        val newData = getData()
        // filterNot drops every entry sharing the item's first barcode id and keeps the rest in
        // their order.
        newData?.let { itemDeleted.addAll(it.filterNot { i -> i.mProdBarcode?.firstOrNull()?.prodBarcodeId == item.mProdBarcode?.firstOrNull()?.prodBarcodeId }) }
        // Renumbers from the top down: three remaining entries get 3, 2 and 1, keeping the
        // descending order addItem builds.
        itemDeleted.forEachIndexed { index, obj -> obj.seq = itemDeleted.size - index }
        setData(itemDeleted)
    }

    fun getData(): ArrayList<ProdBarcodeModel.Response>?{
        return try {
            val gson = gsonCreate()
            // Serializing and parsing yields new objects, so edits to the result leave the
            // adapter's current list untouched until setData. Any exception makes this return
            // null.
            return gson.fromJson(gson.toJson(data), object : TypeToken<ArrayList<ProdBarcodeModel.Response>>() {}.type)
        }catch (ex : Exception){
            null
        }
    }

    override fun getItemCount(): Int {
        return this.data?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        this.data?.let {
            val item = it[position]
            val context = holder.itemView.context
            val mProduct = item.mProduct?.firstOrNull()
            val mProdBarcode = item.mProdBarcode?.firstOrNull()

            holder.textViewProductName?.text = mProduct?.prodName
            holder.textViewUnit?.text = "${context.getString(R.string.unit)} ${context.getString(R.string.colon)} ${mProdBarcode?.uomIdXShow}"
            holder.textViewSeq?.text = item.seq.toString()

            // Listeners are set again on every bind, so a recycled row always reports the item it
            // currently shows.
            holder.imageViewRemove?.setOnClickListener { view ->
                onItemRemoveClickListener?.onItemRemoveClick(view, item)
            }
            holder.itemView.setOnClickListener {
                onItemClickListener?.onItemClick(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product_2_register_scan, parent, false))
    }

    fun setData(data : ArrayList<ProdBarcodeModel.Response>?) {
        // The diff must be computed before data is replaced, since the callback needs the old
        // list. The updates are dispatched only after the assignment, so getItemCount already
        // reports the new size.
        val diffResult = DiffUtil.calculateDiff(Product2RegisterScanDiffCallback(this.data, data))
        this.data = data
        diffResult.dispatchUpdatesTo(this)
        // Recomputed on every change, so removing the last entry brings the empty-state view back.
        showHideViewEmptyData()
    }

    fun setOnItemClickListener(callback: (item: ProdBarcodeModel.Response) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(item: ProdBarcodeModel.Response) {
                callback.invoke(item)
            }
        }
    }

    fun setOnItemRemoveClickListener(callback: (view: View, data: ProdBarcodeModel.Response)-> Unit){
        this.onItemRemoveClickListener = object : OnItemRemoveClickListener {
            override fun onItemRemoveClick(view: View, data: ProdBarcodeModel.Response) {
                callback.invoke(view, data)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(item: ProdBarcodeModel.Response)
    }

    interface OnItemRemoveClickListener {
        fun onItemRemoveClick(view: View, data: ProdBarcodeModel.Response)
    }

    /**
     * Views are looked up as nullable, so a missing id leaves the field null and binding skips it
     * via safe calls.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val materialCardViewImage = v.findViewById<XMaterialCardView?>(R.id.materialCardView_Image)
        val textViewProductName = v.findViewById<XTextView?>(R.id.textView_ProductName)
        val textViewUnit = v.findViewById<XTextView?>(R.id.textView_Unit)
        val imageViewProduct = v.findViewById<XImageView?>(R.id.imageView_Product)
        val textViewSeq = v.findViewById<XTextView?>(R.id.textView_Seq)
        val imageViewRemove = v.findViewById<XImageView?>(R.id.imageView_Remove)
    }

    class Product2RegisterScanDiffCallback(
        private val oldItems: ArrayList<ProdBarcodeModel.Response>?,
        private val newItems: ArrayList<ProdBarcodeModel.Response>?
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldItems?.size ?: 0
        }

        override fun getNewListSize(): Int {
            return newItems?.size ?: 0
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Rows are matched by the first barcode's prodBarcodeId, the same key addItem and
            // deleteItem use.
            return oldItems?.getOrNull(oldItemPosition)?.mProdBarcode?.firstOrNull()?.prodBarcodeId == newItems?.getOrNull(newItemPosition)?.mProdBarcode?.firstOrNull()?.prodBarcodeId
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Relies on the model's equal method; a missing old item yields false, so the row is
            // rebound.
            return oldItems?.getOrNull(oldItemPosition)
                ?.equal(newItems?.getOrNull(newItemPosition)) ?: false
        }
    }
}
