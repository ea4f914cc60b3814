/*
 * Drives the shipment packing module end to end under Robolectric, against an ErpStandin server
 * that is started fresh for each test. A test opens the packing screen from the warehouse menu,
 * scans a sales order, a box and product barcodes, and then moves on through the summary, listing
 * or saved-document screens. Screen state is read back from ShipmentSingleton's current data, and
 * what was saved is read from the server itself through ShipmentTestSupport.stored. Each screen
 * hop relies on next to build the activity the previous screen started, so the steps must run in
 * the order a user would take them.
 */
package brivitia.shipment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XMaterialCardView
import brivitia.shipment.ShipmentTestSupport.confirmDialog
import brivitia.shipment.ShipmentTestSupport.dialogTexts
import brivitia.shipment.ShipmentTestSupport.next
import brivitia.shipment.ShipmentTestSupport.pass
import brivitia.shipment.ShipmentTestSupport.rowWithText
import brivitia.shipment.ShipmentTestSupport.scan
import brivitia.shipment.ShipmentTestSupport.start
import brivitia.shipment.ShipmentTestSupport.stored
import brivitia.shipment.ShipmentTestSupport.tap
import brivitia.shipment.ShipmentTestSupport.tapButton
import brivitia.shipment.ShipmentTestSupport.waitFor
import brivitia.shipment.datalayer.ShipmentSingleton
import com.brivitia.mainerp.WarehouseMenuERPActivity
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
import java.util.Locale

