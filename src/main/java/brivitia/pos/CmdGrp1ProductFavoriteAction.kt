/*
 * Runs as a no-argument callback that fetches the command-group settings under its own response
 * tag. It copies the picture flag into Product2Common and then opens the favorite-product screen
 * with request code 8.
 */
package brivitia.pos

import brivitia.common.api.ApiAlertEvent
import brivitia.common.utility.start
import brivitia.master.product2.common.Product2Common
import brivitia.master.productfavorite.ProductFavoriteActivity
import brivitia.masterapi.product.CmdGrp1Model
import brivitia.masterapi.product.ProductApi

class CmdGrp1ProductFavoriteAction(private val mainActivity: MainPosActivity) : () -> Unit {

    override operator fun invoke() {
        val api = ProductApi()
        val dataReq = CmdGrp1Model.Request()
        api.cmdGrp1(mainActivity, dataReq, ApiAlertEvent.action(mainActivity, "TAG_API_PROD_FAVORITE_CMD_GRP_1", { _, data, _, _
            ->
            Product2Common.showProdPictFlag = data?.xMVar?.showProdPictFlag
            start(ProductFavoriteActivity::class.java, mainActivity, 8)
            // Dismissed after the start request, inside the success callback.
            mainActivity.dismissProgress()
        }))
    }
}
