/*
 * Reloads product properties through warpGetProductProperty and hides the progress indicator from
 * its completion callback, once the reload ends.
 */
package brivitia.master.productfavorite

internal class OnActivityResultAction(
    private val activity: ProductFavoriteActivity
) : () -> Unit {
    override fun invoke() {
        // start --> warpGetProductProperty

        activity.warpGetProductProperty {
            activity.dismissProgress()
        }

        // end --> warpGetProductProperty
    }
}
