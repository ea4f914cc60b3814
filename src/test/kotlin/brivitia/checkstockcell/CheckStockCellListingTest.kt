/*
 * Robolectric tests run against an ErpStandin server that is started fresh before each test,
 * followed by a sign-in. countAndOpenSummary walks the scan screen through the warehouse, document
 * and cell scans, counts one barcode and moves on to the summary. save taps Save or Confirm and
 * returns the CC- number shown in the result dialog. The filter test makes one saved and one
 * confirmed count first. It then compares their listing rows.
 */
package brivitia.checkstockcell

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import brivitia.checkstockcell.bottomsheet.CheckStockCellListingBottomSheetFragment
import brivitia.checkstockcell.lookuplisting.ListCfmTypLookupMultiSelectedActivity
import brivitia.common.widget.XStatus
import brivitia.stockcount.StockTestSupport
import brivitia.stockcount.StockTestSupport.dialogTexts
import brivitia.stockcount.StockTestSupport.letIntervalDialogClose
import brivitia.stockcount.StockTestSupport.next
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
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The cell-count listing (filter, status sheet) and the item detail of a cell count's summary. */
@RunWith(RobolectricTestRunner::class)
class CheckStockCellListingTest {
    /**
     * This is replaced in every setUp, so each test talks to its own server instance.
     */
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        server = StockTestSupport.startServer()
        signIn()
    }

    @After
    fun tearDown() {
        // JUnit runs @After even when a test fails, so the server is stopped and the Firebase apps
        // are released after every test.
        server.stop()
        StockTestSupport.releaseFirebaseApps()
    }

    /** Counts [barcode] in cell C-01 of W01 / PRE-0001 and opens the summary. */
    private fun countAndOpenSummary(barcode: String): CheckStockCellSummaryActivity {
        val scan = start(CheckStockCellScanActivity::class.java, CheckStockCellScanActivity.newInstance(RuntimeEnvironment.getApplication()))
        // The helper waits for 4 rows in the scan list and for the screen to report loaded before
        // any scan is sent.
        waitFor("the scan rows") { scan.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 4 }
        StockTestSupport.waitLoaded(scan)
        val header = scan.findViewById<TextView>(R.id.textView_Header)
        // Each pair is a scanned code and the header text expected after it. For example,
        // CELL-C-01 must show as "C-01". Waiting on the exact header confirms that each step was
        // accepted before the next scan.
        for ((code, shown) in listOf("W01" to "W01 Main Warehouse", "PRE-0001" to "PRE-0001", "CELL-C-01" to "C-01")) {
            scan(scan, code)
            waitFor(shown) { header.text.toString() == shown }
        }
        scan(scan, barcode)
        // The match needs " 1 items " with spaces on both sides, so totals such as 11 or 21 do not
        // satisfy it.
        waitFor("the count") { scan.findViewById<TextView>(R.id.textView_TotalItem).text.toString().contains(" 1 items ") }
        tap(scan.findViewById<View>(R.id.materialCardView_Button_OK))
        return next(scan, CheckStockCellSummaryActivity::class.java).activity
    }

    private fun save(summary: CheckStockCellSummaryActivity, confirm: Boolean): String {
        tapX(summary, if (confirm) R.id.button_Confirm else R.id.button_Save)
        // The wait keeps the number from being read before the dialog shows a text that begins
        // with CC-. The first such text is taken.
        waitFor("the number") { dialogTexts(summary).any { it.startsWith("CC-") } }
        val number = dialogTexts(summary).first { it.startsWith("CC-") }
        // This runs only after the number has been read, so the text is taken while the dialog is
        // still showing.
        letIntervalDialogClose()
        return number
    }

    /**
     * The row is found by its document number, and its XStatus text is returned for comparison
     * between rows rather than against a literal.
     */
    private fun statusOf(list: RecyclerView, number: String) =
        rowWithText(list, number).findViewById<XStatus>(R.id.status).getText()

    @Test
    fun filterByStatusAndConfirmFromTheSheet() {
        // Two different barcodes give two separate documents, one only saved and one confirmed.
        val saved = save(countAndOpenSummary("8850000000101"), confirm = false)
        val confirmed = save(countAndOpenSummary("8850000001101"), confirm = true)

        val scan = start(CheckStockCellScanActivity::class.java, CheckStockCellScanActivity.newInstance(RuntimeEnvironment.getApplication()))
        waitFor("the scan rows") { scan.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 4 }
        StockTestSupport.waitLoaded(scan)
        shadowOf(scan).clickMenuItem(R.id.action_listing)
        val listing = next(scan, CheckStockCellListingActivity::class.java).activity
        val list = listing.findViewById<RecyclerView>(R.id.recyclerView)
        // The listing is expected to hold just the two counts made above before filtering.
        waitFor("both counts") { list.adapter?.itemCount == 2 }

        val filter = listing.supportFragmentManager.findFragmentByTag("TAG_FILTER_FRAGMENT")!!.requireView()
        tapXIn(filter, R.id.inputText_Status)
        val statuses = next(listing, ListCfmTypLookupMultiSelectedActivity::class.java)
        val statusList = statuses.activity.findViewById<RecyclerView>(R.id.recyclerView)
        // At least 6 status rows must load before "Confirmed" is tapped.
        waitFor("the statuses") { (statusList.adapter?.itemCount ?: 0) >= 6 }
        tap(rowWithText(statusList, "Confirmed"))
        tapX(statuses.activity, R.id.button_SelectedItems)
        statuses.returnResult()
        // The right button applies the filter. The wait then checks both the row count and that
        // the one row left shows the confirmed number.
        tap(filter.findViewById<View>(R.id.constraint_ButtonRight))
        waitFor("the confirmed count only") { list.adapter?.itemCount == 1 && StockTestSupport.findText(list, confirmed) != null }

        // The left button and then the right one must bring both counts back, as the wait for 2
        // rows checks.
        tap(filter.findViewById<View>(R.id.constraint_ButtonLeft))
        tap(filter.findViewById<View>(R.id.constraint_ButtonRight))
        waitFor("both counts again") { list.adapter?.itemCount == 2 }
        // Tapping the saved row's status card opens the bottom sheet that is looked up by tag
        // below.
        tap(rowWithText(list, saved).findViewById<View>(R.id.status).findViewById<View>(R.id.materialCardView_Body))
        val sheet = listing.supportFragmentManager.findFragmentByTag("TAG_BOTTOM_SHEET_LISTING") as CheckStockCellListingBottomSheetFragment
        tap(sheet.requireView().findViewById<View>(R.id.constraint_buttonDocumentConfirm))
        // The sheet asks again in a dialog held by its child fragment manager, and the right
        // button accepts.
        tapDialogRight(sheet.childFragmentManager)
        // Success means the saved row's status now equals the confirmed row's, so the check does
        // not depend on the status wording.
        waitFor("the saved count confirmed") { statusOf(list, saved) == statusOf(list, confirmed) }
    }

    /** A product line of the summary opens its detail: the product and the cells it was counted in. */
    @Test
    fun summaryLineOpensItsDetail() {
        val summary = countAndOpenSummary("8850000000101")
        val groups = summary.findViewById<RecyclerView>(R.id.recyclerView)
        // The product line is found by its product name.
        tap(rowWithText(groups, "Drinking water 600 ml"))
        val detail = next(summary, CheckStockCellItemDetailActivity::class.java).activity
        assertEquals("Drinking water 600 ml", detail.findViewById<TextView>(R.id.textView_ProductName).text.toString())
        val cells = detail.findViewById<RecyclerView>(R.id.recyclerView)
        // Exactly one cell row is expected, since the product was counted only in C-01.
        assertEquals(1, cells.adapter?.itemCount)
        rowWithText(cells, "C-01")
    }
}
