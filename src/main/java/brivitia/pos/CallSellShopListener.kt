/*
 * Decides which selling screen to open from the shop list returned by a shop-master request. A
 * single shop opens the first-setting screen, or, once that setting is done, triggers a second
 * request for the shop's POS data using the device id. A non-empty answer to that request opens
 * the scan or pick selling screen, chosen by the configured sell mode, and then empties four local
 * basket, sell and paid tables. Several shops open a shop-selection screen instead, and a null or
 * empty list does nothing.
 */
package brivitia.pos

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.preferences.ModeSell
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.start
import brivitia.pos.sell.PickSellActivity
import brivitia.pos.sell.ScanSellActivity
import brivitia.pos.sell.ShopSelectActivity
import brivitia.pos.setting.SettingFirstSellActivity
import brivitia.pos.sqllite.BasketSellTable
import brivitia.pos.sqllite.BasketSellTableDelete
import brivitia.pos.sqllite.PaidTable
import brivitia.pos.sqllite.SellTable
import brivitia.shopmasterapi.shop.MPsShopPosModel
import brivitia.shopmasterapi.shop.ShopApi
import brivitia.shopmasterapi.shop.ShopMasterModel

/**
 * Success callback for the shop-master request; mainActivity hosts the screens it launches and
 * owns the loading progress it dismisses.
 */
class CallSellShopListener(private val mainActivity: MainPosActivity,
                           activity: AppCompatActivity,
                           tagRes: String) :
    ApiAlertActivityListener<ShopMasterModel.Response>(activity, tagRes) {

    override fun alertSuccess(oResponse: ServiceResponse, data: ShopMasterModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        val oList = data?.shopMaster
        // A null response or a null list skips everything, and so does an empty list at the size
        // check below.
        oList?.let { it ->
            if (it.size > 0) {
                if (it.size == 1) {
                    val onlyShop = it[0]
                    // Only an explicit true counts here; a missing app instance, missing sell
                    // settings or a null flag all lead to the first-setting screen.
                    if (XApp.getInstance()?.sellPos?.firstSetting == true) {
                        val api = ShopApi()
                        val dataReq = MPsShopPosModel.Request()
                        dataReq.shopId = onlyShop.shopId
                        dataReq.macAddress = XApp.getInstance()?.deviceInfo?.deviceId
                        api.getMPsShopPos(mainActivity, dataReq, object : ApiAlertActivityListener<MPsShopPosModel.Response>(mainActivity, "TAG_API_MPS_SHOP_MASTER") {
                            override fun alertSuccess(oResponse: ServiceResponse, data: MPsShopPosModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                                dismissLoadingProgress(mainActivity, mainActivity.supportFragmentManager)
                                // A null or empty shop-POS list leaves the current screen as it is
                                // and keeps the local tables.
                                if ((data?.mPsShopPosResponse?.size ?: 0) > 0) {
                                    when (XApp.getInstance()?.sellPos?.modeSell) {
                                        ModeSell.Scan -> {
                                            val intent = ScanSellActivity.newInstance(mainActivity, data, onlyShop)
                                            // Request code 1 marks the result of a selling screen;
                                            // the pick branch uses the same code.
                                            start(intent, mainActivity, 1)
                                        }
                                        ModeSell.Pick -> {
                                            val intent = PickSellActivity.newInstance(mainActivity, data, onlyShop)
                                            start(intent, mainActivity, 1)
                                        }
                                        else -> {}
                                    }
                                    // The tables are emptied whenever shop-POS data came back,
                                    // even when the sell mode matched neither branch and no screen
                                    // was started.
                                    BasketSellTableDelete(mainActivity).deleteAll()
                                    BasketSellTable(mainActivity).deleteAll()
                                    SellTable(mainActivity).deleteAll()
                                    PaidTable(mainActivity).deleteAll()
                                }
                            }
                        })
                    } else {
                        dismissLoadingProgress(mainActivity, mainActivity.supportFragmentManager)
                        start(SettingFirstSellActivity.newInstance(mainActivity, onlyShop), mainActivity)
                    }
                } else {
                    // The whole list is passed on so the user can choose a shop; request code 0
                    // keeps this result apart from the selling screens' code 1.
                    start(ShopSelectActivity.newInstance(mainActivity, it), mainActivity, 0)
                }
            }
        }
    }
}
