/*
 * Declares filter clear, close and search callbacks; each defaults to a no-op, so implementers
 * override only what they need.
 */
package brivitia.shipmentconfirm.filter

import brivitia.common.model.FilterModel

interface ShipmentConfirmListingFilterListener {
    fun onReceiveListingFilterClearClick() {}
    fun onReceiveListingFilterCloseClick() {}
    fun onReceiveListingFilterSearchClick(filter : FilterModel?) {}
}
