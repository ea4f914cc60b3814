/*
 * Reloads the group listing, reselects the current group, then calls dismissProgress.
 */
package brivitia.master.productfavorite

internal class Product2InShopFilterSearchAction(
    private val activity: ProductFavoriteActivity
) : () -> Unit {
    override fun invoke() {
        activity.warpGetProductProperty {
            activity.dismissProgress()
        }
    }
}
