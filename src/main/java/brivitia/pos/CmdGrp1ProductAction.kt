/*
 * Runs as a no-argument callback on the main activity. It fetches the product command-group
 * settings and copies the picture-display flag into the shared Product2Common object. It then
 * opens a product screen with request code 8 and dismisses the progress indicator.
 */
package brivitia.pos

import brivitia.common.api.ApiAlertEvent
import brivitia.common.utility.start
import brivitia.master.product.ProductActivity
import brivitia.master.product2.Product2RegisterActivity
import brivitia.master.product2.common.Product2Common
import brivitia.masterapi.product.CmdGrp1Model
import brivitia.masterapi.product.ProductApi

class CmdGrp1ProductAction(private val mainActivity: MainPosActivity) : () -> Unit {

    override operator fun invoke() {
        val api = ProductApi()
        val dataReq = CmdGrp1Model.Request()
        api.cmdGrp1(mainActivity, dataReq, ApiAlertEvent.action(mainActivity, "TAG_API_PROD_CMD_GRP_1", { _, data, _, _
            ->
            Product2Common.showProdPictFlag = data?.xMVar?.showProdPictFlag
            // Scan mode is always switched off before choosing the product screen
            data?.xMVar?.mUseProdScanFlag="N"
            when (data?.xMVar?.mUseProdScanFlag) {
                "Y" -> {
                    start(ProductActivity::class.java, mainActivity, 8)
                }
                else -> {
                    start(Product2RegisterActivity.newInstance(mainActivity), mainActivity, 8)
                }
            }

            // Progress is dismissed only inside the success callback, after the screen start has
            // been requested.
            mainActivity.dismissProgress()
        }))
    }
}
