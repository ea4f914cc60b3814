/*
 * Shows a paged list of shop product prices as large cards, each with an image, a name, a
 * formatted sale price and a badge counting the units already in the sell basket. The adapter owns
 * the `data` list, and the paging base class grows and shrinks it through `addItemLoading` and
 * `removeItemLoading`, which mark placeholder rows with `isLoading`. Each bind chooses between the
 * pick and add layouts by `xsysId`, looks up basket rows in `BasketSellTable` by barcode, and
 * wires three click handlers. Those handlers forward to callbacks set through the setter methods,
 * and clicks do nothing until a callback is set.
 */
package brivitia.pos.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.app.XApp
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.preferences.InfoPreferences
import brivitia.common.theme.getColorByNumber
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.getColorX
import brivitia.common.utility.loadUrl
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.masterapi.product.ShopProdPriceModel.Response.ShopProdPriceResponse
import brivitia.pos.R
import brivitia.pos.sqllite.BasketSellTable

class PickSellRecyclerAdapterLarge (val shopId:Int, var data: ArrayList<ShopProdPriceResponse?>) : BasePagingRecyclerAdapter<RecyclerView.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null
    private var onItemAddClickListener: OnItemAddClickListener? = null
    private var onItemCountClickListener: OnItemCountClickListener? = null

    /**
     * Builds the image URL from the app's stored API base and channel plus this adapter's
     * `shopId`; a null `info` or `xsysId` is written into the URL as the text "null" by Kotlin
     * string templates.
     */
    private fun getUrlImgMPsPicture(xsysId:Int? = null):String{
        val info: InfoPreferences? = XApp.getInstance()?.info
        return "${info?.baseUrlAPI}ImageMaster/Img_MPsPicture?key=${info?.chName}&Shop_Id=$shopId&Xsys_Id=$xsysId"
    }

    override fun getLastIndexItems(): Int = data.lastIndex

    /**
     * True while at least one placeholder row is in the list; null entries count as not loading.
     */
    override fun getLastItemLoading(): Boolean = data.count { it?.isLoading == true } != 0

    interface OnItemClickListener {
        fun onItemClick(view: View, data: ShopProdPriceResponse?)
    }

    interface OnItemAddClickListener {
        fun onItemClick(view: View)
    }

    interface OnItemCountClickListener {
        fun onItemCountClick(view: View, data: ShopProdPriceResponse?)
    }

    // Appends a placeholder item shown while the next page is loading
    override fun addItemLoading() {
        data.add(ShopProdPriceResponse().apply {
            this.isLoading = true
        })
    }

    /**
     * Removes every row flagged `isLoading`, not only the one at `position`, by filtering into a
     * separate list before calling `removeAll`; it returns true unless the removal throws.
     */
    override fun removeItemLoading(position:Int):Boolean{
        var bln = false
        try {
            data.removeAll(data.filter {it?.isLoading == true}.toList())
            bln = true
        }
        catch (e:Exception){}
        return bln
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            val item = data[position]
            // Rows with a positive `xsysId` show the pick layout, while null, zero or negative ids
            // show the add layout. The pick layout goes INVISIBLE rather than GONE, so it keeps
            // its space.
            if ((item?.xsysId ?: 0) > 0) {
                holder.layoutPick.visibility = View.VISIBLE
                holder.layoutAdd.visibility = View.GONE
            } else {
                holder.layoutPick.visibility = View.INVISIBLE
                holder.layoutAdd.visibility = View.VISIBLE
            }
            // A new oval badge background is made on every bind. Its colour is the theme colour
            // first, then the plain resource colour, then 0 if both are null. The size is 35×35
            // pixels.
            val drawable = GradientDrawable()
            drawable.setColor(getColorResourceTheme(
                    holder.context,
                    R.color.color19
            ) ?: getColorX(holder.context, R.color.color19) ?: 0)
            drawable.shape = GradientDrawable.OVAL
            drawable.setSize(35, 35)
            holder.textViewCountPick.background = drawable
            holder.textViewCountPick.bringToFront()
            holder.textViewCountPick.setTextColor(getColorResourceTheme(
                    holder.context,
                    R.color.color12
            ) ?: getColorX(holder.context, R.color.color12))
            holder.textViewSalePricePrefix.setTextColor(getColorByNumber(item?.salePrice ?: 0.0))
            val salePrice = item?.salePrice ?: 0.0
            // A missing or zero price hides the amount, but the currency prefix is still set.
            holder.textViewSalePrice.visibility = if (salePrice > 0) View.VISIBLE else View.GONE
            holder.textViewSalePricePrefix.text = holder.context.getString(R.string.currency_code)

            // The pattern uses grouping and at most two decimals, so 1000.0 becomes "1,000" and
            // 1234.5 becomes "1,234.5"; if formatting throws, the text is left empty.
            holder.textViewSalePrice.text = "${
                try {
                    val decimalFormat = DecimalFormat("#,###.##")
                    decimalFormat.roundingMode = RoundingMode.HALF_UP
                    decimalFormat.format(salePrice)
                } catch (ex: Exception) { ""
                }}"

            loadUrl(
                    holder.imageViewProduct, holder.context, getUrlImgMPsPicture(item?.xsysId), R.drawable.no_product
            )
            // The badge appears only when the item has a barcode and the basket table holds
            // matching rows. It shows the sum of their `shop_Inv_Qty`, so rows of 2 and 1.5 show
            // "3.5". The query runs on every bind.
            if (item?.prodBarcode != null) {
                val list = BasketSellTable(holder.context).findData(item.prodBarcode ?: "")
                if (list.size > 0) {
                    holder.textViewCountPick.text = "${
                        try {
                            val decimalFormat = DecimalFormat("#,###.##")
                            decimalFormat.roundingMode = RoundingMode.HALF_UP
                            decimalFormat.format(list.sumOf { data -> data.shop_Inv_Qty })
                        } catch (ex: Exception) {""}}"
                    holder.textViewCountPick.visibility = View.VISIBLE
                }
                else {
                    holder.textViewCountPick.visibility = View.GONE
                }
            }
            else {
                holder.textViewCountPick.visibility = View.GONE
            }
            holder.textViewMenuName.text = item?.prodName ?: ""
            // Listeners are reassigned on every bind, so a recycled holder reports the item it
            // currently shows. `item` is captured when the row is bound.
            holder.itemView.setOnClickListener(object : OnSingleClickListener(){
                override fun onSingleClick(v: View) {
                    onItemClickListener?.onItemClick(v, item)
                }
            })
            holder.textViewCountPick.setOnClickListener(object : OnSingleClickListener(){
                override fun onSingleClick(v: View) {
                    onItemCountClickListener?.onItemCountClick(v, item)
                }
            })

            // The add handler passes only the clicked view; no item is given to the callback.
            holder.layoutAdd.setOnClickListener(object : OnSingleClickListener(){
                override fun onSingleClick(v: View) {
                    onItemAddClickListener?.onItemClick(v)
                }
            })
        }
    }

    /**
     * The view is inflated with attachToRoot false because RecyclerView attaches it itself. The
     * parent's context is kept in the holder for colour lookups and basket queries.
     */
    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                        R.layout.item_sell_large,
                        parent,
                        false
                ), parent.context
        )
    }

    /**
     * Wraps the lambda in the listener interface; calling this again replaces the earlier
     * callback.
     */
    fun setOnItemClickListener(callback: ((view:View, data:ShopProdPriceResponse?) -> Unit)) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ShopProdPriceResponse?) {
                callback(view, data)
            }
        }
    }

    fun setOnItemAddClickListener(callback: ((view:View) -> Unit)) {
        onItemAddClickListener = object : OnItemAddClickListener {
            override fun onItemClick(view: View) {
                callback(view)
            }
        }
    }

    fun setOnCountClickListener(callback: ((view:View, data:ShopProdPriceResponse?) -> Unit)) {
        onItemCountClickListener = object : OnItemCountClickListener {
            override fun onItemCountClick(view: View, data: ShopProdPriceResponse?) {
                callback(view, data)
            }
        }
    }

    /**
     * Looks up the card's child views once when the holder is created, so binds reuse them.
     */
    class ViewHolder (view:View, val context: Context): RecyclerView.ViewHolder(view){
        var imageViewProduct: XImageView = view.findViewById(R.id.imageViewProduct)
        var textViewMenuName: XTextView = view.findViewById(R.id.textViewProductName)
        var textViewCountPick: XTextView = view.findViewById(R.id.textView_CountPick)
        var textViewSalePricePrefix: XTextView = view.findViewById(R.id.textView_Sale_Price_Prefix)
        var textViewSalePrice: XTextView = view.findViewById(R.id.textView_Sale_Price)
        var layoutAdd: ConstraintLayout = view.findViewById(R.id.layoutAdd)
        var layoutPick: ConstraintLayout = view.findViewById(R.id.layoutPick)
    }
}
