/*
 * Reruns the load chain from the group-3 step, then calls dismissProgress.
 */
package brivitia.master.productfavorite

internal class ConnectionLostWarpCmdGrp3(
    private val activity: ProductFavoriteActivity
) : () -> Unit {
    override fun invoke() {
        activity.warpCmdGrp3ProdChkStk {
            activity.dismissProgress()
        }
    }
}
