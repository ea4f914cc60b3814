/*
 * Binds each TConsTrnfOrdCountProd to a row with its name, shown product id, barcode and formatted
 * quantity, using labels from the holder's context strings. On every bind, cfmTyp decides whether
 * the remove icon is shown. It is hidden when cfmTyp equals the CONFIRM or CANCEL status code, and
 * shown otherwise. Tapping the icon passes the row view and its product to the callback from
 * setOnItemClickListener. item and cfmTyp are public vars, and changing them affects only rows
 * bound after the change.
 */
package brivitia.transferconsignproductcount.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.transferconsignproductcount.R
import brivitia.transferconsignproductcountapi.dao.CmdGrp3Dao

class TransferConsignProductCountSummaryAdapter(
  var item: ArrayList<CmdGrp3Dao.Response.TConsTrnfOrdCountProd?>?,
  var cfmTyp: String? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  class ViewHolder(
    v: View, val context: Context
  ) : RecyclerView.ViewHolder(v) {
    var textView_ProductName: XTextView? = v.findViewById(R.id.textView_ProductName)
    var tvProdId: XTextView? = v.findViewById(R.id.tvProdId)
    var textView_Barcode: XTextView? = v.findViewById(R.id.textView_Barcode)
    var textView_Qty: XTextView? = v.findViewById(R.id.textView_Qty)
    var imageView_Remove: XImageView? = v.findViewById(R.id.imageView_Remove)
  }

  private var onItemClickListener: OnItemClickListener? = null

  private interface OnItemClickListener {
    fun onItemRemove(view: View, data: CmdGrp3Dao.Response.TConsTrnfOrdCountProd)
  }

  override fun getItemCount(): Int {
    return item?.size ?: 0
  }

  @SuppressLint("RecyclerView")
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is ViewHolder) {

      val data = item?.get(position)

      holder.textView_ProductName?.text = data?.prodName
      // If data is null, the string template prints the text "null".
      holder.tvProdId?.text = "${holder.context.getString(R.string.prodId)} : ${data?.prodIdXShow}"
      // Quantity shown with grouping and up to two decimals; empty if it cannot be formatted
      val qty = try {
        // The pattern groups thousands and keeps at most two decimals, so 1234.567 becomes
        // "1,234.57". A null or non-numeric quantity makes format throw, and the catch leaves the
        // quantity blank.
        val df = DecimalFormat("#,###.##")
        df.roundingMode = RoundingMode.HALF_UP
        df.format(data?.consTrnfOrdCountQty)
      } catch (e: Exception) {
        ""
      }
      holder.textView_Qty?.text =
        "${holder.context.getString(R.string.qty)} : $qty ${holder.context.getString(R.string.pcs)}"
      holder.textView_Barcode?.text =
        "${holder.context.getString(R.string.barcode)} : ${data?.prodBarcode}"

      // Kotlin's equals on a nullable String is null-safe, so a null cfmTyp matches neither code
      // and the icon stays visible.
      if (cfmTyp.equals(Status.Type.CONFIRM.no) || cfmTyp.equals(Status.Type.CANCEL.no)) {
        holder.imageView_Remove?.visibility = View.GONE
      } else {
        holder.imageView_Remove?.visibility = View.VISIBLE
      }

      // Unlike the scan adapter, this uses the data captured at bind time. A null entry is
      // replaced by a new empty product, so the callback always gets a non-null value.
      holder.imageView_Remove?.setOnClickListener {
        onItemClickListener?.onItemRemove(
          holder.itemView,
          data ?: CmdGrp3Dao.Response.TConsTrnfOrdCountProd()
        )
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = LayoutInflater.from(parent.context)
      .inflate(R.layout.item_transfer_consign_product_count_summary, parent, false)
    return ViewHolder(view, parent.context)
  }

  /**
   * Only one callback is kept, and each call overwrites the earlier one.
   */
  fun setOnItemClickListener(
    callback: (
      view: View, product: CmdGrp3Dao.Response.TConsTrnfOrdCountProd
    ) -> Unit
  ) {

    this.onItemClickListener = object : OnItemClickListener {
      override fun onItemRemove(view: View, data: CmdGrp3Dao.Response.TConsTrnfOrdCountProd) {
        callback.invoke(view, data)
      }
    }
  }
}
