/*
 * Supplies the rows of a paged RecyclerView list of product property records, each showing name,
 * unit, an optional picture and a remove icon. It overrides the paging base adapter's hooks.
 * Through them it appends a placeholder row flagged isLoading, reports whether such a row is
 * present and strips it again. Binding reads the shared data list by position. A tap on the remove
 * icon hands that row to the callback registered through setOnItemRemoveClickListener.
 */
package brivitia.master.product2.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import brivitia.common.app.XApp
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.utility.loadUrl
import brivitia.common.widget.XImageView
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XTextView
import brivitia.master.R
import brivitia.master.product2.common.Product2Common
import brivitia.masterapi.product.GetMMBProdPropertyModel.Response

class Product2InShopEditProdAdapter(
    var data: ArrayList<Response.MMBProdPropertyResponse>?,
) : BasePagingRecyclerAdapter<Product2InShopEditProdAdapter.ViewHolder>() {

    /**
     * Builds the picture address from the app's base API address, its channel key and the row's
     * picture group number.
     */
    private fun getUrlImgMPicture(prodGrpPict: Int? = null): String {
        return "${XApp.instance?.info?.baseUrlAPI}ImageMaster/Img_MPicture?key=${XApp.instance?.info?.chName}&Prod_Grp_Pict=$prodGrpPict"
    }

    override fun addItemLoading() {
        // Does nothing when data is null.
        data?.add(Response.MMBProdPropertyResponse().apply { isLoading = true })
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        data?.getOrNull(position)?.let { data ->
            val context = holder.itemView.context
            holder.textViewProductName?.text = data.prodName
            // Joins the unit label, a colon and the row's unit code, with a space between each.
            val unit = "${context.getString(R.string.unit)} ${context.getString(R.string.colon)} ${data.uomCode}"
            holder.textViewUnit?.text = unit
            holder.imageViewProduct?.let { img ->
                loadUrl(img, context, getUrlImgMPicture(data.prodGrpPict), R.drawable.no_product)
            }
            // The picture card shows only when the shared flag equals "Y" exactly; otherwise it is
            // removed from layout.
            holder.materialCardViewImageProduct?.visibility = if (Product2Common.showProdPictFlag == "Y") View.VISIBLE else View.GONE
            holder.imageViewRemove?.setOnClickListener {
                // The listener is looked up at tap time, so one registered after binding still
                // receives taps.
                onItemRemoveClickListener?.onItemRemoveClick(it, data)
            }
        }
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_product_2_in_shop_edit_prod, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int = data?.size ?: 0

    /**
     * Returns 0 both for a null list and for a one-item list.
     */
    override fun getLastIndexItems(): Int = data?.lastIndex ?: 0

    /**
     * A null list also yields true, since null is compared unequal to 0.
     */
    override fun getLastItemLoading(): Boolean = data?.count { it.isLoading } != 0

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // The position argument is ignored: every placeholder row is removed, and any
            // exception is returned as false.
            data?.removeAll(data!!.filter { it.isLoading })
            true
        } catch (_: Exception) {
            false
        }
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Each view is nullable, so a layout missing an id simply skips that part of binding.
         */
        val textViewProductName: XTextView? = v.findViewById(R.id.textView_ProductName)
        val textViewUnit: XTextView? = v.findViewById(R.id.textView_Unit)
        val materialCardViewImageProduct: XMaterialCardView? = v.findViewById(R.id.materialCardView_Image)
        val imageViewProduct: XImageView? = v.findViewById(R.id.imageView_Product)
        val imageViewRemove: XImageView? = v.findViewById(R.id.imageView_Remove)
    }

    private var onItemRemoveClickListener: OnItemRemoveClickListener? = null

    interface OnItemRemoveClickListener {
        fun onItemRemoveClick(view: View, data: Response.MMBProdPropertyResponse?)
    }

    fun setOnItemRemoveClickListener(callback: (view: View, data: Response.MMBProdPropertyResponse?) -> Unit) {
        // Holds a single listener; each call replaces the previous one.
        onItemRemoveClickListener = object : OnItemRemoveClickListener {
            override fun onItemRemoveClick(view: View, data: Response.MMBProdPropertyResponse?) {
                callback.invoke(view, data)
            }
        }
    }
}
