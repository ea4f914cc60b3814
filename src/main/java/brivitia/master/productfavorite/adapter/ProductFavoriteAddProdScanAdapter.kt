/*
 * Shows a list of scanned product barcode responses, newest first, with each row giving the
 * product name, unit and a sequence number. Callers change the list only through addItem and
 * deleteItem; both edit a Gson deep copy from getData and pass the result to setData. setData
 * diffs the new list against the current one by first barcode id, swaps it in, dispatches row
 * updates and toggles the empty-data view. Row taps and remove-icon taps go to callbacks
 * registered through the two listener setters.
 */
package brivitia.master.productfavorite.adapter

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
import brivitia.masterapi.prodchkstktyp.ProdChkStkTypProdBarcodeModel

class ProductFavoriteAddProdScanAdapter : RecyclerView.Adapter<ProductFavoriteAddProdScanAdapter.ViewHolder> {

    // region Variables
    private var data: ArrayList<ProdChkStkTypProdBarcodeModel.Response>? = null
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemRemoveClickListener: OnItemRemoveClickListener? = null
    private val viewSource: View?
    private val viewDestination: View?
    // endregion

    // region Constructors
    constructor(viewSource: View?, viewDestination: View?) : super() {
        this.viewSource = viewSource
        this.viewDestination = viewDestination
        // Runs while data is still null, so the empty-data view is shown at construction; data
        // then becomes an empty list.
        this.showHideViewEmptyData()
        this.data = arrayListOf()
    }
    // endregion

    // region Methods
    // region show/hide View: EmptyData
    private fun showHideViewEmptyData() {
        // Treats a null list the same as an empty one.
        LayoutUtil.showHideViewEmptyData(viewSource, viewDestination, data == null || data?.isEmpty() == true)
    }
    // endregion

    fun addItem(item: ProdChkStkTypProdBarcodeModel.Response?) {
        if (item == null) return
        // Works on a copy, so the adapter's own list is untouched until setData. If copying fails
        // the copy is null, so nothing is added and setData receives null.
        val data = getData()

        // check data is duplicated
        if (data?.firstOrNull { it.mProdBarcode?.firstOrNull()?.prodBarcodeId == item.mProdBarcode?.firstOrNull()?.prodBarcodeId } != null) return

        // The new seq is the highest existing seq plus one, with a missing seq counted as 0. For
        // example, seqs 3, 2 and 1 give 4, and an empty list gives 1. Inserting at index 0 keeps
        // the highest number in the top row.
        val seqDefault = (data?.maxByOrNull { it.seq ?: 0 }?.seq ?: 0) + 1
        // set seq default => index 0
        item.seq = seqDefault
        data?.add(0, item)
        setData(data)
    }

    /**
     * Drops every entry whose first barcode id matches the item's, then renumbers the rest. With
     * three rows left, the seqs become 3, 2 and 1 from top to bottom, so the numbering matches
     * what addItem produces.
     */
    fun deleteItem(item: ProdChkStkTypProdBarcodeModel.Response?) {
        if (item == null) return
        val list = arrayListOf<ProdChkStkTypProdBarcodeModel.Response>()
        val newData = getData()?.filter { it.mProdBarcode?.firstOrNull()?.prodBarcodeId != item.mProdBarcode?.firstOrNull()?.prodBarcodeId }
        newData?.let { list.addAll(it) }
        list.forEachIndexed { index, response -> response.seq = list.size - index } // renumber seq in descending order
        setData(list)
    }

    /**
     * Deep-copies the list through a JSON round trip, so callers can edit the result freely. Any
     * exception yields null, and a null list also comes back as null.
     */
    fun getData(): ArrayList<ProdChkStkTypProdBarcodeModel.Response>? = try {
        // create gson
        val gson = gsonCreate()
        // serialize to json string
        val json = gson.toJson(data)

        // get clone
        gson.fromJson(json, object : TypeToken<ArrayList<ProdChkStkTypProdBarcodeModel.Response>>() {}.type)
    } catch (ex: Exception) {
        null
    }

    /**
     * A null list shows as zero rows.
     */
    override fun getItemCount(): Int = data?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // get item
        val item = this.data?.get(position) ?: return
        // get context
        val context = holder.itemView.context
        // Only the first product and the first barcode of each response are shown.
        val product = item.mProduct?.firstOrNull()
        val prodBarcode = item.mProdBarcode?.firstOrNull()

