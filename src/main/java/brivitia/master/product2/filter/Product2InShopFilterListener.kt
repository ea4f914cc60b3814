/*
 * Callbacks for closing, clearing and searching a filter, each with an empty default body.
 */
package brivitia.master.product2.filter

import brivitia.common.model.FilterModel

interface Product2InShopFilterListener {
    fun onProduct2InShopProdFilterCloseClick() {}
    fun onProduct2InShopFilterClearClick() {}
    fun onProduct2InShopFilterSearchClick(filter: FilterModel?) {}
}
