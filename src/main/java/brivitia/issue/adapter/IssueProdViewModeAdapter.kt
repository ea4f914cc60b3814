/*
 * Shows a nullable list of IssueProdModel.Item as RecyclerView rows on top of
 * BasePagingRecyclerAdapter, inflating item_issue_prod and filling in a product name, a formatted
 * quantity and optional location, pallet, lot and barcode lines. The loading hooks add a
 * placeholder item flagged isLoading to the same list and remove it again, so counts and bindings
 * include it while it is present. Row clicks and clicks on the hidden remove icon go to lambdas
 * registered through the two setters.
 */
package brivitia.issue.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.issue.R
import brivitia.issueapi.IssueProdModel

class IssueProdViewModeAdapter(
  var data: ArrayList<IssueProdModel.Item>?
) : BasePagingRecyclerAdapter<IssueProdViewModeAdapter.ViewHolder>() {

  /**
   * Null until a setter runs, so clicks before registration do nothing.
   */
  private var onItemRemoveListener: OnItemRemoveListener? = null
  private var onItemClickListener: OnItemClickListener? = null

  override fun getItemCount(): Int {
    return data?.size ?: 0
  }

  override fun getLastIndexItems(): Int {
    // An empty list gives -1 here, but a null list gives 0.
    return data?.lastIndex ?: 0
  }

  override fun addItemLoading() {
    data?.add(IssueProdModel.Item().apply { isLoading = true })
  }

  override fun removeItemLoading(position: Int): Boolean {
    return try {
      // Removes every item flagged isLoading, not only the one at position. Filter copies the
      // matches first, so removeAll does not change data while it is being iterated. Any exception
      // is reported as false.
      data?.filter { it.isLoading }?.let { data?.removeAll(it) }
      true
    } catch (_: Exception) {
      false
    }
  }

  override fun getLastItemLoading(): Boolean {
    // A null list yields true, because null != false, as does a list holding any loading item.
    return data?.any { it.isLoading } != false
  }

  override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    return ViewHolder(
      LayoutInflater.from(parent.context)
        .inflate(R.layout.item_issue_prod, parent, false),
      parent.context
    )
  }

  override fun getBindViewHolder(holder: ViewHolder, position: Int) {
    data?.getOrNull(position)?.let { item ->
      holder.textViewProductName?.apply { text = item.name }

      // Qty
      val qtyLabel = "${holder.context.getString(R.string.qty)} : "
      val qtyValue = try {
        // The pattern groups thousands and keeps at most two decimals, rounding half up: 1234.567
        // becomes "1,234.57" and 2.50 becomes "2.5". If formatting throws, only the label is
        // shown.
        DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }.format(item.qty)
      } catch (_: Exception) {
        ""
      }
      holder.textViewQty?.text = "${qtyLabel}${qtyValue}"

      // Locations
      if (item.locations.isNullOrEmpty()) {
        // Visibility is set in both branches because rows are recycled, and a view hidden for one
        // item must be shown again for the next.
        holder.textViewLocations?.visibility = View.GONE
      } else {
        holder.textViewLocations?.visibility = View.VISIBLE
        holder.textViewLocations?.text =
          "${holder.context.getString(R.string.location)} : ${item.locations}"
      }

      // Pallets
      if (item.pallets.isNullOrEmpty()) {
        holder.textViewPallets?.visibility = View.GONE
      } else {
        holder.textViewPallets?.visibility = View.VISIBLE
        holder.textViewPallets?.text =
          "${holder.context.getString(R.string.pallet)} : ${item.pallets}"
      }

      // Lots
      if (item.lots.isNullOrEmpty()) {
        holder.textViewLots?.visibility = View.GONE
      } else {
        holder.textViewLots?.visibility = View.VISIBLE
        holder.textViewLots?.text =
          "${holder.context.getString(R.string.lot)} : ${item.lots}"
      }

      // Barcode
      if (item.prodBarcode.isNullOrEmpty()) {
        holder.textViewBarcode?.visibility = View.GONE
      } else {
        holder.textViewBarcode?.visibility = View.VISIBLE
        holder.textViewBarcode?.text =
          "${holder.context.getString(R.string.barcode)} : ${item.prodBarcode}"
      }

      // Remove button stays hidden
      holder.imageViewRemove?.visibility = View.GONE
      // The listener is attached even though the icon is hidden, so making it visible makes it
      // active at once.
      holder.imageViewRemove?.setOnClickListener(object  : OnSingleClickListener() {
        override fun onSingleClick(v: View) {
          // Passes the whole row view, not the clicked icon.
          onItemRemoveListener?.onItemRemove(holder.itemView, item)
        }
      })

      // Item click
      holder.itemView.setOnClickListener(object : OnSingleClickListener() {
        // Each bind replaces this listener, so a click reports the item most recently bound to the
        // row.
        override fun onSingleClick(v: View) {
          onItemClickListener?.onItemClick(holder.itemView, item)
        }

      })

    }
  }

  /**
   * Replaces any earlier callback, so only one remove callback is held at a time.
   */
  fun setOnItemRemoveListener(callback: (view: View, data: IssueProdModel.Item) -> Unit) {
    onItemRemoveListener = object : OnItemRemoveListener {
      override fun onItemRemove(view: View, data: IssueProdModel.Item) {
        callback(view, data)
      }
    }
  }

  fun setOnItemClickListener(callback: (view: View, data: IssueProdModel.Item) -> Unit) {
    onItemClickListener = object : OnItemClickListener {
      override fun onItemClick(view: View, data: IssueProdModel.Item) {
        callback(view, data)
      }
    }
  }

  /**
   * Views are nullable, and findViewById gives null for ids missing from the layout. Binding uses
   * safe calls, so those views are skipped. The context is the parent's and is used for string
   * lookups.
   */
  class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
    val textViewProductName: XTextView? = v.findViewById(R.id.textView_ProductName)
    val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
    val textViewLocations: XTextView? = v.findViewById(R.id.textView_Locations)
    val textViewPallets: XTextView? = v.findViewById(R.id.textView_Pallets)
    val textViewLots: XTextView? = v.findViewById(R.id.textView_Lots)
    val imageViewRemove: XImageView? = v.findViewById(R.id.imageView_Remove)
    val textViewBarcode: XTextView? = v.findViewById(R.id.textView_Barcode)
  }

  /**
   * Internal, so outside callers register through the lambda setters instead.
   */
  internal interface OnItemRemoveListener {
    fun onItemRemove(view: View, data: IssueProdModel.Item)
  }

  internal interface OnItemClickListener {
    fun onItemClick(view: View, data: IssueProdModel.Item)
  }
}
