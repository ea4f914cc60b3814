/*
 * Binds product lookup results into paged list rows that show name, stock balance, unit and an
 * optional order reference item number. Each bind asks ReceiveLogic for the product's received
 * entries to decide the check mark. A row click hands that row's item to the single registered
 * listener. Loading placeholders live in the same data list, so counts and indexes include them.
 */
package brivitia.receive.lookup.adapter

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
import brivitia.receive.R
import brivitia.receive.singleton.ReceiveLogic
import brivitia.receiveapi.lookup.LookupTRcvProdProdIdModel

class ProdReceiveLookupAdapter constructor(
    var data: ArrayList<LookupTRcvProdProdIdModel.Response>?
) : BasePagingRecyclerAdapter<ProdReceiveLookupAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View, data: LookupTRcvProdProdIdModel.Response?)
    }

    private var onItemClickListener: OnItemClickListener? = null

    /**
     * Wraps the lambda in an OnItemClickListener. Both overloads replace the one stored listener,
     * so the last call wins.
     */
    fun setOnItemClickListener(callback: (view: View, data: LookupTRcvProdProdIdModel.Response?) -> Unit) {
        onItemClickListener = object: OnItemClickListener {
            override fun onItemClick(view: View, data: LookupTRcvProdProdIdModel.Response?) = callback(view, data)
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Keeps the context so binding can read string resources. Views held as nullable are written
     * with safe calls, so binding skips them when they are absent.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val imageViewProduct: XImageView? = v.findViewById(R.id.imageView_Product)
        val textViewProductName: XTextView? = v.findViewById(R.id.textView_ProductName)
        val textViewStockBalance: XTextView? = v.findViewById(R.id.textView_StockBalance)
        val imageViewChecked: XImageView = v.findViewById(R.id.imageView_Checked)
        val textViewUnit: XTextView = v.findViewById(R.id.textView_Unit)
        val tvRcvOrdRefItem: XTextView = v.findViewById(R.id.tvRcvOrdRefItem)
    }

    /**
     * Builds the picture URL from the app's base API address and channel name. String templates
     * turn a null value into the text null.
     */
    private fun getUrlImgMPicture(prodGrpPict: Int? = null): String {
        val xApp = XApp.getInstance()
        val appInfo = xApp?.info
        return "${appInfo?.baseUrlAPI}ImageMaster/Img_MPicture?key=${appInfo?.chName}&Prod_Grp_Pict=$prodGrpPict"
    }

    /** Formats the number with thousands separators and up to two decimals; empty on failure. */
    private fun Number?.digitComma(): String {
        // For example, 1234567.891 becomes "1,234,567.89". A null receiver makes DecimalFormat
        // throw IllegalArgumentException, which is caught, so the result is "".
        return try {
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(this)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Passes attachToRoot as false because RecyclerView attaches the row view itself.
     */
    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_prod_receive_lookup,
                parent,
                false
            ), parent.context
        )

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {

        // An out-of-range position or a null data list binds nothing.
        data?.getOrNull(position)?.let { item ->

            holder.textViewProductName?.text = item.prodName

            holder.textViewStockBalance?.text = "" + item.stkQty.toDoubleFormat().digitComma()
            holder.textViewStockBalance?.setTextColor(item.stkQty.toDoubleFormat().getColorByNumber())
            holder.textViewUnit.text = item.uomCode

            // Both branches set visibility because recycled holders keep the state of the previous
            // item.
            if (item.itemNo == null) {
                holder.tvRcvOrdRefItem.visibility = View.GONE
            } else {
                holder.tvRcvOrdRefItem.visibility = View.VISIBLE
                holder.tvRcvOrdRefItem.text = holder.context.getString(R.string.rcvOrdRefItemNo) + " : " + item.itemNo.digitComma()
            }
            /* Mark the item as checked when it already has received products */
            val sumChecked = ReceiveLogic().getRcvProd(item)?.size ?: 0

            // A null result counts as zero. Clearing the drawable stops a recycled row from
            // keeping an old check mark.
            if (sumChecked > 0) holder.imageViewChecked.setImageResource(R.drawable.checked)
            else holder.imageViewChecked.setImageDrawable(null)

            // Installed on every bind so the click reports the item bound at that moment. Nothing
            // happens when no listener is set.
            holder.itemView.setOnClickListener(object: OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemClickListener?.onItemClick(v, item)
                }
            })
        }
    }

    override fun getItemCount() = if (data != null) data!!.size else 0

    /** ############## isLoading ############## */
    override fun getLastIndexItems() = if (data != null) data!!.lastIndex else 0

    override fun addItemLoading() {
        data?.add(LookupTRcvProdProdIdModel.Response().apply { isLoading = true })
    }

    /**
     * Drops all isLoading rows rather than only the one at position. It returns true, or false if
     * an exception occurs.
     */
    override fun removeItemLoading(position: Int) = try { data?.filter { it.isLoading }.run { if (this != null) data?.removeAll(this); true } } catch (e: Exception) { false }

    /**
     * Returns true when data is null or at least one loading placeholder is present.
     */
    override fun getLastItemLoading() = if (data != null) data?.count { it.isLoading }!=0 else true
    /** ############## isLoading ############## */
}
