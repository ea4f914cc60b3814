/*
 * Exercises the issue-goods module's scan, pick, summary, document, listing and lookup screens
 * under Robolectric, with an ErpStandin server started for each test. Results are checked either
 * in the stored 45101 "TIsu" rows or in issuePage, the in-memory issue that the screens fill.
 * Tests move between screens by taking the intent each screen recorded (next) and, for lookups,
 * handing the result back to the caller (giveBack), so the order of start, choose and give back
 * matters. Some tests work below the screens: one calls IssueLogic.updateProductIsu directly,
 * storeIssue posts an issue over HTTP, and two tests add rows to the server's lookup seed before
 * opening a lookup.
 */
package brivitia.issue

import androidx.recyclerview.widget.RecyclerView
import brivitia.common.app.XApp
import brivitia.common.preferences.ModeIssue
import brivitia.common.widget.XInputItems
import brivitia.common.widget.XStatus
import brivitia.issue.bottomsheet.IssueListingBottomSheetFragment
import brivitia.issue.lookup.ProdLookupActivity
import brivitia.issue.lookup.WarehouseLookupActivity
import brivitia.issue.IssueTestSupport
import brivitia.issue.IssueTestSupport.dialogTexts
import brivitia.issue.IssueTestSupport.document
import brivitia.issue.IssueTestSupport.giveBack
import brivitia.issue.IssueTestSupport.issuePage
import brivitia.issue.IssueTestSupport.next
import brivitia.issue.IssueTestSupport.rowWithText
import brivitia.issue.IssueTestSupport.scan
import brivitia.issue.IssueTestSupport.start
import brivitia.issue.IssueTestSupport.stored
import brivitia.issue.IssueTestSupport.tap
import brivitia.issue.IssueTestSupport.tapButton
import brivitia.issue.IssueTestSupport.tapDialogText
import brivitia.issue.IssueTestSupport.tapInput
import brivitia.issue.IssueTestSupport.type
import brivitia.issue.IssueTestSupport.waitFor
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.HttpURLConnection
import java.net.URL

