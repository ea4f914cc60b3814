/*
 * Exercises the car-arrangement trip screens under Robolectric against a local ErpStandin server.
 * Most tests build on arrange, which chooses a vehicle and a route through lookup screens and
 * hands each result back. They then move on through scanScreen to the scan screen, where
 * shipments, boxes and products are loaded by barcode. The trip being built lives in the
 * TripSingleton page, which the trip, scan, detail and summary screens all share. So tests assert
 * on that page's cmdGrp3Retrieve.tTrip, or on the server's listing read back through
 * TripTestSupport.post, rather than only on views. The singleton is cleared before each test.
 */
package brivitia.trip

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.widget.XStatus
import brivitia.common.widget.XTextView
import brivitia.trip.TripTestSupport.dialogTexts
import brivitia.trip.TripTestSupport.next
import brivitia.trip.TripTestSupport.rowWithText
import brivitia.trip.TripTestSupport.scan
import brivitia.trip.TripTestSupport.signIn
import brivitia.trip.TripTestSupport.start
import brivitia.trip.TripTestSupport.tap
import brivitia.trip.TripTestSupport.tapX
import brivitia.trip.TripTestSupport.waitFor
import brivitia.trip.lookup.TTripShipRouteIdLookupActivity
import brivitia.trip.lookup.TTripVehicleIdLookupActivity
import brivitia.trip.singleton.TripSingleton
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

