/*
 * Presents trip plan compare records as document rows for a shared listing base class, supplying
 * each row's number, status, reformatted date, trip plan reference and printer icon. It reads
 * everything from the nullable data list, which paging code also changes by adding and removing
 * placeholder items flagged isLoading.
 */
package brivitia.tripplancompare.adapter

import brivitia.common.adapter.BaseDocumentListingAdapter
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.tripplancompare.R
import brivitia.tripplancompareapi.ListingModel.Response.UspTTripPlanCompare

class TripPlanCompareListingAdapter(
        var data: ArrayList<UspTTripPlanCompare>?
) : BaseDocumentListingAdapter<UspTTripPlanCompare>() {

    override fun getItemCount(): Int = data?.size ?: 0

    override fun getLastIndexItems(): Int {
        // An empty list gives -1 here, because lastIndex of an empty list is -1; 0 comes back only
        // when data is null.
        return data?.lastIndex?:0
    }

    override fun getLastItemLoading(): Boolean {
        // Counts the items flagged as loading placeholders and reports true when that count is not
        // zero.
        return data?.count { it.isLoading } != 0
    }

    override fun getItem(position: Int): UspTTripPlanCompare? = data?.get(position)

    override fun getDocumentNo(holder: ViewHolder, position: Int): String? = getItem(position)?.tripPlanCompareNo

    override fun getStatusNo(holder: ViewHolder, position: Int): String? = getItem(position)?.cfmTyp

    /**
     * Parses a timestamp with milliseconds in the yyyy-MM-dd'T'HH:mm:ss.SSS pattern and shows it
     * as day/month/year with the time dropped.
     */
    override fun getDocumentDate(holder: ViewHolder, position: Int): String? = getItem(position)?.tripPlanCompareDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat("dd/MM/yyyy")

    /**
     * Builds "label colon number", and falls back to the minus string when the item has no
     * tripPlanNo.
     */
    override fun getRefDocument(holder: ViewHolder, position: Int): String? = "${holder.context.getString(R.string.delivery_plan_number)} ${holder.context.getString(R.string.colon)} ${getItem(position)?.tripPlanNo ?: holder.context.getString(R.string.minus)}"

    override fun getImageRightRes(holder: ViewHolder, position: Int): Int? = R.drawable.printer

    override fun addItemLoading() {
        // Appends a blank item flagged isLoading so the list can show a loading row at its end.
        data?.add(UspTTripPlanCompare().apply { isLoading = true })
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Removes every loading placeholder, not only the one at position. It first copies the
            // flagged items into a separate list so that removeAll does not change the list it is
            // filtering.
            data?.filter { it.isLoading }?.toList()?.let { data?.removeAll(it) }
            true
        } catch (ex: Exception) {
            false
        }
    }
}
