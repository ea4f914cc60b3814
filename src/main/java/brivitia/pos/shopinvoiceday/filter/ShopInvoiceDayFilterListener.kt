/*
 * Close, search and clear callbacks for a filter; each defaults to an empty body.
 */
package brivitia.pos.shopinvoiceday.filter

import brivitia.common.model.FilterModel

interface ShopInvoiceDayFilterListener {
    fun onShopInvoiceDayFilterCloseClick() {}
    fun onShopInvoiceDayFilterSearchClick(filter: FilterModel?) {}
    fun onShopInvoiceDayFilterClearClick() {}
}
