/*
 * Drives the sales-order-set packing screens under Robolectric, against an ErpStandin server that
 * setUp starts for each test. The tests cover scanning a set, its package and its product and then
 * saving from the summary. They also cover refusing an unknown set, confirming a set posted
 * straight to the server from the listing, leaving a revised set on back after recreation, and
 * stopping the camera when the scanner is chosen. setUp signs in and selects scanner mode before
 * every test, so scans go through the barcode field; the camera test switches to Camera itself
 * before it starts its screen. Saved results are checked through stored(486102, "TSoSetCompare")
 * rather than on screen.
 */
package brivitia.countcompare

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.TextView
import brivitia.common.app.XApp
import brivitia.common.preferences.ModeScan
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.widget.XButton
import brivitia.countcompare.CountCompareTestSupport.scan
import brivitia.countcompare.CountCompareTestSupport.start
import brivitia.countcompare.CountCompareTestSupport.stored
import brivitia.countcompare.CountCompareTestSupport.tap
import brivitia.countcompare.CountCompareTestSupport.texts
import brivitia.countcompare.CountCompareTestSupport.waitFor
import brivitia.salesordersetcompare.R
import androidx.recyclerview.widget.RecyclerView
import brivitia.salesordersetcompare.SalesOrderSetCompareListingActivity
import brivitia.salesordersetcompare.SalesOrderSetCompareScanActivity
import brivitia.salesordersetcompare.SalesOrderSetCompareSummaryActivity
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

