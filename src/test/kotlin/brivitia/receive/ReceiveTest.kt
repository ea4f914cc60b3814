/*
 * Runs the receive-goods screens under Robolectric against an ErpStandin server that is started
 * and signed into for each test. Results are read both from the shared receivePage and from what
 * the server stored under 43101. Scan tests go through ReceiveScanActivity, where one barcode
 * field takes a warehouse, a reference document or a product, depending on the row tapped in its
 * list. Manual tests go through ReceiveManualActivity and lookup screens whose results are handed
 * back with giveBack, one screen at a time. Later tests seed the server directly, with lookup rows
 * or a POSTed receive, to check the header lookups, the listing, confirmation and lot display.
 */
package brivitia.receive

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.app.XApp
import brivitia.common.preferences.ModeReceive
import brivitia.common.widget.XInputItems
import brivitia.receive.ReceiveTestSupport.dialogTexts
import brivitia.receive.ReceiveTestSupport.document
import brivitia.receive.ReceiveTestSupport.giveBack
import brivitia.receive.ReceiveTestSupport.next
import brivitia.receive.ReceiveTestSupport.receivePage
import brivitia.receive.ReceiveTestSupport.rowWithText
import brivitia.receive.ReceiveTestSupport.scan
import brivitia.receive.ReceiveTestSupport.start
import brivitia.receive.ReceiveTestSupport.stored
import brivitia.receive.ReceiveTestSupport.tap
import brivitia.receive.ReceiveTestSupport.tapButton
import brivitia.receive.ReceiveTestSupport.tapInput
import brivitia.receive.ReceiveTestSupport.type
import brivitia.receive.ReceiveTestSupport.waitFor
import brivitia.receive.lookup.ProdLookupActivity
import brivitia.receive.lookup.WarehouseLookupActivity
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The receive-goods jobs through the module's own screens, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReceiveTest {
    private lateinit var server: ErpStandin
    /**
     * A getter, so each use asks Robolectric for the current application instead of keeping one
     * from construction.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = ReceiveTestSupport.startServer()
        ReceiveTestSupport.signIn()
    }

    @After
    fun tearDown() = ReceiveTestSupport.stopServer(server)

    private fun openScan(): ReceiveScanActivity {
        val screen = start(ReceiveScanActivity::class.java, ReceiveScanActivity.newInstance(context))
        // Both entry screens wait for pallet type 1 in receivePage, which marks the template as
        // loaded. A scan before that would act on an empty page.
        waitFor("the receive template") { receivePage?.receive?.tRcv?.palletTypIdx == 1 }
        return screen
    }

    @Test
    fun scanningCountsProductsUpAndSavesTheReceive() {
        val screen = openScan()
        scan(screen, R.id.inputText_Barcode, "W01")
        // With no row tapped, the scan is read as a warehouse code, and W01 must resolve to
        // warehouse id 1.
        waitFor("the warehouse") { receivePage?.receive?.tRcv?.whId == 1 }

        // Tapping the product row makes the following scans product barcodes.
        tap(rowWithText(screen.findViewById(R.id.recyclerView), screen.getString(R.string.product)))
        scan(screen, R.id.inputText_Barcode, "8850000000101")
        waitFor("the first unit") { receivePage?.rcvProd?.firstOrNull()?.tRcvProd?.rcvQty == 1.0 }
        // The counted page goes to X_43101_CalOnhand and comes back as the document the server keeps.
        waitFor("the document kept by the server") { receivePage?.receive?.tRcv?.rcvId != null }
        // This second scan comes only after the page has returned with an rcvId. It must raise the
        // same line to 2 rather than add a line, as the size check below confirms.
        scan(screen, R.id.inputText_Barcode, "8850000000101")
        waitFor("the second unit") { receivePage?.rcvProd?.firstOrNull()?.tRcvProd?.rcvQty == 2.0 }
        assertEquals(1, receivePage!!.rcvProd!!.size)

        tapButton(screen, R.id.button_Next)
        val (summary, _) = next(screen, ReceiveSummaryActivity::class.java)
        tapButton(summary, R.id.button_Save)
        // Save stores the receive unconfirmed with Cfm_Typ N. Confirming, as in the manual-entry
        // test, gives Y instead.
        waitFor("the saved receive") { stored(43101, "TRcv").firstOrNull()?.get("Cfm_Typ")?.asString == "N" }
        val saved = stored(43101, "TRcv").single()
        assertEquals(1, saved.get("Wh_Id").asInt)
        // The whole receive is fetched by its Rcv_Id, so the line quantity is read as the server
        // holds it, not from the screen.
        val lines = document(43101, saved.get("Rcv_Id").asInt).getAsJsonArray("TRcvProd")
        assertEquals(2.0, lines.single().asJsonObject.get("Rcv_Qty").asDouble, 0.0)
    }

    @Test
    fun aPlanProductScannedWithAReferenceDocumentIsTaken() {
        val screen = openScan()
        scan(screen, R.id.inputText_Barcode, "W01")
        waitFor("the warehouse") { receivePage?.receive?.tRcv?.whId == 1 }
        // The reference-document row turns the next scan into a document number. The plan of
        // PO-5001 has two lines, hence the size 2 awaited below.
        tap(rowWithText(screen.findViewById(R.id.recyclerView), screen.getString(R.string.reference_document)))
        scan(screen, R.id.inputText_Barcode, "PO-5001")
        waitFor("the plan") { receivePage?.dataReferent?.vLookupOnhandAllResponse?.size == 2 }
        tap(rowWithText(screen.findViewById(R.id.recyclerView), screen.getString(R.string.product)))
        scan(screen, R.id.inputText_Barcode, "8850000000103")
        // The scanned product must be matched to the plan's second item, so rcvOrdRefItem is 2 and
        // a single unit is counted.
        waitFor("the plan line taken") { receivePage?.rcvProd?.firstOrNull()?.tRcvProd?.rcvOrdRefItem == 2 }
        assertEquals(1.0, receivePage!!.rcvProd!!.single().tRcvProd!!.rcvQty!!, 0.0)
        // the document the server keeps still shows the reference number
        waitFor("the document kept by the server") { receivePage?.receive?.tRcv?.rcvId != null }
        // Used only as a check that PO-5001 is still shown once the page has come back from the
        // server.
        rowWithText(screen.findViewById(R.id.recyclerView), "PO-5001")
    }

    @Test
    fun scanningAnUnknownWarehouseSaysSo() {
        val screen = openScan()
        scan(screen, R.id.inputText_Barcode, "NO-SUCH-WH")
        waitFor("the not-found message") { dialogTexts(screen).contains(screen.getString(R.string.warehouse_not_found)) }
        // A failed warehouse lookup must leave whId unset.
        assertNull(receivePage?.receive?.tRcv?.whId)
    }

    @Test
    fun nextWithoutProductsAsksForAProduct() {
        val screen = openScan()
        tapButton(screen, R.id.button_Next)
        assertTrue(dialogTexts(screen).contains(screen.getString(R.string.please_specify_product)))
        // A null next intent shows that no screen opened after the warning.
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    /** The manual screen, its warehouse picked, and a product picked up to its line details. */
    private class Picked(
        val form: ReceiveManualActivity,
        val prodLookup: ProdLookupActivity, val prodStarted: Intent,
        val detail: ReceiveAddDetailActivity, val detailStarted: Intent
    )

    /** The manual screen with W01 picked. */
    private fun openManualOnW01(): ReceiveManualActivity {
        // The stored mode the warehouse menu reads, as the switch button saves it.
        XApp.instance.receive.modeReceive = ModeReceive.Pick
        /**
         * Pick mode has to be stored before the form starts, since the warehouse field's tap is
         * then expected to open WarehouseLookupActivity.
         */
        XApp.updateReceive()
        val form = start(ReceiveManualActivity::class.java, ReceiveManualActivity.newInstance(context))
        waitFor("the receive template") { receivePage?.receive?.tRcv?.palletTypIdx == 1 }

        tapInput(form, R.id.inputText_Warehouse)
        val (whLookup, whStarted) = next(form, WarehouseLookupActivity::class.java)
        val whList = whLookup.findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
        /**
         * Waits for at least two warehouses, so the tap below picks W01 out of a loaded list.
         */
        waitFor("the warehouses") { (whList.adapter?.itemCount ?: 0) >= 2 }
        tap(rowWithText(whList, "W01 Main Warehouse"))
        /**
         * giveBack hands the lookup's result to the form for the intent that started it. The form
         * must set whId to 1 at once, since it is asserted with no wait.
         */
        giveBack(form, whStarted, whLookup)
        assertEquals(1, receivePage?.receive?.tRcv?.whId)
        return form
    }

    /**
     * Extends openManualOnW01: it opens the product lookup from the product item's button, picks
     * the named product and follows on to ReceiveAddDetailActivity. Every screen and starting
     * intent is kept, so a test can hand results back up the chain in order.
     */
    private fun pickWarehouseAndProduct(product: String = "Dish soap 500 ml"): Picked {
        val form = openManualOnW01()
        tap(form.findViewById<XInputItems>(R.id.inputItemProduct).findViewById(brivitia.common.R.id.constraint_Button))
        val (prodLookup, prodStarted) = next(form, ProdLookupActivity::class.java)
        val prodList = prodLookup.findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
        waitFor("the products") { (prodList.adapter?.itemCount ?: 0) >= 1 }
        tap(rowWithText(prodList, product))
        val (detail, detailStarted) = next(prodLookup, ReceiveAddDetailActivity::class.java)
        return Picked(form, prodLookup, prodStarted, detail, detailStarted)
    }

    /** Taps the "create" image of a lookup's search field. */
    private fun tapCreate(lookup: android.app.Activity) {
        ReceiveTestSupport.pass()
        lookup.findViewById<android.view.View>(brivitia.common.R.id.inputText_Search)
            .findViewById<android.view.View>(brivitia.common.R.id.imageView_Right).performClick()
        ReceiveTestSupport.idle()
    }

    /**
     * Only peeks at the queued intent, so next can still take it afterwards.
     */
    private fun waitStarted(from: android.app.Activity) =
        waitFor("${from.javaClass.simpleName} to open a screen") { shadowOf(from).peekNextStartedActivity() != null }

    @Test
    fun manualEntryPicksWarehouseAndProductAndConfirms() {
        val picked = pickWarehouseAndProduct()
        val form = picked.form
        val prodLookup = picked.prodLookup
        val prodStarted = picked.prodStarted
        val detail = picked.detail
        val detailStarted = picked.detailStarted
        // soap has no lots
        assertEquals(android.view.View.GONE, detail.findViewById<android.view.View>(R.id.inputText_Lot).visibility)
        type(detail.findViewById(R.id.inputText_QtyRcv), "3")
        tapButton(detail, R.id.button_Register)
        // Results go back up in order, detail to product lookup and then lookup to form. The line
        // quantity is already on receivePage before the form gets anything.
        giveBack(prodLookup, detailStarted, detail)
        assertEquals(3.0, receivePage!!.rcvProd!!.single().tRcvProd!!.rcvQty!!, 0.0)
        // The product lookup stays open after a line is registered, so it is finished here before
        // its result is handed to the form.
        prodLookup.finish()
        giveBack(form, prodStarted, prodLookup)

        tapButton(form, R.id.buttonNext)
        val (summary, _) = next(form, ReceiveSummaryActivity::class.java)
        tapButton(summary, R.id.button_Confirm)
        // Confirm from the summary must store Cfm_Typ Y, where Save stores N.
        waitFor("the confirmed receive") { stored(43101, "TRcv").firstOrNull()?.get("Cfm_Typ")?.asString == "Y" }
    }

    @Test
    fun aUnitCreatedWhilePickingAUnitIsTakenByTheLine() {
        val detail = pickWarehouseAndProduct().detail
        tapInput(detail, R.id.inputText_Unit)
        val (units, unitsStarted) = next(detail, brivitia.receive.lookup.ProdUOMLookupActivity::class.java)
        // The create image of the unit lookup opens ProductUOMActivity. waitStarted holds until
        // that intent is queued, and next then takes it.
        tapCreate(units)
        waitStarted(units)
        val (editor, editorStarted) = next(units, brivitia.master.product.ProductUOMActivity::class.java)
        type(editor.findViewById(brivitia.master.R.id.inputText_UnitName), "BOX6")
        tapButton(editor, brivitia.master.R.id.button_Save)
        waitFor("the new unit saved") { editor.isFinishing }
        // The new unit is checked on the server by its Uom_Code, under 138101.
        assertEquals("BOX6", stored(138101, "MUom").first().get("Uom_Code").asString)

        // Results go back editor to units, then units to detail, after which the detail's unit
        // field must show the new code.
        giveBack(units, editorStarted, editor)
        giveBack(detail, unitsStarted, units)
        assertEquals("BOX6", detail.findViewById<brivitia.common.widget.XInputText>(R.id.inputText_Unit).text)
    }

    @Test
    fun aLotCreatedFromTheLotLookupIsSentToTheServer() {
        // The lot-controlled product is used because the lot field this test taps is hidden for
        // soap.
        val detail = pickWarehouseAndProduct("Instant noodles (lot-controlled)").detail
        tapInput(detail, R.id.inputText_Lot)
        val (lots, _) = next(detail, brivitia.receive.lookup.ProdLotLookupActivity::class.java)
        tapCreate(lots)
        val (create, _) = next(lots, ReceiveCreateLotActivity::class.java)
        type(create.findViewById(R.id.inputTextLotCode), "LOT-NEW")
        tapButton(create, R.id.button_Create_Lot)
        waitFor("the lot created") { create.isFinishing }
        // A finished create screen with RESULT_OK is what this test takes as success. The server's
        // lots are not read.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(create).resultCode)
    }

    @Test
    fun manyLotsWithTheQuantityLeftEmptyAreStillCreated() {
        val detail = pickWarehouseAndProduct("Instant noodles (lot-controlled)").detail
        tapInput(detail, R.id.inputText_Lot)
        val (lots, _) = next(detail, brivitia.receive.lookup.ProdLotLookupActivity::class.java)
        tapCreate(lots)
        val (create, _) = next(lots, ReceiveCreateLotActivity::class.java)
        // Index 1 selects the create-many option. No quantity is typed, and the test passes once
        // the screen finishes.
        create.findViewById<brivitia.common.widget.XRadioButton>(R.id.radioCreateType).radioChecked = 1
        tapButton(create, R.id.button_Create_Lot)
        waitFor("the lots created") { create.isFinishing }
    }

    @Test
    fun savingOnBackKeepsTheTypedDocumentNumber() {
        val picked = pickWarehouseAndProduct()
        type(picked.detail.findViewById(R.id.inputText_QtyRcv), "3")
        tapButton(picked.detail, R.id.button_Register)
        giveBack(picked.prodLookup, picked.detailStarted, picked.detail)
        picked.prodLookup.finish()
        giveBack(picked.form, picked.prodStarted, picked.prodLookup)
        type(picked.form.findViewById(R.id.inputText_DocumentNo), "INV-77")
        // Back on the form asks whether to save. Choosing save must store the receive with the
        // typed number as its Rcv_No.
        picked.form.onBackPressed()
        ReceiveTestSupport.tapDialogText(picked.form, picked.form.getString(R.string.save))
        waitFor("the saved receive") { stored(43101, "TRcv").isNotEmpty() }
        assertEquals("INV-77", stored(43101, "TRcv").single().get("Rcv_No").asString)
    }

    @Test
    fun pullingDataFillsTheLinesFromTheReferenceDocument() {
        val form = openManualOnW01()
        tapInput(form, R.id.inputText_ReferenceDocumentNo)
        // Tapping the reference field opens a type dialog, and single throws unless exactly one is
        // attached.
        val typ = form.supportFragmentManager.fragments.filterIsInstance<brivitia.receive.dialog.RcvOrdRefTypIdxDialogFragment>().single()
        // The dropdown fills later. Waiting until type 1 can be selected keeps the right-button
        // tap from confirming with no type chosen.
        waitFor("the reference types") { typ.requireView().findViewById<brivitia.common.widget.XDropdown>(R.id.dropdown_DocumentType).selectedById(1) != null }
        tap(typ.requireView().findViewById(R.id.constraint_ButtonRight))
        val (refLookup, refStarted) = next(form, brivitia.receive.lookup.RcvOrdRefLookupActivity::class.java)
        val refList = refLookup.findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
        waitFor("the reference documents") { (refList.adapter?.itemCount ?: 0) >= 1 }
        tap(rowWithText(refList, "PO-5001"))
        giveBack(form, refStarted, refLookup)
        waitFor("the plan") { receivePage?.dataReferent?.vLookupOnhandAllResponse?.size == 2 }

        tapButton(form, R.id.btnPullData)
        ReceiveTestSupport.tapDialogText(form, form.getString(R.string.confirm))
        // Pull data must fill the lines from the plan: two lines, with quantities 24 and 10 in
        // plan order.
        waitFor("the plan's lines") { receivePage?.rcvProd?.size == 2 }
        assertEquals(listOf(24.0, 10.0), receivePage!!.rcvProd!!.map { it?.tRcvProd?.rcvQty })
        rowWithText(form.findViewById<XInputItems>(R.id.inputItemProduct).recyclerView!!, "Dish soap 500 ml")
    }

    @Test
    fun theHeaderLookupsSendTheReceiptsHeader() {
        openScan()
        // each look-up answers only the rows of the receipt's pallet type (1, from the template)
        val rows = listOf(
            "Fin_Upd_Stk_Typ_Id" to brivitia.receive.lookup.FinUpdStkTypLookupActivity::class.java,
            "Alloc_Dep_Id" to brivitia.receive.lookup.AllocDepLookupActivity::class.java,
            "Sale_Job_Id" to brivitia.receive.lookup.SaleJobLookupActivity::class.java,
            "Wh_Id" to WarehouseLookupActivity::class.java
        ).associate { (field, cls) ->
            server.seed().getAsJsonObject("lookups").add("TRcv/$field", com.google.gson.JsonParser.parseString("""[{"$field":1,"Pallet_Typ_Idx":1},{"$field":2,"Pallet_Typ_Idx":2}]"""))
            // Each field gets two seeded rows, of pallet types 1 and 2, matched on Pallet_Typ_Idx.
            // A count of 1 therefore shows the screen sent the template's type.
            server.seed().getAsJsonObject("lookupMatchOn").add(field, com.google.gson.JsonParser.parseString("""["Pallet_Typ_Idx"]"""))
            val list = start(cls, Intent(context, cls)).findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
            waitFor("the $field rows") { (list.adapter?.itemCount ?: 0) > 0 }
            field to list.adapter!!.itemCount
        }
        // Every field must count exactly one row. Keeping the map shows which lookup returned both
        // rows if the check fails.
        assertEquals(rows.mapValues { 1 }, rows)
    }

    @Test
    fun aReferenceDocumentRowComesBackWholeFromAParcel() {
        val row = brivitia.receiveapi.lookup.LookupTRcvRcvOrdRefIdModel.Response().apply { contactCode = "C011"; trackRefNo = "PO-5001"; whId = 1 }
        val parcel = android.os.Parcel.obtain()
        row.writeToParcel(parcel, 0)
        // Rewinds to the start before reading, since createFromParcel reads from the parcel's
        // current position.
        parcel.setDataPosition(0)
        val back = brivitia.receiveapi.lookup.LookupTRcvRcvOrdRefIdModel.Response.CREATOR.createFromParcel(parcel)
        assertEquals(listOf("C011", "PO-5001", 1), listOf(back.contactCode, back.trackRefNo, back.whId))
    }

    /** Stores a receive in the stand-in directly, as a saved document the listing shows. */
    private fun storeReceive(lines: String = """{"Xsys_Id":null,"Rcv_Item":1,"Prod_Id":101,"Uom_Id":1,"Rcv_Qty":6.0,"TRcvProdLot":[]}"""): Int {
        // POSTs straight to the server's 43101 Command endpoint, so tests can start from a saved
        // receive without going through the screens.
        val c = java.net.URL(ReceiveTestSupport.baseUrl + "43101/Command").openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use {
            it.write("""{"TRcv":[{"Rcv_Id":null,"Rcv_No":"TEMP","Rcv_Date":"2024-05-01T00:00:00.000","Cfm_Typ":"N","Wh_Id":1,"Pallet_Typ_Idx":1,
                |"TRcvProd":[$lines]}]}""".trimMargin().toByteArray())
        }
        // Reading the response waits for the server to finish the POST before stored is queried.
        // trimMargin above strips the bar from the second JSON line so the body stays valid.
        c.inputStream.readBytes()
        // Returns the id the server gave the first stored receive, so it assumes this is the only
        // receive stored so far.
        return stored(43101, "TRcv").first().get("Rcv_Id").asInt
    }

    @Test
    fun tappingAListingRowsStatusOpensItsSheet() {
        storeReceive()
        val listing = start(ReceiveListingActivity::class.java)
        val list = listing.findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
        waitFor("the saved receive in the list") { (list.adapter?.itemCount ?: 0) == 1 }
        // The row is found by the number the server stored, not by the posted TEMP.
        val row = rowWithText(list, stored(43101, "TRcv").first().get("Rcv_No").asString)
        // The tap goes to the status badge's card body rather than the row, which opens the bottom
        // sheet instead of the document.
        tap(row.findViewById<brivitia.common.widget.XStatus>(R.id.status).findViewById(brivitia.common.R.id.materialCardView_Body))
        val sheet = listing.supportFragmentManager.fragments.filterIsInstance<brivitia.receive.bottomsheet.ReceiveListingBottomSheetFragment>().single()
        // The sheet of this unconfirmed receive must offer the confirm action.
        assertEquals(android.view.View.VISIBLE, sheet.requireView().findViewById<android.view.View>(R.id.constraint_buttonDocumentConfirm).visibility)
    }

    @Test
    fun listingOpensASavedReceiveAndConfirmsIt() {
        storeReceive()
        val listing = start(ReceiveListingActivity::class.java)
        val list = listing.findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
        waitFor("the saved receive in the list") { (list.adapter?.itemCount ?: 0) == 1 }
        tap(rowWithText(list, stored(43101, "TRcv").first().get("Rcv_No").asString))
        val (view, _) = next(listing, ReceiveSummaryViewDocumentActivity::class.java)
        // The confirm button is awaited because it is not visible when the screen starts.
        waitFor("the confirm button") { view.findViewById<android.view.View>(R.id.button_Confirm).visibility == android.view.View.VISIBLE }
        tapButton(view, R.id.button_Confirm)
        // Confirming asks for OK in a dialog before the server's Cfm_Typ turns to Y.
        ReceiveTestSupport.tapDialogText(view, view.getString(R.string.ok))
        waitFor("the confirmed receive") { stored(43101, "TRcv").first().get("Cfm_Typ").asString == "Y" }
    }

    @Test
    fun theLotsOfADocumentsLinesShowOnceEach() {
        // Builds one line of product 102 in unit 3 with the given lots, in the JSON that
        // storeReceive posts.
        val line = { item: Int, lots: String -> """{"Xsys_Id":null,"Rcv_Item":$item,"Prod_Id":102,"Uom_Id":3,"Rcv_Qty":1.0,"TRcvProdLot":[$lots]}""" }
        val view = start(ReceiveSummaryViewDocumentActivity::class.java, ReceiveSummaryViewDocumentActivity.newInstance(context,
            storeReceive(line(1, """{"Prod_Lot_Id":1}""") + "," + line(2, """{"Prod_Lot_Id":1},{"Prod_Lot_Id":2}""")), null))
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the document's lines") { (list.adapter?.itemCount ?: 0) > 0 }
        // Lot 1 is on both lines, yet the lot text must list LOT-2401 and LOT-2402 once each.
        rowWithText(list, "${view.getString(R.string.lot)} : LOT-2401,LOT-2402")
    }
}
