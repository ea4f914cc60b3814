/*
 * Shows a paged list of products that can be added to a shop, with a checkmark on each row whose
 * barcode id is in dataSelected, and passes taps to a listener. The paging base class drives
 * counting, binding and a trailing loading row added by addItemLoading and removed by
 * removeItemLoading. Both lists are public and mutable, and checkmarks are set only while binding,
 * so a change to the selection shows only when a row is bound again.
 */
package brivitia.master.product2.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import brivitia.common.app.XApp
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.preferences.InfoPreferences
import brivitia.common.utility.loadUrl
import brivitia.common.widget.XImageView
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XTextView
import brivitia.master.R
import brivitia.master.product2.common.Product2Common
import brivitia.masterapi.prodchkstktyp.ProdChkStkTypProdNameModel.Response

// สินค้า-2 ในร้าน - เพิ่มสินค้า
class Product2InShopAddProdAdapter(var data: ArrayList<Response>?, var dataSelected: ArrayList<Response>?) : BasePagingRecyclerAdapter<Product2InShopAddProdAdapter.ViewHolder>() {

    /**
     * A missing preferences object or a null group value is put into the URL as the text "null".
     */
    private fun getUrlImgMPicture(prodGrpPict: Int? = null) : String {
        val info: InfoPreferences? = XApp.instance?.info
        return "${info?.baseUrlAPI}ImageMaster/Img_MPicture?key=${info?.chName}&Prod_Grp_Pict=${prodGrpPict}"
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val textViewProductName: XTextView? = v.findViewById(R.id.textView_ProductName)
        val textViewUnit: XTextView? = v.findViewById(R.id.textView_Unit)
        val materialCardViewImageProduct: XMaterialCardView? = v.findViewById(R.id.materialCardView_Image)
        val imageViewProduct: XImageView? = v.findViewById(R.id.imageView_Product)
        val imageViewChecked: XImageView? = v.findViewById(R.id.imageView_Checked)
    }

    private var onItemClickListener: OnItemClickListener? = null

    /**
     * The placeholder is a blank Response flagged isLoading and appended at the end; nothing is
     * added when data is null.
     */
    override fun addItemLoading() {
        data?.let {
            val item = Response()
            item.isLoading = true
            it.add(item)
        }
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        data?.getOrNull(position)?.let { item ->
            val context = holder.itemView.context

            // ชื่อสินค้า
            holder.textViewProductName?.text = item.prodName

            // หน่วย
            val unit = "${context.getString(R.string.unit)} ${context.getString(R.string.colon)} ${item.uomCode}"
            holder.textViewUnit?.text = unit

            // ที่ถูกเลือก
            val selectItem = dataSelected?.filter {
                it.prodBarcodeId == data?.getOrNull(position)?.prodBarcodeId
            }?.toList()
            holder.imageViewChecked?.visibility = selectItem?.count()?.let { if(it > 0) View.VISIBLE else View.GONE } ?: kotlin.run { View.GONE }

            // รูปสินค้า
            holder.imageViewProduct?.loadUrl(context, getUrlImgMPicture(item.prodGrpPict), R.drawable.no_product)
            // The image is loaded even when the card is hidden because the flag is not "Y".
            holder.materialCardViewImageProduct?.visibility = if(Product2Common.showProdPictFlag == "Y") View.VISIBLE else View.GONE

            // The listener field is read at click time, so a listener set after binding still gets
            // the tap.
            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemClickListener?.onItemClick(v, item)
                }
            })
        }
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product_2_in_shop_add_prod,parent,false))
    }

    override fun getItemCount(): Int {
        return data?.size ?: kotlin.run { 0 }
    }

    override fun getLastIndexItems(): Int {
        // An empty list gives -1 here, but a null list gives 0.
        return data?.lastIndex ?: kotlin.run { 0 }
    }

    override fun getLastItemLoading(): Boolean {
        // With null data the count is null, and null != 0 is true, so a missing list reports a
        // loading item.
        return data?.count { it.isLoading } != 0
    }

    /**
     * Every loading row is removed whatever the position, and true is returned even when data is
     * null.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data?.filter { it.isLoading }
                ?.let { dt ->
                    data?.removeAll(dt)
                }
            true
        } catch (ex: Exception) {
            false
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, data: Response?)
    }

    /**
     * A later call replaces the earlier listener.
     */
    fun setOnItemClickListener(callback: (View, Response?) -> Unit) {
        val listener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: Response?) {
                callback.invoke(view, data)
            }
        }
        onItemClickListener = listener
    }
}
