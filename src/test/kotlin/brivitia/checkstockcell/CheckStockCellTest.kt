/*
 * Drives the cell stock count screens under Robolectric against a local ErpStandin server started
 * for each test. openOnCell prepares every flow by scanning a warehouse, a preparation number and
 * a cell in that order, and it waits for the header to show each one before sending the next scan.
 * The tests then count products and follow the flow to the summary, the listing, the item detail
 * or the not-found dialog, reading the header and total text views as they go. The last test
 * drives the activity lifecycle directly to check that the camera does not start late.
 */
package brivitia.checkstockcell

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.app.XApp
import brivitia.common.preferences.ModeScan
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.widget.XStatus
import brivitia.stockcount.StockTestSupport
import brivitia.stockcount.StockTestSupport.dialogTexts
import brivitia.stockcount.StockTestSupport.letIntervalDialogClose
import brivitia.stockcount.StockTestSupport.next
import brivitia.stockcount.StockTestSupport.pass
import brivitia.stockcount.StockTestSupport.rowWithText
import brivitia.stockcount.StockTestSupport.scan
import brivitia.stockcount.StockTestSupport.signIn
import brivitia.stockcount.StockTestSupport.start
import brivitia.stockcount.StockTestSupport.tap
import brivitia.stockcount.StockTestSupport.tapDialogRight
import brivitia.stockcount.StockTestSupport.tapX
import brivitia.stockcount.StockTestSupport.tapXIn
import brivitia.stockcount.StockTestSupport.waitFor
import com.brivitia.erpmobile29.R
import com.google.android.gms.vision.CameraSource
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Cell stock count (module 62101) by scanning, its summary and its listing, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class CheckStockCellTest {
    /**
     * Started in setUp and stopped in tearDown, so each test talks to its own server.
     */
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        server = StockTestSupport.startServer()
        signIn()
    }

    @After
    fun tearDown() {
        server.stop()
        StockTestSupport.releaseFirebaseApps()
    }

    /**
     * The header shows the value of the step just scanned, such as the warehouse name, the
     * preparation number, the cell or a product barcode.
     */
    private fun header(scan: CheckStockCellScanActivity) = scan.findViewById<TextView>(R.id.textView_Header).text.toString()
    /**
     * The waits look for parts of this text such as " 1 items 2 ": after the same barcode is
     * scanned twice there is still one line, but its count has gone from 1 to 2.
     */
    private fun total(scan: CheckStockCellScanActivity) = scan.findViewById<TextView>(R.id.textView_TotalItem).text.toString()

    /** Opens the scan screen and scans warehouse W01, preparation PRE-0001 and cell C-01. */
    private fun openOnCell(): CheckStockCellScanActivity {
        val scan = start(CheckStockCellScanActivity::class.java, CheckStockCellScanActivity.newInstance(RuntimeEnvironment.getApplication()))
        val rows = scan.findViewById<RecyclerView>(R.id.recyclerView)
        // warehouse, preparation number, cell, product (no locations or pallets in this module)
        waitFor("the scan rows") { rows.adapter?.itemCount == 4 }
        StockTestSupport.waitLoaded(scan)
        scan(scan, "W01")
        waitFor("the warehouse") { header(scan) == "W01 Main Warehouse" }
        scan(scan, "PRE-0001")
        waitFor("the preparation") { header(scan) == "PRE-0001" }
        // The cell is scanned only after the preparation is shown, because each wait on the header
        // makes sure the previous step has been accepted.
        scan(scan, "CELL-C-01")
        waitFor("the cell") { header(scan) == "C-01" }
        return scan
    }

    private fun countTwoBottles(scan: CheckStockCellScanActivity) {
        scan(scan, "8850000000101")
        // Waiting between the two scans makes sure the first bottle is counted before the second
        // scan is sent.
        waitFor("the first bottle") { total(scan).contains(" 1 items 1 ") }
        scan(scan, "8850000000101")
        waitFor("the second bottle") { total(scan).contains(" 1 items 2 ") }
    }

    /** Warehouse, preparation, cell, two scans of a product; OK opens the summary, which saves it. */
    @Test
    fun countACellAndSave() {
        val scan = openOnCell()
        countTwoBottles(scan)
        tap(scan.findViewById<View>(R.id.materialCardView_Button_OK))
        // next() returns the activity that the OK tap started.
        val summary = next(scan, CheckStockCellSummaryActivity::class.java).activity
        val groups = summary.findViewById<RecyclerView>(R.id.recyclerView)
        // Two scans of one product make a single group in the summary.
        assertEquals(1, groups.adapter?.itemCount)
        tapX(summary, R.id.button_Save)
        // Saving is confirmed by a dialog that shows the new count number, which starts with
        // "CC-".
        waitFor("the saved dialog") { dialogTexts(summary).any { it.startsWith("CC-") } }
    }

    /** Leaving with counted items asks to save; saving keeps the draft, which the listing reopens on the scan screen. */
    @Test
    fun draftIsSavedOnBackAndReopenedFromTheListing() {
        val scan = openOnCell()
        countTwoBottles(scan)
        // Going back with counted items raises a question, and its right button chooses to save.
        scan.onBackPressed()
        tapDialogRight(scan.supportFragmentManager)
        waitFor("the saved dialog") { dialogTexts(scan).any { it.startsWith("CC-") } }
        // The number is kept so the draft's row can be found in the listing later.
        val number = dialogTexts(scan).first { it.startsWith("CC-") }
        letIntervalDialogClose()
        // Once the timed dialog has closed, the scan activity is finishing.
        assertTrue(scan.isFinishing)

        // A fresh scan activity on the same server, from which the listing is opened.
        val again = start(CheckStockCellScanActivity::class.java, CheckStockCellScanActivity.newInstance(RuntimeEnvironment.getApplication()))
        waitFor("the scan rows") { again.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 4 }
        StockTestSupport.waitLoaded(again)
        shadowOf(again).clickMenuItem(R.id.action_listing)
        val listing = next(again, CheckStockCellListingActivity::class.java).activity
        val list = listing.findViewById<RecyclerView>(R.id.recyclerView)
        // The list is laid out on every poll, so rows loaded from the server have views before the
        // number is searched for.
        waitFor("the draft in the listing") { StockTestSupport.findText(list.also { StockTestSupport.layout(it) }, number) != null }
        tap(rowWithText(list, number))
        val reopened = StockTestSupport.nextOnceStarted(listing, CheckStockCellScanActivity::class.java).activity
        // The reopened draft still has its one line with a count of 2.
        waitFor("the draft's items") { total(reopened).contains(" 1 items 2 ") }
        // the warehouse row shows the draft's warehouse as the server names it
        rowWithText(reopened.findViewById(R.id.recyclerView), "W01 : Main Warehouse")
        // ... its preparation number, and the cell its line was counted in
        waitFor("the preparation number") { header(reopened) == "PRE-0001" }
        tap(reopened.findViewById<View>(R.id.materialCardView_Button_OK))
        val summary = next(reopened, CheckStockCellSummaryActivity::class.java).activity
        // Tapping the product in the summary opens its item detail, which must list cell C-01.
        tap(rowWithText(summary.findViewById(R.id.recyclerView), "Drinking water 600 ml"))
        rowWithText(next(summary, CheckStockCellItemDetailActivity::class.java).activity.findViewById(R.id.recyclerView), "C-01")
    }

    /** A cell the preparation does not know is refused; an unknown product barcode is still counted under its barcode. */
    @Test
    fun unknownCellIsRefusedUnknownProductIsCountedByBarcode() {
        val scan = openOnCell()
        // Tapping the cell row makes the cell step the target of the next scan.
        tap(rowWithText(scan.findViewById(R.id.recyclerView), scan.getString(R.string.cell)))
        scan(scan, "CELL-X-99")
        waitFor("the not-found message") { dialogTexts(scan).contains(scan.getString(R.string.cell_not_found)) }
        // The refused cell leaves the current cell C-01 in the header.
        assertEquals("C-01", header(scan))
        // OK closes the message and the scan goes on
        tapXIn(scan.supportFragmentManager.findFragmentByTag("TAG_DIALOG_BARCODE_NOT_FOUND")!!.requireView(), R.id.btnOk)
        assertFalse(dialogTexts(scan).contains(scan.getString(R.string.cell_not_found)))

        tap(rowWithText(scan.findViewById(R.id.recyclerView), scan.getString(R.string.product)))
        // The product row is the scan target again, and this barcode is counted as one item even
        // though it matches no product.
        scan(scan, "0000000000000")
        waitFor("the unknown item") { total(scan).contains(" 1 items 1 ") }
        // With no product found, the header shows the raw barcode.
        assertEquals("0000000000000", header(scan).trim())
    }

    /** The scan screen left before the camera's start delay has passed does not start the camera in the background. */
    @Test
    fun cameraStaysOffWhenLeftBeforeItStarts() {
        // Camera permission and the camera scan mode make the activity prepare a camera source.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        XApp.instance.stockCount.modeScan = ModeScan.Camera
        val scan = Robolectric.buildActivity(CheckStockCellScanActivity::class.java,
            CheckStockCellScanActivity.newInstance(RuntimeEnvironment.getApplication())).setup().pause().stop().get()
        // Moves the clock 100 ms past SCAN_DELAY, so any start that was still scheduled would have
        // run by now.
        pass(AlertSoundScanBarcodeUtil.SCAN_DELAY + 100)
        // cameraSource is a private field, so it is read by reflection.
        assertFalse((CheckStockCellScanActivity::class.java.getDeclaredField("cameraSource").apply { isAccessible = true }.get(scan) as CameraSource).isRunning)
    }
}