/** The shipment packing jobs through the module's own screens, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ShipmentTest {
    private lateinit var server: ErpStandin
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so each read sees whatever data the singleton holds at
     * that moment; waitFor conditions depend on this to notice data that arrives between polls.
     */
    private val page get() = ShipmentSingleton.instance.currentData

    @Before
    fun setUp() {
        // The server must start before signIn, because startServer sets the baseUrl that signIn
        // copies into XApp's info; reading the lateinit baseUrl first would throw.
        server = ShipmentTestSupport.startServer()
        ShipmentTestSupport.signIn()
        // Empties the shared ShipmentSingleton before any screen opens, so page reflects only what
        // this test's screens load.
        ShipmentSingleton.instance.clearAll()
    }

    @After
    fun tearDown() = ShipmentTestSupport.stopServer(server)

    /** The warehouse menu's way in: a new shipment on its own page. */
    private fun openPacking(): ShipmentActivity {
        val menu = start(WarehouseMenuERPActivity::class.java)
        val name = menu.getString(R.string.shipment)
        // The tap goes to the parent of the text view showing the shipment label, not to the label
        // itself; rowWithText lays the list out first and throws if no row shows the label.
        tap(ShipmentTestSupport.findText(rowWithText(menu.findViewById(R.id.recyclerView), name), name)!!.parent as View)
        // next fails unless the menu's last started activity is a ShipmentActivity, and builds it
        // from that intent.
        val (packing, _) = next(menu, ShipmentActivity::class.java)
        // Scanning only begins once the packing template (tShip) has loaded.
        waitFor("the shipment template") { page?.cmdGrp?.tShip != null }
        return packing
    }

    /** Scans the sales order and a small box, so products go into box 1. */
    private fun scanDocumentAndBox(packing: ShipmentActivity) {
        scan(packing, R.id.inputText_Barcode, "SO-5001")
        // Two separate results are awaited: exactly one reference document line, and the on-hand
        // data for it.
        waitFor("the document and what may be shipped for it") { page?.cmdGrp?.tShip?.tShipDet?.size == 1 && page?.dataOnHand != null }
        scan(packing, R.id.inputText_Barcode, "BOX-S")
        // The box counts as box 1 once the first pack-type entry exists.
        waitFor("box 1") { page?.cmdGrp?.tShip?.tShipPackTyp?.size == 1 }
    }

    @Test
    fun packsScannedProductsIntoABoxAndSavesTheShipment() {
        val packing = openPacking()
        scanDocumentAndBox(packing)
        assertEquals(5001, page!!.cmdGrp!!.tShip!!.tShipDet!!.first().shipRefId)
        // The box is shown as code, " : " and name.
        assertEquals("BOX-S : Small box", page!!.cmdGrp!!.tShip!!.tShipPackTyp!!.first().packTypIdXShow)

        scan(packing, R.id.inputText_Barcode, "8850000000101")
        scan(packing, R.id.inputText_Barcode, "8850000000101")
        // single() fails if the two scans below produced two lines; repeated scans of one barcode
        // must add to one line.
        val line = page!!.cmdGrp!!.tShip!!.tShipPackTyp!!.first().tShipPackTypProd!!.single()
        assertEquals(101, line.prodId)
        // With the incrementer left untouched, two scans sum to 2.0.
        assertEquals(2.0, line.shipQty!!, 0.0)

        tap(packing.findViewById<XMaterialCardView>(R.id.materialCardView_Button_OK))
        val (summary, _) = next(packing, ShipmentSummaryActivity::class.java)
        val rows = summary.findViewById<RecyclerView>(R.id.recyclerView)
        // Summary rows prefix the box number, here "1." for the first box; rowWithText throws if
        // no row matches.
        rowWithText(rows, "1.BOX-S : Small box")

        tapButton(summary.findViewById<XButton>(R.id.button_Save))
        confirmDialog(summary)
        // Each poll posts a listing request to the server, so this waits for the save's request to
        // complete.
        waitFor("the saved shipment") { stored(401101, "usp_TShip").isNotEmpty() }
        val saved = stored(401101, "usp_TShip").single()
        // A plain Save stores "N"; the other tests see "Y" after confirming and "R" after
        // revising.
        assertEquals("N", saved.get("Cfm_Typ").asString)
        assertTrue(saved.get("Ship_No").asString.startsWith("SH-"))

        // the success message closes itself and the saved document is shown
        waitFor("the saved document view") {
            // Each round advances the main looper's clock by 4000 ms, so the self-closing
            // message's timer can run out. Peeking leaves the started intent in place.
            pass(4000)
            shadowOf(summary).peekNextStartedActivity()?.component?.className == ShipmentSummaryViewDocumentActivity::class.java.name
        }
    }

    @Test
    fun refusesWhatIsNotOnTheDocumentOrMoreThanIsLeft() {
        val packing = openPacking()
        scanDocumentAndBox(packing)

        scan(packing, R.id.inputText_Barcode, "0000000000000")
        // A barcode that is not on the document is refused with a message dialog.
        waitFor("the not-found message") { dialogTexts(packing).contains(packing.getString(R.string.product_not_found)) }

        // 24 bottles may be shipped for the sales order: 20 then 5 more is too many
        packing.findViewById<XInputNumberIncrementer>(R.id.inputIncrement).text = "20"
        scan(packing, R.id.inputText_Barcode, "8850000000101")
        packing.findViewById<XInputNumberIncrementer>(R.id.inputIncrement).text = "5"
        // The incrementer sets the quantity a scan adds: 20 + 5 = 25 would exceed the 24 allowed.
        scan(packing, R.id.inputText_Barcode, "8850000000101")
        waitFor("the over-quantity message") { dialogTexts(packing).contains(packing.getString(R.string.over_extra_qty)) }
        // The refused scan leaves the line at 20, not 25.
        assertEquals(20.0, page!!.cmdGrp!!.tShip!!.tShipPackTyp!!.first().tShipPackTypProd!!.single().shipQty!!, 0.0)
    }

    /** On a device whose locale writes decimals with a comma, confirming a box line's 1.5 unchanged in its quantity dialog keeps 1.5. */
    @Test
    fun keepsALinesFractionalQuantityOnACommaDecimalDevice() {
        val locale = Locale.getDefault()
        // Locale.setDefault changes the whole JVM, so the finally block restores it for later
        // tests.
        Locale.setDefault(Locale("vi", "VN"))
        try {
            val packing = openPacking()
            scanDocumentAndBox(packing)
            // Typed with a dot, even though the device locale writes decimals with a comma.
            packing.findViewById<XInputNumberIncrementer>(R.id.inputIncrement).text = "1.5"
            scan(packing, R.id.inputText_Barcode, "8850000000101")
            val line = page!!.cmdGrp!!.tShip!!.tShipPackTyp!!.first().tShipPackTypProd!!.single()
            assertEquals(1.5, line.shipQty!!, 0.0)

            tap(packing.findViewById<XMaterialCardView>(R.id.materialCardView_Button_OK))
            val (summary, _) = next(packing, ShipmentSummaryActivity::class.java)
            tap(rowWithText(summary.findViewById(R.id.recyclerView), "1.BOX-S : Small box"))
            val (detail, _) = next(summary, ShipmentInBoxDetailActivity::class.java)
            // The row's text is built from the qty string resource plus " : 1.5", so the quantity
            // is expected to show with a dot.
            tap(rowWithText(detail.findViewById(R.id.recyclerView), "${detail.getString(R.string.qty)} : 1.5"))
            // The quantity dialog is found by its SS_ITEM_EDIT tag, and its button is tapped
            // without changing anything.
            tap(detail.supportFragmentManager.findFragmentByTag("SS_ITEM_EDIT")!!.requireView().findViewById(R.id.constraint_Button))
            // The same line object read earlier is checked again, so this catches the dialog
            // writing a changed value back into it.
            assertEquals(1.5, line.shipQty!!, 0.0)
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun listingConfirmsASavedShipment() {
        val packing = openPacking()
        scanDocumentAndBox(packing)
        scan(packing, R.id.inputText_Barcode, "8850000000103")
        tap(packing.findViewById<XMaterialCardView>(R.id.materialCardView_Button_OK))
        val (summary, _) = next(packing, ShipmentSummaryActivity::class.java)
        tapButton(summary.findViewById<XButton>(R.id.button_Save))
        confirmDialog(summary)
        waitFor("the saved shipment") { stored(401101, "usp_TShip").isNotEmpty() }
        // The shipment number is taken from the server, so the listing row can be found by it.
        val shipNo = stored(401101, "usp_TShip").single().get("Ship_No").asString

        // the listing of the packing screen's menu; the new shipment's status offers confirm
        val another = openPacking()
        // Opens the listing through the packing screen's options menu item.
        shadowOf(another).clickMenuItem(R.id.action_listing)
        val (listing, _) = next(another, ShipmentListingActivity::class.java)
        // The listing uses the common module's recyclerView id, not the shipment module's.
        val list = listing.findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
        waitFor("the listed shipment") { (list.adapter?.itemCount ?: 0) >= 1 }
        val status = rowWithText(list, shipNo).findViewById<View>(brivitia.common.R.id.status)
        tap(status.findViewById(brivitia.common.R.id.materialCardView_Body))
        // The status tap opens a bottom sheet found by its tag. Its confirm dialog lives in the
        // sheet's child fragment manager, not the activity's.
        val sheet = listing.supportFragmentManager.findFragmentByTag("TAG_BOTTOM_SHEET_RECEIVE_LISTING")!!
        tap(sheet.requireView().findViewById(brivitia.common.R.id.constraint_buttonDocumentConfirm))
        tap(sheet.childFragmentManager.findFragmentByTag("TAG_DIALOG_CONFIRM")!!.requireView().findViewById(brivitia.common.R.id.constraint_ButtonRight))
        waitFor("the confirmed shipment") { stored(401101, "usp_TShip").single().get("Cfm_Typ").asString == "Y" }
    }

    @Test
    fun viewsASavedShipmentAndRevisesIt() {
        val packing = openPacking()
        scanDocumentAndBox(packing)
        scan(packing, R.id.inputText_Barcode, "8850000000101")
        tap(packing.findViewById<XMaterialCardView>(R.id.materialCardView_Button_OK))
        val (summary, _) = next(packing, ShipmentSummaryActivity::class.java)
        // Confirm is used here instead of Save, and a confirmation dialog follows just as for
        // Save.
        tapButton(summary.findViewById<XButton>(R.id.button_Confirm))
        confirmDialog(summary)
        waitFor("the confirmed shipment") { stored(401101, "usp_TShip").isNotEmpty() }
        val saved = stored(401101, "usp_TShip").single()

        // Opens the saved-document view directly with the stored Ship_Id, skipping the listing.
        val view = start(ShipmentSummaryViewDocumentActivity::class.java, ShipmentSummaryViewDocumentActivity.newInstance(context, saved.get("Ship_Id").asInt))
        waitFor("the document") { view.findViewById<brivitia.common.widget.XTextView>(R.id.textView_DocumentNo).text.toString() == saved.get("Ship_No").asString }
        assertEquals("SO-5001", view.findViewById<brivitia.common.widget.XTextView>(R.id.textView_RefDocument).text.toString())
        shadowOf(view).clickMenuItem(R.id.edit_shipment)
        tap(view.supportFragmentManager.findFragmentByTag("TAG_DIALOG_REVISE")!!.requireView().findViewById(brivitia.common.R.id.constraint_ButtonRight))
        // Accepting the revise dialog changes the stored status to "R" before the form reopens.
        waitFor("the revised shipment") { stored(401101, "usp_TShip").single().get("Cfm_Typ").asString == "R" }
        waitFor("the form for the revision") { shadowOf(view).peekNextStartedActivity() != null }
        val (form, _) = next(view, ShipmentActivity::class.java)
        // The reopened form loads the revised shipment's single reference document into the
        // singleton.
        waitFor("the revised shipment's document") { page?.cmdGrp?.tShip?.tShipDet?.size == 1 }
        rowWithText(form.findViewById(R.id.recyclerView), "SO-5001")
    }
}
