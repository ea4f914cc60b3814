/*
 * Callbacks the filter panel's host activity implements for clear, close and search; each one
 * defaults to doing nothing.
 */
package brivitia.salesordersetcompare.filter

import brivitia.common.model.FilterModel

interface SalesOrderSetCompareListingFilterListener {
    fun onSalesOrderSetCompareListingFilterClearClick() {}
    fun onSalesOrderSetCompareListingFilterCloseClick() {}
    fun onSalesOrderSetCompareListingFilterSearchClick(filter: FilterModel?) {}
}
