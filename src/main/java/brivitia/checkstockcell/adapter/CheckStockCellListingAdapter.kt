/*
 * Feeds stock-check documents to the shared listing adapter and supplies the date, number and
 * status for each row. It also manages the paging placeholder, a row whose `isLoading` is true,
 * which is appended to and removed from the same mutable list.
 */
package brivitia.checkstockcell.adapter

import brivitia.checkstockcellapi.ListingModel
import brivitia.common.adapter.BaseDocumentListingAdapter
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat

class CheckStockCellListingAdapter(
    var data: ArrayList<brivitia.checkstockcellapi.ListingModel.Response.UspTHHChkStk>?
) : BaseDocumentListingAdapter<brivitia.checkstockcellapi.ListingModel.Response.UspTHHChkStk?>() {

    override fun getItem(position: Int): brivitia.checkstockcellapi.ListingModel.Response.UspTHHChkStk? {
        // Unlike a bounds-checked lookup, an out-of-range position throws here.
        return data?.get(position)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getDocumentDate(holder: ViewHolder, position: Int): String? {
        val timeStamp = getItem(position)?.hHChkStkDate
        // The timestamp is parsed as an ISO-style date-time with milliseconds and then rendered as
        // day/month/year.
        val convertedDate = timeStamp.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
        return convertedDate.toStringFormat("dd/MM/yyyy")
    }

    override fun getDocumentNo(holder: ViewHolder, position: Int): String? {
        return getItem(position)?.hHChkStkNo
    }

    override fun getStatusNo(holder: ViewHolder, position: Int): String {
        return getItem(position)?.cfmTyp ?: ""
    }

    override fun getLastIndexItems(): Int {
        // An empty list gives -1, while a null list gives 0.
        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        // A null list reports true, as if a placeholder were already present.
        return data?.any { it.isLoading == true } ?: true
    }

    override fun addItemLoading() {
        data?.add(
            brivitia.checkstockcellapi.ListingModel.Response.UspTHHChkStk().apply {
                this.isLoading = true
            })
    }

    /**
     * The position argument is unused; every placeholder row is removed, and false is returned
     * only if that removal throws.
     */
    override fun removeItemLoading(position: Int): Boolean {
        try {
            data?.filter { it.isLoading == true }?.apply {
                data?.removeAll(this)
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

}