/** Car arrangement (trip, module 402101) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class TripTest {
    /**
     * Assigned in setUp and stopped in tearDown, once per test.
     */
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        server = TripTestSupport.startServer()
        signIn()
        // The singleton page survives from one test to the next in the same process, so it is
        // emptied before each test.
        TripSingleton.getInstance().clear()
    }

    @After
    fun tearDown() {
        server.stop()
        TripTestSupport.releaseFirebaseApps()
    }

    /**
     * Reads the inner EditText of an X input widget, where the chosen value is shown.
     */
    private fun text(root: android.app.Activity, id: Int) =
        root.findViewById<View>(id).findViewById<EditText>(R.id.editText_Text).text.toString()

    /** The trip screen with a vehicle (its default driver comes along) and a route chosen. */
    private fun arrange(): TripActivity {
        val trip = TripTestSupport.fromMenu(R.string.car_arrangement, TripActivity::class.java)
        // The template trip must exist on the shared page before any input is tapped.
        waitFor("the trip template") { trip.getPage()?.cmdGrp3Retrieve?.tTrip != null }

        tapX(trip, R.id.inputText_MotorVehicle)
        val vehicle = next(trip, TTripVehicleIdLookupActivity::class.java)
        val vehicles = vehicle.activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The server's seed offers two vehicles to choose from.
        waitFor("the vehicles") { (vehicles.adapter?.itemCount ?: 0) == 2 }
        tap(rowWithText(vehicles, "V01 : Pickup truck"))
        // Picking a vehicle also brings its default driver, and the lookup finishes only after
        // that. So the test waits for the finish before handing the result back.
        waitFor("the default driver") { vehicle.activity.isFinishing }
        // returnResult passes the lookup's result code and intent to the trip screen, then idles
        // the looper.
        vehicle.returnResult()

        tapX(trip, R.id.inputText_DeliveryRoute)
        val route = next(trip, TTripShipRouteIdLookupActivity::class.java)
        val routes = route.activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the routes") { (routes.adapter?.itemCount ?: 0) == 1 }
        // Unlike the vehicle, the route result is handed back right after the tap.
        tap(rowWithText(routes, "R01 : North route"))
        route.returnResult()
        return trip
    }

    /** The scan screen of an arranged trip. */
    private fun scanScreen(trip: TripActivity): TripScanActivity {
        // Next opens the scan screen, which shows two rows: the reference document and the
        // box_and_product row.
        tapX(trip, R.id.button_Next)
        val screen = next(trip, TripScanActivity::class.java).activity
        waitFor("the scan rows") { (screen.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0) == 2 }
        return screen
    }

    @Test
    fun arrangeDeliveryTrip() {
        val trip = arrange()
        assertEquals("V01 : Pickup truck", text(trip, R.id.inputText_MotorVehicle))
        // Registration, driver name and driver mobile are all filled in from the chosen vehicle
        // and its default driver.
        assertEquals("AB-1234", text(trip, R.id.inputText_VehicleRegistration))
        assertEquals("Dan Driver", text(trip, R.id.inputText_DriverName))
        assertEquals("080-000-0001", text(trip, R.id.inputText_MobileDriver))
        assertEquals("R01 : North route", text(trip, R.id.inputText_DeliveryRoute))
        val tTrip = trip.getPage()?.cmdGrp3Retrieve?.tTrip
        // The page's ids follow the chosen vehicle and route.
        assertEquals(1, tTrip?.vehicleTypIdx)
        assertEquals(1, tTrip?.vehicleId)
        assertEquals(1, tTrip?.shipRouteId)
    }

    @Test
    fun loadShipmentAndPacksByScanning() {
        val screen = scanScreen(arrange())
        val page = TripSingleton.getInstance().getPage()!!

        scan(screen, "SH-99999")
        // An unknown shipment raises an alert and leaves the trip's shipment list null or empty.
        waitFor("the not-found alert") { dialogTexts(screen).contains(screen.getString(R.string.ref_document_not_found)) }
        assertTrue(page.cmdGrp3Retrieve?.tTrip?.tTripShip.isNullOrEmpty())

        scan(screen, "SH-00501")
        waitFor("the shipment on the trip") { page.cmdGrp3Retrieve?.tTrip?.tTripShip?.size == 1 }
        // Loading the shipment also looks up its two packs on the shared page.
        waitFor("its packs") { page.lookupVLookupShipProdPackModel?.vLookupShipProdPackResponse?.size == 2 }
        assertEquals(501, page.cmdGrp3Retrieve?.tTrip?.tTripShip?.first()?.shipId)

        val rows = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Tapping this row makes the following scans load boxes and products rather than
        // shipments.
        tap(rowWithText(rows, screen.getString(R.string.box_and_product)))
        scan(screen, "BOX-S-01")
        waitFor("the box on the trip") { page.cmdGrp3Retrieve?.tTrip?.tTripPackTyp?.size == 1 }
        scan(screen, "BOX-S-01")
        // A repeat scan of the same box raises packTypQty on the existing line rather than adding
        // a second line.
        waitFor("the second box") { page.cmdGrp3Retrieve?.tTrip?.tTripPackTyp?.first()?.packTypQty == 2.0 }
        // The shipment holds two small boxes; a third is refused.
        scan(screen, "BOX-S-01")
        waitFor("the over-qty alert") { dialogTexts(screen).contains(screen.getString(R.string.trip_over_extra_qty)) }
        // The refused scan leaves the quantity at 2.0.
        assertEquals(2.0, page.cmdGrp3Retrieve?.tTrip?.tTripPackTyp?.first()?.packTypQty)
        scan(screen, "8850000000101")
        waitFor("the product pack on the trip") { page.cmdGrp3Retrieve?.tTrip?.tTripProdPack?.first()?.prodId == 101 }
    }

    /** On a device whose locale writes decimals with a comma, a box scanned twice still counts two. */
    @Test
    fun aBoxScannedTwiceCountsTwoOnACommaDecimalDevice() {
        // The default locale is saved here and restored in finally, so later tests run in the
        // original locale even if this one fails.
        val locale = Locale.getDefault()
        Locale.setDefault(Locale("vi", "VN"))
        try {
            val screen = scanScreen(arrange())
            val page = TripSingleton.getInstance().getPage()!!
            loadSmallBox(screen, page)
            scan(screen, "BOX-S-01")
            // Under vi-VN, which writes decimals with a comma, the second scan must still raise
            // the quantity from 1 to 2.0.
            waitFor("the second box") { page.cmdGrp3Retrieve?.tTrip?.tTripPackTyp?.first()?.packTypQty == 2.0 }
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun reviewSummaryAndSave() {
        val screen = scanScreen(arrange())
        val page = TripSingleton.getInstance().getPage()!!
        scan(screen, "SH-00501")
        waitFor("the shipment") { page.cmdGrp3Retrieve?.tTrip?.tTripShip?.size == 1 }

        // OK opens the summary, which reads the same shared page.
        tap(screen.findViewById(R.id.materialCardView_Button_OK))
        val summary = next(screen, TripSummaryActivity::class.java).activity
        assertEquals("SH-00501", summary.findViewById<XTextView>(R.id.textView_DocumentRef).text.toString())
        assertEquals("V01 : Pickup truck", summary.findViewById<XTextView>(R.id.textView_MotorVehicle).text.toString())

        tapX(summary, R.id.button_Save)
        // The saved trip number starts with "TRIP-" and is shown together with save_completed.
        waitFor("the saved trip") { dialogTexts(summary).any { it.startsWith("TRIP-") } }
        assertTrue(dialogTexts(summary).contains(summary.getString(R.string.save_completed)))
    }

    @Test
    fun browseTripListing() {
        val screen = scanScreen(arrange())
        scan(screen, "SH-00501")
        waitFor("the shipment") { TripSingleton.getInstance().getPage()?.cmdGrp3Retrieve?.tTrip?.tTripShip?.size == 1 }
        tap(screen.findViewById(R.id.materialCardView_Button_OK))
        val summary = next(screen, TripSummaryActivity::class.java).activity
        tapX(summary, R.id.button_Save)
        waitFor("the saved trip") { dialogTexts(summary).any { it.startsWith("TRIP-") } }
        val tripNo = dialogTexts(summary).first { it.startsWith("TRIP-") }

        val listing = start(TripListingActivity::class.java, TripListingActivity.newInstance(RuntimeEnvironment.getApplication()))
        val list = listing.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the trips") { (list.adapter?.itemCount ?: 0) >= 1 }
        // rowWithText throws an AssertionError when no row shows the number, so this call is
        // itself the check.
        rowWithText(list, tripNo)
    }

    /** A trip another device saved is confirmed from the listing's status sheet. */
    @Test
    fun listingConfirmsATrip() {
        // The trip is written straight to the server, unconfirmed with Cfm_Typ "N", and its number
        // is read from the reply's first TTrip entry.
        val tripNo = TripTestSupport.post("402101/Command", """{"TTrip":[{"Trip_Id":null,"Trip_No":null,"Cfm_Typ":"N","Trip_Date":"2026-12-01T00:00:00.000","Vehicle_Typ_Idx":1,"Vehicle_Id":1,"Ship_Route_Id":1,"TTripShip":[{"Xsys_Id":null,"Ship_Id":501}]}]}""")
            .getAsJsonArray("TTrip")[0].asJsonObject.get("Trip_No").asString

        val listing = start(TripListingActivity::class.java, TripListingActivity.newInstance(RuntimeEnvironment.getApplication()))
        val list = listing.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the trip") { (list.adapter?.itemCount ?: 0) == 1 }
        // Searches the row depth-first for the first XStatus view.
        fun statusOf(v: View): XStatus? = v as? XStatus ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { statusOf(g.getChildAt(it)) } }
        // Tapping the status body opens the listing's bottom sheet.
        tap(statusOf(rowWithText(list, tripNo))!!.findViewById(R.id.materialCardView_Body))
        val sheet = listing.supportFragmentManager.findFragmentByTag("TAG_BOTTOM_SHEET_LISTING")!!
        tap(sheet.requireView().findViewById(R.id.constraint_buttonDocumentConfirm))
        // The confirmation dialog belongs to the sheet's child fragment manager, not to the
        // listing's.
        tap(sheet.childFragmentManager.findFragmentByTag("TAG_DIALOG_CONFIRM")!!.requireView().findViewById(R.id.constraint_ButtonRight))
        waitFor("the confirmed trip") {
            // Polls the server's listing until its only trip reads "Y"; single() fails if the
            // listing holds any other number of trips.
            TripTestSupport.post("402101/Listing", "{}").getAsJsonArray("usp_TTrip").single().asJsonObject.get("Cfm_Typ").asString == "Y"
        }
    }

    @Test
    fun removeALoadedShipmentFromTheTrip() {
        val screen = scanScreen(arrange())
        val page = TripSingleton.getInstance().getPage()!!
        scan(screen, "SH-00501")
        waitFor("the shipment") { page.cmdGrp3Retrieve?.tTrip?.tTripShip?.size == 1 }

        // A long press on the reference-document row opens the bottom sheet that leads to the
        // shipment detail.
        rowWithText(screen.findViewById(R.id.recyclerView), screen.getString(R.string.reference_document_no)).performLongClick()
        TripTestSupport.idle()
        val sheet = screen.supportFragmentManager.findFragmentByTag("TAG_BOTTOM_SHEET_TRIP_REFERENCE")!!
        tap(sheet.requireView().findViewById(R.id.constraint_buttonDocumentReference))
        val refs = next(screen, TripRefDocDetailActivity::class.java).activity
        val list = refs.findViewById<RecyclerView>(R.id.recyclerView_Reference)
        tap(rowWithText(list, "SH-00501").findViewById(R.id.imageView_Remove))
        // Removal waits for the dialog's right button. The detail screen edits the same shared
        // page, so the emptied list is checked there.
        tap(refs.supportFragmentManager.findFragmentByTag("TAG_DIALOG_REMOVE_SHIP_ITEM")!!.requireView().findViewById(R.id.constraint_ButtonRight))
        waitFor("the shipment off the trip") { page.cmdGrp3Retrieve?.tTrip?.tTripShip?.isEmpty() == true }
    }

    /** A confirmed trip opened from the listing, revised after the summary was recreated (a turn of the screen), opens on that trip. */
    @Test
    fun reviseAfterTheSummaryIsRecreatedOpensTheSameTrip() {
        // This trip is posted already confirmed, and both its number and its id are kept: the
        // number to find the row, the id to check the revise intent.
        val tripNo = TripTestSupport.post("402101/Command", """{"TTrip":[{"Trip_Id":null,"Trip_No":null,"Cfm_Typ":"Y","Trip_Date":"2026-12-01T00:00:00.000","Vehicle_Typ_Idx":1,"Vehicle_Id":1,"Ship_Route_Id":1,"TTripShip":[{"Xsys_Id":null,"Ship_Id":501}]}]}""")
            .getAsJsonArray("TTrip")[0].asJsonObject.let { it.get("Trip_No").asString to it.get("Trip_Id").asInt }
        val listing = start(TripListingActivity::class.java, TripListingActivity.newInstance(RuntimeEnvironment.getApplication()))
        val list = listing.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the trip") { (list.adapter?.itemCount ?: 0) == 1 }
        tap(rowWithText(list, tripNo.first))
        // The listing starts the summary only once its load has finished, so the test waits for
        // the start.
        waitFor("the summary") { shadowOf(listing).peekNextStartedActivityForResult() != null }
        // The controller is built by hand rather than with start, so that the summary can be
        // recreated after setup.
        val controller = Robolectric.buildActivity(TripSummaryActivity::class.java, shadowOf(listing).nextStartedActivityForResult.intent)
        // The theme is set before setup, so the views inflate under it.
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar_Bridge)
        // recreate destroys and rebuilds the summary, as a change of screen orientation does.
        controller.setup().recreate()

        shadowOf(controller.get()).clickMenuItem(R.id.action_revise)
        waitFor("the revise form") { shadowOf(controller.get()).peekNextStartedActivityForResult() != null }
        // The revise form must receive the posted trip's id in EXT_TRIP_ID, which shows that the
        // trip survived the rebuild.
        assertEquals(tripNo.second, shadowOf(controller.get()).nextStartedActivityForResult.intent.extras?.get("EXT_TRIP_ID"))
    }

    /** Taking a loaded box off the trip leaves the trip's vehicle type, vehicle, driver, route and date, and the saved trip keeps them. */
    @Test
    fun removeALoadedPackKeepsTheTripsVehicle() {
        val screen = scanScreen(arrange())
        val page = TripSingleton.getInstance().getPage()!!
        loadSmallBox(screen, page)
        val rows = screen.findViewById<RecyclerView>(R.id.recyclerView)

        rowWithText(rows, screen.getString(R.string.box_and_product)).performLongClick()
        TripTestSupport.idle()
        // A long press on the box_and_product row opens this sheet; its button leads to the pack
        // detail.
        val sheet = screen.supportFragmentManager.findFragmentByTag("TAG_BOTTOM_SHEET_TRIP_PROD_PACK")!!
        tap(sheet.requireView().findViewById(R.id.constraint_buttonProdPackReference))
        val packs = next(screen, TripRefProdPackDetailActivity::class.java).activity
        tap(rowWithText(packs.findViewById(R.id.recyclerView_Reference), "Small box").findViewById(R.id.imageView_Remove))
        tap(packs.supportFragmentManager.findFragmentByTag("TAG_DIALOG_REMOVE_PROD_PACK_ITEM")!!.requireView().findViewById(R.id.constraint_ButtonRight))
        // The box line disappears from the shared page once the removal is confirmed.
        waitFor("the box off the trip") { page.cmdGrp3Retrieve?.tTrip?.tTripPackTyp?.isEmpty() == true }

        tap(screen.findViewById(R.id.materialCardView_Button_OK))
        val summary = next(screen, TripSummaryActivity::class.java).activity
        tapX(summary, R.id.button_Save)
        waitFor("the saved trip") { dialogTexts(summary).any { it.startsWith("TRIP-") } }
        // Reads the saved trip back from the server; single() requires exactly one trip.
        val saved = TripTestSupport.post("402101/Listing", "{}").getAsJsonArray("usp_TTrip").single().asJsonObject
        assertEquals(1, saved.get("Vehicle_Typ_Idx").asInt)
        assertEquals(1, saved.get("Vehicle_Id").asInt)
        assertEquals("080-000-0001", saved.get("Driver_Mobile").asString)
        assertEquals(1, saved.get("Ship_Route_Id").asInt)
        // Only the presence of a trip date is checked, not its value.
        assertTrue(saved.get("Trip_Date").asString.isNotEmpty())
    }

    /** Confirm checks the loaded packs against the shipment's plan: one of two boxes and none of three bottles loaded, so both show as incomplete and nothing is sent. */
    @Test
    fun confirmShortOfThePlanShowsTheIncompleteItems() {
        val screen = scanScreen(arrange())
        val page = TripSingleton.getInstance().getPage()!!
        // Only one of the shipment's two small boxes is loaded, and none of its three bottles.
        loadSmallBox(screen, page)
        tap(screen.findViewById(R.id.materialCardView_Button_OK))
        val summary = next(screen, TripSummaryActivity::class.java).activity

        tapX(summary, R.id.button_Confirm)
        // Confirm opens the incomplete-items screen instead of sending the trip.
        waitFor("the incomplete items") { shadowOf(summary).peekNextStartedActivityForResult() != null }
        val detail = next(summary, TripSummaryIncompleteDetailActivity::class.java).activity
        // Two rows are expected: the boxes and the bottles.
        assertEquals(2, detail.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount)
        // tripId stays null, so no trip was saved.
        assertEquals(null, page.cmdGrp3Retrieve?.tTrip?.tripId)
    }

    /** Scans shipment SH-00501 onto the trip and loads its small box. */
    private fun loadSmallBox(screen: TripScanActivity, page: TripSingleton.TripPage) {
        scan(screen, "SH-00501")
        // The packs must be looked up before the box_and_product row is tapped and the box is
        // scanned.
        waitFor("its packs") { page.lookupVLookupShipProdPackModel?.vLookupShipProdPackResponse?.size == 2 }
        tap(rowWithText(screen.findViewById(R.id.recyclerView), screen.getString(R.string.box_and_product)))
        scan(screen, "BOX-S-01")
        waitFor("the box on the trip") { page.cmdGrp3Retrieve?.tTrip?.tTripPackTyp?.size == 1 }
    }
}
