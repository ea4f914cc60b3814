/*
 * Declares optional callbacks for the receive listing filter's close, clear and search actions.
 */
package brivitia.receive.filter

import brivitia.common.model.FilterModel

interface ReceiveListingFilterListener {

    fun onReceiveListingFilterCloseClick() {}

    fun onReceiveListingFilterClearClick() {}

    fun onReceiveListingFilterSearchClick(filter : FilterModel) {}

}
