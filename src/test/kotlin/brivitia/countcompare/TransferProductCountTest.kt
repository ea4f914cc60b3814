/*
 * Runs the warehouse transfer count (module 48103) and the consign transfer count (module 293103)
 * end to end under Robolectric. Each count is filled in on the form through lookup pickers,
 * scanned, taken to the summary with OK, and saved; the test then checks the stored root row and
 * the summary reloaded from it. Two further tests post a count directly and confirm it from the
 * listing's status sheet. Both features keep state in the models that newInstance returns and in
 * static fragment fields, so setUp clears each model and nulls every such field before a test, or
 * one test's choices would carry into the next. Small helpers wrap the repeated picker, scanner,
 * Next and listing steps.
 */
package brivitia.countcompare

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputText
import brivitia.countcompare.CountCompareTestSupport.start
import brivitia.countcompare.CountCompareTestSupport.stored
import brivitia.countcompare.CountCompareTestSupport.tap
import brivitia.countcompare.CountCompareTestSupport.waitFor
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import brivitia.transferconsignproductcount.TransferConsignProductCountActivity
import brivitia.transferconsignproductcount.TransferConsignProductCountListingActivity
import brivitia.transferconsignproductcount.fragment.TransferConsignProductCountFragment
import brivitia.transferconsignproductcount.fragment.TransferConsignProductCountLookupFragment
import brivitia.transferconsignproductcount.fragment.TransferConsignProductCountScanFragment
import brivitia.transferconsignproductcount.fragment.TransferConsignProductCountSummaryFragment
import brivitia.transferconsignproductcount.model.TransferConsignProductCountModel
import brivitia.transferproductcount.R
import brivitia.transferproductcount.TransferProductCountActivity
import brivitia.transferproductcount.TransferProductCountListingActivity
import brivitia.transferproductcount.fragment.TransferProductCountFragment
import brivitia.transferproductcount.fragment.TransferProductCountLookupFragment
import brivitia.transferproductcount.fragment.TransferProductCountScanFragment
import brivitia.transferproductcount.fragment.TransferProductCountSummaryFragment
import brivitia.transferproductcount.model.TransferProductCountModel
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Transfer counts: product (48103) and consign product (293103), from the form through the scan to the saved count. */
@RunWith(RobolectricTestRunner::class)
class TransferProductCountTest {
    private lateinit var server: ErpStandin
    /**
     * A getter, so every use calls newInstance() again; the waits below rely on it returning the
     * same data that the screens fill.
     */
    private val model get() = TransferProductCountModel.newInstance()

    @Before
    fun setUp() {
        server = CountCompareTestSupport.startServer()
        CountCompareTestSupport.signIn()
        // Clears the product-count model; the consign model and its fragments are reset the same
        // way a few lines below.
        model.clearModel(RuntimeEnvironment.getApplication())
        // These static fragment references are nulled so that each test's activity builds fresh
        // fragments instead of reusing ones from a previous test.
        TransferProductCountFragment.fragment = null
        TransferProductCountLookupFragment.fragment = null
        TransferProductCountScanFragment.fragment = null
        TransferProductCountSummaryFragment.fragment = null
        TransferConsignProductCountModel.newInstance().clearModel(RuntimeEnvironment.getApplication())
        TransferConsignProductCountFragment.fragment = null
        TransferConsignProductCountLookupFragment.fragment = null
        TransferConsignProductCountScanFragment.fragment = null
        TransferConsignProductCountSummaryFragment.fragment = null
    }

    @After
    fun tearDown() = CountCompareTestSupport.stopServer(server)

    /** Taps the form's field [id] (shown, with its header) and picks the first row of the picker it opens. */
    private fun pick(screen: AppCompatActivity, form: Fragment, id: Int, tag: String, rows: Int) {
        // A height above zero is taken as proof that the field has been laid out; its header must
        // also be non-empty before it is tapped.
        waitFor("the field shown") { form.requireView().findViewById<XInputText>(id).height > 0 }
        val field = form.requireView().findViewById<XInputText>(id)
        assertTrue(!field.headerText.isNullOrEmpty())
        tap(field.findViewById(brivitia.common.R.id.cardView))
        // The picker is found by [tag] in the activity's fragment manager, and [rows] must match
        // its row count exactly, or the wait does not end.
        val list = screen.supportFragmentManager.findFragmentByTag(tag)!!.requireView().findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
        waitFor("the rows of $tag") { (list.adapter?.itemCount ?: 0) == rows }
        // A 1080 by 4000 layout makes the RecyclerView create its row views, so getChildAt(0)
        // returns the first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // The first row is always the one chosen; callers pass a row count of 1 or 2, and with 2
        // only the first row is taken.
        tap(list.getChildAt(0).findViewById(brivitia.common.R.id.constraint_RootLayout))
    }

