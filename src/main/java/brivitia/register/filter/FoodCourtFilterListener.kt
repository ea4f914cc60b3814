/*
 * Food-court filter callbacks with empty default bodies, so an implementer overrides only what it
 * needs.
 */
package brivitia.register.filter

import brivitia.common.model.FilterModel

interface FoodCourtFilterListener {

    fun onFoodCourtFilterSearchClick(mData: FilterModel?) {}

    fun onFoodCourtFilterCloseClick() {}

    fun onFoodCourtFilterClearClick() {}
}