/** Pack the product (486102): scan the sales-order set, its package and product, then save from the summary. */
@RunWith(RobolectricTestRunner::class)
class SalesOrderSetCompareTest {
    /**
     * Assigned anew in setUp and stopped in tearDown, so no test sees another test's stored
     * documents.
     */
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        server = CountCompareTestSupport.startServer()
        CountCompareTestSupport.signIn()
        // The mode is set before XApp.updateSalesOrderCompare() is called; the camera test later
        // overrides it with ModeScan.Camera before starting its own screen.
        XApp.instance.salesOrderSetCompare.modeScan = ModeScan.Scanner
        XApp.updateSalesOrderCompare()
    }

    @After
    fun tearDown() = CountCompareTestSupport.stopServer(server)

    @Test
    fun packsASalesOrderSetAndSavesIt() {
        val screen = CountCompareTestSupport.fromMenu(R.string.pack_the_product, SalesOrderSetCompareScanActivity::class.java)
        // The EditText sits inside the inputText_Barcode widget; taken() reads its text to tell
        // whether a scan has been consumed.
        val field = screen.findViewById<View>(R.id.inputText_Barcode).findViewById<EditText>(R.id.editText_Text)
        // a scan is taken when the field is cleared again and the scanned step shows its value
        fun taken(text: String): Boolean {
            val steps = screen.findViewById<View>(R.id.recyclerView)
            // The steps list is measured and laid out at a fixed 1080 by 2000 size so that
            // RecyclerView creates its rows as child views and texts() can read them.
            steps.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            steps.layout(0, 0, 1080, 2000)
            // Both parts are required: a scan that was typed but not yet handled leaves the field
            // non-empty, and a cleared field alone does not prove that the scanned value reached a
            // step.
            return field.text.isEmpty() && texts(steps).contains(text)
        }
        // the new document is ready once its footer shows the empty count
        waitFor("the new document") { screen.findViewById<TextView>(R.id.textView_TotalPcs).text.isNotEmpty() }
        // The order matters: set, then package, then product, and each scan waits for the previous
        // one to be taken before the next is entered.
        scan(screen, R.id.inputText_Barcode, "SS-0001")
        waitFor("the sales-order set") { taken("SS-0001") }
        scan(screen, R.id.inputText_Barcode, "PKG-01")
        waitFor("the package") { taken("PKG-01") }
        scan(screen, R.id.inputText_Barcode, "8850000000101")
        // The product scan is not checked through taken(); the scan is complete once a dialog
        // shows the complete_product_scanned text.
        waitFor("the complete package") {
            CountCompareTestSupport.dialogTexts(screen).contains(screen.getString(R.string.complete_product_scanned))
        }

        // The shadow records the intent that the OK card starts, so the test checks its target
        // class and then builds the summary activity from that same intent itself.
        tap(screen.findViewById(R.id.materialCardView_Button_OK))
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(SalesOrderSetCompareSummaryActivity::class.java.name, started.component?.className)
        val summary = start(SalesOrderSetCompareSummaryActivity::class.java, started)
        // The tap goes to the XButton's inner cardView rather than to the XButton view.
        tap(summary.findViewById<XButton>(R.id.button_Save).findViewById(brivitia.common.R.id.cardView))
        // Saving completes later, so the test waits for a stored row before reading it; single()
        // fails if more than one row was stored.
        waitFor("the saved set") { stored(486102, "TSoSetCompare").isNotEmpty() }
        val saved = stored(486102, "TSoSetCompare").single()
        assertEquals(8601, saved.get("So_Set_Id").asInt)
        // "N" is the unconfirmed state; the listing test below waits for it to turn into "Y".
        assertEquals("N", saved.get("Cfm_Typ").asString)
    }

    /** An unknown set barcode is refused with its message. */
    @Test
    fun anUnknownSetIsNotFound() {
        val screen = CountCompareTestSupport.fromMenu(R.string.pack_the_product, SalesOrderSetCompareScanActivity::class.java)
        waitFor("the new document") { screen.findViewById<TextView>(R.id.textView_TotalPcs).text.isNotEmpty() }
        // The new document must be ready first, otherwise the scan would not be taken as a set
        // barcode.
        scan(screen, R.id.inputText_Barcode, "SS-9999")
        waitFor("the not-found message") {
            CountCompareTestSupport.dialogTexts(screen).contains(screen.getString(R.string.sales_range_summary_no_not_found))
        }
    }

    /** A set another device packed is confirmed from the listing the scan screen opens. */
    @Test
    fun listingConfirmsAPackedSet() {
        // The set is posted with a null id and number; the So_Set_Compare_No that the server
        // returns is the text used to find the row in the listing.
        val no = CountCompareTestSupport.post("486102/Command", """{"TSoSetCompare":[{"So_Set_Compare_Id":null,"So_Set_Compare_No":null,"So_Set_Compare_Date":"2026-12-01T00:00:00.000","Cfm_Typ":"N","So_Set_Id":8601}]}""")
            .getAsJsonArray("TSoSetCompare")[0].asJsonObject.get("So_Set_Compare_No").asString
        val screen = CountCompareTestSupport.fromMenu(R.string.pack_the_product, SalesOrderSetCompareScanActivity::class.java)
        waitFor("the new document") { screen.findViewById<TextView>(R.id.textView_TotalPcs).text.isNotEmpty() }
        // The listing is opened from the scan screen's menu and built from the intent that the
        // click recorded.
        shadowOf(screen).clickMenuItem(R.id.action_listing)
        val listing = start(SalesOrderSetCompareListingActivity::class.java, shadowOf(screen).nextStartedActivity)
        val list = listing.findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
        // Exactly one row is expected, the posted set; any other count keeps the wait going.
        waitFor("the listed set") { (list.adapter?.itemCount ?: 0) == 1 }
        // Tapping the body of the row's status widget opens the bottom sheet that is looked up
        // below by its tag.
        tap(CountCompareTestSupport.rowWithText(list, no).findViewById<View>(R.id.status).findViewById(brivitia.common.R.id.materialCardView_Body))
        val sheet = listing.supportFragmentManager.findFragmentByTag("TAG_BOTTOM_SHEET_LISTING")!!
        tap(sheet.requireView().findViewById(brivitia.common.R.id.constraint_buttonDocumentConfirm))
        // The confirm dialog lives in the sheet's child fragment manager; its right button accepts
        // it.
        tap(sheet.childFragmentManager.findFragmentByTag("TAG_DIALOG_CONFIRM")!!.requireView().findViewById(brivitia.common.R.id.constraint_ButtonRight))
        waitFor("the confirmed set") { stored(486102, "TSoSetCompare").single().get("Cfm_Typ").asString == "Y" }
    }

    /** A packed set reopened for revision and recreated (rotation) still leaves on back, without asking to save it as new. */
    @Test
    fun aRevisedSetRecreatedLeavesOnBack() {
        // The set is posted with one product line so that the reopened screen has a saved total to
        // show.
        val id = CountCompareTestSupport.post("486102/Command", """{"TSoSetCompare":[{"So_Set_Compare_Id":null,"So_Set_Compare_No":null,"So_Set_Compare_Date":"2026-12-01T00:00:00.000","Cfm_Typ":"N","So_Set_Id":8601,
            "TSoSetCompareProd":[{"Cus_Po_Barcode":"PKG-01","Prod_Id":101,"Prod_Barcode":"8850000000101","Uom_Id":1,"So_Set_Compare_Qty":1.0,"So_Set_Qty":1.0}]}]}""")
            .getAsJsonArray("TSoSetCompare")[0].asJsonObject.get("So_Set_Compare_Id").asInt
        // A controller is used instead of start() so that the same activity can be recreated
        // later; the intent comes from newInstance with the posted id and true.
        val controller = Robolectric.buildActivity(SalesOrderSetCompareScanActivity::class.java,
            SalesOrderSetCompareScanActivity.newInstance(RuntimeEnvironment.getApplication(), id, true))
        // The theme has to be set before setup() runs onCreate, because the screen's Material
        // widgets need a MaterialComponents theme.
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar_Bridge)
        val first = controller.setup().get()
        // A non-empty total-item text shows that the saved set has been loaded into the first
        // instance.
        waitFor("the saved set") { first.findViewById<TextView>(R.id.textView_TotalItem).text.isNotEmpty() }

        // recreate() replaces the activity as a configuration change does; the checks run on the
        // new instance it returns.
        val screen = controller.recreate().get()
        // Back has to finish the recreated screen directly, so isFinishing must already be true
        // with no save prompt in between.
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    /** Switching from the camera to the scanner from the menu stops the camera. */
    @Test
    fun theScannerChosenFromTheMenuStopsTheCamera() {
        // Camera permission is granted before the screen starts, since the camera mode needs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        XApp.instance.salesOrderSetCompare.modeScan = ModeScan.Camera
        val screen = start(SalesOrderSetCompareScanActivity::class.java)
        // The clock is advanced 100 ms past AlertSoundScanBarcodeUtil.SCAN_DELAY before the
        // camera's state is read.
        CountCompareTestSupport.pass(AlertSoundScanBarcodeUtil.SCAN_DELAY + 100)
        // cameraSource is a private field, so it is read by reflection and cast to CameraSource.
        val camera = SalesOrderSetCompareScanActivity::class.java.getDeclaredField("cameraSource").apply { isAccessible = true }.get(screen) as CameraSource
        assertTrue(camera.isRunning)
        shadowOf(screen).clickMenuItem(R.id.action_scanner)
        assertFalse(camera.isRunning)
    }
}
