/*
 * Drives the stock-count scan screen under Robolectric against a local ErpStandin server that is
 * started fresh for each test. Every test opens the screen through openScan, then feeds barcodes
 * with the shared scan helper, which sets the text and sends Enter. After each scan the test polls
 * the header or footer text until the screen has reacted. The order is always warehouse, then
 * location, then product. Hand-offs to the summary or entry screen are followed with next, which
 * reads the activity the current screen last started for a result.
 */
package brivitia.stockcount

import android.view.View
import android.widget.TextView
import brivitia.common.app.XApp
import brivitia.common.preferences.ModeActivity
import brivitia.stockcount.StockTestSupport.dialogTexts
import brivitia.stockcount.StockTestSupport.next
import brivitia.stockcount.StockTestSupport.scan
import brivitia.stockcount.StockTestSupport.signIn
import brivitia.stockcount.StockTestSupport.start
import brivitia.stockcount.StockTestSupport.tap
import brivitia.stockcount.StockTestSupport.tapX
import brivitia.stockcount.StockTestSupport.waitFor
import com.brivitia.erpmobile29.R
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Stock count update by scanning (module 153101, locations in use) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class StockCountScanTest {
    /**
     * Assigned in setUp and read in tearDown, so each test gets its own server and then stops it.
     */
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        // Starting the server also writes its base URL into the app's stored info, so it runs
        // before any screen is created.
        server = StockTestSupport.startServer()
        signIn()
    }

    @After
    fun tearDown() {
        server.stop()
        // The application's named Firebase apps may exist only once per process, so they are
        // cleared for the next test's application.
        StockTestSupport.releaseFirebaseApps()
    }

    private fun openScan(): StockCountScanActivity {
        val scan = start(StockCountScanActivity::class.java, StockCountScanActivity.newInstance(RuntimeEnvironment.getApplication()))
        val rows = scan.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        // warehouse, location (the module uses locations), product
        waitFor("the scan rows") { rows.adapter?.itemCount == 3 }
        // A row count of three is not enough on its own; the progress dialog fragment must also be
        // gone before the first scan.
        StockTestSupport.waitLoaded(scan)
        return scan
    }

    /**
     * Tests match only the end of this text: scanning one product twice should end in " 1 items
     * 2", one line with a total of two.
     */
    private fun footer(scan: StockCountScanActivity) = scan.findViewById<TextView>(R.id.textView_TotalItem).text.toString()

    /** Warehouse, location, then the same product twice: one line of 2, saved from the summary. */
    @Test
    fun countByScanningAndSave() {
        val scan = openScan()
        // The header shows the warehouse name after this scan and switches to the location code
        // after the next one, so each step waits for its own header text.
        scan(scan, "W01")
        waitFor("the warehouse") { scan.findViewById<TextView>(R.id.textView_Header).text.toString() == "W01 Main Warehouse" }
        scan(scan, "LOC-A-01")
        waitFor("the location") { scan.findViewById<TextView>(R.id.textView_Header).text.toString() == "A-01" }
        scan(scan, "8850000000103")
        // The product lookup goes through the server, so waitFor idles the main looper and retries
        // every 10 ms, for up to 20 s by default.
        waitFor("the first count") { footer(scan).endsWith(" 1 items 1") }
        scan(scan, "8850000000103")
        waitFor("the second count") { footer(scan).endsWith(" 1 items 2") }

        // tap first lets 700 ms pass, so the screen's single-click guard does not swallow the
        // press.
        tap(scan.findViewById<View>(R.id.materialCardView_Button_OK))
        // Fails if the scan screen started no activity, or started one of another class.
        val summary = next(scan, StockCountSummaryActivity::class.java)
        tapX(summary.activity, R.id.button_Save)
        // Only the "SC-" prefix of the saved document number is checked.
        waitFor("the saved dialog") { dialogTexts(summary.activity).any { it.startsWith("SC-") } }
    }

    /** A barcode nothing knows is refused with a message and counts nothing; an empty field does nothing. */
    @Test
    fun unknownProductBarcodeCountsNothing() {
        val scan = openScan()
        // Checked right away rather than with waitFor, because an empty scan should show nothing;
        // dialogTexts idles the looper before it collects.
        scan(scan, "")
        assertTrue(dialogTexts(scan).isEmpty())
        scan(scan, "W01")
        waitFor("the warehouse") { scan.findViewById<TextView>(R.id.textView_Header).text.toString() == "W01 Main Warehouse" }
        scan(scan, "LOC-A-01")
        waitFor("the location") { scan.findViewById<TextView>(R.id.textView_Header).text.toString() == "A-01" }
        scan(scan, "0000000000000")
        waitFor("the not-found message") { dialogTexts(scan).contains(scan.getString(R.string.product_not_found)) }
        // The not-found message is shown first, so the footer still reads zero lines and zero
        // total.
        assertTrue(footer(scan).endsWith(" 0 items 0"))
    }

    /** The switch button hands the count to the entry screen and keeps that mode for the menu, and back. */
    @Test
    fun switchButtonKeepsTheMode() {
        // The mode is set and stored before the screen opens, so the switch starts from a known
        // Scan mode.
        XApp.instance.stockCount.modeActivity = ModeActivity.Scan
        XApp.updateStockCount()
        val scan = openScan()
        tap(scan.findViewById<View>(R.id.materialCardView_ButtonSwitch))
        assertEquals(ModeActivity.Input, XApp.instance.stockCount.modeActivity)
        // Switching both writes Input mode and finishes the scan screen before the entry screen is
        // created.
        assertTrue(scan.isFinishing)
        // The entry screen is built from the intent the scan screen started and is then switched
        // back the same way.
        val entry = next(scan, StockCountActivity::class.java).activity

        tap(entry.findViewById<View>(R.id.materialCardView_ButtonSwitch))
        assertEquals(ModeActivity.Scan, XApp.instance.stockCount.modeActivity)
        next(entry, StockCountScanActivity::class.java)
        assertFalse(XApp.instance.stockCount.modeActivity == ModeActivity.Input)
    }
}
