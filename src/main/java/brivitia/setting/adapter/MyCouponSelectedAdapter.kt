/*
 * Shows a list of coupon responses in a paging RecyclerView, drawing each row with one of two
 * layouts chosen by the adapter-wide mode. The list is shared and changed in place: the paging
 * methods append or strip placeholder entries flagged isLoading, and binding reads entries by
 * position from that same list. getBindViewHolder routes each holder by its class to one of two
 * bind methods. These fill title, description, product text and expiry date, and pass clicks to
 * the listener with the row's entry.
 */
package brivitia.setting.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.utility.loadUrl
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.setting.R
import brivitia.settingapi.api.SettingApi
import brivitia.settingapi.dao.X29101GetCouponDao

/**
 * item may be null, in which case counts fall back to zero and the paging edits do nothing; mode
 * must be 0 or 1.
 */
class MyCouponSelectedAdapter(
    var item: ArrayList<X29101GetCouponDao.Response.CouponDiscResponse?>?,
    var mode: Int,
    var onItemClickListener: OnItemClickListener
) : BasePagingRecyclerAdapter<MyCouponSelectedAdapter.ViewHolder>() {

    abstract class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * A null list gives 0; a list of three entries gives 2.
     */
    override fun getLastIndexItems(): Int {
        return item?.lastIndex ?: 0
    }

    override fun getItemCount(): Int {
        return item?.size ?: 0
    }

    /**
     * Other rows get their own position as view type, so position 4 gets type 4; only the last row
     * gets the loading type, and only while a placeholder exists.
     */
    override fun getItemViewType(position: Int): Int {
        return if (getLastItemLoading() && position == getLastIndexItems()) getViewTypeLoading() else position
    }

    /**
     * Appends a placeholder entry, which getItemViewType treats as the loading row while it stays
     * last.
     */
    override fun addItemLoading() {
        item?.add(
            X29101GetCouponDao.Response.CouponDiscResponse().apply {
                this.isLoading = true
            }
        )
    }

    /**
     * True when any entry, not only the last one, has isLoading set.
     */
    override fun getLastItemLoading(): Boolean {
        return item?.count { it?.isLoading == true } != 0
    }

    /**
     * Drops every flagged placeholder, not just one, and still returns true when none were found;
     * it returns false only if the filter or removal throws.
     */
    override fun removeItemLoading(position: Int): Boolean {
        try {
            val loadingItem = item?.filter { it?.isLoading == true }?.toList()
            if (loadingItem != null) {
                item?.removeAll(loadingItem)
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Dispatches on the holder class built in getCreateViewHolder, so each bind method gets the
     * layout it expects.
     */
    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is CouponDiscProdViewHolder -> {
                onBindCouponDiscProd(holder, position)
            }
            is CouponDiscViewHolder -> {
                onBindCouponDisc(holder, position)
            }
            else -> {
                throw IllegalArgumentException()
            }
        }
    }

    /**
     * viewType is not consulted: mode 0 gives the product layout with an image, mode 1 gives the
     * plain layout, and any other mode throws.
     */
    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (mode) {
            0 -> {
                CouponDiscProdViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_my_coupon_disc_prod,
                        parent,
                        false
                    ), parent.context
                )
            }
            1 -> {
                CouponDiscViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_my_coupon_disc,
                        parent,
                        false
                    ), parent.context
                )
            }
            else -> {
                throw IllegalArgumentException()
            }
        }
    }

    /**
     * The id is the entry's hashCode widened to Long, or 0 for a null entry or list, so equal
     * entries share an id.
     */
    override fun getItemId(position: Int): Long {
        return item?.get(position)?.hashCode()?.toLong() ?: 0
    }

    /**
     * Receives the row's root view rather than the clicked clItem, together with the entry at that
     * position.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, data: X29101GetCouponDao.Response.CouponDiscResponse?)
    }

    /**
     * Holds the views of the mode 0 layout, including the product image that CouponDiscViewHolder
     * has no field for.
     */
    class CouponDiscProdViewHolder(view: View, val context: Context) : ViewHolder(view) {
        val ivProduct: XImageView = view.findViewById(R.id.ivProduct)
        val tvTitle: XTextView = view.findViewById(R.id.tvTitle)
        val tvDiscountDescription: XTextView = view.findViewById(R.id.tvDiscountDescription)
        val tvProductName: XTextView = view.findViewById(R.id.tvProductName)
        val tvExpireDate: XTextView = view.findViewById(R.id.tvExpireDate)
        val clItem: ConstraintLayout = view.findViewById(R.id.clItem)
    }

    class CouponDiscViewHolder(view: View, val context: Context) : ViewHolder(view) {
        val tvTitle: XTextView = view.findViewById(R.id.tvTitle)
        val tvDiscountDescription: XTextView = view.findViewById(R.id.tvDiscountDescription)
        val tvProductName: XTextView = view.findViewById(R.id.tvProductName)
        val tvExpireDate: XTextView = view.findViewById(R.id.tvExpireDate)
        val clItem: ConstraintLayout = view.findViewById(R.id.clItem)
    }


    private fun onBindCouponDiscProd(holder: CouponDiscProdViewHolder, position: Int) {

        // The picture path in prodGrpPict is turned into a URL through SettingApi, and
        // R.drawable.no_product is passed alongside it.
        loadUrl(holder.ivProduct, holder.context, SettingApi().getImageUrl(item?.get(position)?.prodGrpPict), R.drawable.no_product)

        holder.tvTitle.text = item?.get(position)?.platformCouponTitle ?: ""
        holder.tvDiscountDescription.text = item?.get(position)?.platformCouponDesc ?: ""
        holder.tvProductName.text = item?.get(position)?.showPlatformCouponDescDetail
            ?: ""

        // INVISIBLE rather than GONE keeps the date's space, so rows keep the same height with or
        // without a date.
        if (item?.get(position)?.expireDate != null) {
            holder.tvExpireDate.visibility = View.VISIBLE
            // The stored timestamp is parsed in yyyy-MM-dd'T'HH:mm:ss.SSS form and printed as
            // day/month/year after the toDate label.
            holder.tvExpireDate.text = holder.context.resources.getString(R.string.toDate) + " " +
                    toStringFormat(
                        toDateFormat(
                            item?.get(position)?.expireDate,
                            "yyyy-MM-dd'T'HH:mm:ss.SSS"
                        ), "dd/MM/yyyy"
                    )
        } else {
            holder.tvExpireDate.visibility = View.INVISIBLE
        }

        holder.clItem.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                // position is captured at bind time, but the entry is read from the list only when
                // the click happens.
                onItemClickListener.onItemClick(holder.itemView, item?.get(position))
            }
        })
    }


    private fun onBindCouponDisc(holder: CouponDiscViewHolder, position: Int) {

        holder.tvTitle.text = item?.get(position)?.platformCouponTitle ?: ""
        val discAmt: Number? = item?.get(position)?.discAmt
        // A missing amount makes the format call fail, which falls back to an empty text
        val discAmtText = try {
            // Groups thousands and keeps up to two decimals, so with HALF_UP 1234.567 becomes
            // 1,234.57 and 50 stays 50.
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(discAmt)
        } catch (e: Exception) {
            ""
        }
        // The baht label is added even when the amount text is empty, which leaves the text
        // starting with a space.
        holder.tvDiscountDescription.text =
            "$discAmtText" + " " + holder.context.getString(R.string.baht)
        // Unlike the product layout, this layout shows platformCouponDesc on the product line.
        holder.tvProductName.text = item?.get(position)?.platformCouponDesc ?: ""

        if (item?.get(position)?.expireDate != null) {
            holder.tvExpireDate.visibility = View.VISIBLE
            holder.tvExpireDate.text = holder.context.resources.getString(R.string.toDate) + " " +
                    toStringFormat(
                        toDateFormat(
                            item?.get(position)?.expireDate,
                            "yyyy-MM-dd'T'HH:mm:ss.SSS"
                        ), "dd/MM/yyyy"
                    )
        } else {
            holder.tvExpireDate.visibility = View.INVISIBLE
        }

        holder.clItem.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                onItemClickListener.onItemClick(holder.itemView, item?.get(position))
            }
        })
    }
}