        // region put to control
        holder.textViewProductName?.text = product?.prodName
        // Joins the unit label, the colon string and uomIdXShow with spaces. A null uomIdXShow is
        // printed as the text "null", and the same happens to a null seq on the next line.
        holder.textViewUnit?.text = "${context.getString(R.string.unit)} ${context.getString(R.string.colon)} ${prodBarcode?.uomIdXShow}"
        holder.textViewSeq?.text = item.seq.toString()
        // endregion

        // region register event
        holder.imageViewRemove?.setOnClickListener { onItemRemoveClickListener?.onItemRemoveClick(it, item) }
        // Each handler captures this row's item when the row is bound. It reads the listener field
        // only at click time, so a listener set later still receives the click.
        holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(item) }
        // endregion
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // create View
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_product_favorite_add_prod_scan, parent, false)
        // create ViewHolder
        return ViewHolder(view)
    }

    fun setData(data: ArrayList<ProdChkStkTypProdBarcodeModel.Response>?) {
        // The diff must be computed before the field is replaced, because the callback needs both
        // lists. The updates are dispatched after the swap, so getItemCount already reports the
        // new size when RecyclerView applies them.
        val result = DiffUtil.calculateDiff(Product2InShopDiffCallback(this.data, data))
        this.data = data
        result.dispatchUpdatesTo(this)
        // show hide ViewEmpty data
        this.showHideViewEmptyData()
    }

    /**
     * Wraps the lambda in the interface; calling this again replaces the previous listener.
     */
    fun setOnItemClickListener(callback: (ProdChkStkTypProdBarcodeModel.Response?) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(item: ProdChkStkTypProdBarcodeModel.Response?) {
                callback.invoke(item)
            }
        }
    }

    fun setOnItemRemoveClickListener(callback: (View, ProdChkStkTypProdBarcodeModel.Response?) -> Unit) {
        this.onItemRemoveClickListener = object : OnItemRemoveClickListener {
            override fun onItemRemoveClick(view: View, data: ProdChkStkTypProdBarcodeModel.Response?) {
                callback.invoke(view, data)
            }
        }
    }
    // endregion

    // region Listeners
    // region interface
    interface OnItemClickListener {
        fun onItemClick(item: ProdChkStkTypProdBarcodeModel.Response?)
    }

    interface OnItemRemoveClickListener {
        fun onItemRemoveClick(view: View, data: ProdChkStkTypProdBarcodeModel.Response?)
    }
    // endregion

    class ViewHolder : RecyclerView.ViewHolder {

        val materialCardViewImage: XMaterialCardView?
        val textViewProductName: XTextView?
        val textViewUnit: XTextView?
        val imageViewProduct: XImageView?
        val textViewSeq: XTextView?
        val imageViewRemove: XImageView?

        constructor(v: View) : super(v) {
            // Each view is looked up once per holder, and the fields are nullable, so binding uses
            // safe calls.
            this.materialCardViewImage = v.findViewById(R.id.materialCardView_Image)
            this.textViewProductName = v.findViewById(R.id.textView_ProductName)
            this.textViewUnit = v.findViewById(R.id.textView_Unit)
            this.imageViewProduct = v.findViewById(R.id.imageView_Product)
            this.textViewSeq = v.findViewById(R.id.textView_Seq)
            this.imageViewRemove = v.findViewById(R.id.imageView_Remove)
        }
    }
    // endregion

    class Product2InShopDiffCallback : DiffUtil.Callback {

        private val oldItems: ArrayList<ProdChkStkTypProdBarcodeModel.Response>?
        private val newItems: ArrayList<ProdChkStkTypProdBarcodeModel.Response>?

        constructor(oldItems: ArrayList<ProdChkStkTypProdBarcodeModel.Response>?, newItems: ArrayList<ProdChkStkTypProdBarcodeModel.Response>?) : super() {
            this.oldItems = oldItems
            this.newItems = newItems
        }

        override fun getOldListSize(): Int = oldItems?.size ?: 0

        override fun getNewListSize(): Int = newItems?.size ?: 0

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Rows match by their first barcode id, so two entries without an id are treated as
            // the same item.
            val oldItem = this.oldItems?.getOrNull(oldItemPosition)?.mProdBarcode?.firstOrNull()?.prodBarcodeId
            val newItem = this.newItems?.getOrNull(newItemPosition)?.mProdBarcode?.firstOrNull()?.prodBarcodeId
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // A missing old row counts as changed; otherwise the comparison is delegated to equal.
            val oldItem = this.oldItems?.getOrNull(oldItemPosition) ?: return false
            return oldItem.equal(this.newItems?.getOrNull(newItemPosition))
        }
    }
}
