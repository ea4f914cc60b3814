/*
 * Trip listing filter callbacks for clear, close and search; each one defaults to doing nothing.
 */
package brivitia.trip.filter

import brivitia.common.model.FilterModel

interface TripListingFilterListener {

    fun onTripListingFilterClearClick() {}

    fun onTripListingFilterCloseClick() {}

    fun onTripListingFilterSearchClick(filter: FilterModel?) {}
}
