package brivitia.pos.invoice

import androidx.recyclerview.widget.RecyclerView
import brivitia.pos.invoice.PosReportTestSupport.dialogTexts
import brivitia.pos.invoice.PosReportTestSupport.next
import brivitia.pos.invoice.PosReportTestSupport.rowWithText
import brivitia.pos.invoice.PosReportTestSupport.start
import brivitia.pos.invoice.PosReportTestSupport.tap
import brivitia.pos.invoice.PosReportTestSupport.tapDialogText
import brivitia.pos.invoice.PosReportTestSupport.tapX
import brivitia.pos.invoice.PosReportTestSupport.texts
import brivitia.pos.invoice.PosReportTestSupport.type
import brivitia.pos.invoice.PosReportTestSupport.waitFor
import brivitia.pos.invoice.dialog.TaxInvoiceBottomSheetFragment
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

/** Receipts and tax invoices: browse, cancel and copy a bill; issue a full tax invoice. */
@RunWith(RobolectricTestRunner::class)
class TaxInvoiceTest {
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        server = PosReportTestSupport.startServer()
    }

    @After
    fun tearDown() = PosReportTestSupport.stopServer(server)

    /** The receipt list of shop 1, loaded: the stand-in's two bills. */
    private fun receipts(): Pair<TaxInvoiceLookupActivity, RecyclerView> {
        val lookup = start(TaxInvoiceLookupActivity::class.java, TaxInvoiceLookupActivity.newInstance(RuntimeEnvironment.getApplication(), shopId = 1))
        val list = lookup.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the receipts") { (list.adapter?.itemCount ?: 0) == 2 }
        return lookup to list
    }

    /** The receipt list of shop 1, with the bottom sheet of [billNo] open. */
    private fun openBill(billNo: String): Pair<TaxInvoiceLookupActivity, TaxInvoiceBottomSheetFragment> {
        val (lookup, list) = receipts()
        tap(rowWithText(list, billNo))
        val sheet = lookup.supportFragmentManager.findFragmentByTag("TAG_BOTTOM_SHEET_TAX_INVOICE") as TaxInvoiceBottomSheetFragment
        return lookup to sheet
    }

    @Test
    fun cancellingABillPrintsItAndCopiesItToANewBill() {
        val (lookup, sheet) = openBill("INV-8001")
        // A bill without a tax invoice offers to issue one, not to edit one.
        assertEquals(android.view.View.GONE, sheet.requireView().findViewById<android.view.View>(R.id.constraint_buttonEditTaxInvoice).visibility)

        tap(sheet.requireView().findViewById(R.id.constraint_buttonCancelBill))
        waitFor("the cancel question") { dialogTexts(lookup).contains("Do you want to cancel bill INV-8001?") }
        tapDialogText(lookup, lookup.getString(R.string.confirm))
        waitFor("the remark") { dialogTexts(lookup).contains(lookup.getString(R.string.remark)) }
        val remark = PosReportTestSupport.dialogs(lookup).last()
        type(remark.requireView(), R.id.inputText_Text, "Wrong item")
        tap(remark.requireView().findViewById(R.id.constraint_ButtonRight))
        // Cancelled and printed (no printer is set up), the bill may be copied to a new one.
        waitFor("the copy question") { dialogTexts(lookup).contains("Do you want to copy bill INV-8001?") }
        tapDialogText(lookup, lookup.getString(R.string.copy))
        // Once copied, the success notice shows for its 1.5 s, then the sheet closes and the list is loaded again.
        waitFor("the success notice") { sheet.childFragmentManager.findFragmentByTag("TAG_DIALOG_INTERVAL_CANCEL_SUCCESS") != null }
        PosReportTestSupport.pass(1500)
        waitFor("the sheet to close") { !sheet.isAdded }
        val list = lookup.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the bill shown cancelled") { texts(rowWithText(list, "INV-8001")).contains("(Cancelled)") }
    }

    @Test
    fun issuingATaxInvoiceNeedsA13DigitTaxId() {
        val (lookup, sheet) = openBill("INV-8001")
        tap(sheet.requireView().findViewById(R.id.constraint_buttonIssueTaxInvoices))
        val info = next(lookup, CustomerInfoActivity::class.java)
        val root = info.window.decorView
        type(root, R.id.inputText_CustomerName, "Acme Ltd.")
        type(root, R.id.inputText_Address, "9 Market St")
        type(root, R.id.inputText_Branch, "00000")
        type(root, R.id.inputText_TaxNo, "010550000000")
        tapX(root, R.id.button_Save)
        waitFor("the tax id warning") { dialogTexts(info).contains(info.getString(R.string.please_enter_the_13_digit_tax_id)) }
        tapDialogText(info, info.getString(R.string.ok))

        type(root, R.id.inputText_TaxNo, "0105500000001")
        tapX(root, R.id.button_Save)
        waitFor("the issued message") { dialogTexts(info).contains("Tax invoice issued for bill INV-8001") }
        // The bill now carries the next tax invoice number.
        assertTrue(texts(rowWithText(receipts().second, "INV-8001")).any { it.endsWith("TX-5003") })
    }
}
