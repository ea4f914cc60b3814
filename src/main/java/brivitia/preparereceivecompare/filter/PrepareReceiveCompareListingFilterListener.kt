/*
 * Callbacks for a receive-listing filter's clear, search and close actions, and each one does
 * nothing by default.
 */
package brivitia.preparereceivecompare.filter

import brivitia.common.model.FilterModel

interface PrepareReceiveCompareListingFilterListener {

    fun onReceiveListingFilterClearClick() {}

    fun onReceiveListingFilterSearchClick(mFilter: FilterModel?) {}

    fun onReceiveListingFilterCloseClick() {}
}
