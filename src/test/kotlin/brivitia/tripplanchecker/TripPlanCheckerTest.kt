/*
 * Runs the trip plan checker in Robolectric against a local ErpStandin server, entering through
 * the warehouse menu. The test scans a trip plan, then an unknown barcode that must raise the
 * not-found alert, then a product of the plan, which opens the details fragment showing the total
 * ordered. Each step is polled with waitFor, because results appear only after the main looper
 * runs and the server answers.
 */
package brivitia.tripplanchecker

import brivitia.common.widget.XTextView
import brivitia.trip.TripTestSupport
import brivitia.trip.TripTestSupport.dialogTexts
import brivitia.trip.TripTestSupport.fromMenu
import brivitia.trip.TripTestSupport.scanInFragment
import brivitia.trip.TripTestSupport.signIn
import brivitia.trip.TripTestSupport.waitFor
import brivitia.tripplanchecker.fragment.TripPlanCheckerDetailsFragment
import brivitia.tripplanchecker.fragment.TripPlanCheckerFragment
import com.brivitia.erpmobile29.R
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Trip plan checker (module 490101) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class TripPlanCheckerTest {
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        server = TripTestSupport.startServer()
        signIn()
    }

    @After
    fun tearDown() {
        server.stop()
        TripTestSupport.releaseFirebaseApps()
    }

    @Test
    fun checkTripPlanByScanning() {
        val activity = fromMenu(R.string.tripPlanChecker, TripPlanCheckerActivity::class.java)
        val checker = activity.supportFragmentManager.findFragmentByTag("TripPlanCheckerFragment") as TripPlanCheckerFragment
        // The screen is ready once its first scan item shows the department from the server.
        waitFor("the department") { checker.itemScan?.firstOrNull()?.value == "WH : Main Warehouse" }

        scanInFragment(checker.requireView(), "TP-0001")
        // A non-null checker record means the plan was found; the route is then read from the scan
        // item whose title is TITLE_ROUTE.
        waitFor("the trip plan") { checker.mX490101TripPlanChecker != null }
        assertEquals("R01 : North route", checker.itemScan?.first { it?.title == checker.TITLE_ROUTE }?.value)

        // A barcode the plan does not hold is refused and the screen stays.
        scanInFragment(checker.requireView(), "0000000000000")
        waitFor("the not-found alert") { dialogTexts(activity).contains(activity.getString(R.string.data_not_found)) }

        scanInFragment(checker.requireView(), "8850000000101")
        waitFor("the details page") {
            // Each poll adds 50 ms of real time on top of waitFor's own 10 ms, giving the details
            // page longer between looper runs.
            Thread.sleep(50)
            activity.supportFragmentManager.findFragmentByTag("TripPlanCheckerDetailsFragment") != null
        }
        val details = activity.supportFragmentManager.findFragmentByTag("TripPlanCheckerDetailsFragment") as TripPlanCheckerDetailsFragment
        // The fragment can be found by tag before its view is created.
        waitFor("the details") { details.view != null }
        // Two customers ordered the product on this plan: 3 + 2 bottles.
        val total = details.requireView().findViewById<XTextView>(R.id.tvNumberOfSalesOrders).text.toString()
        // Only the leading number is checked; on failure the message shows the whole text.
        assertTrue(total, total.startsWith("5"))
    }
}
