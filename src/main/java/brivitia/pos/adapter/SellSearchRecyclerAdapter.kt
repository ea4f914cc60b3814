/*
 * Binds a paged list of shop product prices to sale-search rows, all inflated from one item
 * layout. Binding reads the item at a position and chooses between the pick and add areas by
 * xsysId. It loads a product image from a URL built with the shop id, and shows a basket count
 * summed from BasketSellTable rows that match the barcode. Three optional callbacks, installed
 * through the setters, receive clicks on the pick area, the add area and the count badge. The
 * paging base works on the same data list through the loading-placeholder methods, which add and
 * remove items flagged isLoading.
 */
package brivitia.pos.adapter

import android.content.Context
import android.graphics.Color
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
import brivitia.common.theme.createColorStateListPressedTheme
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.getColorX
import brivitia.common.utility.loadUrl
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.masterapi.product.ShopProdPriceModel.Response.ShopProdPriceResponse
import brivitia.pos.R
import brivitia.pos.sqllite.BasketSellTable

/**
 * shopId is used only in the image URL. data is the live list: the placeholder methods change it
 * in place, and getItemCount reads its size.
 */
class SellSearchRecyclerAdapter(
    val shopId: Int,
    var data: ArrayList<ShopProdPriceResponse>,
) : BasePagingRecyclerAdapter<RecyclerView.ViewHolder>() {

    private var onItemCountClickListener: OnItemCountClickListener? = null
    /**
     * Wraps the lambda in an OnItemCountClickListener, and each call replaces the previous one.
     * Click handlers read this field when a click happens, so setting it after rows are bound
     * still takes effect.
     */
    fun setOnCountClickListener(
        onItemClick: (view: View, data: ShopProdPriceResponse?) -> Unit
    ) {
        this.onItemCountClickListener = object : OnItemCountClickListener {
            override fun onItemCountClick(view: View, data: ShopProdPriceResponse?) {
                onItemClick.invoke(view, data)
            }
        }
    }

    private var onItemAddClickListener: OnItemAddClickListener? = null

    /**
     * Unlike the other two callbacks, the add callback receives only the clicked view and no item.
     */
    fun setOnItemAddClickListener(
        onItemClick: (view: View) -> Unit
    ) {
        this.onItemAddClickListener = object : OnItemAddClickListener {
            override fun onItemClick(view: View) {
                onItemClick.invoke(view)
            }
        }
    }

    private var onItemClickListener: OnItemClickListener? = null

    /**
     * Fires for taps on the pick area, which is visible only for items whose xsysId is above zero.
     */
    fun setOnItemClickListener(
        onItemClick: (view: View, data: ShopProdPriceResponse?) -> Unit
    ) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ShopProdPriceResponse?) {
                onItemClick.invoke(view, data)
            }
        }
    }

    /**
     * Every view type inflates the same layout. The holder keeps the parent context for the
     * resource and database lookups done during binding.
     */
    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val menuProduct = layoutInflater.inflate(R.layout.item_sell_small, parent, false)
        return ViewHolder(menuProduct, parent.context)
    }

    /**
     * Holders of any other type are skipped without binding.
     */
    override fun getBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            val bottom_line_Top = holder.bottom_line_Top
            // Only position 0 shows the top line, so the separator appears once, above the first
            // row.
            if (position == 0) {
                bottom_line_Top.visibility = View.VISIBLE
            } else {
                bottom_line_Top.visibility = View.GONE
            }

            val item = data[position]

            // The elvis operator binds tighter than the comparison, so this reads (xsysId ?: 0) >
            // 0. For example, xsysId 12 shows the pick area. A null item or a null or zero xsysId
            // shows the add area and makes pick INVISIBLE, so pick still keeps its layout space.
            if (item?.xsysId ?: 0 > 0) {
                holder.layoutPick.visibility = View.VISIBLE
                holder.layoutAdd.visibility = View.GONE
            } else {
                holder.layoutPick.visibility = View.INVISIBLE
                holder.layoutAdd.visibility = View.VISIBLE
            }

            // The badge background is a 35 by 35 oval in themed color2. If the theme lookup
            // returns null, the plain resource color is used instead.
            val gd = GradientDrawable()
            gd.setColor(
                getColorResourceTheme(
                    holder.context,
                    R.color.color2
                ) ?: getColorX(holder.context, R.color.color2)
            ) // Changes this drawable to use a single color instead of a gradient
            gd.shape = GradientDrawable.OVAL
            gd.setSize(35, 35)
            holder.textViewCountPick.background = gd
            // Draws the badge above its siblings in the same parent, so the pick area cannot cover
            // it.
            holder.textViewCountPick.bringToFront()
            holder.textViewCountPick.setTextColor(
                getColorResourceTheme(
                    holder.context,
                    R.color.color12
                ) ?: getColorX(holder.context, R.color.color12)
            )

            loadUrl(
                holder.imageViewProduct,
                holder.context,
                getUrlImgMPsPicture(item?.xsysId),
                R.drawable.no_product
            )

            // Each bind constructs a BasketSellTable and queries it by barcode, then sums
            // shop_Inv_Qty over every matching row. For example, rows of 2.0 and 1.5 show "3.5". A
            // null barcode or no matching rows hides the badge.
            if (item?.prodBarcode != null) {
                val dbHelperBasket = BasketSellTable(holder.context);
                val list = dbHelperBasket.findData(item?.prodBarcode ?: "");
                if (list.size > 0) {
                    holder.textViewCountPick.text =
                        "" + list.sumOf { it.shop_Inv_Qty }.toDecimalFormat()
                    holder.textViewCountPick.visibility = View.VISIBLE
                } else {
                    holder.textViewCountPick.visibility = View.GONE
                }
            } else {
                holder.textViewCountPick.visibility = View.GONE
            }

            // The same color5 is passed for both states, so the name text keeps one color.
            holder.textViewMenuName.setTextColor(
                createColorStateListPressedTheme(
                    holder.context,
                    R.color.color5,
                    R.color.color5
                )
            )
            holder.textViewMenuName.setBackgroundColor(
                getColorResourceTheme(
                    holder.context,
                    R.color.color12
                ) ?: Color.WHITE
            )
            holder.textViewMenuName.text = "${item?.prodName ?: ""}"

            // The elvis operator binds first here too, so a null or non-positive price selects
            // color6 for the currency prefix and a positive price selects color2. The prefix stays
            // visible even when the price itself is hidden.
            var salePriceColor = when {
                item?.salePrice ?: 0.0 <= 0 -> {
                    R.color.color6
                }

                else -> {
                    R.color.color2
                }
            }
            holder.textViewSalePricePrefix?.setTextColor(
                getColorResourceTheme(
                    holder.context,
                    salePriceColor
                ) ?: getColorX(holder.context, salePriceColor)
            )
            val unitTxt = "${holder.context.getString(R.string.currency_code)}"
            holder.textViewSalePricePrefix?.text = unitTxt
            // The price shows only when it is above zero. For example, 1234.5 is shown as
            // "1,234.5".
            holder.textViewSalePrice?.visibility =
                if ((item?.salePrice ?: 0.0) > 0.0) View.VISIBLE else View.GONE
            holder.textViewSalePrice?.text =
                "" + (item?.salePrice ?: 0.0).toDecimalFormat()


            // The listeners are reattached on every bind and capture this position's item, so a
            // recycled view reports the item it is currently showing.
            holder.layoutPick.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemClickListener?.onItemClick(v, item)
                }
            })

            holder.layoutAdd.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemAddClickListener?.onItemClick(v)
                }
            })

            holder.textViewCountPick.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemCountClickListener?.onItemCountClick(v, item)
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The placeholder is appended at the end, so right after this call getLastIndexItems points at
     * it.
     */
    override fun addItemLoading() {
        data.add(ShopProdPriceResponse().apply {
            isLoading = true
        })
    }

    override fun getLastIndexItems(): Int {
        return data.lastIndex
    }

    /**
     * Checks the whole list, not just the last item, and returns true if any item is flagged
     * isLoading.
     */
    override fun getLastItemLoading(): Boolean {
        return data.count { it?.isLoading ?: false } != 0
    }

    /**
     * position is ignored, and every flagged placeholder is removed. The result is false only when
     * the removal throws.
     */
    override fun removeItemLoading(position:Int): Boolean {
        return try {
            data.removeAll(data.filter { it?.isLoading ?: false }.toList())
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The two price views are nullable, so layouts without those ids still bind. The other views
     * are non-null, so a missing id fails when the holder is constructed.
     */
    class ViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {
        var imageViewProduct: XImageView = view.findViewById(R.id.imageViewProduct)
        var textViewMenuName: XTextView = view.findViewById(R.id.textViewProductName)
        var textViewCountPick: XTextView = view.findViewById(R.id.textView_CountPick)
        var bottom_line_Top: View = view.findViewById(R.id.bottom_line_Top)
        var layoutAdd: ConstraintLayout = view.findViewById(R.id.layoutAdd)
        var layoutPick: ConstraintLayout = view.findViewById(R.id.layoutPick)
        var textViewSalePrice: XTextView? = view.findViewById(R.id.textView_Sale_Price)
        var textViewSalePricePrefix: XTextView? = view.findViewById(R.id.textView_Sale_Price_Prefix)
    }

    interface OnItemCountClickListener {
        fun onItemCountClick(view: View, data: ShopProdPriceResponse?)
    }

    interface OnItemAddClickListener {
        fun onItemClick(view: View)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, data: ShopProdPriceResponse?)
    }

    /**
     * Kotlin string templates render null as the text "null". A missing xsys therefore produces
     * "Xsys_Id=null", and missing app info does the same inside the base URL and key.
     */
    private fun getUrlImgMPsPicture(xsys: Int? = null): String {
        val app = XApp.getInstance()
        return "${app?.info?.baseUrlAPI}${"ImageMaster/Img_MPsPicture"}?key=${
            app?.info?.chName
        }&Shop_Id=$shopId&Xsys_Id=${xsys}"
    }

    // Formats with grouping and at most two decimals; empty text if formatting fails
    private fun Double.toDecimalFormat(): String {
        return try {
            // The pattern groups thousands and keeps at most two decimals, rounding half up. For
            // example, 1234.567 gives "1,234.57" and 2.0 gives "2".
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(this)
        } catch (e: Exception) {
            ""
        }
    }
}
