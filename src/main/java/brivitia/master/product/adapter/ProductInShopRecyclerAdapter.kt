/*
 * Shows a nullable list of product barcode records as rows with a name and a formatted sale price,
 * and serves the paging base adapter by managing placeholder loading rows. A placeholder is a
 * blank record flagged isLoading, appended at the end and later removed together with any others
 * like it. Row clicks pass through a single-click listener to whichever OnItemClickListener was
 * set most recently. The paging hooks, binding and item count all read or change the same data
 * list.
 */
package brivitia.master.product.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.app.XApp
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.theme.getColorByNumber
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.master.R
import brivitia.masterapi.product.ListingModel

class ProductInShopRecyclerAdapter(var data: ArrayList<ListingModel.Response.UspMProdBarcodeMProduct>?) : BasePagingRecyclerAdapter<ProductInShopRecyclerAdapter.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View, data: ListingModel.Response.UspMProdBarcodeMProduct)
    }

    private fun getUrlImgMPicture(prodGrpPict: Int? = null): String {
        val xInfo = XApp.getInstance()?.info
        return "${xInfo?.baseUrlAPI}ImageMaster/Img_MPicture?key=${xInfo?.chName}&Prod_Grp_Pict=$prodGrpPict"
    }

    override fun addItemLoading() {
        data?.add(
            ListingModel.Response.UspMProdBarcodeMProduct().also {
                it.isLoading = true
            }
        )
    }

    /**
     * Removes every record flagged isLoading, whatever the given position. It returns false only
     * if the removal throws, and true when data is null.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data?.filter { it.isLoading ?: false }?.let {
                data?.removeAll(it)
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * True when at least one loading placeholder is still in the list.
     */
    override fun getLastItemLoading(): Boolean {
        return data?.count { it.isLoading ?: false } != 0
    }

    override fun getLastIndexItems(): Int {
        // An empty list gives -1 here. Only a null list gives 0.
        return data?.lastIndex ?: 0
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product_in_shop, parent, false), parent.context)
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        data?.elementAtOrNull(position)?.also { item ->
            holder.textViewProductName?.text = item.prodBarcodeName
            // Price with thousands separators and two decimals; empty when formatting fails
            val formattedPrice = try {
                // Rounds half up to two decimals with grouping, e.g. 1234.5 becomes "1,234.50" and
                // 0.125 becomes "0.13". A null price shows as "0.00".
                DecimalFormat("##,##0.00").apply { roundingMode = RoundingMode.HALF_UP }.format(item.salePrice ?: 0.0)
            } catch (e: Exception) {
                ""
            }
            holder.textViewUnitPrice?.text = "${holder.context.getString(R.string.currency_code)} " + ("" + formattedPrice)
            // The text colour is picked from the price value, with null treated as 0.0.
            holder.textViewUnitPrice?.setTextColor((item.salePrice ?: 0.0).getColorByNumber())
            // The listener is replaced on every bind so that a recycled row reports the item it
            // now shows.
            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemClickListener?.onItemClick(v, item)
                }
            })
        }
    }

    override fun getItemCount(): Int = data?.size ?: 0

    /**
     * Wraps the lambda in an OnItemClickListener. Either overload replaces the previously set
     * listener.
     */
    fun setOnItemClickListener(callback: (view: View, data: ListingModel.Response.UspMProdBarcodeMProduct) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ListingModel.Response.UspMProdBarcodeMProduct) {
                callback.invoke(view, data)
            }
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Keeps the context so that binding can look up the currency string.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewProductName = v.findViewById<XTextView>(R.id.textView_ProductName)
        val imageViewProduct = v.findViewById<XImageView>(R.id.imageView_Product)
        val textViewUnitPrice = v.findViewById<XTextView>(R.id.textView_UnitPrice)
    }
}
