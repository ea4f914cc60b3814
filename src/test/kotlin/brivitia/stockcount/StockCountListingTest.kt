/*
 * Saves two counts through the scanner flow, one with Save and one with Confirm, then opens the
 * listing from the entry screen's menu. The filter fragment and the multi-select status lookup
 * narrow the list to confirmed counts and then clear it again. Finally the saved count is
 * confirmed from its row's bottom sheet, and its status is compared with the already confirmed
 * one.
 */
package brivitia.stockcount

import android.view.View
import androidx.fragment.app.DialogFragment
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
import brivitia.stockcount.StockTestSupport.tapXIn
import brivitia.stockcount.StockTestSupport.waitFor
import brivitia.stockcount.bottomsheet.StockCountListingBottomSheetFragment
import brivitia.stockcount.lookup.ListCfmTypLookupMultiSelectedActivity
import com.brivitia.erpmobile29.R
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The stock-count listing: filter by status, and change a count's status from its sheet. */
@RunWith(RobolectricTestRunner::class)
class StockCountListingTest {
    /**
     * Per test, so the listing holds only the counts saved here.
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

    /** Saves a count from its summary and returns its number. */
    private fun saveCount(confirm: Boolean): String {
        val summary = countOnScanner("8850000000101").activity
        tapX(summary, if (confirm) R.id.button_Confirm else R.id.button_Save)
        waitFor("the number") { dialogTexts(summary).any { it.startsWith("SC-") } }
        val number = dialogTexts(summary).first { it.startsWith("SC-") }
        // The result dialog must close before the next screen is driven.
        letIntervalDialogClose()
        return number
    }

    /**
     * Reads the status label of the row showing that number; comparing two rows avoids relying on
     * the label's wording.
     */
    private fun statusOf(list: RecyclerView, number: String) =
        rowWithText(list, number).findViewById<XStatus>(R.id.status).getText()

    @Test
    fun filterByStatusAndConfirmFromTheSheet() {
        val saved = saveCount(confirm = false)
        val confirmed = saveCount(confirm = true)

        // The listing is opened from the entry screen's menu, which hands it the module settings.
        val entry = start(StockCountActivity::class.java, StockCountActivity.newInstance(RuntimeEnvironment.getApplication()))
        val docNo = entry.findViewById<View>(R.id.inputText_DocumentNo).findViewById<android.widget.EditText>(R.id.editText_Text)
        waitFor("the module settings") { docNo.hint?.toString() == entry.getString(R.string.create_auto) }
        org.robolectric.Shadows.shadowOf(entry).clickMenuItem(R.id.action_listing)
        val listing = next(entry, StockCountListingActivity::class.java).activity
        val list = listing.findViewById<RecyclerView>(R.id.recyclerView)
        // Exactly the two counts saved above.
        waitFor("both counts") { list.adapter?.itemCount == 2 }

        // Filter: only confirmed counts.
        val filter = listing.supportFragmentManager.findFragmentByTag("TAG_FILTER_FRAGMENT")!!.requireView()
        tapXIn(filter, R.id.inputText_Status)
        val statuses = next(listing, ListCfmTypLookupMultiSelectedActivity::class.java)
        val statusList = statuses.activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the statuses") { (statusList.adapter?.itemCount ?: 0) >= 6 }
        // Marks Confirmed; the selection is handed back only once SelectedItems is tapped and the
        // result returned.
        tap(rowWithText(statusList, "Confirmed"))
        tapX(statuses.activity, R.id.button_SelectedItems)
        statuses.returnResult()
        // The right button applies the filter.
        tap(filter.findViewById<View>(R.id.constraint_ButtonRight))
        waitFor("the confirmed count only") { list.adapter?.itemCount == 1 && StockTestSupport.findText(list, confirmed) != null }

        // Clear the filter, then confirm the saved count from its status sheet.
        tap(filter.findViewById<View>(R.id.constraint_ButtonLeft))
        tap(filter.findViewById<View>(R.id.constraint_ButtonRight))
        waitFor("both counts again") { list.adapter?.itemCount == 2 }
        // Tapping the status chip's card opens that row's bottom sheet.
        tap(rowWithText(list, saved).findViewById<View>(R.id.status).findViewById<View>(R.id.materialCardView_Body))
        val sheet = listing.supportFragmentManager.findFragmentByTag("TAG_BOTTOM_SHEET_LISTING") as StockCountListingBottomSheetFragment
        tap(sheet.requireView().findViewById<View>(R.id.constraint_buttonDocumentConfirm))
        // The question dialog belongs to the sheet, so it is looked up in the sheet's child
        // fragment manager.
        tapDialogRight(sheet.childFragmentManager)
        // Done once the saved row shows the same status as the confirmed one.
        waitFor("the saved count confirmed") { statusOf(list, saved) == statusOf(list, confirmed) }
    }
}
