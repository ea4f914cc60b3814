/*
 * Callbacks the filter fragment sends its parent for close, search and clear; each defaults to a
 * no-op.
 */
package brivitia.transferconsignproductcount.filter

import brivitia.common.model.FilterModel

interface TransferProductCountFilterFragmentListener {
    fun onReceiveListingFilterCloseClick() {}

    fun onReceiveListingFilterSearchClick(filter: FilterModel?) {}

    fun onReceiveListingFilterClearClick() {}
}
