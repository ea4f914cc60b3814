/*
 * Shows trip plan compare fields as a mix of editable scan rows, drawn by the shared scan base
 * class, and read-only detail rows drawn here. getItemViewType sends each row to one kind or the
 * other, and onCreateViewHolder and onBindViewHolder branch on that same type value, so the three
 * must stay in step.
 */
package brivitia.tripplancompare.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import brivitia.common.R
import brivitia.common.adapter.BaseItemsScanAdapter
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.widget.XTextView
import brivitia.tripplancompare.model.TripPlanCompareScanModel

class TripPlanCompareScanAdapter(
    var data: ArrayList<TripPlanCompareScanModel>?
) : BaseItemsScanAdapter<TripPlanCompareScanModel>() {

    //VIEW HOLDER
    private val itemDetails = 0x1
    private var itemScan = 0x0


    override fun getLastIndex(): Int? = data?.lastIndex

    /**
     * getOrNull returns null for a position outside the list instead of throwing.
     */
    override fun getItem(position: Int): TripPlanCompareScanModel? = data?.getOrNull(position)

    override fun getItemReadonly(holder: ViewHolder, position: Int): Boolean? = data?.getOrNull(position)?.isReadOnly

    override fun getItemCount(): Int = data?.size ?: 0

    override fun getTitle(holder: ViewHolder, position: Int): String? = data?.getOrNull(position)?.title

    override fun getText(holder: ViewHolder, position: Int): String? = data?.getOrNull(position)?.text

    /**
     * The sequence label depends only on position, not on the data: position 1 shows "1", position
     * 3 shows "2", and every other row shows nothing.
     */
    override fun getSeq(holder: ViewHolder, position: Int): String? {
        return when (position) {
            1 -> "1"
            3 -> "2"
            else -> ""
        }
    }

    override fun getSelected(holder: ViewHolder, position: Int): Boolean? = data?.getOrNull(position)?.isSelected

    /**
     * A non-null item that is not read-only becomes a scan row. A read-only item, or a position
     * with no item, falls back to a detail row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = data?.getOrNull(position)
        return if (item != null && !item.isReadOnly) {
            itemScan
        } else {
            itemDetails
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Scan rows are bound by the base class, which uses getTitle, getText, getSeq and
        // getSelected above.
        if (holder.itemViewType == itemScan) {
            super.onBindViewHolder(holder, position)
        } else {
            val item = data?.getOrNull(position)
            if (holder is ViewHolderDetails) {
                // Shows "title colon text", with the minus string in place of null or empty text.
                // For example, a title with no text reads as the title, the colon string, then the
                // minus string.
                holder.textViewText?.text =
                    "${item?.title} ${holder.context.getString(R.string.colon)} ${if (item?.text.isNullOrEmpty()) holder.context.getString(R.string.minus) else item?.text}"
                // Empty values use COLOR7 and filled values use COLOR5, so missing data looks
                // different from data that is present.
                holder.textViewText?.setTextColor(getColor(if (item?.text.isNullOrEmpty()) ColorsTheme.COLOR7 else ColorsTheme.COLOR5))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Only the scan type is created by the base class; any other type inflates the details
        // layout.
        return if (viewType == itemScan) {
            super.onCreateViewHolder(parent, viewType)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trip_plan_compare_scan_details, parent, false)
            ViewHolderDetails(view, parent.context)
        }
    }


    /**
     * Holder for detail rows; it keeps only the single text view that onBindViewHolder fills.
     */
    class ViewHolderDetails(v: View, context: Context) : ViewHolder(v, context) {
        var textViewText: XTextView? = v.findViewById(R.id.textView_Text)
    }
}
