/*
 * Hides the progress indicator of the activity held by the enclosing
 * OnApiAlertDialogConnectionLostRightClick, and does nothing else.
 */
package brivitia.master.productfavorite

internal class OnApiAlertDialogConnectionLostRightClickDismiss(
    private val outer: OnApiAlertDialogConnectionLostRightClick
) : () -> Unit {
    override fun invoke() {
        outer
            .activity
            .dismissProgress()
    }
}
