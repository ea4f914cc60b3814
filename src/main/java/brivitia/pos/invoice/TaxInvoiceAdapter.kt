/*
 * Binds a list of shop invoice responses into rows inflated from item_tax_invoice_lookup,
 * implementing the hooks of a paging base adapter. The mutable data list is the shared state: the
 * loading hooks append, count and strip placeholder entries flagged isLoading. Binding fills each
 * row with the invoice number, a currency-prefixed amount with two decimals, a reformatted date,
 * an optional cancel note, and a tax or reference number chosen by rtnFlag. Row taps go to the
 * callback registered through setOnItemClickListener.
 */
package brivitia.pos.invoice

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.posapi.shopinvoice.ListShopInvModel.Response

class TaxInvoiceAdapter(
    var data: ArrayList<Response.ShopInvResponse>? = arrayListOf(),
    var shopInvId: Int? = null,
) : BasePagingRecyclerAdapter<TaxInvoiceAdapter.ViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called, so taps before that do nothing.
     */
    private var onItemClickListener: TaxInvoiceAdapter.OnItemClickListener? = null

    override fun addItemLoading() {
        // Adds the placeholder at the end of the list.
        data?.add(Response.ShopInvResponse().apply { isLoading = true })
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull makes an out-of-range position leave the holder untouched.
        data?.getOrNull(position)?.let { item ->
            holder.textViewShopInvNo?.text = item.shopInvNo ?: ""
            holder.textViewShopInvAmt?.text =
                holder.context.getString(R.string.currency_code) +
                        ((item.shopInvAmt as? Number).let {
                            return@let try {
                                // Groups thousands and always prints two decimals, rounding half
                                // up: 1234.5 becomes "1,234.50" and 0.125 becomes "0.13".
                                val format = DecimalFormat("##,##0.00")
                                format.roundingMode = RoundingMode.HALF_UP
                                format.format(it)
                            } catch (ex: Exception) {
                                ""
                            }
                        })

            // Converts the stored timestamp text into day/month/year form. If the chain yields
            // null, the text is left empty.
            holder.textViewShopInvDate?.text = item.shopInvDate
                .toDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .toStringFormat("dd/MM/yyyy HH:mm:ss") ?: ""

            // A null or empty cancel value leaves the label blank; "X" shows as "(X)".
            val cancel = if (item.cancel.isNullOrEmpty()) "" else "(${item.cancel})"
            holder.textViewCancel?.text = cancel

            // When rtnFlag is "Y", the row uses the reference document label and falls back from
            // shopTaxInvNo to rtnRefShopInvNo, then to "-". Any other flag uses the tax invoice
            // label, showing shopTaxInvNo or "-".
            val rtn = if (item.rtnFlag == "Y")
                "${holder.context.getString(R.string.reference_document_no)} :  ${if (item.shopTaxInvNo.isNullOrEmpty()) (item.rtnRefShopInvNo ?: "-") else item.shopTaxInvNo}"
            else "${holder.context.getString(R.string.tax_invoice_no)} :  ${if (item.shopTaxInvNo.isNullOrEmpty()) "-" else item.shopTaxInvNo}"
            holder.textViewShopInvTaxNo?.text = rtn

            // The listener is set again on every bind, so a recycled row reports its current item.
            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemClickListener?.onItemClick(v, item)
                }
            })
        }
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_tax_invoice_lookup,
                parent,
                false
            ),
            parent.context
        )
    }

    override fun getItemCount(): Int = data?.size ?: 0

    /**
     * A null list gives 0, while an empty list gives -1.
     */
    override fun getLastIndexItems(): Int = data?.lastIndex ?: 0

    override fun getLastItemLoading(): Boolean {
        // Returns true when at least one placeholder exists. With null data, null != 0 also gives
        // true.
        return data?.count { it.isLoading } != 0
    }

    /**
     * The position is not used; every placeholder is removed, and false is returned only if
     * removal throws.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data?.filter { it.isLoading }?.let {
                data?.removeAll(it)
            }
            true
        } catch (ex: Exception) {
            false
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, data: Response.ShopInvResponse)
    }

    /**
     * Wraps the lambda in the interface and replaces any earlier listener.
     */
    fun setOnItemClickListener(callback: (view: View, data: Response.ShopInvResponse) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: Response.ShopInvResponse) {
                callback(view, data)
            }
        }
    }

    /**
     * Keeps the parent's context so bind can resolve string resources.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        var textViewShopInvNo: XTextView? = v.findViewById(R.id.textView_ShopInvNo)
        var textViewShopInvAmt: XTextView? = v.findViewById(R.id.textView_ShopInvAmt)
        var textViewShopInvDate: XTextView? = v.findViewById(R.id.textView_ShopInvDate)
        var textViewShopInvTaxNo: XTextView? = v.findViewById(R.id.textView_ShopInvTaxNo)

        var textViewCancel: XTextView? = v.findViewById(R.id.textView_Cancel)
    }
}
