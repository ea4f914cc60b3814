/*
 * Drives the count-compare module end to end under Robolectric against a local ErpStandin server.
 * Each test starts the server, signs in through CountCompareTestSupport, clears the
 * CountCompareModel data and the fragments' static references, then works the real screens and
 * checks what the server stored. One test scans a reference document's location, pallet and
 * barcodes, then saves and confirms through the summary. The other tests seed a count by posting
 * straight to the server, then drive the listing's search, its confirm, and its two print paths.
 * The results are read back through post and stored, so the server's rows, not the app's memory,
 * decide what was saved.
 */
package brivitia.countcompare

import android.app.DownloadManager
import android.content.Intent
import android.os.Environment
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.widget.XButton
import brivitia.common.widget.XStatus
import brivitia.commonprinter.dialog.SelectReportBottomSheetFragment
import brivitia.commonprinter.dialog.TypePrintBottomSheetFragment
import brivitia.countcompare.CountCompareTestSupport.post
import brivitia.countcompare.CountCompareTestSupport.rowWithText
import brivitia.countcompare.CountCompareTestSupport.scanInFragment
import brivitia.countcompare.CountCompareTestSupport.start
import brivitia.countcompare.CountCompareTestSupport.stored
import brivitia.countcompare.CountCompareTestSupport.tap
import brivitia.countcompare.CountCompareTestSupport.texts
import brivitia.countcompare.CountCompareTestSupport.waitFor
import brivitia.countcompare.fragment.CountCompareListingFragment
import brivitia.countcompare.fragment.CountCompareScanFragment
import brivitia.countcompare.fragment.CountCompareSummaryFragment
import brivitia.countcompare.model.CountCompareModel
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Count compare (12101): scan a reference document's location, pallet and products, save; the listing confirms and prints. */
@RunWith(RobolectricTestRunner::class)
class CountCompareTest {
    private lateinit var server: ErpStandin
    /**
     * A getter rather than a stored value: each read calls CountCompareModel.newInstance() again
     * instead of keeping one reference captured before the screens exist.
     */
    private val model get() = CountCompareModel.newInstance()

    @Before
    fun setUp() {
        // Must run before signIn, which copies the baseUrl this call sets into the app info.
        server = CountCompareTestSupport.startServer()
        CountCompareTestSupport.signIn()
        // Clears model data left by an earlier test in the same process. The three static fragment
        // references are reset for the same reason, so a new activity does not find an old
        // fragment.
        model.clearModel(RuntimeEnvironment.getApplication())
        CountCompareScanFragment.fragment = null
        CountCompareSummaryFragment.fragment = null
        CountCompareListingFragment.fragment = null
    }

    @After
    fun tearDown() = CountCompareTestSupport.stopServer(server)