/** The issue-goods jobs through the module's own screens, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class IssueTest {
    /**
     * Assigned in setUp and stopped in tearDown, once per test.
     */
    private lateinit var server: ErpStandin
    /**
     * A getter, so each use reads the current application from RuntimeEnvironment.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = IssueTestSupport.startServer()
        IssueTestSupport.signIn()
    }

    @After
    fun tearDown() = IssueTestSupport.stopServer(server)

    /**
     * Starts the scan screen from its newInstance intent and returns it once the template has
     * loaded, which is seen as palletTypIdx 1 in issuePage.
     */
    private fun openScan(): IssueScanActivity {
        val screen = start(IssueScanActivity::class.java, IssueScanActivity.newInstance(context))
        waitFor("the issue template") { issuePage?.issue?.tIsu?.palletTypIdx == 1 }
        return screen
    }

    @Test
    fun scanningCountsProductsUpSavesThenConfirmsTheSavedIssue() {
        val screen = openScan()
        // The first scan on a new issue is taken as the warehouse; W01 sets whId 1.
        scan(screen, R.id.inputText_Barcode, "W01")
        waitFor("the warehouse") { issuePage?.issue?.tIsu?.whId == 1 }

        // Tapping the Product row switches the scan target, so the barcodes that follow are read
        // as products.
        tap(rowWithText(screen.findViewById(R.id.recyclerView), screen.getString(R.string.product)))
        scan(screen, R.id.inputText_Barcode, "8850000000103")
        waitFor("the first unit") { issuePage?.isuProd?.firstOrNull()?.tIsuProd?.isuQty == 1.0 }
        // The same barcode scanned again must raise the first line to 2.0 and add no second line,
        // as the size check below confirms.
        scan(screen, R.id.inputText_Barcode, "8850000000103")
        waitFor("the second unit") { issuePage?.isuProd?.firstOrNull()?.tIsuProd?.isuQty == 2.0 }
        assertEquals(1, issuePage!!.isuProd.size)

        // next() returns the started summary and its intent; only the activity is needed here.
        tapButton(screen, R.id.button_Next)
        val (summary, _) = next(screen, IssueSummaryActivity::class.java)
        tapButton(summary, R.id.button_Save)
        // The save has finished once the first stored TIsu row shows Cfm_Typ "N".
        waitFor("the saved issue") { stored(45101, "TIsu").firstOrNull()?.get("Cfm_Typ")?.asString == "N" }
        val saved = stored(45101, "TIsu").single()
        val id = saved.get("Isu_Id").asInt
        // document() reads the whole saved issue; its single product line must carry the quantity
        // 2.0 from both scans, compared with a delta of 0.0.
        assertEquals(2.0, document(45101, id).getAsJsonArray("TIsuProd").single().asJsonObject.get("Isu_Qty").asDouble, 0.0)

        // The saved document opens once the success message has gone by itself; it is confirmed there.
        IssueTestSupport.pass(2000)
        val (view, _) = next(summary, IssueSummaryViewDocumentActivity::class.java)
        // Either a "New" status or a non-empty document number counts as the document having
        // loaded.
        waitFor("the document") { view.findViewById<XStatus>(R.id.xStatus).getText() == "New" || issueDocNo(view).isNotEmpty() }
        tapButton(view, R.id.button_Confirm)
        // Confirming asks for a dialog answer; tapping the OK text accepts it, after which the
        // stored row turns to "Y".
        tapDialogText(view, view.getString(R.string.ok))
        waitFor("the confirmed issue") { stored(45101, "TIsu").first().get("Cfm_Typ").asString == "Y" }
    }

    /**
     * Reads the document number shown on the view-document screen; an empty text means the
     * document is not loaded yet.
     */
    private fun issueDocNo(view: IssueSummaryViewDocumentActivity) =
        view.findViewById<brivitia.common.widget.XTextView>(R.id.textView_DocumentNo).text.toString()

    @Test
    fun aProductIssuedWithAReferenceDocumentIsTakenWithinThePlan() {
        val screen = openScan()
        scan(screen, R.id.inputText_Barcode, "W01")
        waitFor("the warehouse") { issuePage?.issue?.tIsu?.whId == 1 }
        // The Reference document row switches the scan target, so RQ-5001 is read as a reference
        // and loads its plan.
        tap(rowWithText(screen.findViewById(R.id.recyclerView), screen.getString(R.string.reference_document)))
        scan(screen, R.id.inputText_Barcode, "RQ-5001")
        // The plan for RQ-5001 must hold two on-hand rows before products are scanned against it.
        waitFor("the plan") { issuePage?.dataReferent?.vLookupOnhandAllResponse?.size == 2 }
        tap(rowWithText(screen.findViewById(R.id.recyclerView), screen.getString(R.string.product)))
        scan(screen, R.id.inputText_Barcode, "8850000000103")
        waitFor("the plan line taken") { issuePage?.isuProd?.firstOrNull()?.tIsuProd?.isuOrdRefItem == 2 }
        assertEquals(1.0, issuePage!!.isuProd.single().tIsuProd!!.isuQty!!, 0.0)
    }

    @Test
    fun scanningAProductBeforeAWarehouseAsksForTheWarehouse() {
        val screen = openScan()
        // No warehouse has been scanned yet; the product barcode must be refused with a
        // please_specify message and leave no line.
        tap(rowWithText(screen.findViewById(R.id.recyclerView), screen.getString(R.string.product)))
        scan(screen, R.id.inputText_Barcode, "8850000000103")
        waitFor("the message") { dialogTexts(screen).any { it.startsWith(screen.getString(R.string.please_specify)) } }
        assertEquals(0, issuePage!!.isuProd.size)
    }

    @Test
    fun aLotCreatedFromTheLotLookupIsSentToTheServer() {
        // third.first is the product's detail activity, opened for the lot-controlled product.
        val detail = openPickDetail("Instant noodles (lot-controlled)").third.first
        tapInput(detail, R.id.inputText_Lot)
        val (lots, _) = next(detail, brivitia.issue.lookup.ProdLotLookupActivity::class.java)
        IssueTestSupport.pass()
        // Tapping the right icon of the lot lookup's search field opens the create-lot screen;
        // idle() lets that start be recorded before next() reads it.
        lots.findViewById<android.view.View>(brivitia.common.R.id.inputText_Search)
            .findViewById<android.view.View>(brivitia.common.R.id.imageView_Right).performClick()
        IssueTestSupport.idle()
        val (create, _) = next(lots, IssueCreateLotActivity::class.java)
        type(create.findViewById(R.id.inputTextLotCode), "LOT-NEW")
        tapButton(create, R.id.button_Create_Lot)
        // The create screen finishing is the sign that the lot was created; its result code must
        // then be RESULT_OK.
        waitFor("the lot created") { create.isFinishing }
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(create).resultCode)
    }

    @Test
    fun pickingWarehouseAndProductSavesTheIssue() {
        // After pickDishSoap the issue holds warehouse 1 and one line of quantity 4.0.
        val form = pickDishSoap()
        assertEquals(1, issuePage?.issue?.tIsu?.whId)
        assertEquals(4.0, issuePage!!.isuProd.single().tIsuProd!!.isuQty!!, 0.0)

        tapButton(form, R.id.buttonNext)
        val (summary, _) = next(form, IssueSummaryActivity::class.java)
        tapButton(summary, R.id.button_Save)
        waitFor("the saved issue") { stored(45101, "TIsu").isNotEmpty() }
        // The stored issue must carry the picked warehouse id 1.
        assertEquals(1, stored(45101, "TIsu").single().get("Wh_Id").asInt)
    }

    /** On a new pick form: warehouse W01, then [product] from the product lookup; gives the form, the lookup and the product's detail, the two with the intents that started them. */
    private fun openPickDetail(product: String): Triple<IssueActivity, Pair<ProdLookupActivity, android.content.Intent>, Pair<IssueAddDetailActivity, android.content.Intent>> {
        // Pick mode is set and applied through XApp.updateIssue() before the form starts.
        XApp.instance.issue.modeIssue = ModeIssue.Pick
        XApp.updateIssue()
        val form = start(IssueActivity::class.java, IssueActivity.newInstance(context))
        waitFor("the issue template") { issuePage?.issue?.tIsu?.palletTypIdx == 1 }
        tapInput(form, R.id.inputText_Warehouse)
        val (whLookup, whStarted) = next(form, WarehouseLookupActivity::class.java)
        val whList = whLookup.findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
        // At least two warehouses must be listed before W01 is chosen by its row text.
        waitFor("the warehouses") { (whList.adapter?.itemCount ?: 0) >= 2 }
        tap(rowWithText(whList, "W01 Main Warehouse"))
        // Hands the warehouse lookup's result back to the form through the intent that started the
        // lookup.
        giveBack(form, whStarted, whLookup)
        // The product list's own button opens the product lookup, whose activity and intent are
        // kept for the return trip.
        tap(form.findViewById<XInputItems>(R.id.inputItemProduct).findViewById(brivitia.common.R.id.constraint_Button))
        val prod = next(form, ProdLookupActivity::class.java)
        val prodList = prod.first.findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
        waitFor("the products") { (prodList.adapter?.itemCount ?: 0) >= 1 }
        tap(rowWithText(prodList, product))
        // Tapping the product row starts its detail screen, which next() takes from the lookup.
        return Triple(form, prod, next(prod.first, IssueAddDetailActivity::class.java))
    }

    /** Picks warehouse W01 and "Dish soap 500 ml" on the pick form, [onDetail] fills the detail, which is saved as 4; back on the form. */
    private fun pickDishSoap(onDetail: (IssueAddDetailActivity) -> Unit = {}): IssueActivity {
        // The returned Triple is taken apart here: the form, the product lookup with its intent,
        // and the detail with its intent.
        val (form, prod, started) = openPickDetail("Dish soap 500 ml")
        val detail = started.first
        onDetail(detail)
        type(detail.findViewById(R.id.inputText_QtyIsu), "4")
        // Register records the detail with quantity 4; the result then goes back step by step:
        // detail to lookup, then the finished lookup to the form.
        tapButton(detail, R.id.button_Register)
        giveBack(prod.first, started.second, detail)
        prod.first.finish()
        giveBack(form, prod.second, prod.first)
        return form
    }

    @Test
    fun removingAPickedProductTakesItOffTheIssue() {
        val form = pickDishSoap()
        val list = form.findViewById<XInputItems>(R.id.inputItemProduct).recyclerView!!
        // The line's remove icon asks for confirmation; after OK the issue has no product lines.
        tap(rowWithText(list, "Dish soap 500 ml").findViewById(R.id.imageView_Remove))
        tapDialogText(form, form.getString(R.string.ok))
        assertEquals(0, issuePage!!.isuProd.size)
    }

    @Test
    fun editingTheQuantityOfALineAtALocationKeepsOneLineThere() {
        // onDetail picks the location "Aisle A shelf 1" before the quantity is typed, so the line
        // is saved at that location.
        val form = pickDishSoap { detail ->
            tapInput(detail, R.id.inputText_Location)
            val (locations, started) = next(detail, brivitia.issue.lookup.ProdLocationLookupActivity::class.java)
            val list = locations.findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
            waitFor("the locations") { (list.adapter?.itemCount ?: 0) >= 1 }
            tap(rowWithText(list, "Aisle A shelf 1"))
            giveBack(detail, started, locations)
        }
        // Tapping the line reopens its detail for editing, not a new line.
        tap(rowWithText(form.findViewById<XInputItems>(R.id.inputItemProduct).recyclerView!!, "Dish soap 500 ml"))
        val (edit, started) = next(form, IssueAddDetailActivity::class.java)
        type(edit.findViewById(R.id.inputText_QtyIsu), "5")
        tapButton(edit, R.id.button_Register)
        giveBack(form, started, edit)
        // Entering 5 replaces the 4 instead of adding a line, and the line stays at location 1.
        val line = issuePage!!.isuProd.single().tIsuProd!!
        assertEquals(5.0, line.isuQty!!, 0.0)
        assertEquals(1, line.locationId)
    }

    @Test
    fun editingALotOfAProductWithTwoLinesReplacesTheLot() {
        // lot(id, qty) builds a lot under item 1; line(item, qty) builds a line of product 102,
        // unit 3.
        val lot = { id: Int, qty: Double -> brivitia.issueapi.CmdGrp3Model.Response.TIsuProdLot().apply { isuItem = 1; prodLotId = id; isuQty = qty } }
        val line = { item: Int, qty: Double -> brivitia.issueapi.CmdGrp3Model.Response.TIsuProd().apply { isuItem = item; prodId = 102; uomId = 3; isuQty = qty } }
        issuePage!!.isuProd.apply { add(brivitia.issue.datalayer.IssueSingleton.IssueIsuProd(line(1, 5.0), arrayListOf(lot(1, 2.0), lot(2, 3.0)))); add(brivitia.issue.datalayer.IssueSingleton.IssueIsuProd(line(2, 1.0))) }
        // Updating lot 1 to 4.0 leaves lot 2 at 3.0 first and lot 1 at 4.0 after it, so the line
        // total becomes 3.0 + 4.0 = 7.0.
        brivitia.issue.datalayer.IssueLogic().updateProductIsu(issuePage!!.isuProd[0], line(0, 4.0), lot(1, 4.0))
        assertEquals(listOf(3.0, 4.0), issuePage!!.isuProd[0].tIsuProdLot!!.map { it.isuQty })
        assertEquals(7.0, issuePage!!.isuProd[0].tIsuProd!!.isuQty!!, 0.0)
    }

    /** Stores an issue in the stand-in directly, as a saved document the listing shows. */
    private fun storeIssue(lines: String = """{"Xsys_Id":null,"Isu_Item":1,"Prod_Id":103,"Uom_Id":3,"Isu_Qty":5.0}"""): Int {
        // Posts raw JSON to the 45101 Command endpoint over HttpURLConnection; the default [lines]
        // is one line of product 103 with quantity 5.0.
        val c = URL(IssueTestSupport.baseUrl + "45101/Command").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use {
            // trimMargin strips the leading "|" so that the second line of the body joins the
            // first.
            it.write("""{"TIsu":[{"Isu_Id":null,"Isu_No":"TEMP","Isu_Date":"2024-05-01T00:00:00.000","Cfm_Typ":"N","Wh_Id":1,"Pallet_Typ_Idx":1,
                |"TIsuProd":[$lines]}]}""".trimMargin().toByteArray())
        }
        // Reading the response makes the request complete before stored() is queried; the first
        // stored Isu_Id is returned.
        c.inputStream.readBytes()
        return stored(45101, "TIsu").first().get("Isu_Id").asInt
    }

    @Test
    fun listingShowsTheSavedIssueAndConfirmsIt() {
        storeIssue()
        val listing = start(IssueListingActivity::class.java)
        val list = listing.findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
        waitFor("the saved issue in the list") { (list.adapter?.itemCount ?: 0) == 1 }
        // The row is found by the Isu_No as stored on the server, not by the "TEMP" text that was
        // posted.
        val row = rowWithText(list, stored(45101, "TIsu").first().get("Isu_No").asString)
        tap(row.findViewById<XStatus>(R.id.status).findViewById(brivitia.common.R.id.materialCardView_Body))
        // The status sheet is found by its type in the listing's fragment manager; single() fails
        // if it is not attached exactly once.
        val sheet = listing.supportFragmentManager.fragments.filterIsInstance<IssueListingBottomSheetFragment>().single()
        tap(sheet.requireView().findViewById(R.id.constraint_buttonDocumentConfirm))
        tapDialogText(listing, listing.getString(R.string.ok))
        waitFor("the confirmed issue") { stored(45101, "TIsu").first().get("Cfm_Typ").asString == "Y" }
    }

    @Test
    fun listingWithAStatusFilterShowsOnlyThatStatus() {
        storeIssue()
        val listing = start(IssueListingActivity::class.java)
        val list = listing.findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
        waitFor("the saved issue in the list") { (list.adapter?.itemCount ?: 0) == 1 }
        // A filter with one status item asking for "Y" (confirmed).
        val filter = brivitia.common.model.FilterModel().apply {
            items?.add(brivitia.common.model.FilterModel.Item().apply {
                tag = brivitia.issue.filter.IssueListingFilterFragment.TAG_STATUS
                values?.add("Y")
            })
        }
        // The filter callback is called directly instead of going through the filter screen.
        listing.onIssueListingFilterSearchClick(filter)
        waitFor("the filtered list") { (list.adapter?.itemCount ?: 0) == 0 }
        // The stored issue is still not "Y", so the empty list comes from the filter and not from
        // a missing issue.
        assertNull(stored(45101, "TIsu").first().get("Cfm_Typ").takeIf { it.asString == "Y" })
    }

    @Test
    fun theSummaryShowsItsProductsAgainAfterARotation() {
        val form = pickDishSoap()
        tapButton(form, R.id.buttonNext)
        // The summary is recreated, as on rotation, and must still list the one picked product.
        val summary = IssueTestSupport.recreate(next(form, IssueSummaryActivity::class.java).first)
        assertEquals(1, summary.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount)
    }

    private fun openDocument(id: Int): IssueSummaryViewDocumentActivity {
        // Opens the saved issue [id] with a null third argument and returns once its document
        // number shows.
        val view = start(IssueSummaryViewDocumentActivity::class.java, IssueSummaryViewDocumentActivity.newInstance(context, id, null))
        waitFor("the document") { issueDocNo(view).isNotEmpty() }
        return view
    }

    @Test
    fun theSavedDocumentShowsAgainAfterARotation() {
        // Stores an issue, opens it and recreates it; the number and the one line must show again.
        val view = IssueTestSupport.recreate(openDocument(storeIssue()))
        waitFor("the document again") { issueDocNo(view).isNotEmpty() && view.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 1 }
    }

    @Test
    fun theLotsOfADocumentsLinesShowOnceEach() {
        // line(item, lots) builds a line of product 102 with quantity 1.0 and the given lot
        // objects.
        val line = { item: Int, lots: String -> """{"Xsys_Id":null,"Isu_Item":$item,"Prod_Id":102,"Uom_Id":3,"Isu_Qty":1.0,"TIsuProdLot":[$lots]}""" }
        val view = openDocument(storeIssue(line(1, """{"Prod_Lot_Id":1}""") + "," + line(2, """{"Prod_Lot_Id":1},{"Prod_Lot_Id":2}""")))
        rowWithText(view.findViewById(R.id.recyclerView), "${view.getString(R.string.lot)} : LOT-2401,LOT-2402")
    }

    @Test
    fun theAllocationDepartmentLookupSendsTheIssuesWarehouse() {
        // Two departments are seeded, D12 on warehouse 1 and D13 on warehouse 2, and Wh_Id is
        // named as the field that the Alloc_Dep_Id lookup matches on.
        server.seed().getAsJsonObject("lookups").add("45101/TIsu/Alloc_Dep_Id", com.google.gson.JsonParser.parseString(
            """[{"Dep_Id":12,"Dep_Code":"D12","Dep_Name":"Main store","Wh_Id":1},{"Dep_Id":13,"Dep_Code":"D13","Dep_Name":"Branch store","Wh_Id":2}]"""))
        server.seed().getAsJsonObject("lookupMatchOn").add("Alloc_Dep_Id", com.google.gson.JsonParser.parseString("""["Wh_Id"]"""))
        // Scanning W01 first gives the issue warehouse 1 before the lookup opens.
        scan(openScan(), R.id.inputText_Barcode, "W01")
        waitFor("the warehouse") { issuePage?.issue?.tIsu?.whId == 1 }
        val lookup = start(brivitia.issue.lookup.AllocDepLookupActivity::class.java, brivitia.issue.lookup.AllocDepLookupActivity.newInstance(context))
        val list = lookup.findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
        waitFor("the departments") { (list.adapter?.itemCount ?: 0) > 0 }
        // Only the warehouse 1 department may be listed, one row out of the two seeded.
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun scrollingTheReferenceLookupLoadsTheNextRows() {
        val refs = server.seed().getAsJsonObject("lookups").getAsJsonArray("45101/TIsu/Isu_Ord_Ref_Id")
        // 24 references are added to the seeded Isu_Ord_Ref_Id lookup, for 25 rows in all as the
        // final assert expects.
        for (n in 1..24) refs.add(com.google.gson.JsonParser.parseString("""{"Track_Ref_Id":${6000 + n},"Track_Ref_No":"RQ-${6000 + n}","Isu_Ord_Ref_Typ_Idx":1,"Wh_Id":1}"""))
        val lookup = start(brivitia.issue.lookup.IsuOrdRefLookupActivity::class.java, brivitia.issue.lookup.IsuOrdRefLookupActivity.newInstance(context, mainIsuOrdRefId = null))
        val list = lookup.findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
        // The first load shows 20 rows; onPost(true) asks for the next page, and isScrollLoad
        // turning false ends the wait with 20 + 5 = 25 rows.
        waitFor("the first rows") { list.adapter?.itemCount == 20 }
        lookup.onPost(true)
        waitFor("the next rows") { !lookup.paging.isScrollLoad }
        assertEquals(25, list.adapter!!.itemCount)
    }
}
