/*
 * Host-activity callbacks from the cell listing filter; empty defaults let hosts override only the
 * ones they need.
 */
package brivitia.checkstockcell.filter

import brivitia.common.model.FilterModel

interface CheckStockCellListingFilterListener {
    fun onCheckStockCellListingFilterCloseClick(){}
    fun onCheckStockCellListingFilterSearchClick(filter: FilterModel?){}
    fun onCheckStockCellListingFilterClearClick(){}
}
