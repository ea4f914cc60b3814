/*
 * Binds a nullable list of ItemScanDao entries to numbered rows, each showing a sequence badge, a
 * title and a value. Two oval drawables are built once in init and shared by every row. On each
 * bind, isSelected decides which drawable the badge gets and which title and row background
 * colours are used. Row taps go to a lambda registered through setOnItemClickListener, which is
 * wrapped in a private listener interface. Until a lambda is registered, taps do nothing, and a
 * null list gives zero rows.
 */
package brivitia.transferconsignproductcount.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.widget.XTextView
import brivitia.transferconsignproductcount.R
import brivitia.transferconsignproductcount.dao.ItemScanDao

class TransferConsignProductCountScanAdapter(
  var item: ArrayList<ItemScanDao>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  class ViewHolder(
    v: View, val context: Context
  ) : RecyclerView.ViewHolder(v) {
    var textViewSeq: XTextView? = v.findViewById(R.id.textView_Seq)
    var textViewTitle: XTextView? = v.findViewById(R.id.textView_Title)
    var textViewText: XTextView? = v.findViewById(R.id.textView_Text)
    var constraintSeq: ConstraintLayout? = v.findViewById(R.id.constraint_Seq)
  }

  /**
   * These are shared by all rows instead of being built on each bind. setSize(34, 34) is in
   * pixels, not dp.
   */
  private val mGradientButtonActive: GradientDrawable = GradientDrawable()
  private val mGradientButtonNonActive: GradientDrawable = GradientDrawable()
  private var onItemClickListener: OnItemClickListener? = null

  private interface OnItemClickListener {
    fun onItemClick(view: View, data: ItemScanDao?)
  }

  init {
    mGradientButtonActive.setColor(getColor(ColorsTheme.COLOR19))
    mGradientButtonActive.shape = GradientDrawable.OVAL
    mGradientButtonActive.setSize(34, 34)
    mGradientButtonNonActive.setColor(getColor(ColorsTheme.COLOR7))
    mGradientButtonNonActive.shape = GradientDrawable.OVAL
    mGradientButtonNonActive.setSize(34, 34)
  }

  override fun getItemCount(): Int {
    return item?.size ?: 0
  }

  @SuppressLint("RecyclerView")
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is ViewHolder) {

      val data = item?.get(position)

      // The badge is 1-based, so position 0 shows "1".
      holder.textViewSeq?.text = (position + 1).toString()
      holder.textViewTitle?.text = data?.title
      // An empty value shows "-". A null value, or null data, leaves the text null.
      holder.textViewText?.text = if (data != null && data.value?.length == 0) "-" else data?.value

      // Null data and a false isSelected both take the non-active branch.
      if (data?.isSelected == true) {
        holder.textViewSeq?.background = mGradientButtonActive
        holder.textViewTitle?.setTextColor(getColor(ColorsTheme.COLOR2))
        holder.constraintSeq?.setBackgroundColor(getColor(ColorsTheme.COLOR12))
      } else {
        holder.textViewSeq?.background = mGradientButtonNonActive
        holder.textViewTitle?.setTextColor(getColor(ColorsTheme.COLOR7))
        holder.constraintSeq?.setBackgroundColor(getColor(ColorsTheme.COLOR9))
      }

      // Position is captured at bind time and the item is looked up again at tap time, so the tap
      // reports whatever sits at that index in item when it is clicked.
      holder.itemView.setOnClickListener {
        onItemClickListener?.onItemClick(holder.itemView, item?.get(position))
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = LayoutInflater.from(parent.context)
      .inflate(R.layout.item_transfer_consign_product_count_scan, parent, false)
    return ViewHolder(view, parent.context)
  }

  /**
   * Each call replaces the earlier listener, so only one callback is kept.
   */
  fun setOnItemClickListener(
    callback: (
      view: View, product: ItemScanDao?
    ) -> Unit
  ) {

    this.onItemClickListener = object : OnItemClickListener {
      override fun onItemClick(view: View, data: ItemScanDao?) {
        callback.invoke(view, data)
      }
    }
  }
}
