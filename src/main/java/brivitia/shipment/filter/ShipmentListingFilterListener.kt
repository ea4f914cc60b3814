/*
 * Callbacks for a listing filter's close, search and clear actions; each does nothing unless
 * overridden.
 */
package brivitia.shipment.filter

import brivitia.common.model.FilterModel

interface ShipmentListingFilterListener {
    fun onReceiveListingFilterCloseClick(){

    }

    fun onReceiveListingFilterSearchClick(filterData: FilterModel?){

    }

    fun onReceiveListingFilterClearClick(){

    }
}
