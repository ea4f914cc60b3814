/*
 * Shows product rows from a paged lookup in a RecyclerView, each with its stock quantity, name and
 * unit, and a check mark on rows already present in the selected movement data. Binding takes the
 * row at the given position from data and formats frmStkQty. It then compares the row with
 * dataSelected.tWhMvProd, and for the OUT_PALLET type the match also has to agree on palletId and
 * fromLocationId. Paging works through the base adapter's hooks: a placeholder row flagged
 * isLoading is appended and later all such rows are removed.
 */
package brivitia.movednote.lookup.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.theme.getColorByNumber
import brivitia.common.utility.toDoubleFormat
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.movednote.MovedNoteCommon
import brivitia.movednote.R
import brivitia.movednoteapi.CmdGrp3Model
import brivitia.movednoteapi.lookup.LookupTWhMvProdProdIdModel

class TWhMvProdIdLookupAdapter(
    var data: ArrayList<LookupTWhMvProdProdIdModel.Response>?,
    var dataSelected: CmdGrp3Model.Response?,
    var palletTypIdx: Int? = null,
    var palletId: Int? = null,
    var fromLocationId: Int? = null
): BasePagingRecyclerAdapter<TWhMvProdIdLookupAdapter.ViewHolder>() {
    /**
     * Every view is nullable, and binding checks or safe-calls each one, so a layout without one
     * of these ids still binds.
     */
    inner class ViewHolder internal constructor(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewQtyBalance: XTextView? = v.findViewById(R.id.textView_QtyBalance)
        val textViewProductName: XTextView? = v.findViewById(R.id.textView_ProductName)
        val textViewUnit: XTextView? = v.findViewById(R.id.textView_Unit)
        val imageViewChecked: XImageView? = v.findViewById(R.id.imageView_Checked)
    }
    /**
     * Stays null until setOnItemClickListener is called, so taps before that reach nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null

    private interface OnItemClickListener {
        fun onItemClick(view: View, data: LookupTWhMvProdProdIdModel.Response?)
    }

    /**
     * Nothing is appended while data is null.
     */
    override fun addItemLoading() {
        data?.add(LookupTWhMvProdProdIdModel.Response().apply { isLoading = true })
    }
    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        // A null list or an out-of-range position leaves the holder untouched, including any click
        // listener set by an earlier bind.
        val dataset = data?.getOrNull(position) ?: return
        with(holder) {
            if (textViewQtyBalance != null) {
                var qtyBalanceText = String()
                val value = dataset.frmStkQty.toDoubleFormat()
                // A formatting failure leaves the text empty instead of aborting the bind.
                try {
                    // Groups thousands and keeps at most two decimals: 12345.678 shows as
                    // 12,345.68, 1234.5 as 1,234.5 and 5.0 as 5.
                    val df = DecimalFormat("#,###.##")
                    df.roundingMode = RoundingMode.HALF_UP
                    qtyBalanceText = df.format(value)
                } catch (e: Exception) {
                }
                textViewQtyBalance.text = "${qtyBalanceText}"
            }
            // The colour is taken from the raw frmStkQty, not from the formatted text.
            textViewQtyBalance?.setTextColor(dataset.frmStkQty.getColorByNumber())
            if (textViewProductName != null)
                textViewProductName.text = dataset.prodName
            val unit = "${context.getString(R.string.unit)} ${context.getString(R.string.colon)} ${dataset.uomCode}"
            textViewUnit?.text = unit
            // With OUT_PALLET, a selected entry must also match this adapter's palletId and
            // fromLocationId. Other types match on product, barcode and unit only, so one
            // selection marks the row for every pallet and location.
            if (MovedNoteCommon.movedNoteTypeFromId(palletTypIdx) == MovedNoteCommon.MovedNoteType.OUT_PALLET) {
                val dataExist = dataSelected?.tWhMvProd?.count { selected ->
                    selected.prodId == dataset.prodId &&
                    selected.prodBarcode == dataset.prodBarcode &&
                    selected.uomId == dataset.uomId &&
                    selected.palletId == palletId &&
                    selected.fromLocationId == fromLocationId
                } ?: 0
                // Any match count above zero shows the mark. A null dataSelected or tWhMvProd
                // counts as zero and hides it.
                imageViewChecked?.visibility = if (dataExist > 0) View.VISIBLE else View.GONE
            } else {
                val dataExist = dataSelected?.tWhMvProd?.count { selected ->
                    selected.prodId == dataset.prodId &&
                    selected.prodBarcode == dataset.prodBarcode &&
                    selected.uomId == dataset.uomId
                } ?: 0
                imageViewChecked?.visibility = if (dataExist > 0) View.VISIBLE else View.GONE
            }
            // The listener is replaced on every bind, so a recycled holder reports the row it
            // currently shows.
            itemView.setOnClickListener(
                object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        onItemClickListener?.onItemClick(itemView, dataset)
                    }
                }
            )
        }
    }
    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_moved_note_prod_lookup,
                parent,
                false
            ), parent.context
        )
    }
    override fun getItemCount(): Int {
        return data?.size ?: 0
    }
    /**
     * Null data gives 0, the same as a one-item list, while an empty list gives -1.
     */
    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }
    /**
     * Null data reports true, as if a loading row were present.
     */
    override fun getLastItemLoading(): Boolean {
        return data?.any { row -> row.isLoading } ?: true
    }
    /**
     * position is ignored. Every isLoading row is removed, and false is returned only when removal
     * throws.
     */
    override fun removeItemLoading(position: Int): Boolean {
        try {
            data?.filter { row -> row.isLoading }?.let { data?.removeAll(it) }
            return true
        } catch (ex: Exception) { return false }
    }

    /**
     * Wraps the lambda in the private interface. A later call replaces the earlier callback.
     */
    fun setOnItemClickListener(callback: (View, LookupTWhMvProdProdIdModel.Response?) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: LookupTWhMvProdProdIdModel.Response?) {
                callback(view, data)
            }
        }
    }
}
