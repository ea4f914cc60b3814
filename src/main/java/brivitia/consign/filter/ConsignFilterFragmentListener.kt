/*
 * Callbacks for the consign filter's close, clear and search actions; each one defaults to doing
 * nothing.
 */
package brivitia.consign.filter

import brivitia.common.model.FilterModel

interface ConsignFilterFragmentListener {
    fun onReceiveListingFilterCloseClick() {}
    fun onReceiveListingFilterClearClick() {}
    fun onReceiveListingFilterSearchClick(filter: FilterModel?) {}
}
