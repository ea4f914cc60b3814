/*
 * Shows a paged list of product rows, each with a name, unit text, an optional picture and a check
 * mark, and keeps a separate selection list keyed by barcode id plus unit id. Callers pass rows to
 * setData, which sets each row's isChecked from the selection and lets DiffUtil dispatch only the
 * changed positions. selected toggles one entry and then reruns setData on a Gson copy of the
 * current rows. The paging base class drives addItemLoading, getLastItemLoading and
 * removeItemLoading around placeholder rows, and click and long-click lambdas are wrapped in the
 * nested listener interfaces and fired from bound rows.
 */
package brivitia.master.product2.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import brivitia.common.app.XApp
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.isNullOrEmpty
import brivitia.common.utility.loadUrl
import brivitia.common.widget.XImageView
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XTextView
import brivitia.master.R
import brivitia.master.product2.common.Product2Common
import brivitia.masterapi.product.ProdNameListingModel

class Product2RegisterRecyclerAdapter
    : BasePagingRecyclerAdapter<Product2RegisterRecyclerAdapter.ViewHolder>() {
    private var onItemClickListener : OnItemClickListener? = null
    private var onItemLongClickListener : OnItemLongClickListener? = null
    private var data : ArrayList<ProdNameListingModel.Response>? = ArrayList()

    // Builds the picture address from the app's base API URL, its chName key and the group picture
    // id; a null id or missing app info is written into the string as the text null.
    private fun getUrlImgMPicture(prodGrpPict: Int? = null) : String {
        val info = XApp.getInstance()?.info
        return "${info?.baseUrlAPI}ImageMaster/Img_MPicture?key=${info?.chName}&Prod_Grp_Pict=$prodGrpPict"
    }

    // Appends a placeholder row flagged isLoading, which stays until removeItemLoading drops it.
    override fun addItemLoading() {
        data?.add(ProdNameListingModel.Response().apply {
            isLoading = true
        })
    }

    // Only empties the selection list; rows keep their isChecked values until the next setData.
    fun clearSelected() {
        selected?.clear()
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        data?.getOrNull(position)?.let {
            val view = holder.itemView
            val context = view.context

            holder.textViewProductName?.text = it.prodName
            "${context.getString(R.string.unit)} ${context.getString(R.string.colon)} ${it.uomCode}".also { unit ->
                holder.textViewUnit?.text = unit
            }

            holder.imageViewProduct?.loadUrl(context, getUrlImgMPicture(it.prodGrpPict), R.drawable.no_product)
            // The picture is requested for every row, but its card is shown only when the shared
            // flag equals "Y".
            holder.materialCardViewImageProduct?.isVisible = Product2Common.showProdPictFlag == "Y"

            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemClickListener?.onItemClick(v, it)
                }
            })
            // Without a long-click listener the press is still reported as handled, because true
            // is returned.
            holder.itemView.setOnLongClickListener { itLongClick ->
                onItemLongClickListener?.onItemLongClick(itLongClick, it)
                    ?: true
            }
            // The check mark follows isChecked as written by setData, not the selection list
            // itself.
            holder.imageViewChecked?.isVisible = it.isChecked == true
        }
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product_2_register, parent, false))

    // Returns a deep copy made through a Gson round trip
    fun getData() : ArrayList<ProdNameListingModel.Response>? {
        // Any serialization failure yields null rather than a partial list.
        return try {
            val gson = gsonCreate()
            gson.fromJson(gson.toJson(data), object : TypeToken<ArrayList<ProdNameListingModel.Response>?>(){}.type)
        } catch (e : Exception) {
            null
        }
    }

    override fun getItemCount() : Int {
        return data?.size ?: 0
    }

    // Null data gives 0, while an empty list gives -1.
    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading() : Boolean {
        // True as soon as any row carries isLoading; for example, rows [a, loading] give a count
        // of 1 and so true.
        return !((data?.count { it -> it.isLoading }) == 0)
    }

    private var selected : ArrayList<ProdNameListingModel.Response>? = ArrayList()

    // Returns a deep copy made through a Gson round trip
    fun getSelected() : ArrayList<ProdNameListingModel.Response>? {
        return try {
            val gson = gsonCreate()
            gson.fromJson(gson.toJson(selected), object : TypeToken<ArrayList<ProdNameListingModel.Response>?>(){}.type)
        } catch (e : Exception) {
            null
        }
    }

    override fun removeItemLoading(position: Int) : Boolean {
        // The position argument is not used; every row flagged isLoading is removed, and the call
        // reports false only if that throws.
        return try {
            data?.filter { it.isLoading }
                ?.let { data?.removeAll(it) }
            true
        } catch (e : Exception) {
            false
        }
    }

    // Matches on the barcode id and unit id pair, so a different object with the same pair is
    // removed too.
    fun removeSelected(item: ProdNameListingModel.Response?) {
        val model = item ?: return
        val dataRemove = selected?.find { it.prodBarcodeId == model.prodBarcodeId && it.uomId == model.uomId }
        if (dataRemove != null) {
            selected?.remove(dataRemove)
        }
    }

    // Toggles the pair: selecting barcode 5 with unit 2 once adds the row, and a second time
    // removes it.
    fun selected(item: ProdNameListingModel.Response?) {
        val model = item ?: return

        if (selected == null) {
            selected = ArrayList()
        }

        val dataRemove = selected?.find { it.prodBarcodeId == model.prodBarcodeId && it.uomId == model.uomId }
        if (dataRemove == null) {
            selected?.add(model)
        } else {
            selected?.remove(dataRemove)
        }
        // Passing a fresh copy of the rows means setData writes isChecked only on the copies,
        // while the old rows kept for comparison retain their previous state; if the copy fails,
        // null is passed and the item count drops to 0.
        setData(getData(), selected)
    }

    fun selectedSize(): Int = selected?.size ?: 0

    fun setData(data: ArrayList<ProdNameListingModel.Response>?, selected: ArrayList<ProdNameListingModel.Response>? = null) {
        // The callback captures the old list before this.data is replaced below.
        val diffCallback = Product2RegisterDiffCallback(this.data, data)
        // Only a non-null list replaces the selection, so setData(rows) reapplies the existing
        // choices.
        if (selected != null) {
            this.selected = selected
        }
        data?.forEach {
            // With the default null selection rows are checked against the list this.selected
            // keeps.
            it.isChecked = this.selected?.isNullOrEmpty { x -> (x.prodBarcodeId == it.prodBarcodeId && x.uomId == it.uomId) }?.not() == true
        }
        // Runs after isChecked is written so content comparison sees the new check states.
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        this.data = data
        diffResult.dispatchUpdatesTo(this)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, data : ProdNameListingModel.Response)
    }

    interface OnItemLongClickListener {
        fun onItemLongClick(view: View, data : ProdNameListingModel.Response) : Boolean
    }

    fun setOnItemClickListener(callback: (View, ProdNameListingModel.Response) -> Unit) {
        val listener = object: OnItemClickListener {
            override fun onItemClick(view: View, data: ProdNameListingModel.Response) {
                callback(view, data)
            }
        }
        onItemClickListener = listener
    }

    fun setOnItemLongClickListener(callback: (View, ProdNameListingModel.Response) -> Boolean) {
        val listener = object: OnItemLongClickListener {
            override fun onItemLongClick(view: View, data: ProdNameListingModel.Response): Boolean {
                return callback(view, data)
            }

        }
        onItemLongClickListener = listener
    }

    // Compares the adapter's old and new row lists; a null list counts as size 0.
    class Product2RegisterDiffCallback(
        private val oldItems: ArrayList<ProdNameListingModel.Response>?,
        private val newItems: ArrayList<ProdNameListingModel.Response>?)
        : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldItems?.size ?: 0
        }

        override fun getNewListSize(): Int {
            return newItems?.size ?: 0
        }

        /**
         * Identity uses only prodBarcodeId, so rows with the same barcode but different units are
         * treated as the same item.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems?.getOrNull(oldItemPosition)?.prodBarcodeId == newItems?.getOrNull(newItemPosition)?.prodBarcodeId
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Relies on the model's equal method; a missing old row counts as changed.
            return oldItems?.getOrNull(oldItemPosition)?.equal(newItems?.getOrNull(newItemPosition)) ?: false
        }

    }

    // Looks up each row's views once when the holder is created; any of them may be null if absent
    // from the inflated layout.
    class ViewHolder(v : View) : RecyclerView.ViewHolder(v) {
        val textViewProductName : XTextView? = v.findViewById(R.id.textView_ProductName)
        val textViewUnit : XTextView? = v.findViewById(R.id.textView_Unit)
        val materialCardViewImageProduct : XMaterialCardView? = v.findViewById(R.id.materialCardView_Image)
        val imageViewProduct : XImageView? = v.findViewById(R.id.imageView_Product)
        val imageViewChecked : XImageView? = v.findViewById(R.id.imageView_Checked)
    }
}
