/*
 * Adapts a nullable list of stock check records to the base document listing adapter, supplying
 * each row's date, number and status. A loading placeholder is a blank record with isLoading set,
 * appended to the list and later removed by filtering on that flag. Lookups fall back to null,
 * zero or an empty string when the list is null.
 */
package brivitia.stockcount.adapter

import brivitia.common.adapter.BaseDocumentListingAdapter
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.stockcountapi.ListingModel

class StockCountListingAdapter(var data: ArrayList<ListingModel.Response.UspTChkStk>?) : BaseDocumentListingAdapter<ListingModel.Response.UspTChkStk?>() {

    override fun addItemLoading() {
        data?.add(ListingModel.Response.UspTChkStk().also {
            it.isLoading = true
        })
    }

    override fun getDocumentDate(holder: ViewHolder, position: Int): String? {
        val data = getItem(position)
        // Parses the timestamp with milliseconds, then reformats it as day/month/year for display.
        return data?.chkStkDate
            .toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            .toStringFormat("dd/MM/yyyy")
    }

    override fun getDocumentNo(holder: ViewHolder, position: Int): String? {
        val data = getItem(position)
        return data?.chkStkNo
    }

    override fun getItem(position: Int): ListingModel.Response.UspTChkStk? = data?.get(position)

    override fun getItemCount(): Int = data?.size ?: 0

    /**
     * A null list gives 0, the same value as a one-item list.
     */
    override fun getLastIndexItems(): Int = data?.lastIndex ?: 0

    /**
     * With a null list the count is null, which differs from 0, so this returns true.
     */
    override fun getLastItemLoading(): Boolean = data?.count { it.isLoading == true } != 0

    override fun getStatusNo(holder: ViewHolder, position: Int): String {
        val data = getItem(position)
        return data?.cfmTyp ?: ""
    }

    /**
     * The position is not used; every record flagged as loading is removed, and an exception
     * during removal yields false.
     */
    override fun removeItemLoading(position: Int): Boolean = try {
        data?.filter { it.isLoading == true }?.toList()?.let { items ->
            data?.removeAll(items)
        }
        true
    } catch (e: Exception) {
        false
    }
}
