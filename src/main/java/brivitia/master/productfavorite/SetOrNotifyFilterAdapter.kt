/*
 * Removes the first filter item equal to the tapped chip, redraws the chips, then reloads the
 * group listing under progress and calls dismissProgress when it finishes.
 */
package brivitia.master.productfavorite

import android.view.View

import brivitia.common.model.FilterModel

internal class SetOrNotifyFilterAdapter(
    private val activity: ProductFavoriteActivity
) : (View, FilterModel.Item?) -> Unit {
    override fun invoke(view: View, filterItem: FilterModel.Item?) = with(activity) {
        var removeFilterItem: FilterModel.Item? = null
        for (item in filter?.items.orEmpty()) {
            if (item == filterItem) {
                removeFilterItem = item
                break
            }
        }

        // The chips are redrawn before the reload starts.
        filter?.items?.remove(removeFilterItem)
        setOrNotifyFilterAdapter()
        progress {
            warpGetProductProperty {
                dismissProgress()
            }
        }
    }
}
