/*
 * Binds shipment references to list rows that show the reference number, the total quantity and
 * the product count, with each number passed through the private `decimalFormat` extension below.
 * When `showDiffQty` is set, each row also counts the short-shipment entries in `coreData` whose
 * `shipRefId` matches the row's. Row clicks go to one callback, which `setOnItemClickListener`
 * wraps in the internal `OnItemClickListener`. `coreData`, `data` and `showDiffQty` are public
 * vars, so callers can swap them, but rows change only when they are bound again.
 */
package brivitia.shipmentconfirm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XTextView
import brivitia.shipmentconfirm.R
import brivitia.shipmentconfirmapi.CmdGrp3Model
import brivitia.shipmentconfirmapi.lookup.LookupShipRefIdModel

class ShipmentConfirmReferenceAdapter(
    var coreData: CmdGrp3Model.Response?,
    var data: Array<LookupShipRefIdModel.Response>,
    var showDiffQty: Boolean = false
): RecyclerView.Adapter<ShipmentConfirmReferenceAdapter.ViewHolder>() {
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewDocumentNo: XTextView? = v.findViewById(R.id.textView_Document_No)
        val textViewItem: XTextView? = v.findViewById(R.id.textView_Item)
        val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
        val textViewQtyShotShip: XTextView? = v.findViewById(R.id.textView_Qty_Shot_Ship)
    }

    private var onItemClickListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return this.data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A position outside `data` returns early and leaves the recycled holder showing whatever
        // it was last bound to.
        val item = this.data.getOrNull(position) ?: return

        holder.textViewDocumentNo?.text =  item.shipRefNo ?: ""

        // `decimalFormat` returns "" when formatting fails, so the label then shows a blank number
        // between the captions instead of crashing.
        val sQty = "" + item.sumQty.decimalFormat()
        val stringQty = "${holder.context.getString(R.string.qty)} : $sQty ${holder.context.getString(R.string.pcs)}"
        holder.textViewQty?.text = stringQty

        val sItem = "" + item.prodCount.decimalFormat()
        val stringItem = "${holder.context.getString(R.string.product_list)} : $sItem ${holder.context.getString(R.string.list)}"
        holder.textViewItem?.text = stringItem

        if (showDiffQty) {
            // Entries are nullable, so `it?.shipRefId` is null for a null entry, and such entries
            // are dropped unless `item.shipRefId` is also null. If `coreData`, `tShipCfm` or
            // `tShipCfmShort` is null, the whole result is null.
            val arrTShipCfmShort = coreData?.tShipCfm?.tShipCfmShort ?.filter { it?.shipRefId == item.shipRefId }

            // The line is shown only when at least one entry matches. A null list counts as 0 and
            // hides it.
            holder.textViewQtyShotShip?.visibility = if ( (arrTShipCfmShort?.size ?: 0) > 0) View.VISIBLE else View.GONE

            val sQtyShotShip = "${arrTShipCfmShort?.size} ${holder.context.getString(R.string.list)}"
            val stringQtyShotShip = "${holder.context.getString(R.string.short_shipment)} : $sQtyShotShip"
            holder.textViewQtyShotShip?.text = stringQtyShotShip
        } else {
            // Holders are recycled, so visibility has to be reset here, or a row could keep a
            // short-shipment line from an earlier binding.
            holder.textViewQtyShotShip?.visibility = View.GONE
        }

        // A new listener is set on each bind so that it captures this position's `item`. The
        // listener is read when the click happens, so one registered after binding still receives
        // the click.
        holder.itemView.setOnClickListener(object: OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onItemClickListener?.onItemClick(item)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_shipment_reference_detail, parent, false)
        return ViewHolder(itemView, parent.context)
    }

    internal interface OnItemClickListener {
        fun onItemClick(data: LookupShipRefIdModel.Response?)
    }

    fun setOnItemClickListener(callback: (LookupShipRefIdModel.Response?) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(data: LookupShipRefIdModel.Response?) {
                callback(data)
            }
        }
    }
}

// Formats as "#,###.##" rounded half up; any failure (including null) yields an empty string.
private fun Number?.decimalFormat(): String {
    // Trailing zeros are dropped and at most two decimals are kept. For example, 1234.567 becomes
    // "1,234.57", 5.0 becomes "5" and 2.345 becomes "2.35" under HALF_UP.
    return try {
        val df = DecimalFormat("#,###.##")
        df.roundingMode = RoundingMode.HALF_UP
        df.format(this)
    } catch (e: Exception) {
        ""
    }
}
