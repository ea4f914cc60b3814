/*
 * Shows products to pick for an issue as a paged list on BasePagingRecyclerAdapter; each row shows
 * name, formatted stock, unit and a check mark. The check mark comes from IssueSingleton's current
 * page data, so rows reflect products already added there. Paging uses placeholder rows flagged
 * isLoading, which addItemLoading appends and removeItemLoading strips. Taps go to the single
 * stored OnItemClickListener.
 */
package brivitia.issue.lookup.adapter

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
import brivitia.common.utility.toDoubleFormat
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.issue.R
import brivitia.issue.datalayer.IssueSingleton
import brivitia.issueapi.lookup.LookupTIsuProdProdIdModel

class ProdLookupAdapter(var data: ArrayList<LookupTIsuProdProdIdModel.Response>?) : BasePagingRecyclerAdapter<ProdLookupAdapter.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null
    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun addItemLoading() {
        data?.add(LookupTIsuProdProdIdModel.Response().apply {
            isLoading = true
        })
    }

    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }

    // Without data the list is treated as still loading
    override fun getLastItemLoading(): Boolean {
        val count = data?.count { it.isLoading } ?: return true
        return count != 0
    }

    /**
     * Removes every row flagged isLoading through a separate filtered list, so removeAll never
     * walks the list it is changing; any exception yields false.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data?.removeAll(data?.filter { it.isLoading }?.toList() ?: listOf())
            true
        } catch (e: Exception) {
            false
        }
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_prod_lookup, parent, false)
        return ViewHolder(view, parent.context)
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull leaves the row unbound for a position beyond data instead of throwing.
        data?.getOrNull(position)?.let { item ->
            holder.textViewProductName?.text = item.prodName
            holder.textViewStockBalance?.apply {
                // Shows at most two decimals, rounded half up, with thousands grouping: 1234.125
                // becomes 1,234.13 and 1234.5 becomes 1,234.5. An exception while formatting
                // leaves the text empty.
                val stock = try {
                    DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }.format(toDoubleFormat(item.stkQty))
                } catch (e: Exception) {
                    ""
                }
                text = "" + stock
                setTextColor(getColorByNumber(toDoubleFormat(item.stkQty)))
            }
            holder.textViewUnit.text = item.uomCode
            // Mark the product when it is already on the current issue page with the same unit
            val itemChecked = IssueSingleton.instance?.currentPageData?.isuProd?.firstOrNull { prod ->
                prod.tIsuProd?.prodId == item.prodId && prod.tIsuProd?.uomId == item.uomId
            }
            // Both branches are needed because RecyclerView reuses holders; without clearing, a
            // recycled row would keep the previous product's check mark.
            if (itemChecked != null) {
                holder.imageViewChecked.setImageResource(R.drawable.checked)
            } else {
                holder.imageViewChecked.setImageDrawable(null)
            }
            // A new listener is set on every bind, so a tap reports this row's item and not one
            // from an earlier binding of the same holder.
            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemClickListener?.onItemClick(v, item)
                }
            })
        }
    }

    /**
     * Wraps the lambda in an OnItemClickListener. It shares the one field with the other overload,
     * so whichever is called last wins; until either is called, taps do nothing.
     */
    fun setOnItemClickListener(callback: (view: View, data: LookupTIsuProdProdIdModel.Response) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: LookupTIsuProdProdIdModel.Response) {
                callback.invoke(view, data)
            }
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Interpolated null parts, such as a missing info, appear as the text null in the URL.
     */
    private fun getUrlImgMPicture(prodGrpPict: Int? = null): String {
        val info = XApp.instance?.info
        val url = "${info?.baseUrlAPI}ImageMaster/Img_MPicture?key=${info?.chName}&Prod_Grp_Pict=${prodGrpPict}"
        return url
    }

    /**
     * imageViewChecked and textViewUnit are declared non-null, so the layout must contain those
     * ids or construction throws; the other views may be absent.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val imageViewProduct: XImageView? = v.findViewById<XImageView>(R.id.imageView_Product)
        val textViewProductName: XTextView? = v.findViewById<XTextView>(R.id.textView_ProductName)
        val textViewStockBalance: XTextView? = v.findViewById<XTextView>(R.id.textView_StockBalance)
        val imageViewChecked: XImageView = v.findViewById<XImageView>(R.id.imageView_Checked)
        val textViewUnit: XTextView = v.findViewById<XTextView>(R.id.textView_Unit)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, data: LookupTIsuProdProdIdModel.Response)
    }
}
