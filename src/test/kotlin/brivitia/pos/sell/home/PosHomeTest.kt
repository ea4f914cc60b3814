/*
 * Drives the POS home screen under Robolectric against an ErpStandin server started for each test,
 * after signing in and clearing the cart's SQLite tables. Each test writes the sell settings,
 * starts MainPosActivity, waits for its tile list and taps the sell tile. The two tests differ
 * only in the stored firstSetting flag and in the screen they expect that tap to open.
 */
package brivitia.pos.sell

import brivitia.stockcount.StockTestSupport
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.app.XApp
import brivitia.common.preferences.ModeSell
import brivitia.pos.MainPosActivity
import brivitia.pos.setting.SettingFirstSellActivity
import brivitia.pos.sell.PosSellTestSupport.emptyCart
import brivitia.stockcount.StockTestSupport.nextOnceStarted
import brivitia.stockcount.StockTestSupport.rowWithText
import brivitia.pos.sell.PosSellTestSupport.sellSettings
import brivitia.stockcount.StockTestSupport.signIn
import brivitia.stockcount.StockTestSupport.start
import brivitia.stockcount.StockTestSupport.tap
import brivitia.stockcount.StockTestSupport.waitFor
import com.brivitia.erpmobile29.R
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The POS home: its sell tile opens the shop's storefront, after the shop's first sell setting. */
@RunWith(RobolectricTestRunner::class)
class PosHomeTest {
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        // Started before signIn and emptyCart and stopped in tearDown, so each test runs against
        // its own server.
        server = StockTestSupport.startServer()
        signIn()
        emptyCart()
    }

    @After
    fun tearDown() {
        server.stop()
        StockTestSupport.releaseFirebaseApps()
    }

    @Test
    fun homeSellTileOpensTheOnlyShopsPickScreen() {
        sellSettings(ModeSell.Pick)
        val home = start(MainPosActivity::class.java)
        val tiles = home.findViewById<RecyclerView>(R.id.recyclerView)
        // The tiles fill in later; tapping before the adapter has rows would find no sell tile.
        waitFor("the home tiles") { (tiles.adapter?.itemCount ?: 0) > 0 }
        tap(rowWithText(tiles, home.getString(R.string.sell)))
        val pick = nextOnceStarted(home, PickSellActivity::class.java).activity
        // Shop id 1 is the one PosSellTestSupport.shop and mpsShop give.
        assertEquals(1, pick.mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.shopId)
    }

    @Test
    fun aShopSellsOnlyAfterItsFirstSellSetting() {
        sellSettings(ModeSell.Pick, firstSetting = false)
        val home = start(MainPosActivity::class.java)
        val tiles = home.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the home tiles") { (tiles.adapter?.itemCount ?: 0) > 0 }
        tap(rowWithText(tiles, home.getString(R.string.sell)))
        // peekNextStartedActivity leaves the intent queued, so nextStartedActivity can take it
        // below and the setting screen can be started with that same intent.
        waitFor("the first-sell setting screen") { org.robolectric.Shadows.shadowOf(home).peekNextStartedActivity() != null }
        val started = org.robolectric.Shadows.shadowOf(home).nextStartedActivity
        assertEquals(SettingFirstSellActivity::class.java.name, started.component?.className)
        val setting = start(SettingFirstSellActivity::class.java, started)
        StockTestSupport.tapX(setting, R.id.button_Save)
        // Saving the setting screen must set firstSetting in XApp's sell preferences back to true.
        assertTrue(XApp.instance.sellPos.firstSetting)
    }

}
