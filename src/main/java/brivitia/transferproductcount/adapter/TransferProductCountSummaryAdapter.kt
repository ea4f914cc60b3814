/*
 * Shows the products of a transfer order count as RecyclerView rows with name, product id, barcode
 * and a formatted quantity. The confirmation type passed in decides whether each row offers a
 * remove icon. A tap on that icon sends the row's product to one callback registered through
 * setOnItemClickListener. A null product is replaced by an empty instance first, so the callback
 * always gets a non-null value.
 */
package brivitia.transferproductcount.adapter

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
import brivitia.transferproductcount.R
import brivitia.transferproductcountapi.dao.CmdGrp3Dao

class TransferProductCountSummaryAdapter(
    var item: ArrayList<CmdGrp3Dao.Response.TTrnfOrdCountProd?>?,
    var cfmTyp: String ?= null
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setOnItemClickListener runs, so remove taps are ignored before then.
     */
    private var onItemClickListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return item?.size ?: 0
    }

    interface OnItemClickListener {
        fun onItemRemove(view: View, data: CmdGrp3Dao.Response.TTrnfOrdCountProd)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is ViewHolder) {

            val prod = item?.get(position)
            holder.textView_ProductName?.text = prod?.prodName
            // Kotlin string concatenation turns a null product or field into the text "null"
            // rather than failing.
            holder.tvProdId?.text = holder.context.getString(R.string.prodId) + " : " + prod?.prodIdXShow

            // The quantity line is only built when the layout actually has a quantity view.
            if (holder.textView_Qty != null) {
                // A missing or unformattable quantity is shown as an empty string
                val qty: String = try {
                    // With this pattern a numeric 1234.5 shows as "1,234.5" and 2.0 as "2".
                    // Grouping uses commas, and HALF_UP applies when rounding to two decimals.
                    val df = DecimalFormat("#,###.##")
                    df.roundingMode = RoundingMode.HALF_UP
                    df.format(prod?.trnfOrdCountQty)
                } catch (e: Exception) {
                    ""
                }
                // The text is the qty label, " : ", the formatted number, a space, then the pcs
                // label.
                holder.textView_Qty?.text = holder.context.getString(R.string.qty) + " : " + qty + " " + holder.context.getString(R.string.pcs)
            }

            holder.textView_Barcode?.text = holder.context.getString(R.string.barcode) + " : " + prod?.prodBarcode

            // Rows of a confirmed or cancelled count hide the remove icon, and any other cfmTyp
            // shows it. Setting visibility in both branches keeps recycled rows from keeping the
            // wrong state.
            if (cfmTyp.equals(Status.Type.CONFIRM.no) || cfmTyp.equals(Status.Type.CANCEL.no)) {
                holder.imageView_Remove?.visibility = View.GONE
            } else {
                holder.imageView_Remove?.visibility = View.VISIBLE
            }

            holder.imageView_Remove?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    // The product captured at bind time is sent, or a new empty instance if it was
                    // null.
                    onItemClickListener?.onItemRemove(holder.itemView, prod ?: CmdGrp3Dao.Response.TTrnfOrdCountProd())
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_transfer_product_count_summary, parent, false)
        return ViewHolder(view, parent.context)
    }

    /**
     * Looks up its views once per holder and keeps the context so labels can be read from string
     * resources.
     */
    class ViewHolder (
        v: View,
        val context: Context
    ): RecyclerView.ViewHolder(v) {
        var textView_ProductName: XTextView? = null
        var tvProdId: XTextView? = null
        var textView_Barcode: XTextView? = null
        var textView_Qty: XTextView? = null
        var imageView_Remove: XImageView? = null

        init {
            textView_ProductName = v.findViewById(R.id.textView_ProductName)
            tvProdId = v.findViewById(R.id.tvProdId)
            textView_Barcode = v.findViewById(R.id.textView_Barcode)
            textView_Qty = v.findViewById(R.id.textView_Qty)
            imageView_Remove = v.findViewById(R.id.imageView_Remove)
        }
    }

    /**
     * Each call replaces any previous listener.
     */
    fun setOnItemClickListener(callback: (View, CmdGrp3Dao.Response.TTrnfOrdCountProd) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemRemove(view: View, data: CmdGrp3Dao.Response.TTrnfOrdCountProd) {
                callback.invoke(view, data)
            }
        }
    }
}