    @Test
    fun scansTheCountAgainstTheDocumentAndSavesIt() {
        // Opens the module through the warehouse menu, so the menu entry and the activity it
        // starts are exercised too.
        val screen = CountCompareTestSupport.fromMenu(R.string.count_compare, CountCompareActivity::class.java)
        val scan = screen.supportFragmentManager.findFragmentByTag("CountCompareScanFragment") as CountCompareScanFragment
        // Scanning needs both the server's template in cmdGrp3 and the scan lookup list. Both
        // arrive asynchronously, so the test waits on both before the first scan.
        waitFor("the count template") { model.cmdGrp3?.tCount != null && scan.itemScanDao?.isNotEmpty() == true }
        scanInFragment(scan.requireView(), "CR-0001")
        // The reference document CR-0001 brings two lines. The size checks of 2 further down rely
        // on this.
        waitFor("the reference document's lines") { model.tCountDet?.size == 2 }
        scanInFragment(scan.requireView(), "LOC-A1")
        scanInFragment(scan.requireView(), "PL-001")
        scanInFragment(scan.requireView(), "8850000000101")
        // A second scan of the same barcode raises the existing line's quantity instead of adding
        // a line, so prodId 101 reaches itemQty 2.0.
        scanInFragment(scan.requireView(), "8850000000101")
        assertEquals(2.0, model.tCountDet!!.first { it?.prodId == 101 }!!.itemQty!!, 0.0)
        // a third bottle is more than the document holds
        scanInFragment(scan.requireView(), "8850000000101")
        // The alert dialogs are child fragments of the scan fragment, so their texts are gathered
        // there and not from the activity.
        fun alerts() = scan.childFragmentManager.fragments.filterIsInstance<DialogFragment>().flatMap { f -> f.view?.let { texts(it) } ?: emptyList() }
        waitFor("the over-count message") { alerts().contains(scan.getString(R.string.over_count_compare_qty)) }
        // The quantity is still 2.0, so the refused third scan left the line unchanged.
        assertEquals(2.0, model.tCountDet!!.first { it?.prodId == 101 }!!.itemQty!!, 0.0)
        // a barcode the document does not hold is refused
        scanInFragment(scan.requireView(), "0000000000000")
        waitFor("the not-found message") { alerts().contains(scan.getString(R.string.product_not_found)) }
        // Still two lines: the unknown barcode added none.
        assertEquals(2, model.tCountDet?.size)

        // OK on the scan fragment moves on to the summary fragment in the same activity.
        tap(scan.requireView().findViewById(R.id.mcvOK))
        val summary = screen.supportFragmentManager.findFragmentByTag("CountCompareSummaryFragment") as CountCompareSummaryFragment
        // XButton listens on its inner card, so the tap goes to cardView rather than to the button
        // view itself.
        tap(summary.requireView().findViewById<XButton>(R.id.btnSave).findViewById(brivitia.common.R.id.cardView))
        // The save counts as done once the module's listing on the server returns any TCount row.
        waitFor("the saved count") { stored(12101, "TCount").isNotEmpty() }
        val saved = stored(12101, "TCount").single()
        // A fresh save is unconfirmed (N) and keeps Count_Ref_Id 9101, the same reference id the
        // listing tests post with.
        assertEquals("N", saved.get("Cfm_Typ").asString)
        assertEquals(9101, saved.get("Count_Ref_Id").asInt)

        // the summary reloads the saved count: its number, reference, warehouse and both products; Confirm goes
        // by the product that differs from the document and confirms the saved lines
        val view = summary.requireView()
        // Waits until no dialog covers the summary and its texts hold four values: the saved
        // number, the reference CR-0001, the warehouse, and the product count line built as the
        // product string, 2, then the list string.
        waitFor("the reloaded count") {
            summary.childFragmentManager.fragments.none { it is DialogFragment } &&
                texts(view).containsAll(listOf(saved.get("Count_No").asString, "CR-0001", "Main warehouse", "${summary.getString(R.string.product)} 2 ${summary.getString(R.string.list)}"))
        }
        tap(view.findViewById<XButton>(R.id.btnConfirm).findViewById(brivitia.common.R.id.cardView))
        // Confirm opens a product fragment that lists only the lines differing from the document.
        // Here that is one of the two lines.
        val differs = screen.supportFragmentManager.findFragmentByTag("CountCompareProductFragment")!!
        assertEquals(1, differs.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount)
        tap(differs.requireView().findViewById<XButton>(R.id.btnConfirmDocument).findViewById(brivitia.common.R.id.cardView))
        // The confirm dialog is a child of the product fragment, and its right button accepts.
        tap(differs.childFragmentManager.findFragmentByTag(model.TAG_DIALOG_CONFIRM)!!.requireView().findViewById(brivitia.common.R.id.constraint_ButtonRight))
        waitFor("the confirmed count") { stored(12101, "TCount").single().get("Cfm_Typ").asString == "Y" }
        // back on the summary of the confirmed count, Save and Confirm are gone
        waitFor("the confirmed summary") {
            // Confirming is finished when the product fragment is gone and the summary's bottom
            // bar is GONE.
            screen.supportFragmentManager.findFragmentByTag("CountCompareProductFragment") == null &&
                summary.view?.findViewById<View>(R.id.layout_bottom)?.visibility == View.GONE
        }
        // isShown is false whenever any ancestor is hidden, so either button counts as hidden if
        // its container is hidden.
        assertFalse(summary.requireView().findViewById<View>(R.id.btnSave).isShown || summary.requireView().findViewById<View>(R.id.btnConfirm).isShown)
    }

    /** The listing showing one count another device saved; its number. */
    private fun listing(): Pair<RecyclerView, String> {
        // The count is posted with a null id and number, so the server assigns both. The assigned
        // Count_No is read back from the response for later row lookups.
        val no = post("12101/Command", """{"TCount":[{"Count_Id":null,"Count_No":null,"Count_Date":"2026-12-01T00:00:00.000","Cfm_Typ":"N","Count_Ref_Id":9101,"Count_Ref_Typ_Idx":1,"Wh_Id":1,
            "TCountDet":[{"Xsys_Id":null,"Prod_Id":101,"Item_Barcode":"8850000000101","From_Location_Id":11,"Pallet_Id":21,"Count_Qty":2.0,"Item_Qty":2.0}]}]}""")
            .getAsJsonArray("TCount")[0].asJsonObject.get("Count_No").asString
        // The listing activity is started directly, not through the menu.
        val screen = start(CountCompareListingActivity::class.java)
        val list = screen.findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
        // Waits for the adapter to report exactly the one posted count. The count is 0 while no
        // adapter is set.
        waitFor("the listed count") { (list.adapter?.itemCount ?: 0) == 1 }
        return list to no
    }

