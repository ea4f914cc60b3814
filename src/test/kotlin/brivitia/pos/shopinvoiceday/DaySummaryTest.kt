/*
 * Exercises the POS sales history, the day summary it opens and that summary's product and
 * promotion screens, against an ErpStandin server that PosReportTestSupport starts and stops
 * around each test. The history() helper starts SalesHistoryActivity and waits for exactly one
 * row, and two tests start from it. The tests check a listed day's totals and best-seller order,
 * recovery from a failed shop lookup through its retry button, today's summary opened from the
 * pick screen's menu, and a date filter that leaves the list empty.
 */
package brivitia.pos.shopinvoiceday

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.widget.XDatePicker
import brivitia.common.widget.XTextView
import brivitia.pos.invoice.PosReportTestSupport.next
import brivitia.pos.invoice.PosReportTestSupport.rowWithText
import brivitia.pos.invoice.PosReportTestSupport.start
import brivitia.pos.invoice.PosReportTestSupport.tap
import brivitia.pos.invoice.PosReportTestSupport.texts
import brivitia.pos.invoice.PosReportTestSupport.waitFor
import com.brivitia.erpmobile29.R
import brivitia.pos.invoice.PosReportTestSupport
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Locale

/** The day summary and the sales history against the stand-in's closed day DAY-7001, and today's day from the sell screen's menu. */
@RunWith(RobolectricTestRunner::class)
class DaySummaryTest {
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        server = PosReportTestSupport.startServer()
    }

    @After
    fun tearDown() = PosReportTestSupport.stopServer(server)

    /**
     * Returns the screen together with its list, so callers can tap rows or reach the filter
     * fragment. The wait asks for exactly one row, so an extra or missing day in the served data
     * fails here rather than later.
     */
    private fun history(): Pair<SalesHistoryActivity, RecyclerView> {
        val history = start(SalesHistoryActivity::class.java, SalesHistoryActivity.newInstance(RuntimeEnvironment.getApplication()))
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the sales history") { (list.adapter?.itemCount ?: 0) == 1 }
        return history to list
    }

    @Test
    fun aDayOfTheHistoryShowsItsSalesProductsAndPromotions() {
        val (history, list) = history()
        // Two shops can be picked, so each row names its shop.
        tap(rowWithText(list, "Demo Shop"))
        val day = next(history, ShopInvoiceDayActivity::class.java)
        // Only the ends of the date and total texts are checked, so any label in front of the
        // value does not matter.
        assertTrue(day.findViewById<XTextView>(R.id.textView_InvoiceDayDate).text.toString().endsWith("15/12/2026"))
        assertTrue(day.findViewById<XTextView>(R.id.textView_TotalCash).text.toString().endsWith("165.5"))
        // Best sellers: the sold products by quantity.
        val bestSellers = day.findViewById<RecyclerView>(R.id.recyclerView_BestSellers)
        rowWithText(bestSellers, "Drinking water 600 ml")
        val best = texts(bestSellers)
        // The order is what is checked here. A missing soap row gives indexOf -1 and fails the
        // assertion, and rowWithText above already makes sure the water row is there.
        assertTrue(best.indexOf("Drinking water 600 ml") < best.indexOf("Dish soap 500 ml"))

        tap(day.findViewById(R.id.textView_ViewAllProduct))
        val products = next(day, ShopInvoiceDayProdActivity::class.java)
        assertEquals(2, products.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount)

        tap(day.findViewById(R.id.materialCardView_Button_Promotion))
        val promotions = next(day, ShopInvoiceDayPromotionActivity::class.java)
        rowWithText(promotions.findViewById(R.id.recyclerView), "Year-end sale")
    }

    @Test
    fun retryingTheShopLookupAfterALostConnectionLoadsTheHistory() {
        // The working base URL is kept so it can be put back before the retry.
        val url = brivitia.common.app.XApp.instance.info.baseUrlAPI
        // A base URL with nothing answering makes the shop lookup fail, and the screen then shows
        // the connection-lost dialog under the tag below.
        brivitia.common.app.XApp.instance.info.baseUrlAPI = "http://127.0.0.1:1/Erp_Local/ErpAPI/"
        val history = start(SalesHistoryActivity::class.java, SalesHistoryActivity.newInstance(RuntimeEnvironment.getApplication()))
        val lost = "TAG_API_LOOKUP_LISTING_SHOP_ID_API_ALERT_CONNECTION_LOST"
        waitFor("the connection-lost notice") { history.supportFragmentManager.findFragmentByTag(lost) != null }
        // The URL is put back before retry is tapped so the second lookup reaches the server.
        // Tapping first would only fail again.
        brivitia.common.app.XApp.instance.info.baseUrlAPI = url
        tap(history.supportFragmentManager.findFragmentByTag(lost)!!.requireView().findViewById(R.id.constraint_ButtonRight))
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the sales history") { (list.adapter?.itemCount ?: 0) == 1 }
    }

    @Test
    fun theSellScreensMenuOpensTodaysSummaryOfTheShopsBills() {
        // setUp here only starts the server, so this test signs in itself. It sets pick mode so
        // that the sell tile opens PickSellActivity, as in the home tests.
        brivitia.stockcount.StockTestSupport.signIn()
        brivitia.pos.sell.PosSellTestSupport.sellSettings(brivitia.common.preferences.ModeSell.Pick)
        val home = start(brivitia.pos.MainPosActivity::class.java, android.content.Intent())
        val tiles = home.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the home tiles") { (tiles.adapter?.itemCount ?: 0) > 0 }
        tap(rowWithText(tiles, home.getString(R.string.sell)))
        val pick = next(home, brivitia.pos.sell.PickSellActivity::class.java)
        // The menu handler is called directly with a RoboMenuItem carrying the summary's id,
        // instead of inflating the options menu and tapping it.
        pick.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.pos_summary_day))
        val day = next(pick, ShopInvoiceDayActivity::class.java)
        // Today's confirmed bills of the shop: INV-8001 (120.00) and INV-8002 (45.50).
        assertTrue(day.findViewById<XTextView>(R.id.textView_InvoiceDayDate).text.toString().endsWith(SimpleDateFormat("dd/MM/yyyy", Locale.US).format(java.util.Date())))
        assertTrue(day.findViewById<XTextView>(R.id.textView_TotalCash).text.toString().endsWith("165.5"))
        assertEquals("2", day.findViewById<XTextView>(R.id.textView_TotalQtyBill).text.toString())
        val best = texts(day.findViewById<RecyclerView>(R.id.recyclerView_BestSellers).also { rowWithText(it, "Green tea 500 ml") })
        // Checks the full order: water, then chips, then tea. The rowWithText call above makes
        // sure the tea row exists, so its index is not -1.
        assertTrue(best.indexOf("Drinking water 600 ml") < best.indexOf("Potato chips 50 g") && best.indexOf("Potato chips 50 g") < best.indexOf("Green tea 500 ml"))
    }

    @Test
    fun aDateRangeWithoutSalesEmptiesTheHistory() {
        val (history, list) = history()
        // The filter is a fragment attached to the history screen, and first throws if none is
        // attached.
        val filter = history.supportFragmentManager.fragments.first { it is brivitia.pos.shopinvoiceday.filter.ShopInvoiceDayFilterFragment }.requireView()
        val ymd = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        filter.findViewById<XDatePicker>(R.id.datePicker_BeginDate).date = ymd.parse("2026-11-01")
        filter.findViewById<XDatePicker>(R.id.datePicker_EndDate).date = ymd.parse("2026-11-30")
        // Applies a November 2026 range that the test expects to hold no sales. The list must drop
        // to zero rows and show the empty-data layout.
        tap(filter.findViewById<View>(R.id.constraint_ButtonRight))
        waitFor("the empty history") { list.adapter?.itemCount == 0 }
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.layout_Empty_Data).visibility)
    }
}
