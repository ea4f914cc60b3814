package brivitia.tripplancompare

import androidx.recyclerview.widget.RecyclerView
import brivitia.trip.TripTestSupport
import brivitia.trip.TripTestSupport.dialogTexts
import brivitia.trip.TripTestSupport.fromMenu
import brivitia.trip.TripTestSupport.next
import brivitia.trip.TripTestSupport.rowWithText
import brivitia.trip.TripTestSupport.scan
import brivitia.trip.TripTestSupport.signIn
import brivitia.trip.TripTestSupport.start
import brivitia.trip.TripTestSupport.tap
import brivitia.trip.TripTestSupport.tapX
import brivitia.trip.TripTestSupport.waitFor
import brivitia.tripplancompareapi.CmdGrp3Model
import com.brivitia.erpmobile29.R
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

/** Pick products per delivery plan (trip plan compare, module 490102) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class TripPlanCompareTest {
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

    /** A field of the scan screen (the screen keeps its document in internal fields). */
    @Suppress("UNCHECKED_CAST")
    private fun <T> field(screen: TripPlanCompareScanActivity, name: String): T? =
        TripPlanCompareScanActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(screen) as T?

    private fun document(screen: TripPlanCompareScanActivity) =
        field<brivitia.tripplancompareapi.CmdGrp3Model.Response>(screen, "mCmdGrp3Retrieve")?.tTripPlanCompare

    private fun products(screen: TripPlanCompareScanActivity) = document(screen)?.tTripPlanCompareProd

    /** The scan screen with delivery plan TP-0001 scanned. */
    private fun withPlan(): TripPlanCompareScanActivity {
        val screen = fromMenu(R.string.pick_up_the_products_according_to_the_delivery_plan, TripPlanCompareScanActivity::class.java)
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
        // a new pick is saved or confirmed, not returned
        assertEquals(android.view.View.GONE, summary.findViewById<android.view.View>(R.id.button_Return).visibility)
        // a row opens the product's details
        tap(rowWithText(rows, "Drinking water 600 ml"))
        val details = next(summary, TripPlanCompareProdDetailsActivity::class.java).activity
        assertTrue(details.findViewById<brivitia.common.widget.XTextView>(R.id.textView_ProductName).text.contains("Drinking water 600 ml"))

        tapX(summary, R.id.button_Save)
        waitFor("the saved pick") { dialogTexts(summary).any { it.startsWith("TRIPPLANCOMPARE-") } }
        assertTrue(dialogTexts(summary).contains(summary.getString(R.string.save_completed)))

        // the message closes and the saved pick is read back: its department, and two of the five bottles on hand
        TripTestSupport.pass(1600)
        waitFor("the saved pick read back") { shadowOf(summary).peekNextStartedActivityForResult() != null }
        val saved = next(summary, TripPlanCompareSummaryActivity::class.java).activity
        assertEquals("WH : Main Warehouse", saved.findViewById<brivitia.common.widget.XTextView>(R.id.textView_WithdrawalDepartment).text.toString())
        rowWithText(saved.findViewById(R.id.recyclerView), "${saved.getString(R.string.qty2)} 2/5 BTL : Bottle")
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

    /** The listing, as the scan screen opens it with the module settings it passes on, showing a document another device saved. */
    private fun listingWith(cfmTyp: String): Pair<TripPlanCompareListingActivity, android.view.View> {
        val no = TripTestSupport.post("490102/Command", """{"TTripPlanCompare":[{"Trip_Plan_Compare_Id":null,"Trip_Plan_Compare_No":null,"Cfm_Typ":"$cfmTyp","Trip_Plan_Compare_Date":"2026-12-01T00:00:00.000","Trip_Plan_Id":7001}]}""")
            .getAsJsonArray("TTripPlanCompare")[0].asJsonObject.get("Trip_Plan_Compare_No").asString
        val screen = start(TripPlanCompareScanActivity::class.java, TripPlanCompareScanActivity.newInstance(RuntimeEnvironment.getApplication()))
        waitFor("the pick template") { document(screen) != null }
        shadowOf(screen).clickMenuItem(R.id.action_listing)
        val listing = next(screen, TripPlanCompareListingActivity::class.java).activity
        val list = listing.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the pick document") { (list.adapter?.itemCount ?: 0) == 1 }
        return listing to rowWithText(list, no)
    }

    @Test
    fun listingConfirmsAPickDocument() {
        val (listing, row) = listingWith("N")
        tap(row.findViewById<android.view.View>(R.id.status).findViewById(R.id.materialCardView_Body))
        val sheet = listing.supportFragmentManager.findFragmentByTag("TAG_BOTTOM_SHEET_LISTING")!!
        tap(sheet.requireView().findViewById(R.id.constraint_buttonDocumentConfirm))
        tap(sheet.childFragmentManager.findFragmentByTag("TAG_DIALOG_CONFIRM")!!.requireView().findViewById(R.id.constraint_ButtonRight))
        waitFor("the confirmed pick document") {
            TripTestSupport.post("490102/Listing", "{}").getAsJsonArray("usp_TTripPlanCompare").single().asJsonObject.get("Cfm_Typ").asString == "Y"
        }
    }

    /** The summary of a confirmed document quick-prints: the report PDF is kept and handed to a viewer. */
    @Test
    fun summaryQuickPrintsTheReport() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).mkdirs()
        // FileProvider keeps the storage roots of the first test that used it; each test has its own
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        val (listing, row) = listingWith("Y")
        tap(row)
        waitFor("the summary") { shadowOf(listing).peekNextStartedActivityForResult() != null }
        val summary = next(listing, TripPlanCompareSummaryActivity::class.java).activity
        // the started-activity record is shared by all screens: drop the earlier ones
        while (shadowOf(summary).nextStartedActivity != null) Unit
        shadowOf(summary).clickMenuItem(R.id.action_quick_print)
        waitFor("the report viewer") { shadowOf(summary).peekNextStartedActivity() != null }
        val view = shadowOf(summary).nextStartedActivity.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        assertEquals(android.content.Intent.ACTION_VIEW, view.action)
        assertTrue(view.data.toString(), view.data!!.lastPathSegment!!.startsWith("490102_0_"))
    }

    /** A document opened from the listing stays read-only when its summary is recreated (a turn of the screen). */
    @Test
    fun aListedSummaryRecreatedStaysReadOnly() {
        val (listing, row) = listingWith("Y")
        tap(row)
        waitFor("the summary") { shadowOf(listing).peekNextStartedActivityForResult() != null }
        val controller = Robolectric.buildActivity(TripPlanCompareSummaryActivity::class.java, shadowOf(listing).nextStartedActivityForResult.intent)
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar_Bridge)
        val summary = controller.setup().recreate().get()
        assertEquals(true, (summary.findViewById<RecyclerView>(R.id.recyclerView).adapter as brivitia.tripplancompare.adapter.TripPlanCompareSummaryAdapter).readOnly)
    }

    /** The details of a product picked [qty] of 1,500 on hand, as the summary opens them. */
    private fun details(qty: Double) = start(TripPlanCompareProdDetailsActivity::class.java, TripPlanCompareProdDetailsActivity.newInstance(RuntimeEnvironment.getApplication(),
        CmdGrp3Model.Response.TTripPlanCompareProd(prodId = 101, prodIdXShow = "Drinking water 600 ml", onHandQty = 1500.0, tripPlanCompareQty = qty)))

    /** The picked quantity [details] hands back to the summary. */
    private fun returnedQty(details: TripPlanCompareProdDetailsActivity) = shadowOf(details).resultIntent
        ?.getParcelableExtra<CmdGrp3Model.Response.TTripPlanCompareProd>(TripPlanCompareProdDetailsActivity.EXT_TRIP_PLAN_COMPARE_PROD_ON_HAND)?.tripPlanCompareQty

    /** A picked quantity of a thousand or more, shown with a grouping comma, is handed back as it is on confirm. */
    @Test
    fun confirmingAThousandOrMoreKeepsTheQuantity() {
        val details = details(1200.0)
        tapX(details, R.id.button_Confirm)
        assertEquals(1200.0, returnedQty(details))
    }

    /** On a device that writes decimals with a comma, a quantity stepped up on the picker is handed back as the picker shows it. */
    @Test
    fun aSteppedQuantityIsKeptOnACommaDecimalDevice() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale("vi", "VN"))
        try {
            val details = details(1200.0)
            tap(details.findViewById<android.view.View>(R.id.inputNumberIncrement_QuantityPicked).findViewById(R.id.imageView_PlusQty))
            tapX(details, R.id.button_Confirm)
            assertEquals(1201.0, returnedQty(details))
        } finally {
            Locale.setDefault(locale)
        }
    }
}
