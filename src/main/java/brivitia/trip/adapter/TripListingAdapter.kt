/*
 * Adapts a nullable list of trip listing rows to the shared document listing base, giving each row
 * its trip number, formatted trip date and confirmation type. It also manages placeholder rows
 * flagged isLoading, which are appended and later removed.
 */
package brivitia.trip.adapter

import brivitia.common.adapter.BaseDocumentListingAdapter
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.tripapi.ListingModel

class TripListingAdapter(var data : ArrayList<ListingModel.Response.UspTTrip>?)
    :BaseDocumentListingAdapter<ListingModel.Response.UspTTrip?>() {
    override fun addItemLoading() {
        data?.let {
            ListingModel.Response.UspTTrip().apply { isLoading = true }
                .apply { it.add(this) }

        }
    }

    override fun getDocumentDate(
        holder: ViewHolder,
        position: Int
    ): String? {
        // Parses the stored timestamp with a pattern that includes milliseconds, then renders it
        // as day/month/year.
        return getItem(position)?.tripDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat("dd/MM/yyyy")
    }

    override fun getDocumentNo(
        holder: ViewHolder,
        position: Int
    ): String? {
        return getItem(position)?.tripNo

    }

    override fun getItem(position: Int): ListingModel.Response.UspTTrip? = data?.get(position)

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        // A null list reports 0, while an empty list reports -1.
        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        // True when any placeholder row is present, and also when the list is null.
        return  data?.count { it.isLoading }?.let {  it != 0 } ?: true
    }

    override fun getStatusNo(
        holder: ViewHolder,
        position: Int
    ): String {
        return getItem(position)?.cfmTyp ?: ""
    }

    override fun removeItemLoading(position: Int) : Boolean {
        return  try {
            // Removes every placeholder row, not just the one at position; returns false only if
            // the removal throws.
            data?.let { list ->
                list.filter { it.isLoading }
                    .apply {  list.removeAll(this) }

            }

            true
        }catch (ex : Exception){
            false

        }
    }
}