    /** The listing's search box asks the server again with the text and shows only the matching count. */
    @Test
    fun listingSearchNarrowsTheCounts() {
        val (list, _) = listing()
        // This second count is posted after the listing has loaded, so it only appears once the
        // search asks the server again.
        val second = post("12101/Command", """{"TCount":[{"Count_Id":null,"Count_No":null,"Count_Date":"2026-12-02T00:00:00.000","Cfm_Typ":"N","Count_Ref_Id":9101,"Count_Ref_Typ_Idx":1,"Wh_Id":1}]}""")
            .getAsJsonArray("TCount")[0].asJsonObject.get("Count_No").asString
        val search = (list.context as CountCompareListingActivity).findViewById<android.view.View>(R.id.inputText_Search).findViewById<android.widget.EditText>(R.id.editText_Text)
        search.setText(second)
        // Sends the keyboard's search action, which is what triggers the new query.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        // Two counts now exist, so a single row that shows the second count's number proves the
        // filter worked. runCatching turns rowWithText's AssertionError into another polling
        // round.
        waitFor("only the second count") { list.adapter?.itemCount == 1 && runCatching { rowWithText(list, second) }.isSuccess }
    }

    @Test
    fun listingConfirmsACount() {
        val (list, no) = listing()
        val fragment = (list.context as CountCompareListingActivity).supportFragmentManager.findFragmentByTag("CountCompareListingFragment")!!
        // The status widget's body card is the part that listens, and tapping it opens the
        // listing's bottom sheet.
        tap(rowWithText(list, no).findViewById<XStatus>(R.id.status).findViewById(brivitia.common.R.id.materialCardView_Body))
        // The sheet is a child of the listing fragment, and the confirm dialog it opens is in turn
        // a child of the sheet.
        val sheet = fragment.childFragmentManager.findFragmentByTag(model.TAG_BOTTOM_SHEET_LISTING)!!
        tap(sheet.requireView().findViewById(brivitia.common.R.id.constraint_buttonDocumentConfirm))
        val ask = sheet.childFragmentManager.findFragmentByTag(model.TAG_DIALOG_CONFIRM)!!
        tap(ask.requireView().findViewById(brivitia.common.R.id.constraint_ButtonRight))
        waitFor("the confirmed count") { stored(12101, "TCount").single().get("Cfm_Typ").asString == "Y" }
    }

    /** Report printing from the listing's print icon: [button] of the print sheet; returns the viewer intent the PDF is handed to. */
    private fun printFromListing(choose: (TypePrintBottomSheetFragment) -> Unit): Intent {
        val app = RuntimeEnvironment.getApplication()
        // The report PDF is kept in the public Downloads folder, so the test grants the storage
        // permissions and creates the folder first.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs()
        // FileProvider keeps the storage roots of the first test that used it; each test has its own
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        val (list, no) = listing()
        val screen = list.context as CountCompareListingActivity
        val fragment = screen.supportFragmentManager.findFragmentByTag("CountCompareListingFragment")!!
        // The print icon on the seeded count's row opens the print-type sheet as a child of the
        // listing fragment.
        tap(rowWithText(list, no).findViewById(R.id.imageViewPrint))
        // Exactly one print-type sheet must be showing, and choose decides which of its buttons to
        // tap.
        choose(fragment.childFragmentManager.fragments.filterIsInstance<TypePrintBottomSheetFragment>().single())
        waitFor("the report viewer") { shadowOf(screen).peekNextStartedActivity() != null }
        // The started intent carries the viewer intent in EXTRA_INTENT, and that viewer intent
        // must be ACTION_VIEW.
        val view = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        return view
    }

    /** Quick print fetches Report/ReportPrint with the default template (0), keeps the PDF in Downloads and hands it to a viewer. */
    @Test
    fun listingQuickPrintsTheCountReport() {
        val view = printFromListing { tap(it.requireView().findViewById(R.id.constraint_buttonQuickPrint)) }
        // The PDF's file name starts with the module id and the template number: 12101, then 0 for
        // quick print.
        assertTrue(view.data.toString(), view.data!!.lastPathSegment!!.startsWith("12101_0_"))
    }

    /** Print as: the templates come from Report/SelectReport and the chosen one is printed. */
    @Test
    fun listingPrintsTheCountWithAChosenTemplate() {
        val view = printFromListing { sheet ->
            tap(sheet.requireView().findViewById(R.id.constraint_buttonPrintAs))
            val reports = sheet.childFragmentManager.fragments.filterIsInstance<SelectReportBottomSheetFragment>().single()
                .requireView().findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
            // The server is expected to offer exactly one template.
            waitFor("the templates") { reports.adapter?.itemCount == 1 }
            tap(rowWithText(reports, "Document (A4)"))
            // the system's download manager fetches the report and announces it done and successful
            val app = RuntimeEnvironment.getApplication()
            val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
            waitFor("the report download") { downloads.requestCount == 1 }
            // The test cannot know the download id, so it takes the first id from 0 to 3 that has
            // a request.
            val id = (0L..3L).first { downloads.getRequest(it) != null }
            assertTrue(shadowOf(downloads.getRequest(id)).uri.toString().contains("Obj_Id=12101&Point_Id="))
            // Robolectric's download manager does not download anything by itself. The test
            // therefore marks the request successful and sends the completion broadcast with that
            // id.
            shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL)
            app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        }
        // The file name carries template 2 from the chosen row, where quick print carries 0.
        assertTrue(view.data.toString(), view.data!!.lastPathSegment!!.startsWith("12101_2_"))
    }
}
