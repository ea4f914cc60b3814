/*
 * Binds a nullable list of issue product items into RecyclerView rows for a paging base adapter.
 * Each row shows the name, a formatted quantity and optional location, pallet, lot and barcode
 * lines. The paging hooks add and remove placeholder items flagged isLoading in the same list that
 * the bind and count methods read. Click and remove callbacks are kept as private functional
 * interfaces set through lambda setters. Each row forwards its own item to them, and the listener
 * is read at click time, so setters work before or after binding.
 */
package brivitia.issue.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.issue.R
import brivitia.issueapi.IssueProdModel

/**
 * data is a public var, so replacing it changes what the count and bind methods see; a null list
 * counts as zero items.
 */
class IssueProdAdapter(
    var data: ArrayList<IssueProdModel.Item>?
) : BasePagingRecyclerAdapter<IssueProdAdapter.ViewHolder>() {

    private fun interface OnItemClickListener {
        fun onItemClick(view: View, data: IssueProdModel.Item)
    }
    /**
     * Stays null until a setter runs, and until then row clicks do nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null

    private fun interface OnItemRemoveListener {
        fun onItemRemove(view: View, data: IssueProdModel.Item)
    }
    private var onItemRemoveListener: OnItemRemoveListener? = null

    fun setOnItemClickListener(callback: (View, IssueProdModel.Item) -> Unit) {
        this.onItemClickListener = OnItemClickListener { view, data ->
            callback.invoke(view, data)
        }
    }

    fun setOnItemRemoveListener(callback: (View, IssueProdModel.Item) -> Unit) {
        this.onItemRemoveListener = OnItemRemoveListener { view, data ->
            callback.invoke(view, data)
        }
    }

    /**
     * Looks each view up once per holder; every lookup is nullable, so a layout without one of
     * these ids just skips that field.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewProductName = v.findViewById<XTextView?>(R.id.textView_ProductName)
        val textViewQty = v.findViewById<XTextView?>(R.id.textView_Qty)
        val textViewLocations = v.findViewById<XTextView?>(R.id.textView_Locations)
        val textViewPallets = v.findViewById<XTextView?>(R.id.textView_Pallets)
        val textViewLots = v.findViewById<XTextView?>(R.id.textView_Lots)
        val imageViewRemove = v.findViewById<XImageView?>(R.id.imageView_Remove)
        val textViewBarcode = v.findViewById<XTextView?>(R.id.textView_Barcode)
    }

    /**
     * Counts every loading placeholder, not only the last, so one anywhere in the list makes this
     * true.
     */
    override fun getLastItemLoading(): Boolean {
        return (data?.count { it.isLoading } != 0)
    }

    override fun addItemLoading() {
        // Appends a default item at the end, so it sits after the real rows.
        data?.add(IssueProdModel.Item().apply {
            isLoading = true
        })
    }

    /**
     * Ignores position and strips every loading item; it returns false only if removal throws.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Collects the matches into a separate list first, so removeAll does not change the
            // list it is scanning.
            val loading = data?.filter { it.isLoading == true }
            if (loading != null)
                data?.removeAll(loading)
            true
        } catch (ex: Exception) {
            false
        }
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_issue_prod, parent, false)
        return ViewHolder(v, parent.context)
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        // Out-of-range positions leave the holder untouched.
        data?.getOrNull(position)?.apply {

            holder.textViewProductName?.text = this.name
            holder.textViewQty?.text = "${holder.context.getString(R.string.qty)} : " +
                    try {
                        // Groups thousands and keeps at most two decimals, rounding half up:
                        // 1234.567 becomes "1,234.57" and 2.0 becomes "2". If formatting throws,
                        // only the label is shown.
                        java.text.DecimalFormat("#,###.##").apply {
                            roundingMode = java.math.RoundingMode.HALF_UP
                        }.format(this.qty)
                    } catch (ex: Exception) {
                        ""
                    }


            // Visibility is set in both branches because a recycled holder keeps whatever the
            // previous item left.
            if (this.locations.isNullOrEmpty())
                holder.textViewLocations?.visibility = View.GONE
            else {
                holder.textViewLocations?.visibility = View.VISIBLE
                holder.textViewLocations?.text =
                    "${holder.context.getString(R.string.location)} : ${this.locations}"
            }

            if (this.pallets.isNullOrEmpty())
                holder.textViewPallets?.visibility = View.GONE
            else {
                holder.textViewPallets?.visibility = View.VISIBLE
                holder.textViewPallets?.text =
                    "${holder.context.getString(R.string.pallet)} : ${this.pallets}"
            }

            if (this.lots.isNullOrEmpty())
                holder.textViewLots?.visibility = View.GONE
            else {
                holder.textViewLots?.visibility = View.VISIBLE
                holder.textViewLots?.text =
                    "${holder.context.getString(R.string.lot)} : ${this.lots}"
            }

            if (this.prodBarcode.isNullOrEmpty())
                holder.textViewBarcode?.visibility = View.GONE
            else {
                holder.textViewBarcode?.visibility = View.VISIBLE
                holder.textViewBarcode?.text =
                    "${holder.context.getString(R.string.barcode)} : ${this.prodBarcode}"
            }

            // Listeners are set again on every bind, so a recycled row reports the item now bound
            // to it (this@apply) and not an earlier one.
            holder.imageViewRemove?.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    this@IssueProdAdapter.onItemRemoveListener?.onItemRemove(
                        holder.itemView,
                        this@apply
                    )
                }
            })

            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    this@IssueProdAdapter.onItemClickListener?.onItemClick(
                        holder.itemView,
                        this@apply
                    )
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        // An empty list yields -1, while a null list yields 0.
        return data?.lastIndex ?: 0
    }
}
