/*
 * Listing adapter for moved-note documents. It gives the base listing adapter each row's formatted
 * date, whMvNo and cfmTyp as the status. Loading placeholder rows are kept in the same data list
 * as real documents.
 */
package brivitia.movednote.adapter

import brivitia.common.adapter.BaseDocumentListingAdapter
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.movednoteapi.ListingModel.Response.UspTWhMv

class MovedNoteListingAdapter(
    var data: ArrayList<UspTWhMv>?
): BaseDocumentListingAdapter<UspTWhMv>() {

    override fun addItemLoading() {
        this.data?.add(UspTWhMv().apply {
            this.isLoading = true
        })
    }

    override fun getDocumentDate(
        holder: ViewHolder,
        position: Int
    ): String? {
        // Parses whMvDate with the timestamp pattern and re-renders it as day/month/year.
        return getItem(position)?.whMvDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat(
            "dd/MM/yyyy")
    }

    override fun getDocumentNo(
        holder: ViewHolder,
        position: Int
    ): String? {
        return getItem(position)?.whMvNo
    }

    override fun getItem(position: Int): UspTWhMv? {
        return this.data?.get(position)
    }

    override fun getItemCount(): Int {
        return this.data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        return this.data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        // Returns true when any placeholder exists, and also when data is null, because a null
        // count never equals 0.
        return !(this.data?.count { it.isLoading } == 0)
    }

    override fun getStatusNo(
        holder: ViewHolder,
        position: Int
    ): String? {
        return getItem(position)?.cfmTyp
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Removes every loading placeholder, not only the one at position; with null data
            // nothing is removed and the result is still true.
            this.data?.filter { it.isLoading }?.let { this.data?.removeAll(it) }
            true
        } catch (e: Exception) {
            false
        }
    }

}
