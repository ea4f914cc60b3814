/*
 * Second step of the load chain: stores the group-1 response on the activity, then runs the
 * group-3 step and passes onNext along.
 */
package brivitia.master.productfavorite

import brivitia.masterapi.prodchkstktyp.CmdGrp1Model

internal class WarpCmdGrp1ProdChkStkCallback(
    private val activity: ProductFavoriteActivity,
    private val onNext: () -> Unit
) : (CmdGrp1Model.Response?) -> Unit {
    override fun invoke(response: CmdGrp1Model.Response?) {
        activity.mCmdGrp1ProdChkStkTyp = response
        activity.warpCmdGrp3ProdChkStk {
            onNext()
        }
    }
}
