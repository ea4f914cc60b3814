package brivitia.stockcount

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.model.BaseCmdGrp1
import brivitia.common.widget.XInputItems
import brivitia.stockcount.StockTestSupport.dialogTexts
import brivitia.stockcount.StockTestSupport.layout
import brivitia.stockcount.StockTestSupport.next
import brivitia.stockcount.StockTestSupport.rowWithText
import brivitia.stockcount.StockTestSupport.signIn
import brivitia.stockcount.StockTestSupport.start
import brivitia.stockcount.StockTestSupport.tap
import brivitia.stockcount.StockTestSupport.tapDialogRight
import brivitia.stockcount.StockTestSupport.tapX
import brivitia.stockcount.StockTestSupport.texts
import brivitia.stockcount.StockTestSupport.type
import brivitia.stockcount.StockTestSupport.waitFor
import brivitia.stockcount.lookup.ProdLookupActivity
import brivitia.stockcount.adapter.StockCountProdDetailAdapter
import brivitia.stockcount.lookup.WhIdLookupActivity
import brivitia.stockcountapi.CmdGrp1Model
import brivitia.stockcountapi.StockCountModel.ProdItems
import com.brivitia.erpmobile29.R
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

/** Stock count update by entry (module 153101) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class StockCountEntryTest {
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        server = StockTestSupport.startServer()
        signIn()
    }

    @After
    fun tearDown() {
        server.stop()
        // Runs after the server is stopped.
        StockTestSupport.releaseFirebaseApps()
    }

    /**
     * Inputs are compound widgets; the value shown lives in their inner editText_Text field.
     */
    private fun textOf(activity: android.app.Activity, id: Int) =
        activity.findViewById<View>(id).findViewById<EditText>(R.id.editText_Text).text.toString()

    /** Warehouse, then a product counted at a location, then Next and Save: the server numbers the count. */
    @Test
    fun countByEntryAndSave() {
        val entry = start(StockCountActivity::class.java, StockCountActivity.newInstance(RuntimeEnvironment.getApplication()))
        val docNo = entry.findViewById<View>(R.id.inputText_DocumentNo).findViewById<EditText>(R.id.editText_Text)
        // The hint turns to the "create auto" text only once the module's template has loaded, so
        // the following taps see its settings.
        waitFor("the document template") { docNo.hint?.toString() == entry.getString(R.string.create_auto) }

        tapX(entry, R.id.inputText_Warehouse)
        val wh = next(entry, WhIdLookupActivity::class.java)
        val whList = wh.activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The lookup fills asynchronously; at least two warehouses must arrive before a row can be
        // found.
        waitFor("the warehouses") { (whList.adapter?.itemCount ?: 0) >= 2 }
        tap(rowWithText(whList, "W01 Main Warehouse"))
        // Hands the picked warehouse back to the entry screen, which then shows "W01 Main
        // Warehouse".
        wh.returnResult()
        assertEquals("W01 Main Warehouse", textOf(entry, R.id.inputText_Warehouse))

        tapX(entry, R.id.inputItems_Product)
        val prod = next(entry, ProdLookupActivity::class.java)
        val prodList = prod.activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the products") { (prodList.adapter?.itemCount ?: 0) >= 4 }
        // Picking a product does not return at once; it opens the per-product input screen from
        // the lookup.
        tap(rowWithText(prodList, "Dish soap 500 ml"))

        val input = next(prod.activity, StockCountProdDetailInputActivity::class.java)
        tapX(input.activity, R.id.inputText_Location)
        val loc = next(input.activity, StockTestSupport.activityClass("brivitia.stockcount.lookup.LocationIdLookupActivity"))
        val locList = loc.activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Exactly two rows are expected: the location list is scoped to the warehouse chosen
        // above.
        waitFor("the locations of W01") { (locList.adapter?.itemCount ?: 0) == 2 }
        tap(rowWithText(locList, "Aisle A shelf 1"))
        loc.returnResult()
        // The location text is set after the result is processed, so it is polled rather than
        // asserted.
        waitFor("the location") { textOf(input.activity, R.id.inputText_Location) == "Aisle A shelf 1" }
        type(input.activity, R.id.inputNumber_Countable, "12")
        tapX(input.activity, R.id.button_Confirm)
        // Passes the counted line (location plus 12) back to the product lookup.
        input.returnResult()

        tapX(prod.activity, R.id.button_SelectedItems)
        prod.returnResult()
        val items = entry.findViewById<XInputItems>(R.id.inputItems_Product)
        // One product was counted, so the items widget holds one line.
        assertEquals(1, items.getAdapter()?.itemCount)

        tapX(entry, R.id.button_Next)
        val summary = next(entry, StockCountSummaryActivity::class.java)
        assertTrue(summary.activity.findViewById<View>(R.id.button_Save).visibility == View.VISIBLE)
        tapX(summary.activity, R.id.button_Save)
        waitFor("the saved dialog") { dialogTexts(summary.activity).contains(summary.activity.getString(R.string.save_completed)) }
        // The server's number for the new count begins with "SC-".
        assertTrue(dialogTexts(summary.activity).any { it.startsWith("SC-") })
    }

    /** On the product detail (locations with pallets), removing one pallet of a location keeps the rest; removing the location drops it. */
    @Test
    fun detailRemovesTheTappedPalletThenItsLocation() {
        // Locations and pallets on, lots off: the detail shows locations, each with its pallets
        // nested.
        val cmdGrp1 = CmdGrp1Model.Response().apply {
            xMVar = BaseCmdGrp1.XMVar().apply { xUseLocationFlag = "Y"; xUsePalletFlag = "Y"; xUseProdLotFlag = "N" }
        }
        // Codes are built from the id, so pallet 7 shows as "P-07".
        fun pallet(id: Int) = ProdItems.Pallet().apply { palletId = id; palletCode = "P-0$id"; qty = 1.0 }
        fun location(id: Int, vararg pallets: Int) = ProdItems.Location().apply {
            locationId = id; locationName = "A-0$id"; pallet = ArrayList(pallets.map { pallet(it) })
        }
        // Two locations: A-01 with pallets P-07 and P-08, A-02 with P-09.
        val item = ProdItems().apply {
            prodId = 101; prodName = "Water"; prodBarcode = "8850000000101"; uomId = 1; uomCode = "BTL"
            location = arrayListOf(location(1, 7, 8), location(2, 9))
        }
        val detail = start(StockCountProdDetailActivity::class.java, StockCountProdDetailActivity.newInstance(
            RuntimeEnvironment.getApplication(), cmdGrp1 = cmdGrp1, prodItems = arrayListOf(item), prodItem = item))
        val list = detail.findViewById<RecyclerView>(R.id.recyclerView)
        // Each removal asks a question; its right button confirms, and laying the list out again
        // refreshes the view holders read afterwards.
        fun remove(row: RecyclerView.ViewHolder?) {
            tap(row!!.itemView.findViewById(R.id.imageView_Remove))
            tapDialogRight(detail.supportFragmentManager)
            layout(list)
        }
        // Flattens the list to location names and pallet codes in shown order.
        fun shown() = texts(list).filter { it.startsWith("A-") || it.startsWith("P-") }

        // View holders can only be fetched after a layout pass.
        layout(list)
        // A location row carries its own nested list of pallets.
        val firstLocation = list.findViewHolderForAdapterPosition(0) as StockCountProdDetailAdapter.ViewHolderFlag2
        // Removes P-07, the first pallet of A-01; A-01 and P-08 remain.
        remove(firstLocation.recyclerView!!.findViewHolderForAdapterPosition(0))
        assertEquals(listOf("A-01", "P-08", "A-02", "P-09"), shown())
        // Removing the whole A-01 row drops it along with its remaining pallet.
        remove(list.findViewHolderForAdapterPosition(0))
        assertEquals(listOf("A-02", "P-09"), shown())
        // The screen stays open while a location remains.
        assertFalse(detail.isFinishing)
    }
}
