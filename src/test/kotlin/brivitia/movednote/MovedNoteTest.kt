/*
 * Robolectric tests of the moving-products module, driven through its form, scan screen, listing,
 * summary and pallet screens. setUp starts the ErpStandin server and then signs in; signIn reads
 * the server's address, so the order matters. signIn also stores input mode and clears
 * MovedNoteSingleton, so each test starts on the form with an empty page. The tests read the
 * shared page that the screens fill, and they ask the server for stored notes through storedNotes.
 * Each next call must follow the action that starts that screen. A picker's result is handed back
 * with giveBack only after the picker has finished, innermost screen first.
 */
package brivitia.movednote

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputItems
import brivitia.movednote.MovedNoteTestSupport.dialogTexts
import brivitia.movednote.MovedNoteTestSupport.giveBack
import brivitia.movednote.MovedNoteTestSupport.next
import brivitia.movednote.MovedNoteTestSupport.page
import brivitia.movednote.MovedNoteTestSupport.rowWithText
import brivitia.movednote.MovedNoteTestSupport.scan
import brivitia.movednote.MovedNoteTestSupport.start
import brivitia.movednote.MovedNoteTestSupport.storedNotes
import brivitia.movednote.MovedNoteTestSupport.tap
import brivitia.movednote.MovedNoteTestSupport.tapInput
import brivitia.movednote.MovedNoteTestSupport.type
import brivitia.movednote.MovedNoteTestSupport.waitFor
import brivitia.common.widget.XDropdown
import brivitia.common.app.XApp
import brivitia.common.preferences.AppPreferences
import brivitia.common.preferences.ModeActivity
import com.brivitia.mainerp.WarehouseMenuERPActivity
import brivitia.movednote.lookup.TWhMvFromWhIdLookupActivity
import brivitia.movednote.lookup.TWhMvPalletPalletIdLookupActivity
import brivitia.movednote.lookup.TWhMvProdProdIdLookupActivity
import brivitia.movednote.lookup.TWhMvToWhIdLookupActivity
import brivitia.common.widget.XStatus
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.Shadows.shadowOf
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The moving-products jobs through the module's own screens, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MovedNoteTest {
    private lateinit var server: ErpStandin
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = MovedNoteTestSupport.startServer()
        // Sets the base URL and the user on XApp, then input mode with the hardware scanner, then
        // clears the singleton; a test that needs the scan screen must overwrite the mode before
        // fromMenu.
        MovedNoteTestSupport.signIn()
    }

    @After
    fun tearDown() = MovedNoteTestSupport.stopServer(server)

    /** The warehouse menu's "Moving products"; the stored mode picks the screen. */
    private fun <T : android.app.Activity> fromMenu(screen: Class<T>): T {
        val menu = start(WarehouseMenuERPActivity::class.java)
        val name = menu.getString(R.string.moving_products)
        // rowWithText throws if no row shows the name. findText then returns the TextView itself,
        // and the tap goes to its parent rather than to the text.
        tap(MovedNoteTestSupport.findText(rowWithText(menu.findViewById(R.id.recyclerView), name), name)!!.parent as View)
        // next waits up to 10 s for the menu to start something and checks its class. If the
        // stored mode opens the other screen, the test fails here with "started X, not Y".
        return next(menu, screen).first
    }

    private fun openForm(): MovedNoteActivity {
        val form = fromMenu(MovedNoteActivity::class.java)
        // palletTypIdx == 1 on the first header is the sign that the form has filled the page; the
        // safe-call chain stays false while the page or its lists are still null.
        waitFor("the moved-note template") { page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.palletTypIdx == 1 }
        return form
    }

    /** Picks the warehouse row [name] in the picker the form opened, and hands it back. */
    private fun <T : android.app.Activity> pickWarehouse(form: MovedNoteActivity, picker: Class<T>, name: String) {
        // The started intent is kept because giveBack delivers the picker's result against it.
        val (lookup, started) = next(form, picker)
        val list = lookup.findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
        // At least two rows are awaited because the tests pick both "Main Warehouse" and "Store
        // Room" from these lists.
        waitFor("the warehouses") { (list.adapter?.itemCount ?: 0) >= 2 }
        tap(rowWithText(list, name))
        // giveBack fails unless the picker finished, then feeds its result code and intent to the
        // form and idles so the form applies the pick.
        giveBack(form, started, lookup)
    }

    @Test
    fun formMovesAProductBetweenWarehousesAndSavesIt() {
        val form = openForm()

        tapInput(form, R.id.inputText_FromWarehouse)
        pickWarehouse(form, TWhMvFromWhIdLookupActivity::class.java, "Main Warehouse")
        tapInput(form, R.id.inputText_ToWarehouse)
        pickWarehouse(form, TWhMvToWhIdLookupActivity::class.java, "Store Room")
        val header = page!!.cmdGrp3Retrieve!!.tWhMv!!.first()
        // The two picks land in the page header as ids 1 and 2, so the pickers return ids and not
        // names.
        assertEquals(1, header.fromWhId)
        assertEquals(2, header.toWhId)

        // product picker, then the quantity screen it opens for the picked product
        tap(form.findViewById<XInputItems>(R.id.inputItems_Product).findViewById(brivitia.common.R.id.constraint_Button))
        val (prodLookup, prodStarted) = next(form, TWhMvProdProdIdLookupActivity::class.java)
        val prodList = prodLookup.findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
        waitFor("the products") { (prodList.adapter?.itemCount ?: 0) >= 1 }
        tap(rowWithText(prodList, "Drinking water 600 ml"))
        // The quantity screen is started by the product picker, not the form, so next asks the
        // picker, and its result goes back to the picker.
        val (input, inputStarted) = next(prodLookup, MovedNoteProdDetailInputActivity::class.java)
        type(input.findViewById(R.id.inputNumber_Qty), "5")
        tap(input.findViewById<XButton>(R.id.button_Confirm).findViewById(brivitia.common.R.id.cardView))
        giveBack(prodLookup, inputStarted, input)
        // the picker stays open for more products; its "selected items" button returns them
        tap(prodLookup.findViewById<XButton>(brivitia.common.R.id.button_SelectedItems).findViewById(brivitia.common.R.id.cardView))
        giveBack(form, prodStarted, prodLookup)
        // single() fails on zero or several product rows; the 0.0 delta makes the quantity check
        // exact.
        assertEquals(5.0, page!!.cmdGrp3Retrieve!!.tWhMvProd!!.single().whMvQty!!, 0.0)

        tap(form.findViewById<XButton>(R.id.button_Next).findViewById(brivitia.common.R.id.cardView))
        val (summary, _) = next(form, MovedNoteSummaryActivity::class.java)
        tap(summary.findViewById<XButton>(R.id.button_Save).findViewById(brivitia.common.R.id.cardView))
        // the seed holds two notes; the saved one is the newest
        waitFor("the saved note") { storedNotes().size == 3 }
        // first() relies on the listing returning the newest note first.
        val note = storedNotes().first()
        // A freshly saved note carries "N"; the other tests expect "Y" after a confirm and "R"
        // after a revise.
        assertEquals("N", note.get("Cfm_Typ").asString)
        assertEquals(1, note.get("From_Wh_Id").asInt)
        assertEquals(2, note.get("To_Wh_Id").asInt)
    }

    /** A lot-tracked product put on a note that came without lot rows, as the seeded notes do, keeps its quantity. */
    @Test
    fun lotQuantityIsKeptOnANoteWithoutLotRows() {
        // An empty response has no lot rows. The product added to it has a lot id of 7 and a
        // quantity of 4.0, and the returned row must still show 4.0.
        val note = brivitia.movednoteapi.CmdGrp3Model.Response()
        val row = MovedNoteCommon.putWhMvProd(null, note, MovedNoteCommon.WhMvProdItem().apply { prodId = 102; prodLotId = 7; whMvQty = 4.0 })
        assertEquals(4.0, row.whMvQty!!, 0.0)
    }

    @Test
    fun formAsksForTheWarehousesBeforeTheSummary() {
        val form = openForm()
        // Next is tapped with no warehouse chosen.
        tap(form.findViewById<XButton>(R.id.button_Next).findViewById(brivitia.common.R.id.cardView))
        assertTrue(dialogTexts(form).contains(form.getString(R.string.please_specify_origin_warehouse)))
        // A null next activity means the summary was never started; the check is immediate because
        // tap already idled the looper.
        assertEquals(null, org.robolectric.Shadows.shadowOf(form).nextStartedActivity)
    }

    private fun openScan(): MovedNoteScanActivity {
        // Scan mode is written and stored before fromMenu, because the menu opens whichever screen
        // the stored mode names.
        XApp.instance.movedNote.modeActivity = ModeActivity.Scan
        XApp.updateMovedNote()
        val scan = fromMenu(MovedNoteScanActivity::class.java)
        waitFor("the scan rows") { page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.palletTypIdx == 1 }
        return scan
    }

    @Test
    fun scanningCountsTheProductUp() {
        // the form's switch button opens the scan screen and keeps that mode for next time
        val form = openForm()
        // The switch both stores Scan in AppPreferences and starts the scan screen, checked in
        // that order.
        tap(form.findViewById<View>(R.id.materialCardView_ButtonSwitch))
        assertEquals(ModeActivity.Scan, AppPreferences.movedNote?.modeActivity)
        val (screen, _) = next(form, MovedNoteScanActivity::class.java)
        // scan types into the barcode field's inner EditText and fires the search action. The
        // first barcode fills the origin warehouse (id 1) and the second fills the destination (id
        // 2).
        scan(screen, R.id.inputText_Barcode, "W01")
        waitFor("the origin warehouse") { page?.cmdGrp3Retrieve?.tWhMv?.first()?.fromWhId == 1 }
        scan(screen, R.id.inputText_Barcode, "W02")
        waitFor("the destination warehouse") { page?.cmdGrp3Retrieve?.tWhMv?.first()?.toWhId == 2 }

        // Tapping the row showing the "product" label is what sends the next scans to the product
        // list rather than the warehouse fields.
        tap(rowWithText(screen.findViewById(R.id.recyclerView), screen.getString(R.string.product)))
        scan(screen, R.id.inputText_Barcode, "8850000000101")
        waitFor("the first unit") { page?.cmdGrp3Retrieve?.tWhMvProd?.firstOrNull()?.whMvQty == 1.0 }
        scan(screen, R.id.inputText_Barcode, "8850000000101")
        // The same barcode scanned again raises the quantity from 1.0 to 2.0.
        waitFor("the second unit") { page?.cmdGrp3Retrieve?.tWhMvProd?.firstOrNull()?.whMvQty == 2.0 }
        // The repeat scan added to the existing row and did not create a new one.
        assertEquals(1, page!!.cmdGrp3Retrieve!!.tWhMvProd!!.size)

        tap(screen.findViewById<View>(R.id.materialCardView_Button_OK))
        next(screen, MovedNoteSummaryActivity::class.java)
    }

    @Test
    fun scanningAnUnknownWarehouseSaysSoAndKeepsTheField() {
        val screen = openScan()
        // An unknown barcode is scanned where the origin warehouse is expected.
        scan(screen, R.id.inputText_Barcode, "NO-SUCH-WH")
        waitFor("the not-found message") { dialogTexts(screen).contains(screen.getString(R.string.warehouse_not_found)) }
        // The failed lookup leaves fromWhId null instead of clearing or guessing a value.
        assertEquals(null, page?.cmdGrp3Retrieve?.tWhMv?.first()?.fromWhId)
    }

    /** The listing, as the entry screen's listing menu opens it. */
    private fun openListing(): MovedNoteListingActivity {
        val form = openForm()
        // clickMenuItem on the shadow fires the options-item handling for action_listing, as a
        // menu tap would.
        shadowOf(form).clickMenuItem(R.id.action_listing)
        val (listing, _) = next(form, MovedNoteListingActivity::class.java)
        val list = listing.findViewById<RecyclerView>(R.id.recyclerView)
        // Exactly 2 rows are required, so the listing must show the stored notes and nothing else.
        waitFor("the two seeded notes") { (list.adapter?.itemCount ?: 0) == 2 }
        return listing
    }

    @Test
    fun listingChangesANewNotesStatusToConfirmed() {
        val listing = openListing()
        val list = listing.findViewById<RecyclerView>(R.id.recyclerView)
        // the status of the new note opens the status sheet, which offers confirm
        val status = rowWithText(list, "MV-09101").findViewById<XStatus>(brivitia.common.R.id.status)
        tap(status.findViewById(brivitia.common.R.id.materialCardView_Body))
        // The sheet is found by its tag on the activity's fragment manager; the bang fails the
        // test if tapping the status opened nothing.
        val sheet = listing.supportFragmentManager.findFragmentByTag("TAG_BOTTOM_SHEET_LISTING")!!
        tap(sheet.requireView().findViewById(brivitia.common.R.id.constraint_buttonDocumentConfirm))
        // The confirm dialog is shown by the sheet, so it sits in the sheet's child fragment
        // manager and not the activity's.
        val ask = sheet.childFragmentManager.findFragmentByTag("TAG_DIALOG_CONFIRM")!!
        tap(ask.requireView().findViewById(brivitia.common.R.id.constraint_ButtonRight))
        // If no listed note has this number, first{} throws inside the condition and the test
        // fails at once rather than waiting.
        waitFor("the confirmed note") { storedNotes().first { it.get("Wh_Mv_No").asString == "MV-09101" }.get("Cfm_Typ").asString == "Y" }
    }

    @Test
    fun reviewOfAConfirmedNoteRevisesItBackIntoTheForm() {
        val listing = openListing()
        // a confirmed note opens read-only in the summary
        tap(rowWithText(listing.findViewById(R.id.recyclerView), "MV-09102"))
        val (summary, _) = next(listing, MovedNoteSummaryActivity::class.java)
        // The summary shows the tapped note's number, so the row opened the right note.
        assertEquals("MV-09102", summary.findViewById<android.widget.TextView>(R.id.textView_DocumentNo).text.toString())

        shadowOf(summary).clickMenuItem(R.id.action_revise)
        // Revise is checked on the server first ("R"), then the form is expected to open with that
        // note loaded.
        waitFor("the revised note") { storedNotes().first { it.get("Wh_Mv_No").asString == "MV-09102" }.get("Cfm_Typ").asString == "R" }
        val (form, _) = next(summary, MovedNoteActivity::class.java)
        waitFor("the note in the form") { page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.whMvNo == "MV-09102" }
        // The revised note comes back with its one product row.
        assertEquals(1, page!!.cmdGrp3Retrieve!!.tWhMvProd!!.size)
        assertTrue(form.findViewById<XButton>(R.id.button_Next) != null)
    }

    @Test
    fun palletMoveShowsThePalletsContents() {
        val form = openForm()
        // The PALLET id is selected through the dropdown's own change path, as a user pick would
        // do.
        form.findViewById<XDropdown>(R.id.dropDown_Type).selectedByIdAndValueChanged(MovedNoteCommon.MovedNoteType.PALLET.id)
        // a pallet, with its warehouse, through the pallet picker and its input screen
        tap(form.findViewById<XInputItems>(R.id.inputItems_Pallet).findViewById(brivitia.common.R.id.constraint_Button))
        val (pallets, palletsStarted) = next(form, TWhMvPalletPalletIdLookupActivity::class.java)
        val list = pallets.findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
        waitFor("the pallets") { (list.adapter?.itemCount ?: 0) == 1 }
        tap(rowWithText(list, "PL0001"))
        // The pallet input screen is started by the pallet picker, so each result goes back one
        // level at a time: input to picker, then picker to form.
        val (input, inputStarted) = next(pallets, MovedNotePalletInputActivity::class.java)
        tap(input.findViewById<XButton>(R.id.button_Confirm).findViewById(brivitia.common.R.id.cardView))
        giveBack(pallets, inputStarted, input)
        giveBack(form, palletsStarted, pallets)
        // The origin warehouse is filled from the pallet alone; the from-warehouse picker was
        // never used.
        assertEquals(1, page!!.cmdGrp3Retrieve!!.tWhMv!!.first().fromWhId)
        tapInput(form, R.id.inputText_ToWarehouse)
        pickWarehouse(form, TWhMvToWhIdLookupActivity::class.java, "Store Room")

        tap(form.findViewById<XButton>(R.id.button_Next).findViewById(brivitia.common.R.id.cardView))
        val (summary, _) = next(form, MovedNoteSummaryActivity::class.java)
        tap(rowWithText(summary.findViewById(R.id.recyclerView), "PL0001"))
        val (contents, _) = next(summary, MovedNotePalletDetailActivity::class.java)
        val prods = contents.findViewById<RecyclerView>(R.id.recyclerView)
        // The pallet's contents load after the screen opens, so the test waits for both product
        // rows.
        waitFor("the pallet's products") { (prods.adapter?.itemCount ?: 0) == 2 }
        // rowWithText throws if no row shows this product, so the call is the check.
        rowWithText(prods, "Instant noodles (lot-controlled)")
    }
}
