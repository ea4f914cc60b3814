/*
 * Runs the trip pack screens in Robolectric against a local ErpStandin server, entering through
 * the warehouse menu as a user would. setUp starts the server, signs in and resets the shared
 * TripPackModel, the request model and the fragments' companion fields, so no test sees another's
 * state. The packing() helper scans a trip plan, a customer and a basket in that order, and most
 * tests build on it. Each test acts through views and then polls with waitFor, because results
 * appear only after the main looper runs and the server answers. Assertions read the shared model,
 * the views, dialog texts, or the server itself through direct posts.
 */
package brivitia.trippack

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import brivitia.trip.TripTestSupport
import brivitia.trip.TripTestSupport.dialogTexts
import brivitia.trip.TripTestSupport.fromMenu
import brivitia.trip.TripTestSupport.rowWithText
import brivitia.trip.TripTestSupport.scanInFragment
import brivitia.trip.TripTestSupport.signIn
import brivitia.trip.TripTestSupport.start
import brivitia.trip.TripTestSupport.tap
import brivitia.trip.TripTestSupport.tapX
import brivitia.trip.TripTestSupport.waitFor
import brivitia.trippack.dialog.DialogProdNotComplete
import brivitia.trippack.fragment.TripPackFragment
import brivitia.trippack.fragment.TripPackListingFragment
import brivitia.trippack.fragment.TripPackSummaryCustomerBasketDetailsFragment
import brivitia.trippack.fragment.TripPackSummaryCustomerFragment
import brivitia.trippack.fragment.TripPackSummaryFragment
import brivitia.trippack.model.TripPackModel
import brivitia.trippackapi.dao.CmdGrp3Dao
import brivitia.trippackapi.model.RequestApiModel
import com.brivitia.erpmobile29.R
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Trip pack (module 496101) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class TripPackTest {
    /**
     * Each test gets its own server: setUp assigns it first and tearDown stops it.
     */
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        // Started before anything else so the app's base URL points at this server before any
        // screen or model sends a request.
        server = TripTestSupport.startServer()
        signIn()
        // The tests treat newInstance() as one shared model: setUp resets it here, and later tests
        // write it directly and read it back, so a trip pack from an earlier test would otherwise
        // carry over.
        TripPackModel.newInstance().generateModelFromPoint(null)
        RequestApiModel.newInstance().clearModel()
        // The fragments are kept in companions until they are destroyed; each test starts fresh.
        TripPackFragment.fragment = null
        TripPackListingFragment.fragment = null
        TripPackSummaryFragment.setFragment(null)
        TripPackSummaryCustomerFragment.fragment = null
        TripPackSummaryCustomerBasketDetailsFragment.fragment = null
    }

    @After
    fun tearDown() {
        server.stop()
        // Releasing the Firebase apps lets the next test's application create them again in the
        // same process.
        TripTestSupport.releaseFirebaseApps()
    }

    /**
     * A getter rather than a stored value, so each read goes through newInstance() and sees the
     * model setUp reset.
     */
    private val model get() = TripPackModel.newInstance()

    /** Scans a product with a qty of one typed into the qty field. */
    private fun scanOne(pack: TripPackFragment, barcode: String) {
        // The quantity typed here is what the next scan adds; fractionalQtyShownWithDecimals types
        // 1.5 the same way.
        pack.requireView().findViewById<View>(R.id.inputIncrement).findViewById<android.widget.EditText>(R.id.editText_Text).setText("1")
        scanInFragment(pack.requireView(), barcode)
    }

    /** The packing screen with trip plan TP-0001, customer CUS-01 and basket BASKET-01 scanned. */
    private fun packing(): Pair<TripPackActivity, TripPackFragment> {
        val activity = fromMenu(R.string.tripPack, TripPackActivity::class.java)
        val pack = activity.supportFragmentManager.findFragmentByTag("TripPackFragment") as TripPackFragment
        // Both the template and the fragment's scan items must be present before the first scan,
        // and either one may arrive last, so both are awaited.
        waitFor("the trip-pack template") { model.cmdGrp3?.tTripPack != null && pack.itemScan?.isNotEmpty() == true }

        // The scans must run in this order, and each waits for its result before the next: TP-0001
        // gives tripPlanId 7001, CUS-01 becomes the fragment's customer barcode, and BASKET-01
        // gives pack type 41.
        scanInFragment(pack.requireView(), "TP-0001")
        waitFor("the trip plan") { model.cmdGrp3?.tTripPack?.tripPlanId == 7001 }
        scanInFragment(pack.requireView(), "CUS-01")
        waitFor("the customer") { pack.mTripPlanCusBarcode == "CUS-01" }
        scanInFragment(pack.requireView(), "BASKET-01")
        waitFor("the basket") { pack.mLookupTTripPackPackTypPackTypId?.packTypId == 41 }
        return activity to pack
    }

    @Test
    fun packGoodsIntoCustomerBaskets() {
        val (activity, pack) = packing()
        scanOne(pack, "0000000000000")
        // The unknown barcode is expected to raise the not-found alert.
        waitFor("the not-found alert") { dialogTexts(activity).contains(activity.getString(R.string.notFoundProdAndBarcode)) }

        scanOne(pack, "8850000000101")
        // The first good scan creates exactly one basket entry carrying the basket and customer
        // barcodes scanned in packing().
        waitFor("the product in the basket") { model.cmdGrp3?.tTripPack?.tTripPackPackTyp?.size == 1 }
        val basket = model.cmdGrp3?.tTripPack?.tTripPackPackTyp?.first()
        assertEquals("BASKET-01", basket?.packTypBarcode)
        assertEquals("CUS-01", basket?.tripPlanCusBarcode)
        assertEquals(1.0, basket?.tTripPackPackTypDet?.first()?.tripPackQty)
        scanOne(pack, "8850000000101")
        // Scanning the same product again raises the first line's quantity from 1.0 to 2.0 instead
        // of adding a line.
        waitFor("the second bottle") { model.cmdGrp3?.tTripPack?.tTripPackPackTyp?.first()?.tTripPackPackTypDet?.first()?.tripPackQty == 2.0 }
    }

    @Test
    fun reviewSummaryWarnedOfIncompleteAndSave() {
        val (activity, pack) = packing()
        scanOne(pack, "8850000000101")
        waitFor("the product in the basket") { model.cmdGrp3?.tTripPack?.tTripPackPackTyp?.size == 1 }

        // The OK card leads to the summary fragment, which is looked up by tag once its view
        // exists.
        tap(pack.requireView().findViewById<View>(R.id.mcvOK))
        waitFor("the summary") { activity.supportFragmentManager.findFragmentByTag("TripPackSummaryFragment")?.view != null }
        val summary = activity.supportFragmentManager.findFragmentByTag("TripPackSummaryFragment") as TripPackSummaryFragment
        waitFor("the summary rows") { (summary.requireView().findViewById<RecyclerView>(R.id.recyclerViewOrderByPack).adapter?.itemCount ?: 0) == 1 }

        // One bottle of three, and nothing of the trip's dish soap: the save is held back with a warning.
        tapX(activity, R.id.btnSave)
        waitFor("the incomplete warning") { summary.childFragmentManager.findFragmentByTag(model.TAG_DIALOG_PROD_NOT_COMPLETE_SAVE) is DialogProdNotComplete }
        val warning = summary.childFragmentManager.findFragmentByTag(model.TAG_DIALOG_PROD_NOT_COMPLETE_SAVE) as DialogProdNotComplete
        // The warning's msg is expected to be exactly the bottle's barcode.
        assertEquals("8850000000101", warning.msg)
        // The right-hand button goes on with the save despite the warning.
        tap(warning.requireView().findViewById(R.id.textView_ButtonTextRight))
        // The save reports the new pack number as a dialog text starting with TRIPPACK-.
        waitFor("the saved trip pack") { dialogTexts(activity).any { it.startsWith("TRIPPACK-") } }
        assertTrue(dialogTexts(activity).contains(activity.getString(R.string.save_completed)))

        // the message closes and the saved pack is read back with its plan, department, route and lines
        val plan = model.x496101VLookupOnhandAllTripPack
        TripTestSupport.pass(1600)
        waitFor("the saved trip pack read back") { model.cmdGrp3?.tTripPack?.tripPackId != null && model.x496101VLookupOnhandAllTripPack !== plan }
        // Reads the shown text of a summary TextView by id.
        val text = { id: Int -> summary.requireView().findViewById<android.widget.TextView>(id).text.toString() }
        assertEquals(listOf("WH : Main Warehouse", "TP-0001", "R01 : North route"), listOf(text(R.id.tvDepartment), text(R.id.tvTripPlanNo), text(R.id.tvRoute)))
        assertEquals(1, summary.requireView().findViewById<RecyclerView>(R.id.recyclerViewOrderByPack).adapter?.itemCount)
    }

    /** Scanning the same customer again keeps the basket already scanned for that customer. */
    @Test
    fun rescanningTheCustomerKeepsTheBasket() {
        val (_, pack) = packing()
        // Moves the scan target back to the customer item, so the next scan is read as a customer
        // barcode again.
        pack.setNextItemSelected(pack.TITLE_CUSTOMER)
        scanInFragment(pack.requireView(), "CUS-01")
        // Checked straight after the scan's looper idle, with no waitFor.
        assertEquals(41, pack.mLookupTTripPackPackTypPackTypId?.packTypId)
    }

    /** A typed qty of 1.5 shows as 1.5 on the packing screen, not cut to 1. */
    @Test
    fun fractionalQtyShownWithDecimals() {
        val (_, pack) = packing()
        pack.requireView().findViewById<View>(R.id.inputIncrement).findViewById<android.widget.EditText>(R.id.editText_Text).setText("1.5")
        scanInFragment(pack.requireView(), "8850000000101")
        waitFor("the product in the basket") { model.cmdGrp3?.tTripPack?.tTripPackPackTyp?.size == 1 }
        // The title should start with the typed 1.5 over the plan's 3, not 1/3.
        assertTrue(pack.requireView().findViewById<android.widget.TextView>(R.id.tvTitle).text.startsWith("1.5/3 "))
    }

    /** Removing the last product of a basket the server has also queues the basket's row for deletion. */
    @Test
    fun deletingTheLastProductOfASavedBasketQueuesTheBasket() {
        // Built with no server: a basket with server id 901 holding one line with id 902.
        val det = CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp.TTripPackPackTypDet(prodBarcode = "8850000000101", tripPackPackTypItem = 1, tripPackQty = 1.0, xsysId = 902)
        model.cmdGrp3 = CmdGrp3Dao.Response().apply {
            tTripPack = CmdGrp3Dao.Response.TTripPack(tTripPackPackTyp = arrayListOf(CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp(
                packTypBarcode = "BASKET-01", tripPlanCusBarcode = "CUS-01", tripPackPackTypItem = 1, xsysId = 901, tTripPackPackTypDet = arrayListOf(det))))
        }
        model.deleteTripPack(mItemDeleteTTripPackPackTypDet = det)
        // Deleting the basket's only line queues the basket itself, so the delete list holds just
        // 901.
        assertEquals(listOf(901), model.tTripPackPackTypDelete?.map { it?.xsysId })
    }

    /** The pack-type chooser's "packed for the route" packs the trip's dish soap with no customer or basket. */
    @Test
    fun packForTheRouteChosenOnTheChooser() {
        val activity = fromMenu(R.string.tripPack, TripPackActivity::class.java)
        val pack = activity.supportFragmentManager.findFragmentByTag("TripPackFragment") as TripPackFragment
        // Same start as packing(), but it stops after the trip plan: no customer or basket is
        // scanned.
        waitFor("the trip-pack template") { model.cmdGrp3?.tTripPack != null && pack.itemScan?.isNotEmpty() == true }
        scanInFragment(pack.requireView(), "TP-0001")
        waitFor("the trip plan") { model.cmdGrp3?.tTripPack?.tripPlanId == 7001 }

        // Taps the route card inside the row that shows the pack_for_route text.
        tap(rowWithText(pack.getRecycleView(), activity.getString(R.string.pack_for_route)).findViewById(R.id.cvPackProdToRoute))
        scanOne(pack, "8850000000103")
        // A route pack lands in tTripPackByTrip, not in a basket; exactly one entry, with prodId
        // 103 and quantity 1.0, is expected.
        waitFor("the dish soap packed for the route") { model.cmdGrp3?.tTripPack?.tTripPackByTrip?.size == 1 }
        assertEquals(103, model.cmdGrp3?.tTripPack?.tTripPackByTrip?.single()?.prodId)
        assertEquals(1.0, model.cmdGrp3?.tTripPack?.tTripPackByTrip?.single()?.tripPackQty)
    }

    @Test
    fun browseTripPacks() {
        val (activity, pack) = packing()
        scanOne(pack, "8850000000101")
        waitFor("the product in the basket") { model.cmdGrp3?.tTripPack?.tTripPackPackTyp?.size == 1 }
        tap(pack.requireView().findViewById<View>(R.id.mcvOK))
        waitFor("the summary") { activity.supportFragmentManager.findFragmentByTag("TripPackSummaryFragment")?.view != null }
        val summary = activity.supportFragmentManager.findFragmentByTag("TripPackSummaryFragment") as TripPackSummaryFragment
        tapX(activity, R.id.btnSave)
        waitFor("the incomplete warning") { summary.childFragmentManager.findFragmentByTag(model.TAG_DIALOG_PROD_NOT_COMPLETE_SAVE) is DialogProdNotComplete }
        val warning = summary.childFragmentManager.findFragmentByTag(model.TAG_DIALOG_PROD_NOT_COMPLETE_SAVE) as DialogProdNotComplete
        tap(warning.requireView().findViewById(R.id.textView_ButtonTextRight))
        waitFor("the saved trip pack") { dialogTexts(activity).any { it.startsWith("TRIPPACK-") } }
        // The pack number is taken from the save dialog so the listing can be searched for it.
        val packNo = dialogTexts(activity).first { it.startsWith("TRIPPACK-") }

        // Opened directly rather than from the menu; waiting for at least one row, then finding
        // the pack's number in the list.
        val listing = start(TripPackListingActivity::class.java)
        val fragment = listing.supportFragmentManager.findFragmentByTag("TripPackListingFragment") as TripPackListingFragment
        waitFor("the trip packs") { (fragment.getRecycleView()?.adapter?.itemCount ?: 0) >= 1 }
        rowWithText(fragment.getRecycleView()!!, packNo)
    }

    /** A trip pack another device saved is confirmed from the listing's status sheet. */
    @Test
    fun listingConfirmsATripPack() {
        // Saves an unconfirmed pack (Cfm_Typ N) straight to the server, as another device would,
        // and reads the number the server assigned from Data.TTripPack[0].
        val packNo = TripTestSupport.post("496101/Command", """{"TTripPack":[{"Trip_Pack_Id":null,"Trip_Pack_No":null,"Cfm_Typ":"N","Trip_Pack_Date":"2026-12-01T00:00:00.000","Trip_Plan_Id":7001}]}""")
            .getAsJsonArray("TTripPack")[0].asJsonObject.get("Trip_Pack_No").asString
        val listing = start(TripPackListingActivity::class.java)
        val fragment = listing.supportFragmentManager.findFragmentByTag("TripPackListingFragment") as TripPackListingFragment
        // Exactly one row is expected, since this pack is the only one saved.
        waitFor("the trip pack") { (fragment.getRecycleView()?.adapter?.itemCount ?: 0) == 1 }
        // The status card's body opens the listing's bottom sheet.
        tap(rowWithText(fragment.getRecycleView()!!, packNo).findViewById<View>(R.id.status).findViewById(R.id.materialCardView_Body))
        val sheet = fragment.childFragmentManager.findFragmentByTag(model.TAG_BOTTOM_SHEET_LISTING)!!
        tap(sheet.requireView().findViewById(R.id.constraint_buttonDocumentConfirm))
        // The confirm button asks again in a dialog inside the sheet; its right-hand button
        // confirms.
        tap(sheet.childFragmentManager.findFragmentByTag(model.TAG_DIALOG_CONFIRM)!!.requireView().findViewById(R.id.constraint_ButtonRight))
        waitFor("the confirmed trip pack") {
            // Polls the server's listing until the pack shows Cfm_Typ Y; single() fails if more
            // than one pack is listed.
            TripTestSupport.post("496101/Listing", "{}").getAsJsonArray("usp_TTripPack").single().asJsonObject.get("Cfm_Typ").asString == "Y"
        }
    }
}
