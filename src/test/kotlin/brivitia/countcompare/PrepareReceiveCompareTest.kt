/*
 * Tests the prepare-receive-compare screens against a local ErpStandin server, using
 * CountCompareTestSupport for the server, sign-in and view driving. Each test clears
 * PrepareReceiveCompareSingleton, opens the scan activity from the warehouse menu, and waits for
 * the compare template. It then scans a document and its PO barcodes and checks either the
 * singleton's header or the rows the server stored. The last test seeds a confirmed compare by
 * posting to the server, opens it from the listing into the summary view, revises it, and follows
 * the app back into the scan screen.
 */
package brivitia.countcompare

import brivitia.countcompare.CountCompareTestSupport.dialogTexts
import brivitia.countcompare.CountCompareTestSupport.scan
import brivitia.countcompare.CountCompareTestSupport.start
import brivitia.countcompare.CountCompareTestSupport.stored
import brivitia.countcompare.CountCompareTestSupport.tapButton
import brivitia.countcompare.CountCompareTestSupport.waitFor
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import brivitia.preparereceivecompare.PrepareReceiveCompareListingActivity
import brivitia.preparereceivecompare.PrepareReceiveCompareScanActivity
import brivitia.preparereceivecompare.PrepareReceiveCompareSummaryViewDocumentActivity
import brivitia.preparereceivecompare.R
import brivitia.preparereceivecompare.datalayer.PrepareReceiveCompareSingleton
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

/** Prepare receive compare (488102): scan the prepare-receive document, then its PO barcodes, and save. */
@RunWith(RobolectricTestRunner::class)
class PrepareReceiveCompareTest {
    private lateinit var server: ErpStandin
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * A getter that re-reads the singleton's current header on every use, so it sees data the
     * screens load later. It is null whenever any step in the chain is missing.
     */
    private val header get() = PrepareReceiveCompareSingleton.getInstance().currentData?.cmdGrp?.tPrepareRcvCompare

    @Before
    fun setUp() {
        server = CountCompareTestSupport.startServer()
        CountCompareTestSupport.signIn()
        // Clears the singleton, so a document or barcodes from an earlier test do not carry over.
        PrepareReceiveCompareSingleton.getInstance().clearAll()
    }

    @After
    fun tearDown() = CountCompareTestSupport.stopServer(server)

    private fun openScan(): PrepareReceiveCompareScanActivity {
        val screen = CountCompareTestSupport.fromMenu(R.string.prepareReceiveCompare, PrepareReceiveCompareScanActivity::class.java)
        try {
            // The template counts as loaded once a header exists with Cfm_Typ N, a new unconfirmed
            // compare.
            waitFor("the compare template") { header?.cfmTyp == "N" }
        } catch (e: AssertionError) {
            // On timeout, the error adds any open dialog texts and the singleton's data as JSON,
            // to show what the screen held instead.
            throw AssertionError("no template; dialogs ${dialogTexts(screen)}; page ${com.google.gson.Gson().toJson(PrepareReceiveCompareSingleton.getInstance().currentData)}", e)
        }
        return screen
    }

    @Test
    fun scanningTheDocumentAndItsBarcodesSavesTheCompare() {
        val screen = openScan()
        // The same barcode field takes the document number first and the PO barcodes after it.
        scan(screen, R.id.inputText_Barcode, "PR-0001")
        // PR-0001 resolves to prepare-receive id 8801, which the save below must carry.
        waitFor("the prepare-receive document") { header?.prepareRcvId == 8801 }
        scan(screen, R.id.inputText_Barcode, "PO0001")
        waitFor("the first PO barcode") { header?.tPrepareRcvCompareBarcode?.size == 1 }

        // Next saves the compare to the server.
        tapButton(screen, R.id.button_Next)
        waitFor("the saved compare") { stored(488102, "TPrepareRcvCompare").isNotEmpty() }
        val saved = stored(488102, "TPrepareRcvCompare").single()
        assertEquals(8801, saved.get("Prepare_Rcv_Id").asInt)
        assertEquals("N", saved.get("Cfm_Typ").asString)
    }

