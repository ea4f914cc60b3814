/*
 * Adapts a nullable list of sales order set compare records to the shared document listing
 * adapter, supplying each row's document number, formatted date and confirmation type. Paging is
 * marked by appending a placeholder record with isLoading set, which getLastItemLoading detects
 * and removeItemLoading strips.
 */
package brivitia.salesordersetcompare.adapter

import brivitia.common.adapter.BaseDocumentListingAdapter
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.salesorderapi.salesordersetcompare.ListingModel

class SalesOrderSetCompareListingAdapter (
    var data : ArrayList<ListingModel.Response.UspTSoSetCompare>?
) : BaseDocumentListingAdapter<ListingModel.Response.UspTSoSetCompare>() {

    override fun addItemLoading() {
        this.data?.add(
            ListingModel.Response.UspTSoSetCompare().apply {
                this.isLoading = true
            }
        )
    }

    override fun getDocumentDate(holder: ViewHolder, position: Int): String {
        // The stored timestamp is parsed with this pattern and re-rendered as "dd/MM/yyyy", so a
        // missing or unparseable date ends up as an empty string.
        val date = getItem(position)?.soSetCompareDate.toDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS"
        )
        return date.toStringFormat("dd/MM/yyyy").orEmpty()
    }

    override fun getLastIndexItems(): Int {
        // Returns 0 both for a null list and for a one-item list.
        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        // With data null the count is null, which is not 0, so this reports true.
        return data?.count { it.isLoading } != 0
    }

    override fun removeItemLoading(position: Int): Boolean {
        try {
            // Removes every record flagged isLoading, wherever it sits, and still returns true
            // when data is null or nothing was flagged.
            val itemList = data?.filter { it.isLoading }
            if (itemList != null) data?.removeAll(itemList)
            return true
        } catch (_: Exception) {

        }
        return false
    }

    override fun getItem(position: Int): ListingModel.Response.UspTSoSetCompare? {
        // Indexes directly, so a position outside the list throws.
        return data?.get(position)
    }

    override fun getDocumentNo(holder: ViewHolder, position: Int): String? {
        return getItem(position)?.soSetCompareNo
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getStatusNo(holder: ViewHolder, position: Int): String? {
        return getItem(position)?.cfmTyp
    }
}
