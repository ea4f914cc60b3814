/*
 * Reports filter search, clear and close events; empty defaults let implementers override only the
 * events they need.
 */
package brivitia.stockcount.filter

import brivitia.common.model.FilterModel

interface StockCountListingFilterListener {

    fun onStockCountListingFilterSearchClick(filter: FilterModel) {}
    fun onStockCountListingFilterCloseClick() {}
    fun onStockCountListingFilterClearClick() {}

}
