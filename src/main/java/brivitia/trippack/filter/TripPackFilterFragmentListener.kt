/*
 * Callbacks from the filter to its parent; each one does nothing by default.
 */
package brivitia.trippack.filter

import brivitia.common.model.FilterModel

interface TripPackFilterFragmentListener {
    fun onReceiveListingFilterSearchClick(filter: FilterModel?) {
    }

    fun onReceiveListingFilterCloseClick() {
    }

    fun onReceiveListingFilterClearClick() {
    }
}