    /** The hardware scanner in the scan fragment [tag]: the barcode, then Done. */
    private fun scanDone(screen: AppCompatActivity, tag: String, barcode: String) {
        CountCompareTestSupport.pass()
        val root = screen.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
        val edit = root.findViewById<View>(R.id.inputText_Barcode).findViewById<EditText>(R.id.editText_Text)
        // The barcode is written into the field and IME_ACTION_DONE is sent, which is how this
        // helper mimics a hardware scanner ending its input.
        edit.setText(barcode)
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    /**
     * Taps the inner cardView of the XButton [id] in fragment [root]'s view.
     */
    private fun tapX(root: Fragment, id: Int) = tap(root.requireView().findViewById<XButton>(id).findViewById(brivitia.common.R.id.cardView))

    /** The form's Next, shown and no longer read-only once the form is filled. */
    private fun next(form: Fragment) {
        // Next has to be laid out and not read-only; a read-only Next fails the assert, which
        // means the form is not filled.
        waitFor("Next shown") { form.requireView().findViewById<XButton>(R.id.btnNext).height > 0 }
        assertTrue(!form.requireView().findViewById<XButton>(R.id.btnNext).isReadOnly)
        tapX(form, R.id.btnNext)
    }

    @Test
    fun countsProductsForAWarehouseTransferAndSavesIt() {
        val screen = CountCompareTestSupport.fromMenu(R.string.transferProductCount, TransferProductCountActivity::class.java)
        val form = screen.supportFragmentManager.findFragmentByTag("TransferProductCountFragment")!!
        // Picking starts only after the count template is loaded into the model.
        waitFor("the count template") { model.cmdGrp3?.tTrnfOrdCount != null }
        // From-warehouse offers two rows and the first is taken; after each pick the test waits
        // for the model to hold the choice before the next field is tapped.
        pick(screen, form, R.id.edtFromWarehouse, "TransferProductCountLookupFragment", 2)
        waitFor("the chosen warehouse") { model.fromWhId?.whId == 1 }
        pick(screen, form, R.id.edtToDepartment, "TransferProductCountLookupFragment", 1)
        waitFor("the chosen department") { model.toDepId?.depId == 12 }
        pick(screen, form, R.id.edtToWarehouse, "TransferProductCountLookupFragment", 1)
        waitFor("the chosen destination") { model.toWhId?.whId == 2 }
        next(form)
        // it runs 0 then 1, so the expected quantity is 1.0 and then 2.0; singleOrNull returns
        // null if the second scan added a second line instead of raising the first one.
        repeat(2) {
            scanDone(screen, "TransferProductCountScanFragment", "8850000000101")
            waitFor("the scanned bottle") { model.prodId?.singleOrNull()?.trnfOrdCountQty == it + 1.0 }
        }
        // OK in the scan fragment moves the flow to the summary fragment, which is found next by
        // its tag.
        tap(screen.supportFragmentManager.findFragmentByTag("TransferProductCountScanFragment")!!.requireView().findViewById(R.id.materialCardView_Button_OK))
        tapX(screen.supportFragmentManager.findFragmentByTag("TransferProductCountSummaryFragment")!!, R.id.btnSave)
        // Saving completes later, so the stored row is awaited before single() reads it.
        waitFor("the saved count") { stored(48103, "TTrnfOrdCount").isNotEmpty() }
        val saved = stored(48103, "TTrnfOrdCount").single()
        // The saved ids must match the picks: warehouse 1, department 12 and destination warehouse
        // 2.
        assertEquals(1, saved.get("From_Wh_Id").asInt)
        assertEquals(12, saved.get("To_Dep_Id").asInt)
        assertEquals(2, saved.get("To_Wh_Id").asInt)
        assertEquals("N", saved.get("Cfm_Typ").asString)
        // the summary reloads the saved count with its departments and warehouses
        reloaded(screen, "TransferProductCountSummaryFragment", saved.get("Trnf_Ord_Count_No").asString,
            R.id.tvFromDepartment to "D12 : Warehouse", R.id.tvFromWh to "W01 : Main Warehouse", R.id.tvToDepartment to "D12 : Warehouse", R.id.tvToWh to "W02 : Store Room")
    }

    /** Waits for the summary [tag] to show the saved number [no], then checks each field's text. */
    private fun reloaded(screen: AppCompatActivity, tag: String, no: String, vararg shown: Pair<Int, String>) {
        // The summary view is found once; the wait ends when its document number equals [no], the
        // number the server stored.
        val view = screen.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
        waitFor("the reloaded count") { view.findViewById<TextView>(R.id.textView_DocumentNo).text.toString() == no }
        // The expected and shown texts are compared as two lists, so one failure reports every
        // field; for example, ids (tvFromWh, tvToWh) with texts ("W01 : Main Warehouse", "W02 :
        // Store Room") compare against the two TextViews' current texts.
        assertEquals(shown.map { it.second }, shown.map { view.findViewById<TextView>(it.first).text.toString() })
    }

    /** Transfer consign product count (293103): from the mall's counter, scan a product, save. */
    @Test
    fun countsProductsForAConsignTransferAndSavesIt() {
        // Fetched once and read in the waits below, like the getter used for the product count.
        val consign = TransferConsignProductCountModel.newInstance()
        val screen = CountCompareTestSupport.fromMenu(R.string.transferConsignProductCount, TransferConsignProductCountActivity::class.java)
        val form = screen.supportFragmentManager.findFragmentByTag("TransferConsignProductCountFragment")!!
        // The template arrives with from-customer 51, which the summary later shows as "C51 :
        // Central Mall".
        waitFor("the count template") { consign.cmdGrp3?.tConsTrnfOrdCount?.fromConsCusId == 51 }
        // counter to department: the type from its list, then the counter and the department from their pickers
        waitFor("the transfer types") { (form as TransferConsignProductCountFragment).getMConsTrnfTypIdx()?.size == 2 }
        tap(form.requireView().findViewById<View>(R.id.ddlTransferOrderType).findViewById(brivitia.common.R.id.cardView))
        // The dropdown is found by type rather than by tag; single() fails if more than one
        // DropDownDialogFragment is attached.
        val types = screen.supportFragmentManager.fragments.filterIsInstance<brivitia.common.fragment.DropDownDialogFragment>().single()
        tap(CountCompareTestSupport.rowWithText(types.requireView().findViewById(brivitia.common.R.id.recyclerView), "Counter to department"))
        // Choosing "Counter to department" sets type index 2; the counter and department pickers
        // follow only after that.
        waitFor("the chosen type") { consign.consTrnfTypIdx?.consTrnfTypIdx == 2 }
        pick(screen, form, R.id.edtFromCounter, "TransferConsignProductCountLookupFragment", 1)
        waitFor("the chosen counter") { consign.fromConsGpBarId?.consGpBarId == 61 }
        pick(screen, form, R.id.edtToDepartment, "TransferConsignProductCountLookupFragment", 1)
        waitFor("the chosen department") { consign.toDepId?.depId == 11 }
        next(form)
        scanDone(screen, "TransferConsignProductCountScanFragment", "8850000000101")
        // A single scan gives a single line with quantity 1.0.
        waitFor("the scanned bottle") { consign.prodId?.singleOrNull()?.consTrnfOrdCountQty == 1.0 }
        tap(screen.supportFragmentManager.findFragmentByTag("TransferConsignProductCountScanFragment")!!.requireView().findViewById(R.id.materialCardView_Button_OK))
        tapX(screen.supportFragmentManager.findFragmentByTag("TransferConsignProductCountSummaryFragment")!!, R.id.btnSave)
        waitFor("the saved count") { stored(293103, "TConsTrnfOrdCount").isNotEmpty() }
        // As in the product test, the stored row's ids must match the picks: counter 61 and
        // department 11.
        val saved = stored(293103, "TConsTrnfOrdCount").single()
        assertEquals(61, saved.get("From_Cons_Gp_Bar_Id").asInt)
        assertEquals(11, saved.get("To_Dep_Id").asInt)
        assertEquals("N", saved.get("Cfm_Typ").asString)
        // Four fields are checked, including the mall that came from the template rather than from
        // a pick.
        reloaded(screen, "TransferConsignProductCountSummaryFragment", saved.get("Cons_Trnf_Ord_Count_No").asString,
            R.id.tvFromTheMall to "C51 : Central Mall", R.id.tvFromDepartment to "D12 : Warehouse", R.id.tvFromCounter to "B61 : Counter 1", R.id.tvToDepartment to "D11 : Head Office")
    }

    /** The listing ([root] of module [module]) shows a count another device saved; its status sheet confirms it. */
    private fun confirmFromListing(listing: AppCompatActivity, fragmentTag: String, module: Int, root: String, no: String, sheetTag: String, confirmTag: String) {
        // Here the status sheet is in the listing fragment's child fragment manager, which is why
        // the fragment is looked up first by [fragmentTag].
        val fragment = listing.supportFragmentManager.findFragmentByTag(fragmentTag)!!
        val list = listing.findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
        // Exactly one row is expected, the count that was posted; the row is then found by its
        // number [no].
        waitFor("the listed count") { (list.adapter?.itemCount ?: 0) == 1 }
        tap(CountCompareTestSupport.rowWithText(list, no).findViewById<View>(R.id.status).findViewById(brivitia.common.R.id.materialCardView_Body))
        val sheet = fragment.childFragmentManager.findFragmentByTag(sheetTag)!!
        tap(sheet.requireView().findViewById(brivitia.common.R.id.constraint_buttonDocumentConfirm))
        // The confirm dialog is inside the sheet's child fragment manager; its right button
        // accepts it.
        tap(sheet.childFragmentManager.findFragmentByTag(confirmTag)!!.requireView().findViewById(brivitia.common.R.id.constraint_ButtonRight))
        // The stored root row of [module] must turn from "N" to "Y"; single() fails if more than
        // one row exists.
        waitFor("the confirmed count") { stored(module, root).single().get("Cfm_Typ").asString == "Y" }
    }

    @Test
    fun listingConfirmsATransferCount() {
        // The count is posted with only From_Wh_Id 1 and no lines; the number the server returns
        // is used to find the listing row.
        val no = CountCompareTestSupport.post("48103/Command", """{"TTrnfOrdCount":[{"Trnf_Ord_Count_Id":null,"Trnf_Ord_Count_No":null,"Trnf_Ord_Count_Date":"2026-12-01T00:00:00.000","Cfm_Typ":"N","From_Wh_Id":1}]}""")
            .getAsJsonArray("TTrnfOrdCount")[0].asJsonObject.get("Trnf_Ord_Count_No").asString
        // The sheet and dialog tags are taken from the model's constants, so the lookups use the
        // same tags that the listing shows its fragments under.
        confirmFromListing(start(TransferProductCountListingActivity::class.java), "TransferProductCountListingFragment", 48103, "TTrnfOrdCount", no,
            model.TAG_BOTTOM_SHEET_RECEIVE_LISTING, model.TAG_DIALOG_CONFIRM)
    }

    @Test
    fun listingConfirmsAConsignTransferCount() {
        // Posted with only From_Cons_Gp_Bar_Id 61 and no lines; the returned
        // Cons_Trnf_Ord_Count_No identifies the listing row.
        val no = CountCompareTestSupport.post("293103/Command", """{"TConsTrnfOrdCount":[{"Cons_Trnf_Ord_Count_Id":null,"Cons_Trnf_Ord_Count_No":null,"Cons_Trnf_Ord_Count_Date":"2026-12-01T00:00:00.000","Cfm_Typ":"N","From_Cons_Gp_Bar_Id":61}]}""")
            .getAsJsonArray("TConsTrnfOrdCount")[0].asJsonObject.get("Cons_Trnf_Ord_Count_No").asString
        val consign = TransferConsignProductCountModel.newInstance()
        // Same flow as the product count, with the consign listing and the consign model's tags.
        confirmFromListing(start(TransferConsignProductCountListingActivity::class.java), "TransferConsignProductCountListingFragment", 293103, "TConsTrnfOrdCount", no,
            consign.TAG_BOTTOM_SHEET_RECEIVE_LISTING, consign.TAG_DIALOG_CONFIRM)
    }
}
