/*
 * Callbacks a parent fragment implements to receive filter search, close and clear actions; each
 * does nothing by default.
 */
package brivitia.countcompare.filter

import brivitia.common.model.FilterModel

interface CountCompareFilterFragmentListener {
    fun onReceiveListingFilterSearchClick(filter: FilterModel?) {}
    fun onReceiveListingFilterCloseClick() {}
    fun onReceiveListingFilterClearClick() {}
}