    @Test
    fun aBarcodeOutsideTheDocumentOrScannedTwiceIsRefused() {
        val screen = openScan()
        scan(screen, R.id.inputText_Barcode, "PR-0001")
        waitFor("the prepare-receive document") { header?.prepareRcvId == 8801 }
        // PO9999 does not belong to PR-0001, so it is refused.
        scan(screen, R.id.inputText_Barcode, "PO9999")
        waitFor("the not-in-document message") { dialogTexts(screen).contains(screen.getString(R.string.barcode_not_in_document)) }
        scan(screen, R.id.inputText_Barcode, "PO0002")
        // The repeat of PO0002 must be refused while the first scan stays.
        scan(screen, R.id.inputText_Barcode, "PO0002")
        waitFor("the already-scanned message") { dialogTexts(screen).contains(screen.getString(R.string.barcode_already_scanned)) }
        // Only one PO0002 is kept, and the refused PO9999 was never added.
        assertEquals(listOf("PO0002"), header?.tPrepareRcvCompareBarcode?.map { it.poBarcode })
    }

    @Test
    fun anUnknownDocumentSaysSo() {
        val screen = openScan()
        scan(screen, R.id.inputText_Barcode, "NO-SUCH-DOC")
        waitFor("the not-found message") { dialogTexts(screen).contains(screen.getString(R.string.document_not_found)) }
        // An unknown document leaves the header without a prepare-receive id.
        assertTrue(header?.prepareRcvId == null)
    }

    @Test
    fun listingOpensAConfirmedCompareAndRevisesIt() {
        // Posted with Cfm_Typ Y, so it is already confirmed, and with one barcode, PO0001. A null
        // id and number let the server assign both, and the assigned number is read back.
        val no = CountCompareTestSupport.post("488102/Command", """{"TPrepareRcvCompare":[{"Prepare_Rcv_Compare_Id":null,"Prepare_Rcv_Compare_No":null,"Prepare_Rcv_Compare_Date":"2026-12-01T00:00:00.000","Cfm_Typ":"Y","Rcv_Dep_Id":11,"Prepare_Rcv_Id":8801,"Prepare_Rcv_Id_XShow":"PR-0001","Sup_Id":5,
            "TPrepareRcvCompareBarcode":[{"Xsys_Id":null,"Po_Barcode":"PO0001"}]}]}""").getAsJsonArray("TPrepareRcvCompare")[0].asJsonObject.get("Prepare_Rcv_Compare_No").asString
        val listing = start(PrepareReceiveCompareListingActivity::class.java)
        val list = listing.findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
        waitFor("the listed compare") { (list.adapter?.itemCount ?: 0) == 1 }
        // The list is measured and laid out so its rows exist and their texts can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        assertTrue(CountCompareTestSupport.texts(list).contains("${listing.getString(R.string.prepare_receive_no)} : PR-0001"))
        CountCompareTestSupport.tap(list.getChildAt(0))
        // The summary is started from the intent the listing fired, so it opens the tapped
        // compare.
        val view = start(PrepareReceiveCompareSummaryViewDocumentActivity::class.java, shadowOf(listing).nextStartedActivity)
        waitFor("the document") { view.findViewById<TextView>(R.id.textView_DocumentNo).text.toString() == no }
        assertEquals(listOf("Receiving", "S05 : Fresh Supply Co.", "INV-501"),
            listOf(R.id.textView_receive_department, R.id.textView_supplier, R.id.textView_invoice).map { view.findViewById<TextView>(it).text.toString() })

        // The edit menu item opens a revise dialog tagged TAG_DIALOG_REVISE, and its right button
        // accepts.
        shadowOf(view).clickMenuItem(R.id.edit_prepare_receive_compare)
        CountCompareTestSupport.tap(view.supportFragmentManager.findFragmentByTag("TAG_DIALOG_REVISE")!!.requireView().findViewById(brivitia.common.R.id.constraint_ButtonRight))
        // A revised compare is stored with Cfm_Typ R.
        waitFor("the revised compare") { stored(488102, "TPrepareRcvCompare").single().get("Cfm_Typ").asString == "R" }
        waitFor("the scan screen") { shadowOf(view).peekNextStartedActivity()?.component?.className == PrepareReceiveCompareScanActivity::class.java.name }
        // the scan screen opens the revised document with its barcode, against the document's two
        val scan = start(PrepareReceiveCompareScanActivity::class.java, shadowOf(view).nextStartedActivity)
        // The total reads as scanned over document barcodes: 1 / 2 means the one barcode kept from
        // the stored compare, against the document's two.
        waitFor("the revised document") { scan.findViewById<TextView>(R.id.textView_TotalItems).text.toString() == "1 / 2" }
        assertEquals(listOf("PO0001"), header?.tPrepareRcvCompareBarcode?.map { it.poBarcode })
    }
}
