/*
 * A filter callback contract whose methods have empty default bodies, so implementers override
 * only what they need.
 */
package brivitia.tripplancompare.filter

import brivitia.common.model.FilterModel

interface TripPlanCompareListingFilterListener {

    fun onTripPlanCompareListingFilterSearchClick(filter: FilterModel?) {}

    fun onTripPlanCompareListingFilterClearClick() {}

    fun onTripPlanCompareListingFilterCloseClick() {}
}
