package brivitia.tripplancompare

import androidx.recyclerview.widget.RecyclerView
import brivitia.tripplancompare.TripPlanCompareTestSupport.dialogTexts
import brivitia.tripplancompare.TripPlanCompareTestSupport.next
import brivitia.tripplancompare.TripPlanCompareTestSupport.rowWithText
import brivitia.tripplancompare.TripPlanCompareTestSupport.scan
import brivitia.tripplancompare.TripPlanCompareTestSupport.signIn
import brivitia.tripplancompare.TripPlanCompareTestSupport.start
import brivitia.tripplancompare.TripPlanCompareTestSupport.tap
import brivitia.tripplancompare.TripPlanCompareTestSupport.tapX
import brivitia.tripplancompare.TripPlanCompareTestSupport.waitFor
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

/** Pick products per delivery plan (trip plan compare, module 490102) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class TripPlanCompareTest {
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        server = TripPlanCompareTestSupport.startServer()
        signIn()
    }

    @After
    fun tearDown() {
        server.stop()
        TripPlanCompareTestSupport.releaseFirebaseApps()
    }

    /** A field of the scan screen (the screen keeps its document in internal fields). */
    @Suppress("UNCHECKED_CAST")
    private fun <T> field(screen: TripPlanCompareScanActivity, name: String): T? =
        TripPlanCompareScanActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(screen) as T?

    private fun document(screen: TripPlanCompareScanActivity) =
        field<brivitia.tripplancompareapi.CmdGrp3Model.Response>(screen, "mCmdGrp3Retrieve")?.tTripPlanCompare

    private fun products(screen: TripPlanCompareScanActivity) = document(screen)?.tTripPlanCompareProd

    /** The scan screen with delivery plan TP-0001 scanned. */
    private fun withPlan(): TripPlanCompareScanActivity {
        val screen = start(TripPlanCompareScanActivity::class.java, TripPlanCompareScanActivity.newInstance(RuntimeEnvironment.getApplication()))
        waitFor("the pick template") { document(screen) != null }
        scan(screen, "TP-0001")
        waitFor("the delivery plan") { document(screen)?.tripPlanId == 7001 }
        return screen
    }

    /** Picks two bottles and opens the summary. */
    private fun summary(): TripPlanCompareSummaryActivity {
        val screen = withPlan()
        scan(screen, "8850000000101")
        scan(screen, "8850000000101")
        waitFor("two bottles picked") { products(screen)?.firstOrNull()?.tripPlanCompareQty == 2.0 }
        tap(screen.findViewById(R.id.materialCardView_Button_OK))
        return next(screen, TripPlanCompareSummaryActivity::class.java).activity
    }

    @Test
    fun pickProductsAgainstDeliveryPlan() {
        val screen = withPlan()
        assertEquals("R01 : North route", document(screen)?.shipRouteIdXShow ?: field<ArrayList<brivitia.tripplancompareapi.lookup.LookupTTripPlanCompareTripPlanIdModel.Response>>(screen, "mLookupTTripPlanCompareTripPlanIds")?.first()?.shipRouteIdXShow)

        scan(screen, "0000000000000")
        waitFor("the not-found alert") { dialogTexts(screen).contains(screen.getString(R.string.barcode_in_the_system_not_found)) }
        assertTrue(products(screen).isNullOrEmpty())

        scan(screen, "8850000000101")
        waitFor("the bottle picked") { products(screen)?.size == 1 }
        assertEquals(101, products(screen)?.first()?.prodId)
        assertEquals(1.0, products(screen)?.first()?.tripPlanCompareQty)
    }

    @Test
    fun reviewPickSummaryAndSave() {
        val summary = summary()
        val rows = summary.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the picked product") { (rows.adapter?.itemCount ?: 0) == 1 }
        rowWithText(rows, "Drinking water 600 ml")

        tapX(summary, R.id.button_Save)
        waitFor("the saved pick") { dialogTexts(summary).any { it.startsWith("TRIPPLANCOMPARE-") } }
        assertTrue(dialogTexts(summary).contains(summary.getString(R.string.save_completed)))
    }

    @Test
    fun browsePickDocuments() {
        val summary = summary()
        tapX(summary, R.id.button_Save)
        waitFor("the saved pick") { dialogTexts(summary).any { it.startsWith("TRIPPLANCOMPARE-") } }
        val no = dialogTexts(summary).first { it.startsWith("TRIPPLANCOMPARE-") }

        val listing = start(TripPlanCompareListingActivity::class.java, TripPlanCompareListingActivity.newInstance(RuntimeEnvironment.getApplication()))
        val list = listing.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the pick documents") { (list.adapter?.itemCount ?: 0) >= 1 }
        rowWithText(list, no)
    }
}
