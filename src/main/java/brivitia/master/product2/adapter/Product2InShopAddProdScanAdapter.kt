/*
 * Keeps an ordered list of scanned barcode responses for a RecyclerView and toggles between the
 * list view and an empty-data view. Callers add or remove items through addItem and deleteItem,
 * which both edit a JSON deep copy from getData and hand it to setData. setData diffs the old list
 * against the new one with Product2InShopDiffCallback, matching rows by their first barcode's
 * prodBarcodeId. Rows show a seq number where the newest row carries the highest value. Click and
 * remove taps go to lambdas registered through the two setter methods.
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
import brivitia.master.product2.common.equal
import brivitia.masterapi.prodchkstktyp.ProdChkStkTypProdBarcodeModel.Response

class Product2InShopAddProdScanAdapter(
    private val viewSource: View,
    private val viewDestination: View
) : RecyclerView.Adapter<Product2InShopAddProdScanAdapter.ViewHolder>() {

    private var data: ArrayList<Response>? = null

    private var onItemClickListener: OnItemClickListener? = null

    private var onItemRemoveClickListener: OnItemRemoveClickListener? = null

    /**
     * The empty-data view is toggled while data is still null, so it starts as empty; the list is
     * only created afterwards.
     */
    init {
        showHideViewEmptyData()

        data = ArrayList()
    }

    private fun showHideViewEmptyData() {
        LayoutUtil.showHideViewEmptyData(viewSource, viewDestination, data.isNullOrEmpty())
    }

    /**
     * Returns early on a null item. The duplicate check compares first-barcode ids only, so two
     * items whose ids are both null count as duplicates.
     */
    fun addItem(item: Response?) {
        val newItem = item ?: return
        val list = getData()
        val dataCheck = list?.firstOrNull {
            it.mProdBarcode?.firstOrNull()?.prodBarcodeId == newItem.mProdBarcode?.firstOrNull()?.prodBarcodeId
        }

        // A barcode that is already in the list is not added again
        if (dataCheck != null){
            return
        }

        // The new row gets the highest seq plus one and goes to index 0, so seqs read from the top
        // down: with rows 3,2,1 the new item becomes 4 above them. If the copy from getData is
        // null, nothing is added and setData receives null, which leaves zero rows.
        val maxSeq = list?.maxByOrNull { it.seq ?: 0 }?.seq ?: 0
        newItem.seq = maxSeq + 1
        list?.add(0, newItem)

        setData(list)
    }

    /**
     * Drops every row sharing the item's first-barcode id, then renumbers so the top row gets the
     * list size and the bottom row gets 1. For example, four rows minus one become 3,2,1.
     */
    fun deleteItem(item: Response?) {
        val deleteItem = item ?: return
        val list: ArrayList<Response> = ArrayList()
        val dataCheck = getData()?.filter {
            it.mProdBarcode?.firstOrNull()?.prodBarcodeId != deleteItem.mProdBarcode?.firstOrNull()?.prodBarcodeId
        }
        list.addAll(dataCheck ?: ArrayList())
        list.forEachIndexed { index, response ->
            val seqUpdate = list.size - index
            response.seq = seqUpdate
        }
        setData(list)
    }

    // Returns a deep copy of the current data made through a JSON round trip
    fun getData(): ArrayList<Response>? {
        var newList: ArrayList<Response>? = null
        try {
            val gson = gsonCreate()
            newList = gson.fromJson(gson.toJson(data), object : TypeToken<ArrayList<Response>>() {}.type)
        }catch (e: Exception){ }
        return newList
    }

    override fun getItemCount(): Int {
        data?.let {
            return it.size
        }
        return 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        data?.get(position)?.let { model ->
            val context = holder.itemView.context
            val product = model.mProduct?.firstOrNull()
            val prodBarcode = model.mProdBarcode?.firstOrNull()

            holder.textViewProductName?.text = product?.prodName
            // The unit label is the unit and colon strings followed by the first barcode's
            // uomIdXShow.
            val unit = "${context.getString(R.string.unit)} ${context.getString(R.string.colon)} ${prodBarcode?.uomIdXShow}"
            holder.textViewUnit?.text = unit
            holder.textViewSeq?.text = model.seq.toString()

            // onClick
            holder.itemView.setOnClickListener {
                onItemClickListener?.onItemClick(model)
            }
            holder.imageViewRemove?.setOnClickListener {
                onItemRemoveClickListener?.onItemRemoveClick(it, model)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View? = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_product_2_in_shop_add_prod_scan, parent, false)

        return ViewHolder(view!!)
    }

    fun setData(data: ArrayList<Response>?) {
        // The diff must be computed before data is replaced and dispatched after it, so the
        // adapter already reports the new list when the update callbacks arrive.
        val diffUtil = Product2InShopDiffCallback(this.data, data)
        val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(diffUtil)
        this.data = data
        diffResult.dispatchUpdatesTo(this)

        // Refreshed after every replacement so the empty view matches the new list, including a
        // null list.
        showHideViewEmptyData()
    }

    /**
     * Every view lookup is nullable, and binding skips any view the layout lacks.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val materialCardViewImage: XMaterialCardView? = v.findViewById(R.id.materialCardView_Image)
        val textViewProductName: XTextView? = v.findViewById(R.id.textView_ProductName)
        val textViewUnit: XTextView? = v.findViewById(R.id.textView_Unit)
        val imageViewProduct: XImageView? = v.findViewById(R.id.imageView_Product)
        val textViewSeq: XTextView? = v.findViewById(R.id.textView_Seq)
        val imageViewRemove: XImageView? = v.findViewById(R.id.imageView_Remove)
    }

    interface OnItemClickListener {
        fun onItemClick(item: Response)
    }

    interface OnItemRemoveClickListener {
        fun onItemRemoveClick(view: View, data: Response)
    }

    /**
     * Wraps the lambda in the listener interface; a later call replaces the earlier callback.
     */
    fun setOnItemClickListener(callback: (Response) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(item: Response) {
                callback(item)
            }
        }
    }

    fun setOnItemRemoveClickListener(callback: (View, Response) -> Unit) {
        onItemRemoveClickListener = object : OnItemRemoveClickListener {
            override fun onItemRemoveClick(view: View, data: Response) {
                callback(view, data)
            }
        }
    }

    class Product2InShopDiffCallback(
        private val oldItems: ArrayList<Response>?,
        private val newItems: ArrayList<Response>?
    ) : DiffUtil.Callback() {

        /**
         * Rows are the same item when their first-barcode ids match. A missing position or a null
         * id gives null, and two nulls count as a match.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldData = oldItems?.getOrNull(oldItemPosition)?.mProdBarcode?.firstOrNull()?.prodBarcodeId
            val newData = newItems?.getOrNull(newItemPosition)?.mProdBarcode?.firstOrNull()?.prodBarcodeId
            return oldData == newData
        }

        /**
         * Content equality uses the equal extension; a missing old row always counts as changed.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldData = oldItems?.getOrNull(oldItemPosition)
            val newData = newItems?.getOrNull(newItemPosition)
            return oldData?.equal(newData) ?: false
        }

        /**
         * A null list counts as zero rows, on both sides of the diff.
         */
        override fun getNewListSize(): Int {
            newItems?.let {
                return it.size
            }
            return 0
        }

        override fun getOldListSize(): Int {
            oldItems?.let {
                return it.size
            }
            return 0
        }

    }

}
