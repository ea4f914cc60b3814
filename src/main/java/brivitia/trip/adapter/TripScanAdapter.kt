/*
 * Feeds BaseItemsScanAdapter the per-position values of a TripScan list, each read through
 * getItem, with null or out-of-range positions giving null or an empty string.
 */
package brivitia.trip.adapter

import brivitia.common.adapter.BaseItemsScanAdapter
import brivitia.trip.model.TripScan

class TripScanAdapter(
    var data: ArrayList<TripScan>?
) : BaseItemsScanAdapter<TripScan?>() {

    override fun getItem(position: Int): TripScan? = data?.getOrNull(position)

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return if (data != null) data!!.size else 0
    }

    override fun getItemReadonly(holder: ViewHolder, position: Int): Boolean? {
        return getItem(position)?.isReadOnly
    }

    override fun getLastIndex(): Int? {
        // An empty list gives -1; only a null list gives null.
        return if (data != null) data!!.lastIndex else null
    }

    override fun getSelected(holder: ViewHolder, position: Int): Boolean? {
        return getItem(position)?.isSelected
    }

    override fun getText(holder: ViewHolder, position: Int): String {
        return getItem(position)?.text ?: ""
    }

    override fun getTitle(holder: ViewHolder, position: Int): String {
        return getItem(position)?.title ?: ""
    }
}
