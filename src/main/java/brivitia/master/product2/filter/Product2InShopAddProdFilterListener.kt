/*
 * Close, clear and search callbacks; empty defaults let implementers override only the ones they
 * need.
 */
package brivitia.master.product2.filter

import brivitia.common.model.FilterModel

interface Product2InShopAddProdFilterListener {
    fun onProduct2InShopAddProdFilterCloseClick() {}
    fun onProduct2InShopAddProdFilterClearClick() {}
    fun onProduct2InShopAddProdFilterSearchClick(filter: FilterModel?) {}
}
