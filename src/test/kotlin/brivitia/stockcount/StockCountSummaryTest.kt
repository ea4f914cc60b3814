/*
 * Confirms a stock count made on the scan screen, then reopens it from the listing and cancels it
 * there. countOnScanner does the warehouse, location and product scans and returns the summary
 * screen. The document number read from the confirm dialog is the only link between the two
 * halves: it picks the listing row that opens the review screen. Each test gets its own server and
 * sign-in, as in the scan test.
 */
package brivitia.stockcount

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.widget.XStatus
import brivitia.stockcount.StockTestSupport.countOnScanner
import brivitia.stockcount.StockTestSupport.dialogTexts
import brivitia.stockcount.StockTestSupport.letIntervalDialogClose
import brivitia.stockcount.StockTestSupport.next
import brivitia.stockcount.StockTestSupport.rowWithText
import brivitia.stockcount.StockTestSupport.signIn
import brivitia.stockcount.StockTestSupport.start
import brivitia.stockcount.StockTestSupport.tap
import brivitia.stockcount.StockTestSupport.tapDialogRight
import brivitia.stockcount.StockTestSupport.tapX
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Review of a stock count: confirm it, then reopen it from the listing and cancel it. */
@RunWith(RobolectricTestRunner::class)
class StockCountSummaryTest {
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

    @Test
    fun confirmThenCancelFromTheListing() {
        // Scanning the same barcode twice gives one line with a quantity of two.
        val summary = countOnScanner("8850000000103", "8850000000103").activity
        tapX(summary, R.id.button_Confirm)
        waitFor("the confirmed dialog") { dialogTexts(summary).contains(summary.getString(R.string.confirm_completed)) }
        // The first dialog text that starts with "SC-" is taken as the document number.
        val number = dialogTexts(summary).first { it.startsWith("SC-") }
        // Waits 1.6 s so the interval dialog, which stays up for 1.5 s, has closed before the
        // listing opens.
        letIntervalDialogClose()

        val listing = start(StockCountListingActivity::class.java, StockCountListingActivity.newInstance(RuntimeEnvironment.getApplication()))
        val list = listing.findViewById<RecyclerView>(R.id.recyclerView)
        // At least one row is enough here, since the row is then found by its number rather than
        // by its position.
        waitFor("the listing") { (list.adapter?.itemCount ?: 0) >= 1 }
        tap(rowWithText(list, number))
        // nextOnceStarted waits until the listing has actually started the summary, because it may
        // wait for the server first.
        val review = StockTestSupport.nextOnceStarted(listing, StockCountSummaryActivity::class.java).activity
        // A confirmed count is shown read-only: no save or confirm, the cancel action in the menu.
        assertEquals(View.GONE, review.findViewById<View>(R.id.button_Save).visibility)
        assertEquals(View.GONE, review.findViewById<View>(R.id.button_Confirm).visibility)
        // The count header joins the stock_count and list strings around " 1 ", which matches the
        // single counted line.
        assertEquals(review.getString(R.string.stock_count) + " 1 " + review.getString(R.string.list),
            review.findViewById<android.widget.TextView>(R.id.textView_StockCountListCount).text.toString())

        assertTrue(shadowOf(review).optionsMenu.findItem(R.id.action_cancel).isVisible)
        // The cancel item opens a confirmation dialog, and its right button carries out the
        // cancellation.
        shadowOf(review).clickMenuItem(R.id.action_cancel)
        tapDialogRight(review.supportFragmentManager)
        waitFor("the cancelled dialog") { dialogTexts(review).contains(review.getString(R.string.cancel_completed)) }
    }
}
