/*
 * Drives the consignment sale flow against a local ErpStandin server. The screens are
 * ConsignActivity, whose scan, information, lookup, promotion scan, details and summary fragments
 * are shown in turn, and ConsignListingActivity with its filter, status lookup and status sheet.
 * The tests poll the model from ConsignModel.newInstance() for the sale header in
 * cmdGrp3.tConsSale, its lines in tConsSaleProd and cfmType, because the screens update it after
 * server calls return. Most tests start from scanScreen, scan lines with scanOne, and fill the
 * header with fillInformation, which picks each value through pick.
 */
package brivitia.consign

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.widget.XTextView
import brivitia.consign.ConsignTestSupport.dialogTexts
import brivitia.consign.ConsignTestSupport.rowWithText
import brivitia.consign.ConsignTestSupport.scan
import brivitia.consign.ConsignTestSupport.screen
import brivitia.consign.ConsignTestSupport.signIn
import brivitia.consign.ConsignTestSupport.start
import brivitia.consign.ConsignTestSupport.tap
import brivitia.consign.ConsignTestSupport.tapX
import brivitia.consign.ConsignTestSupport.waitFor
import brivitia.consign.bottomsheet.ConsignListingBottomSheetFragment
import brivitia.consign.filter.ConsignFilterFragment
import brivitia.consign.fragment.ConsignDetailsFragment
import brivitia.consign.fragment.ConsignListingFragment
import brivitia.consign.lookuplisting.ListCfmTypLookupMultiSelectedActivity
import brivitia.consign.fragment.ConsignInformationFragment
import brivitia.consign.fragment.ConsignLookupFragment
import brivitia.consign.fragment.ConsignScanFragment
import brivitia.consign.fragment.ConsignScanPromotionFragment
import brivitia.consign.fragment.ConsignSummaryFragment
import brivitia.consign.model.ConsignModel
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

