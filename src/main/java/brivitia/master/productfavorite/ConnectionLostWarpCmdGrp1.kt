/*
 * Reruns the load chain from the group-1 step, then calls dismissProgress.
 */
package brivitia.master.productfavorite

internal class ConnectionLostWarpCmdGrp1(
    private val activity: ProductFavoriteActivity
) : () -> Unit {
    override fun invoke() {
        activity.warpCmdGrp1ProdChkStk {
            activity.dismissProgress()
        }
    }
}
