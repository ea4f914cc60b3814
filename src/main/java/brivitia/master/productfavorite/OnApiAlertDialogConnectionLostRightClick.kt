package brivitia.master.productfavorite

internal class OnApiAlertDialogConnectionLostRightClick(
    internal val activity: ProductFavoriteActivity
) : () -> Unit {
    override fun invoke() {
        // Retries the product property load; progress closes when the reload calls back.
        activity.warpGetProductProperty(OnApiAlertDialogConnectionLostRightClickDismiss(this))
    }
}
