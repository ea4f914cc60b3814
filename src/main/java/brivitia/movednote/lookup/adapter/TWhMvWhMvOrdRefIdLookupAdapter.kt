/*
 * Lists order reference lookup responses for selection, with trackRefNo as the main text and
 * trackRefDate reformatted as secondary text. Loading placeholders flagged isLoading are added to
 * and removed from the same data list. A row is checked when its trackRefId equals the trackRefId
 * held by the adapter.
 */
package brivitia.movednote.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.movednoteapi.lookup.LookupTWhMvWhMvOrdRefIdModel

class TWhMvWhMvOrdRefIdLookupAdapter(
    var data: ArrayList<LookupTWhMvWhMvOrdRefIdModel.Response>?,
    var trackRefId: Int? = null
) : BaseItemsRecyclerAdapter<LookupTWhMvWhMvOrdRefIdModel.Response>() {

    override fun addItemLoading() {
        this.data?.add(LookupTWhMvWhMvOrdRefIdModel.Response().apply { isLoading = true })
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            (data?.filter { it.isLoading })?.let { data?.removeAll(it) }
            true
        } catch (ex: Exception) {
            false
        }
    }

    override fun getItem(position: Int): LookupTWhMvWhMvOrdRefIdModel.Response? {
        return this.data?.get(position)
    }

    override fun getItemCount(): Int {
        return this.data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        return this.data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        return this.data?.count { it.isLoading } != 0
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return this.getItem(position)?.trackRefNo
    }

    override fun getText2(holder: ViewHolder, position: Int): String? {
        // Parses the stored timestamp with the yyyy-MM-dd'T'HH:mm:ss.SSS pattern and reformats it
        // as dd/MM/yyyy. The time and milliseconds are dropped, and the year moves from first to
        // last position.
        return this.getItem(position)?.trackRefDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            .toStringFormat("dd/MM/yyyy")
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        return this.data?.get(position)?.trackRefId == this.trackRefId
    }
}