/** Consignment sale (module 308101) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ConsignTest {
    /**
     * Started in setUp and stopped in tearDown, once for each test.
     */
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        server = ConsignTestSupport.startServer()
        signIn()
        // The model is cleared and every static fragment reference is reset, so no sale or screen
        // from an earlier test carries over into this one.
        ConsignModel.newInstance().clearModel(RuntimeEnvironment.getApplication())
        ConsignScanFragment.fragment = null
        ConsignInformationFragment.fragment = null
        ConsignLookupFragment.fragment = null
        ConsignScanPromotionFragment.fragment = null
        ConsignDetailsFragment.fragment = null
        ConsignSummaryFragment.fragment = null
        ConsignListingFragment.fragment = null
    }

    @After
    fun tearDown() {
        server.stop()
        ConsignTestSupport.releaseFirebaseApps()
    }

    /**
     * Joins the title and subtitle with " | ", giving the form the tests assert: line count and
     * pieces, then the amount.
     */
    private fun footer(scan: ConsignScanFragment): String =
        scan.requireView().findViewById<XTextView>(R.id.tvTitle).text.toString() + " | " +
            scan.requireView().findViewById<XTextView>(R.id.tvSubTitle).text.toString()

    /** The scan screen of a new sale, its template loaded. */
    private fun scanScreen(): Pair<ConsignActivity, ConsignScanFragment> {
        val activity = start(ConsignActivity::class.java)
        val scan = screen(activity, ConsignScanFragment::class.java)
        // Scans are only sent once the new sale's header has been loaded.
        waitFor("the sale template") { ConsignModel.newInstance().cmdGrp3?.tConsSale != null }
        return activity to scan
    }

    /** Picks the row showing [row] in the lookup opened by tapping [field] on the information screen. */
    private fun pick(activity: ConsignActivity, info: ConsignInformationFragment, field: Int, row: String) {
        // Tapping a field on the information screen opens a lookup for that field.
        tapX(info.requireView(), field)
        val lookup = screen(activity, ConsignLookupFragment::class.java)
        val list = lookup.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The lookup's menu names it in the failure message if its rows never arrive.
        waitFor("the rows of ${lookup.menu}") { (list.adapter?.itemCount ?: 0) > 0 }
        tap(rowWithText(list, row))
        // Waits until the information screen is back, so the next pick starts from it.
        screen(activity, ConsignInformationFragment::class.java)
    }

    /** Scans [barcode] with quantity 1, typed first. */
    private fun scanOne(scan: ConsignScanFragment, barcode: String) {
        // The quantity field is filled with 1 before each barcode is scanned.
        ConsignTestSupport.type(scan.requireView(), R.id.inputIncrement, "1")
        scan(scan.requireView(), barcode)
    }

    /** Salesperson, customer, department and warehouse picked through the information screen. */
    private fun fillInformation(activity: ConsignActivity, scan: ConsignScanFragment) {
        scan.onOptionsItemSelected(RoboMenuItem(R.id.edit))
        val info = screen(activity, ConsignInformationFragment::class.java)
        pick(activity, info, R.id.edtSalePersonIdXShow, "S01 : Sarah Seller")
        pick(activity, info, R.id.edtConsCusIdXShow, "C01 : City Department Store")
        pick(activity, info, R.id.edtConsDepIdXShow, "D11 : City Store Downtown")
        pick(activity, info, R.id.edtWhIdXShow, "CW11 : Downtown counter stock")
        // A picked value is shown as code and name joined by " : ".
        assertEquals("D11 : City Store Downtown", ConsignTestSupport.text(info.requireView(), R.id.edtConsDepIdXShow))
        tapX(info.requireView(), R.id.btnSave)
        screen(activity, ConsignScanFragment::class.java)
        // Saving returns to the scan screen, and the department name reaches the sale header
        // later, so it is waited for.
        waitFor("the information on the sale") { ConsignModel.newInstance().cmdGrp3?.tConsSale?.consDepName == "City Store Downtown" }
    }

    @Test
    fun recordConsignmentSale() {
        val (activity, scan) = scanScreen()

        // a product barcode twice, then a price-tag barcode: the server works out the amounts
        scanOne(scan, "8850000000103")
        waitFor("the first line") { ConsignModel.newInstance().tConsSaleProd?.size == 1 }
        scanOne(scan, "8850000000103")
        // A second scan of the same barcode raises the first line's quantity to 2 instead of
        // adding a line.
        waitFor("the second piece") { ConsignModel.newInstance().tConsSaleProd?.firstOrNull()?.consSaleQty == 2.0 }
        scanOne(scan, "PT0099")
        waitFor("the price-tag line") { ConsignModel.newInstance().tConsSaleProd?.size == 2 }
        // Two lines with 2 + 1 = 3 pieces.
        assertEquals("2 ${activity.getString(R.string.list)} 3 ${activity.getString(R.string.pcs)} | ฿339", footer(scan))

        fillInformation(activity, scan)

        // the promotion scanned by its code on the information screen
        scan.onOptionsItemSelected(RoboMenuItem(R.id.edit))
        val info = screen(activity, ConsignInformationFragment::class.java)
        tapX(info.requireView(), R.id.btnScanConsPromoId)
        val promotion = screen(activity, ConsignScanPromotionFragment::class.java)
        scan(promotion.requireView(), "PR10")
        // The scanned promotion code must match exactly one promotion before OK is tapped.
        waitFor("the promotion") { promotion.mLookupConsPromoId?.size == 1 }
        tap(promotion.requireView().findViewById(R.id.mcvOK))
        screen(activity, ConsignInformationFragment::class.java)
        assertEquals("PR10 : 10% off", ConsignTestSupport.text(info.requireView(), R.id.edtConsPromoIdXShow))
        tapX(info.requireView(), R.id.btnSave)
        screen(activity, ConsignScanFragment::class.java)
        // Saving the information puts the promotion's id, 41, on the sale header.
        waitFor("the promotion on the sale") { ConsignModel.newInstance().cmdGrp3?.tConsSale?.consPromoId == 41 }

        // a line's details: 10 % discount, recalculated by the server; the promotion takes 10 % off the sale's net
        val list = scan.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Laying out the list first gives its rows view holders to tap. Position 1 is the second
        // line, the one from the price tag.
        ConsignTestSupport.layout(list)
        tap(list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.mcvItem))
        val details = screen(activity, ConsignDetailsFragment::class.java)
        ConsignTestSupport.type(details.requireView(), R.id.edtDiscPct, "10")
        waitFor("the discounted line") { details.saleProd?.consSaleAmt == 89.1 }
        tapX(details.requireView(), R.id.btnConfirm)
        screen(activity, ConsignScanFragment::class.java)
        // After the line discount the net is 329.1, and the promotion's 10 % off that gives
        // 296.19.
        waitFor("the new total") { ConsignModel.newInstance().cmdGrp3?.tConsSale?.consSaleAmt == 296.19 }
        // 42.81 is 339 − 296.19, the line discount and the promotion together.
        assertEquals(42.81, ConsignModel.newInstance().cmdGrp3?.tConsSale?.sumDiscAmt)
        assertEquals("2 ${activity.getString(R.string.list)} 3 ${activity.getString(R.string.pcs)} | ฿296.19", footer(scan))
    }

    @Test
    fun reviewSaveConfirmAndPrint() {
        val (activity, scan) = scanScreen()
        scanOne(scan, "8850000000103")
        waitFor("the line") { ConsignModel.newInstance().tConsSaleProd?.size == 1 }
        fillInformation(activity, scan)

        tap(scan.requireView().findViewById(R.id.mcvOK))
        val summary = screen(activity, ConsignSummaryFragment::class.java)
        val view = summary.requireView()
        // One piece was scanned, so the amount paid is ฿120.
        assertEquals("฿120", view.findViewById<XTextView>(R.id.tvPaidAmount).text.toString())
        assertEquals("C01 : City Department Store", view.findViewById<XTextView>(R.id.tvConsCusId).text.toString())

        // save: the server numbers the sale, and the summary reloads it
        tapX(view, R.id.btnSave)
        waitFor("the saved dialog") { ConsignTestSupport.dialog(activity, ConsignModel.newInstance().TAG_DIALOG_SAVE_SUCCESS) != null }
        ConsignTestSupport.dialog(activity, ConsignModel.newInstance().TAG_DIALOG_SAVE_SUCCESS)!!.dismiss()
        waitFor("the saved sale") { ConsignModel.newInstance().cmdGrp3?.tConsSale?.consSaleNo?.startsWith("CS-") == true }
        // A sale that has only been saved has cfmType "N" and still has its one line.
        assertEquals("N", ConsignModel.newInstance().cfmType)
        assertEquals(1, ConsignModel.newInstance().tConsSaleProd?.size)

        // confirm
        tapX(view, R.id.btnConfirm)
        waitFor("the confirm question") { ConsignTestSupport.dialog(activity, ConsignModel.newInstance().TAG_DIALOG_CONFIRM) != null }
        val question = ConsignTestSupport.dialog(activity, ConsignModel.newInstance().TAG_DIALOG_CONFIRM)!!
        // The right button of the confirm question accepts it.
        tap(question.requireView().findViewById(R.id.constraint_ButtonRight))
        waitFor("the confirmed dialog") { ConsignTestSupport.dialog(activity, ConsignModel.newInstance().TAG_DIALOG_CONFIRM_SUCCESS) != null }
        ConsignTestSupport.dialog(activity, ConsignModel.newInstance().TAG_DIALOG_CONFIRM_SUCCESS)!!.dismiss()
        waitFor("the confirmed sale") { ConsignModel.newInstance().cfmType == "Y" }
        // Once cfmType is "Y", the summary hides its footer.
        assertEquals(View.GONE, summary.requireView().findViewById<View>(R.id.clFooter).visibility)

        // quick print: the report of this sale is fetched as a PDF and handed to a viewer
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // FileProvider keeps the storage roots of the first test that used it; each test has its own
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        summary.onOptionsItemSelected(RoboMenuItem(R.id.quickPrint))
        // The report counts as handed over when the next started activity is a chooser intent.
        waitFor("the report viewer") { shadowOf(activity).peekNextStartedActivity()?.action == android.content.Intent.ACTION_CHOOSER }
    }

    @Test
    fun browseFilterAndChangeStatus() {
        val (activity, scan) = scanScreen()
        scan.onOptionsItemSelected(RoboMenuItem(R.id.list))
        val listingActivity = ConsignTestSupport.next(activity, ConsignListingActivity::class.java).activity
        val listing = screen(listingActivity, ConsignListingFragment::class.java)
        // With no filter, both sales are listed, CS-30802 before CS-30801.
        waitFor("the sales") { listing.listingUspTConsSale?.map { it.consSaleNo } == listOf("CS-30802", "CS-30801") }

        // filter: status Confirmed, picked in the status lookup
        val filter = listing.childFragmentManager.findFragmentByTag("TAG_FILTER_FRAGMENT") as ConsignFilterFragment
        tapX(filter.requireView(), R.id.inputText_Status)
        val statuses = ConsignTestSupport.next(listingActivity, ListCfmTypLookupMultiSelectedActivity::class.java)
        val statusList = statuses.activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the statuses") { (statusList.adapter?.itemCount ?: 0) > 0 }
        tap(rowWithText(statusList, "Confirmed"))
        tapX(statuses.activity.window.decorView, R.id.button_SelectedItems)
        // returnResult passes the chosen statuses back to the filter.
        statuses.returnResult()
        assertEquals("Confirmed", ConsignTestSupport.text(filter.requireView(), R.id.inputText_Status))
        // The right button of the filter applies it and reloads the list.
        tap(filter.requireView().findViewById(R.id.constraint_ButtonRight))
        waitFor("the confirmed sales") { listing.listingUspTConsSale?.map { it.consSaleNo } == listOf("CS-30802") }

        // change status from the sheet the row's status opens: cancel the confirmed sale
        val list = listing.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        ConsignTestSupport.layout(list)
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.materialCardView_Body))
        val sheet = listing.childFragmentManager.findFragmentByTag(ConsignModel.newInstance().TAG_BOTTOM_SHEET_LISTING) as ConsignListingBottomSheetFragment
        waitFor("the status sheet") { sheet.view != null }
        // For the confirmed sale, the status sheet hides its Confirm button.
        assertEquals(View.GONE, sheet.requireView().findViewById<View>(R.id.constraint_buttonDocumentConfirm).visibility)
        tap(sheet.requireView().findViewById(R.id.constraint_buttonDocumentCancel))
        waitFor("the cancel question") { ConsignTestSupport.dialog(listingActivity, ConsignModel.newInstance().TAG_DIALOG_CANCEL) != null }
        tap(ConsignTestSupport.dialog(listingActivity, ConsignModel.newInstance().TAG_DIALOG_CANCEL)!!.requireView().findViewById(R.id.constraint_ButtonRight))
        // After the cancel, the list filtered on Confirmed is empty.
        waitFor("the refreshed list") { listing.listingUspTConsSale?.isEmpty() == true }

        // with the filter cleared the sale shows as cancelled
        tap(filter.requireView().findViewById(R.id.constraint_ButtonLeft))
        tap(filter.requireView().findViewById(R.id.constraint_ButtonRight))
        waitFor("all sales") { listing.listingUspTConsSale?.size == 2 }
        // The cancelled sale now has cfmTyp "C".
        assertEquals("C", listing.listingUspTConsSale?.first { it.consSaleNo == "CS-30802" }?.cfmTyp)
    }

    @Test
    fun unknownBarcodeIsRefused() {
        val (activity, scan) = scanScreen()
        scanOne(scan, "0000000000000")
        // An unknown barcode shows this message, and no line is added.
        waitFor("the refusal") { dialogTexts(activity).contains("The barcode 0000000000000 was not found.") }
        assertEquals(0, ConsignModel.newInstance().tConsSaleProd?.size)
    }

    @Test
    fun nextNeedsTheSaleInformation() {
        val (activity, scan) = scanScreen()
        scanOne(scan, "8850000000101")
        waitFor("the line") { ConsignModel.newInstance().tConsSaleProd?.size == 1 }
        // OK while the sale has no information shows a message and stays on the scan screen.
        tap(scan.requireView().findViewById(R.id.mcvOK))
        assertTrue(dialogTexts(activity).contains(activity.getString(R.string.incompleteConsignInformation)))
        assertTrue(ConsignTestSupport.shown(activity) is ConsignScanFragment)
    }

    @Test
    fun changingTheCustomerClearsDepartmentAndWarehouse() {
        val (activity, scan) = scanScreen()
        fillInformation(activity, scan)
        scan.onOptionsItemSelected(RoboMenuItem(R.id.edit))
        val info = screen(activity, ConsignInformationFragment::class.java)
        pick(activity, info, R.id.edtConsCusIdXShow, "C02 : Riverside Mall")
        // Choosing a different customer raises a question, and its right button accepts the
        // change.
        waitFor("the exchange question") { ConsignTestSupport.dialog(activity, ConsignModel.newInstance().TAG_DIALOG_EXCHANGE_CONS_PROMO_ID) != null }
        tap(ConsignTestSupport.dialog(activity, ConsignModel.newInstance().TAG_DIALOG_EXCHANGE_CONS_PROMO_ID)!!.requireView().findViewById(R.id.constraint_ButtonRight))
        assertEquals("C02 : Riverside Mall", ConsignTestSupport.text(info.requireView(), R.id.edtConsCusIdXShow))
        // Accepting the new customer empties the department and the warehouse fields.
        assertEquals("", ConsignTestSupport.text(info.requireView(), R.id.edtConsDepIdXShow))
        assertEquals("", ConsignTestSupport.text(info.requireView(), R.id.edtWhIdXShow))

        // the department lookup now offers only the new customer's departments
        tapX(info.requireView(), R.id.edtConsDepIdXShow)
        val lookup = screen(activity, ConsignLookupFragment::class.java)
        // The department lookup now offers only D21.
        waitFor("the departments") { lookup.mLookupConsDepId?.map { it?.depIdXShow } == listOf("D21 : Riverside Mall Counter") }
    }

    @Test
    fun returnedLineCountsAgainstTheTotal() {
        val (activity, scan) = scanScreen()
        scanOne(scan, "8850000000103")
        waitFor("one line") { ConsignModel.newInstance().tConsSaleProd?.size == 1 }
        scanOne(scan, "8850000000101")
        waitFor("two lines") { ConsignModel.newInstance().tConsSaleProd?.size == 2 }
        val list = scan.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        ConsignTestSupport.layout(list)
        // Position 1 is the second line scanned, the product ending in 101.
        tap(list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.mcvItem))
        val details = screen(activity, ConsignDetailsFragment::class.java)
        tap(details.requireView().findViewById(R.id.tvReturn))
        // Marking the line as returned turns its amount negative, to −89.0.
        waitFor("the returned line") { details.saleProd?.consSaleAmt == -89.0 }
        tapX(details.requireView(), R.id.btnConfirm)
        screen(activity, ConsignScanFragment::class.java)
        // 31 is 120 − 89: the returned line is taken off the other line's 120.
        waitFor("the new total") { ConsignModel.newInstance().cmdGrp3?.tConsSale?.consSaleAmt == 31.0 }
        // The returned piece still counts in the pieces, so there are 1 + 1 = 2 pieces.
        assertEquals("2 ${activity.getString(R.string.list)} 2 ${activity.getString(R.string.pcs)} | ฿31", footer(scan))
    }
}
