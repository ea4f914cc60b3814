/*
 * Filter callbacks with empty defaults; the search one receives the chosen FilterModel, which may
 * be null.
 */
package brivitia.master.product2.filter

import brivitia.common.model.FilterModel

interface Product2RegisterFilterListener {
    fun onProduct2RegisterFilterCloseClick() {}
    fun onProduct2RegisterFilterClearClick() {}
    fun onProduct2RegisterFilterSearchClick(oFilter: FilterModel?) {}
}
