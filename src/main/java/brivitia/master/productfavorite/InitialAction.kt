/*
 * Runs warpCmdGrp1ProdChkStk on the activity and hides progress from its completion callback, so
 * the indicator stays up until that work ends.
 */
package brivitia.master.productfavorite

internal class InitialAction(
    private val activity: ProductFavoriteActivity
) : () -> Unit {
    override fun invoke() {
        // start --> warpCmdGrp1ProdChkStk

        activity.warpCmdGrp1ProdChkStk {
            activity.dismissProgress()
        }

        // end --> warpCmdGrp1ProdChkStk
    }
}
