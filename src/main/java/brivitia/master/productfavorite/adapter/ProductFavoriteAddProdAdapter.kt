/*
 * A paging RecyclerView adapter over a caller-supplied mutable list of ProdChkStkTypProdNameModel
 * rows, which the adapter itself appends to and removes from. Each row shows the name, a unit
 * line, a checked or unchecked icon from useFlag and a product image URL. The image card's
 * visibility follows the global Product2Common.showProdPictFlag. Paging placeholders are ordinary
 * rows with isLoading set: one is appended to show loading, and all such rows are removed when
 * loading ends. Row clicks go through a single-click listener to the callback set by
 * setOnItemClickListener.
 */
package brivitia.master.productfavorite.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import brivitia.common.app.XApp
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.utility.loadUrl
import brivitia.common.widget.XImageView
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XTextView
import brivitia.master.R
import brivitia.master.product2.common.Product2Common
import brivitia.masterapi.prodchkstktyp.ProdChkStkTypProdNameModel

class ProductFavoriteAddProdAdapter(var data: ArrayList<ProdChkStkTypProdNameModel.Response>?) : BasePagingRecyclerAdapter<ProductFavoriteAddProdAdapter.ViewHolder>() {

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_product_favorite_add_prod, parent, false)
        return ViewHolder(v, parent.context)
    }

    override fun getItemCount(): Int {
        data?.let {
            return it.size
        }
        return 0
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {

        // Positions outside the list bind nothing, because of getOrNull.
        data?.getOrNull(position)?.let { item ->
            holder.itemView.apply {

                val context = context

                holder.textViewProductName?.text = item.prodName

                holder.textViewUnit?.text = "${context.getString(R.string.unit)} ${context.getString(R.string.colon)} ${item.uomCode}"

                // Only "Y" shows checked; any other value, including null, shows unchecked.
                holder.imageViewChecked?.setImageResource(if (item.useFlag == "Y") R.drawable.checked else R.drawable.unchecked)

                holder.imageViewProduct?.let {
                    // The no_product drawable is the fallback image for the URL built from
                    // prodGrpPict.
                    it.loadUrl(holder.context, getUrlImgMPicture(item.prodGrpPict), R.drawable.no_product)
                }

                holder.materialCardViewImageProduct?.visibility = if (Product2Common.showProdPictFlag == "Y") View.VISIBLE else View.GONE

                this.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        onItemClickListener?.onItemClick(v, item)
                    }
                })
            }
        }
    }

    /**
     * For example, prodGrpPict 12 gives baseUrlAPI + "ImageMaster/Img_MPicture?key=" + chName +
     * "&Prod_Grp_Pict=12"; a null id is written as the text null.
     */
    private fun getUrlImgMPicture(prodGrpPict: Int? = null): String {
        val info = XApp.getInstance()?.info
        return "${info?.baseUrlAPI}ImageMaster/Img_MPicture?key=${info?.chName}&Prod_Grp_Pict=$prodGrpPict"
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, data: ProdChkStkTypProdNameModel.Response?)
    }

    /**
     * Stays null until setOnItemClickListener is called, and row clicks do nothing before then.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(callback: (View, ProdChkStkTypProdNameModel.Response?) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ProdChkStkTypProdNameModel.Response?) {
                callback(view, data)
            }
        }
    }

    /**
     * Returns the list's lastIndex, so 5 rows give 4 and an empty list gives -1; a null list gives
     * 0.
     */
    override fun getLastIndexItems(): Int {
        return data?.let {
            it.lastIndex
        } ?: 0
    }

    /**
     * True when any row is a loading placeholder, wherever it sits in the list; a null list also
     * returns true.
     */
    override fun getLastItemLoading(): Boolean {
        data?.let {
            return it.count { response ->
                response.isLoading
            } != 0
        } ?: return true
    }

    /**
     * Appends one placeholder row; nothing here notifies the RecyclerView of the change.
     */
    override fun addItemLoading() {
        data?.add(ProdChkStkTypProdNameModel.Response().apply { isLoading = true })
    }

    /**
     * The position argument is ignored, and every placeholder row is removed. The result is true
     * even when nothing was removed or the list is null, and false only if removal throws.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data?.filter {
                it.isLoading
            }?.let {
                data?.removeAll(it)
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Each view lookup may be null, and binding skips any view that is missing from the layout.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewProductName: XTextView? = v.findViewById(R.id.textView_ProductName)
        val textViewUnit: XTextView? = v.findViewById(R.id.textView_Unit)
        val materialCardViewImageProduct: XMaterialCardView? = v.findViewById(R.id.materialCardView_Image)
        val imageViewProduct: XImageView? = v.findViewById(R.id.imageView_Product)
        val imageViewChecked: XImageView? = v.findViewById(R.id.imageView_Checked)
    }
}
