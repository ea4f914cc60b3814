/*
 * Callbacks for closing, clearing and searching an inventory live-stock filter; each does nothing
 * unless overridden.
 */
package brivitia.warehouse.inventorylivestock.filter

import brivitia.common.model.FilterModel

interface InventoryLiveStockFilterListener {
    fun onInventoryLiveStockFilterCloseClick() {}
    fun onInventoryLiveStockFilterClearClick() {}
    fun onInventoryLiveStockFilterSearchClick(modelFilter: FilterModel?) {}
}
