/*
 * Stores the group-3 response, later copied as the template for new groups, then loads the listing
 * and passes onNext along.
 */
package brivitia.master.productfavorite

import brivitia.masterapi.prodchkstktyp.CmdGrp3Model

internal class WarpCmdGrp3ProdChkStkCallback(
    private val activity: ProductFavoriteActivity,
    private val onNext: () -> Unit
) : (CmdGrp3Model.Response?) -> Unit {
    override fun invoke(response: CmdGrp3Model.Response?) {
        activity.mCmdGrp3ProdChkStkTyp = response
        activity.warpGetProductProperty {
            onNext()
        }
    }
}
