/*
 * Shows a paged list of shop product price records as small sell rows. Each row shows the product
 * picture from the image endpoint, the name, the sale price and a badge with the quantity for that
 * barcode summed from the local sell basket table. Rows whose xsysId is positive show the pick
 * area; all other rows show the add area. Clicks are passed to optional callbacks registered
 * through the three lambda setters. addItemLoading and removeItemLoading append and strip
 * placeholder entries flagged isLoading, and getLastItemLoading reports whether any such entry is
 * present.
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
import brivitia.common.theme.createColorStateListPressedTheme
import brivitia.common.theme.getColorByNumber
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.getColorX
import brivitia.common.utility.loadUrl
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.masterapi.product.ShopProdPriceModel.Response.ShopProdPriceResponse
import brivitia.pos.R
import brivitia.pos.sqllite.BasketSellTable

/**
 * data is held by reference, so the loading methods change the caller's list in place; shopId goes
 * into every picture URL.
 */
class PickSellRecyclerAdapterSmall(
    val shopId: Int,
    var data: ArrayList<ShopProdPriceResponse?>
) :
    BasePagingRecyclerAdapter<RecyclerView.ViewHolder>() {

    /**
     * Each listener stays null until its setter is called, and until then the matching click does
     * nothing.
     */
    private var onItemAddClickListener: OnItemAddClickListener? = null
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemCountClickListener: OnItemCountClickListener? = null
    /**
     * Gives -1 when data is empty.
     */
    override fun getLastIndexItems(): Int = data.lastIndex
    /**
     * Checks every entry, not only the last one, for a loading placeholder.
     */
    override fun getLastItemLoading(): Boolean = data.any { it?.isLoading == true }

    /**
     * String templates write "null" for a missing preferences object, a missing field or a null
     * xsysId, so the URL is still built and the image load falls back to no_product.
     */
    private fun getUrlImgMPsPicture(xsysId: Int? = null): String {
        val info: InfoPreferences? = XApp.getInstance()?.info
        return "${info?.baseUrlAPI}ImageMaster/Img_MPsPicture?key=${info?.chName}&Shop_Id=${shopId}&Xsys_Id=${xsysId}"
    }

    // Formats with grouping and up to two decimals; empty text if formatting fails
    private fun Number.formatNumber(): String {
        return try {
            // With the default locale's symbols, 1234.567 becomes "1,234.57" and 3.0 becomes "3".
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(this)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Passes the parent's context into the holder so theme colour lookups during binding use it.
     */
    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_sell_small,
                parent, false
            ), parent.context
        )
    }

    override fun getBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are not bound here.
        if (holder is ViewHolder) {
            holder.apply {
                // Both branches are needed because recycled holders keep the visibility set by
                // their last bind.
                if (position == 0) bottomLineTop.visibility = View.VISIBLE
                else bottomLineTop.visibility = View.GONE
                // The entry may be null; every read below uses safe calls, so a null entry shows
                // the add area, an empty name and no price.
                val model = data[position]
                //Add/Pick
                if ((model?.xsysId
                        ?: 0) > 0
                ) {
                    layoutPick.visibility = View.VISIBLE
                    layoutAdd.visibility = View.GONE
                } else {
                    layoutPick.visibility = View.INVISIBLE
                    layoutAdd.visibility = View.VISIBLE
                }
                //Count
                GradientDrawable().apply {
                    setColor(context.getColorResourceTheme(R.color.color19)
                        ?: context.getColorX(R.color.color19))
                    shape = GradientDrawable.OVAL
                    setSize(35, 35)
                }.also { background ->
                    textViewCountPick.background = background
                }
                // Raises the badge above sibling views that overlap it.
                textViewCountPick.bringToFront()
                textViewCountPick.setTextColor(context.getColorResourceTheme(R.color.color12)
                    ?: context.getColorX(R.color.color12))
                //Picture
                imageViewProduct.loadUrl(
                    context, getUrlImgMPsPicture(model?.xsysId), R.drawable.no_product
                )
                //Count Cart
                if (model?.prodBarcode != null) {
                    // The basket table is queried on every bind, so the badge always matches the
                    // stored rows; for example, rows with quantities 2 and 1.5 show "3.5".
                    val cartsCount =
                        BasketSellTable(context).findData(model.prodBarcode.orEmpty())
                    if (cartsCount.isNotEmpty()) {
                        textViewCountPick.text =
                            "" + cartsCount.sumOf { it.shop_Inv_Qty }.formatNumber()
                        textViewCountPick.visibility = View.VISIBLE
                    } else textViewCountPick.visibility = View.INVISIBLE
                } else textViewCountPick.visibility = View.INVISIBLE
                //Product Name
                textViewMenuName.setTextColor(
                    context.createColorStateListPressedTheme(
                        R.color.color5, R.color.color5
                    )
                )
                // The fallback -1 is opaque white as an ARGB int.
                textViewMenuName.setBackgroundColor(context.getColorResourceTheme(R.color.color12)
                    ?: -1)
                textViewMenuName.text = model?.prodName ?: ""
                //SalePrice
                textViewSalePricePrefix?.setTextColor(
                    (model?.salePrice
                        ?: 0.toDouble()).getColorByNumber()
                )
                // The prefix stays visible even when the price itself is hidden.
                textViewSalePricePrefix?.text =
                    context.getString(R.string.currency_code)
                // A price that is zero, negative or missing hides the amount; for example, 1500.0
                // shows as "1,500".
                textViewSalePrice?.visibility =
                    if ((model?.salePrice ?: 0.toDouble()) > 0) View.VISIBLE else View.GONE
                textViewSalePrice?.text =
                    "" + (model?.salePrice ?: 0.toDouble()).formatNumber()
                // The listener field is read at click time, so a setter called after binding still
                // takes effect; model is the entry captured by this bind.
                layoutPick.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        onItemClickListener?.onItemClick(v, model)
                    }
                })
                // The add click passes only the view, with no product entry.
                layoutAdd.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        onItemAddClickListener?.onItemClick(v)
                    }
                })
                textViewCountPick.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        onItemCountClickListener?.onItemCountClick(v, model)
                    }
                })
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_sell_small,
                parent, false
            ), parent.context
        )
    }


    /**
     * The placeholder is a blank response appended at the end with only isLoading set.
     */
    override fun addItemLoading() {
        data.add(ShopProdPriceResponse().apply {
            isLoading = true
        })
    }

    /**
     * Removes every flagged entry wherever it sits; gives false only if removal throws.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data.removeAll(data.filter { it?.isLoading == true }.toList())
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Callers reach these interfaces only through the lambda setters below.
     */
    internal interface OnItemClickListener {
        fun onItemClick(view: View, data: ShopProdPriceResponse?)
    }

    internal interface OnItemAddClickListener {
        fun onItemClick(view: View)
    }

    internal interface OnItemCountClickListener {
        fun onItemCountClick(view: View, data: ShopProdPriceResponse?)
    }

    /**
     * Keeps the context for theme colour and basket lookups during binding.
     */
    class ViewHolder(view: View, context: Context) : RecyclerView.ViewHolder(view) {

        val context = context
        var imageViewProduct: XImageView = view.findViewById(R.id.imageViewProduct)
        var textViewMenuName: XTextView = view.findViewById(R.id.textViewProductName)
        var textViewCountPick: XTextView = view.findViewById(R.id.textView_CountPick)

        var bottomLineTop: View = view.findViewById(R.id.bottom_line_Top)
        var layoutAdd: ConstraintLayout = view.findViewById(R.id.layoutAdd)
        var layoutPick: ConstraintLayout = view.findViewById(R.id.layoutPick)

        /**
         * The price views are nullable and binding uses safe calls on them, so the row still binds
         * if the layout lacks them.
         */
        var textViewSalePrice: XTextView? = view.findViewById<XTextView>(R.id.textView_Sale_Price)
        var textViewSalePricePrefix: XTextView? =
            view.findViewById<XTextView>(R.id.textView_Sale_Price_Prefix)

    }

    /**
     * Each call replaces the earlier count callback; only one is held at a time.
     */
    fun setOnCountClickListener(
        callback: (view: View, data: ShopProdPriceResponse?) -> Unit
    ) {
        onItemCountClickListener = object : OnItemCountClickListener {
            override fun onItemCountClick(view: View, data: ShopProdPriceResponse?) {
                callback(view, data)
            }
        }
    }

    /**
     * Replaces any earlier add callback, which then gets no further clicks.
     */
    fun setOnItemAddClickListener(
        callback: (view: View) -> Unit
    ) {
        onItemAddClickListener = object : OnItemAddClickListener {
            override fun onItemClick(view: View) {
                callback(view)
            }
        }
    }

    /**
     * Replaces any earlier row click callback; the callback gets the clicked view and the bound
     * entry, which may be null.
     */
    fun setOnItemClickListener(
        callback: (view: View, data: ShopProdPriceResponse?) -> Unit
    ) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ShopProdPriceResponse?) {
                callback(view, data)
            }
        }
    }
}
