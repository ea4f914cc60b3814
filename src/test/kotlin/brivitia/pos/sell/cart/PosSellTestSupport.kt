package brivitia.pos.sell

import brivitia.common.app.XApp

/** Point-of-sale steps beside the shared ones of [brivitia.stockcount.StockTestSupport]: sell settings, the shop, the cart. */
object PosSellTestSupport {

    /** Sell settings as after the first-time sell setting, in [mode]. */
    fun sellSettings(mode: brivitia.common.preferences.ModeSell, firstSetting: Boolean = true) {
        XApp.instance.sellPos.apply {
            modeSell = mode
            modePick = brivitia.common.preferences.PickMode.List
            modeScan = brivitia.common.preferences.ModeScan.Scanner
            this.firstSetting = firstSetting
            quickSell = false
        }
        XApp.updateSellPos()
    }

    /** The seed's only shop and its POS set-up, as the server sends them. */
    fun shop() = brivitia.shopmasterapi.shop.ShopMasterModel.Response.ShopMaster(1, "S01", "Demo Shop", 1)

    fun mpsShop() = brivitia.shopmasterapi.shop.MPsShopPosModel.Response(arrayListOf(
        brivitia.shopmasterapi.shop.MPsShopPosModel.Response.MPsShopPosResponse(shopId = 1, billerId = "010753600002868", shopOthDiscTypIdx = 1)))

    /** An empty cart (the app's SQLite tables). */
    fun emptyCart() {
        val c = org.robolectric.RuntimeEnvironment.getApplication()
        brivitia.pos.sqllite.BasketSellTable(c).deleteAll()
        brivitia.pos.sqllite.BasketSellTableDelete(c).deleteAll()
        brivitia.pos.sqllite.SellTable(c).deleteAll()
        brivitia.pos.sqllite.PaidTable(c).deleteAll()
    }

    fun cart() = brivitia.pos.sqllite.BasketSellTable(org.robolectric.RuntimeEnvironment.getApplication()).toList()
}
