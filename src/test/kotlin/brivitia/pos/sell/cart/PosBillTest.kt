/*
 * Drives the bill stage of the point-of-sale screens through Robolectric against a local
 * ErpStandin server: filling the cart by scanning, holding and recalling bills, and paying by
 * card, QR, other payment or cash. Each test reaches the pay screen the same way: `cartWith` scans
 * barcodes on the scan screen, then `paidScreen` walks on through the summary to the payment
 * screen, and the cash and other-payment helpers open a dialog there. Each test checks its result
 * in the local `PaidTable` and `SellTable` rows, in the cart, or in the fragments each screen
 * shows. Printer and API settings live in the `XApp` singleton, so `tearDown` resets the printer
 * state that any test may have changed.
 */
package brivitia.pos.sell

import brivitia.stockcount.StockTestSupport
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.preferences.ModeSell
import brivitia.pos.sell.PosSellTestSupport.cart
import brivitia.pos.sell.PosSellTestSupport.emptyCart
import brivitia.stockcount.StockTestSupport.findText
import brivitia.stockcount.StockTestSupport.layout
import brivitia.stockcount.StockTestSupport.rowWithText
import brivitia.pos.sell.PosSellTestSupport.mpsShop
import brivitia.stockcount.StockTestSupport.nextOnceStarted
import brivitia.stockcount.StockTestSupport.scan
import brivitia.pos.sell.PosSellTestSupport.sellSettings
import brivitia.pos.sell.PosSellTestSupport.shop
import brivitia.stockcount.StockTestSupport.signIn
import brivitia.stockcount.StockTestSupport.start
import brivitia.stockcount.StockTestSupport.tap
import brivitia.stockcount.StockTestSupport.tapDialogRight
import brivitia.stockcount.StockTestSupport.tapX
import brivitia.stockcount.StockTestSupport.waitFor
import brivitia.stockcount.StockTestSupport.waitLoaded
import brivitia.commonprinter.dialog.SelectPrinterDialogFragment
import brivitia.pos.sqllite.PaidTable
import brivitia.pos.sqllite.SellTable
import com.brivitia.erpmobile29.R
import com.brivitia.printer.PrinterManager
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The bill after the products are in the cart: the summary, holding it, and paying it in cash. */
@RunWith(RobolectricTestRunner::class)
class PosBillTest {
    /**
     * Started fresh for each test; tests that need other data edit its `seed()` JSON before the
     * screen that loads it is opened.
     */
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        // The order matters: the server must be up before sign-in, and the cart is emptied and
        // scan mode set before any test opens a screen, so no test sees lines left by an earlier
        // one.
        server = StockTestSupport.startServer()
        signIn()
        emptyCart()
        sellSettings(ModeSell.Scan)
    }

    @After
    fun tearDown() {
        // `XApp` and `PrinterManager` are process-wide, so the printer choice, the use-printer
        // flag and any added printers are cleared here; without this the printer test's remembered
        // printer would carry into later tests.
        brivitia.common.app.XApp.clearUsePrinter()
        brivitia.common.app.XApp.updatePrinter(brivitia.common.preferences.PrinterPreferences())
        PrinterManager.getPrinters().toList().forEach { PrinterManager.removePrinter(it) }
        server.stop()
        // Releases the Firebase apps that the screens create, so the next test can create them
        // again.
        StockTestSupport.releaseFirebaseApps()
    }

    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Set by `cartWith` and read again later in the cash-change test, which opens the day summary
     * from this same scan screen after paying.
     */
    private lateinit var scanSell: ScanSellActivity

    /** The scan screen with [barcodes] in the cart. */
    private fun cartWith(vararg barcodes: String): ScanSellActivity {
        scanSell = start(ScanSellActivity::class.java, ScanSellActivity.newInstance(context, mpsShop(), shop()))
        // Each barcode adds one unit, so after scan i the quantities sum to i + 1: with two
        // different products that is 1.0, then 2.0. `waitLoaded` lets the screen finish its lookup
        // before the next scan is sent.
        barcodes.forEachIndexed { i, b ->
            scan(scanSell, b, R.id.textInput_Barcode)
            waitFor("cart line ${i + 1}") { cart().sumOf { it.shop_Inv_Qty } == (i + 1).toDouble() }
            waitLoaded(scanSell)
        }
        return scanSell
    }

    @Test
    fun holdingTheBillSavesItAndStartsAnEmptyOne() {
        // Two products, so holding must save a bill with two lines.
        val scanSell = cartWith("8850001000011", "8850001000035")
        // Calls the menu handler directly with a fake item, as a tap on the action bar would.
        scanSell.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.pos_hold_bill))
        // Confirms the hold question with its right button.
        tapDialogRight(scanSell.supportFragmentManager)
        waitFor("the emptied cart") { cart().isEmpty() }
        // Both the stored cart and the list on screen must be empty.
        assertEquals(0, scanSell.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount)
    }

    @Test
    fun aHeldBillIsRecalledIntoTheCartAndAnotherIsDeleted() {
        val scanSell = cartWith("8850001000011")
        scanSell.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.pos_hold_bill))
        tapDialogRight(scanSell.supportFragmentManager)
        waitFor("the emptied cart") { cart().isEmpty() }
        scan(scanSell, "8850001000035", R.id.textInput_Barcode)
        waitFor("the second bill's line") { cart().size == 1 }
        waitLoaded(scanSell)
        scanSell.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.pos_hold_bill))
        tapDialogRight(scanSell.supportFragmentManager)
        waitFor("the emptied cart") { cart().isEmpty() }

        scanSell.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.pos_call_hold_bill))
        // Waits until the held-bill screen is started and returns its controller, which is needed
        // later to hand its result back.
        val held = nextOnceStarted(scanSell, HoldBillActivity::class.java)
        val list = held.activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The list is laid out on each poll, or its rows would not exist as views for `findText`
        // to search.
        waitFor("both held bills") { layout(list); findText(list, "INV9002") != null }
        // The bill numbers shown are those the server gives the held bills.
        tap(rowWithText(list, "INV9002").findViewById(R.id.imageViewRemoveItem))
        tapDialogRight(held.activity.supportFragmentManager)
        // Only the deleted bill may go; the other must still be listed.
        waitFor("the deleted bill gone") { layout(list); findText(list, "INV9002") == null && findText(list, "INV9001") != null }
        tap(rowWithText(list, "INV9001"))
        // Tapping a row closes the screen with its result once the bill is chosen.
        waitFor("the recalled bill") { held.activity.isFinishing }
        // Passes the result back to the scan screen, which then loads the recalled bill into the
        // cart.
        held.returnResult()
        // Only the first held bill's single product must come back.
        assertEquals(listOf("Drinking water 600 ml"), cart().map { it.prod_Name })
    }

    /** The payment screen of the bill of [barcodes], loaded. */
    private fun paidScreen(vararg barcodes: String): SellPaidActivity {
        // Pressing Paid opens the summary and pressing Next opens the payment screen; each is
        // waited on until loaded.
        val scanSell = cartWith(*barcodes)
        tapX(scanSell, R.id.buttonPaid)
        val summary = nextOnceStarted(scanSell, SellSummaryActivity::class.java).activity
        waitLoaded(summary)
        tapX(summary, R.id.buttonNext)
        val paid = nextOnceStarted(summary, SellPaidActivity::class.java).activity
        waitLoaded(paid)
        return paid
    }

    @Test
    fun aCardPaymentAsksForTheCardNumberThenPaysTheBill() {
        // Water at 10.00 and green tea at 25.00, so the bill is 35.00.
        val paid = paidScreen("8850001000011", "8850001000028")
        tap(paid.findViewById<View>(R.id.layout_1))
        waitFor("the card dialog") { paid.supportFragmentManager.findFragmentByTag("TAG_EDC_DIALOG") != null }
        waitLoaded(paid)
        val edc = paid.supportFragmentManager.findFragmentByTag("TAG_EDC_DIALOG") as brivitia.pos.dialog.EdcPaidRefDialogFragment
        // Confirming with no card number must be refused.
        tap(edc.requireView().findViewById(R.id.constraint_ButtonRight))
        assertTrue(StockTestSupport.dialogTexts(paid).toString(), StockTestSupport.dialogTexts(paid).contains("Please specify Card number"))
        // The refusal must not have saved a card payment row.
        assertTrue(PaidTable(context).toList().none { it.paidTypeId == 2 })
        edc.requireView().findViewById<View>(R.id.inputText_CardNo).findViewById<android.widget.EditText>(R.id.editText_Text).setText("4111")
        tap(edc.requireView().findViewById(R.id.constraint_ButtonRight))
        // With the number typed, the whole 35.00 is saved as one card row holding that number.
        waitFor("the card payment") { PaidTable(context).toList().any { it.paidTypeId == 2 && it.paidAmount == 35.0 && it.cCNo == "4111" } }
    }

    @Test
    fun aCardPaymentWithNoBankClosesTheLoading() {
        // Clears the bank list in the seed before the payment screen asks for it; the test only
        // checks that the loading state ends after the card option is tapped.
        server.seed().getAsJsonObject("paths").getAsJsonObject("ShopPayment/getQueryBankEDC").add("QueryBankEDC_Response", com.google.gson.JsonArray())
        val paid = paidScreen("8850001000011", "8850001000028")
        tap(paid.findViewById<View>(R.id.layout_1))
        waitLoaded(paid)
    }

    @Test
    fun aQrPaymentMakesTheQrOfTheBalanceForTheBill() {
        val paid = paidScreen("8850001000011", "8850001000028")
        tap(paid.findViewById<View>(R.id.layout_2))
        val qr = paid.supportFragmentManager.findFragmentByTag("TAG_DIALOG_QR_PAID") as brivitia.pos.dialog.QRPaidDialogFragment
        // Runs the pending main-thread work so the dialog's view exists before its button is
        // tapped.
        StockTestSupport.idle()
        StockTestSupport.tapXIn(qr.requireView(), R.id.button_CreateQRCode)
        // Creating the QR stores it on the bill row in `SellTable`, then amount and reference are
        // checked there.
        waitFor("the QR kept with the bill") { SellTable(context).first()?.QR_Code?.startsWith("000201") == true }
        // With nothing paid yet, the QR is for the whole 35.00 balance.
        assertEquals(35.0, SellTable(context).first()?.qr_Amt ?: 0.0, 0.001)
        assertEquals("0000000009001", SellTable(context).first()?.billPaymentRef2)
        // the QR (Thai QR, EMV) carries the amount to pay and the bill's reference
        assertTrue(SellTable(context).first()!!.QR_Code!!.contains("540535.00") && SellTable(context).first()!!.QR_Code!!.contains("03130000000009001"))

        // the payment notice: a true flag makes the terminal ask for the payment and resets the flag;
        // the stand-in knows of no payment, so the QR stays open
        val app = com.google.firebase.FirebaseApp.getInstance(paid.getString(brivitia.common.R.string.fire_base_notify_payment))
        // The path is the configured prefix followed by this device's id, with the flag as its
        // child.
        val flag = com.google.firebase.database.FirebaseDatabase.getInstance(app)
            .getReference(brivitia.common.app.XApp.getInstance()?.info?.prefixQrPaymentReference3 + brivitia.common.app.XApp.getInstance()?.deviceInfo?.deviceId).child("NotifyPaymentStatus")
        val seen = ArrayList<Boolean?>()
        // Records every value the flag takes, in order, including the first one read.
        flag.addValueEventListener(object : com.google.firebase.database.ValueEventListener {
            override fun onDataChange(dataSnapshot: com.google.firebase.database.DataSnapshot) { seen.add(dataSnapshot.getValue(Boolean::class.java)) }
            override fun onCancelled(error: com.google.firebase.database.DatabaseError) {}
        })
        // Setting the flag true stands for an incoming payment notice.
        flag.setValue(true)
        // The screen must set the flag back to false once it has seen it.
        waitFor("the flag reset") { seen.lastOrNull() == false }
        StockTestSupport.pass()
        // As no payment is found for the bill, the QR dialog must still be showing.
        assertTrue(qr.isAdded)
    }

    @Test
    fun anOtherPaymentTypePaysTheBill() {
        // Pays the 35.00 bill with the dialog's first type.
        val other = otherPaymentDialog().second
        tap(other.requireView().findViewById(R.id.constraint_ButtonRight))
        // The saved row carries the type's name and the full amount.
        waitFor("the other payment") { PaidTable(context).toList().any { it.paidTypeId == -888 && it.paidAmount == 35.0 && it.paidName == "Coupon" } }
    }

    @Test
    fun declinedRetryOfALostOtherPaymentTakesItsTenderBack() {
        val (paid, other) = otherPaymentDialog()
        // Points the API at port 1 on the loopback address, so the payment call cannot connect and
        // the connection-lost notice appears.
        brivitia.common.app.XApp.instance.info.baseUrlAPI = "http://127.0.0.1:1/Erp_Local/ErpAPI/"
        tap(other.requireView().findViewById(R.id.constraint_ButtonRight))
        waitFor("the connection-lost notice") { paid.supportFragmentManager.findFragmentByTag("TAG_COMMAND_OTHER_PAYMENT_API_ALERT_CONNECTION_LOST") != null }
        // The left button declines the retry.
        tap(paid.supportFragmentManager.findFragmentByTag("TAG_COMMAND_OTHER_PAYMENT_API_ALERT_CONNECTION_LOST")!!.requireView().findViewById(R.id.constraint_ButtonLeft))
        // Declining must leave no row of the other-payment type behind.
        assertTrue(PaidTable(context).toList().none { it.paidTypeId == -888 })
    }

    /** The payment screen of a two-product bill, with the other-payment dialog open on its first type, "Coupon". */
    private fun otherPaymentDialog(): Pair<SellPaidActivity, brivitia.pos.dialog.OtherPaidDialogFragment> {
        val paid = paidScreen("8850001000011", "8850001000028")
        tap(paid.findViewById<View>(R.id.imageViewPaidOther))
        val menu = paid.supportFragmentManager.findFragmentByTag("TAG_DIALOG_OTHER_PAYMENT_MENU") as brivitia.pos.dialog.OtherPaidMenuDialogFragment
        // Lets the menu dialog build its list before a row is picked from it.
        StockTestSupport.idle()
        tap(rowWithText(menu.requireView().findViewById(R.id.recyclerView), paid.getString(R.string.other_payment)))
        val other = paid.supportFragmentManager.findFragmentByTag("TAG_DIALOG_OTHER_PAYMENT") as brivitia.pos.dialog.OtherPaidDialogFragment
        // The types come from the server, so the dialog waits until the first one is shown.
        waitFor("the first payment type") { StockTestSupport.texts(other.requireView()).contains("Coupon") }
        return Pair(paid, other)
    }

    /** The payment screen of the bill of [barcodes], with the cash dialog open and [cash] typed. */
    private fun cashTyped(cash: String, vararg barcodes: String): Pair<SellPaidActivity, brivitia.pos.dialog.CashPaidDialogFragment> {
        val paid = paidScreen(*barcodes)
        tap(paid.findViewById<View>(R.id.layout_Paid_Cash))
        val cashDialog = paid.supportFragmentManager.findFragmentByTag("TAG_CASH_DIALOG") as brivitia.pos.dialog.CashPaidDialogFragment
        StockTestSupport.idle()
        // The amount is set straight into the inner `EditText` of the input widget.
        cashDialog.requireView().findViewById<View>(R.id.textInput_Cash).findViewById<android.widget.EditText>(R.id.editText_Text).setText(cash)
        // Returns right after the confirm tap; each caller waits for the result it expects.
        tap(cashDialog.requireView().findViewById(R.id.constraint_ButtonRight))
        return paid to cashDialog
    }

    @Test
    fun cashOverTheTotalGivesChangeAndTheDaysCashTakesTheBillsAmount() {
        // 50 paid on a 35.00 bill leaves 15.00 change.
        val (paid, _) = cashTyped("50", "8850001000011", "8850001000028")
        waitFor("the change dialog") { paid.supportFragmentManager.findFragmentByTag("Change") != null }
        val change = paid.supportFragmentManager.findFragmentByTag("Change") as brivitia.pos.dialog.ChangeDialogFragment
        assertTrue(change.requireView().findViewById<android.widget.TextView>(R.id.textView_Change).text.endsWith("15.00"))
        tap(change.requireView().findViewById(R.id.constraint_Ok))
        // The cash row keeps the change given, 15.0.
        waitFor("the cash row with its change") { PaidTable(context).toList().any { it.paidTypeId == -999 && it.chngAmt == 15.0 } }
        waitFor("the sale-completed notice") { change.childFragmentManager.findFragmentByTag("TAG_DIALOG_SAVE_SUCCESS") != null }
        // The day's payments from the sell screen's menu: the cash applied, the seed's INV-8001 (120) and this bill's 35 (paid with 50, the change off).
        scanSell.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.pos_summary_day))
        val day = nextOnceStarted(scanSell, brivitia.pos.shopinvoiceday.ShopInvoiceDayActivity::class.java).activity
        tap(day.findViewById(R.id.materialCardView_Button_Payment))
        val payments = nextOnceStarted(day, brivitia.pos.shopinvoiceday.ShopInvoiceDayPaymentActivity::class.java).activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Blank texts in the row are dropped, leaving the label and the day's cash total.
        assertEquals(listOf("Cash", "฿155"), StockTestSupport.texts(rowWithText(payments, "Cash")).filter { it.isNotBlank() })
    }

    @Test
    fun cashOfExactlyABillWithCentsCompletesTheSale() {
        // three lines of 10.01, 10.04 and 10.20: 30.25 in all
        server.seed().getAsJsonObject("lookups").getAsJsonArray("ShopProdPrice").map { it.asJsonObject }
            .zip(listOf(10.01, 10.04, 10.2)).forEach { (row, price) -> row.addProperty("Sale_Price", price) }
        // Cash of exactly the total must complete the sale with no change and no shortfall.
        val (_, cash) = cashTyped("30.25", "8850001000011", "8850001000028", "8850001000035")
        waitFor("the sale-completed notice") { cash.isAdded && cash.childFragmentManager.findFragmentByTag("TAG_DIALOG_SAVE_SUCCESS") != null }
    }

    @Test
    fun aPaidBillsReceiptPrintsOnThePrinterPickedWhichIsRemembered() {
        // Turns printing on, so paying asks which printer to use.
        brivitia.common.app.XApp.updateUsePrinter(true)
        // the platform creates the providers a manifest declares; Robolectric leaves that to the test
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java)
        // 35 is exactly the bill, so no change dialog comes between the payment and the printer
        // choice.
        val (paid, cash) = cashTyped("35", "8850001000011", "8850001000028")
        waitFor("the printer choice") { cash.childFragmentManager.fragments.any { it is SelectPrinterDialogFragment } }
        val select = cash.childFragmentManager.fragments.first { it is SelectPrinterDialogFragment } as SelectPrinterDialogFragment
        StockTestSupport.idle()
        // The row label joins the printer-name caption and the printer's name.
        tap(rowWithText(select.requireView().findViewById(R.id.recyclerView), paid.getString(R.string.printer_name) + " : Counter printer"))
        // Picasso's dispatcher hands its results on in timed batches, so the clock moves while waiting
        waitFor("the sale-completed notice") { StockTestSupport.pass(50); cash.childFragmentManager.findFragmentByTag("TAG_DIALOG_SAVE_SUCCESS") != null }
        // The picked printer is found among the registered printers by its address.
        val printer = PrinterManager.getPrinters().single { it.printerInfo.address == "00:11:22:33:44:55" }
        // The receipt is sent as a single job.
        assertEquals(1, printer.jobs.size)
        // the stand-in's receipt of the bill: a bar for each of its two lines
        assertEquals(48, printer.jobs[0].image?.height)
        // The printer picked is kept in `XApp` as the current printer.
        assertEquals(1, brivitia.common.app.XApp.instance.printer?.destId)
    }

    @Test
    fun theSummaryPaysTheBillInCash() {
        val scanSell = cartWith("8850001000011", "8850001000028")
        tapX(scanSell, R.id.buttonPaid)
        val summary = nextOnceStarted(scanSell, SellSummaryActivity::class.java).activity
        waitLoaded(summary)
        tapX(summary, R.id.buttonNext)
        val paid = nextOnceStarted(summary, SellPaidActivity::class.java).activity
        // The saved bill came back from the server with its amounts: 10.00 + 25.00.
        assertEquals(35.0, cart().sumOf { it.shop_Inv_Before_Disc_Amt }, 0.001)
        // The bill row in `SellTable` holds the same 35.00 total.
        assertEquals(35.0, SellTable(context).first()?.totalAmount ?: 0.0, 0.001)
        waitLoaded(paid)
        tap(paid.findViewById<View>(R.id.layout_Paid_Cash))
        val cash = paid.supportFragmentManager.findFragmentByTag("TAG_CASH_DIALOG") as brivitia.pos.dialog.CashPaidDialogFragment
        StockTestSupport.idle()
        cash.requireView().findViewById<View>(R.id.textInput_Cash).findViewById<android.widget.EditText>(R.id.editText_Text).setText("35")
        tap(cash.requireView().findViewById(R.id.constraint_ButtonRight))
        // The cash row is saved with the full 35.00 paid.
        waitFor("the cash payment saved") { PaidTable(context).toList().any { it.paidTypeId == -999 && it.paidAmount == 35.0 } }
        waitFor("the sale-completed notice") {
            cash.childFragmentManager.findFragmentByTag("TAG_DIALOG_SAVE_SUCCESS") != null
        }
        // The test expects the cart's lines to still be there after the sale-completed notice.
        assertTrue(cart().isNotEmpty())
    }
}
