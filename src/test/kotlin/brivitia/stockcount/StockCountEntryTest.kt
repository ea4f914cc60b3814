package brivitia.stockcount

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.widget.XInputItems
import brivitia.stockcount.StockTestSupport.dialogTexts
import brivitia.stockcount.StockTestSupport.next
import brivitia.stockcount.StockTestSupport.rowWithText
import brivitia.stockcount.StockTestSupport.signIn
import brivitia.stockcount.StockTestSupport.start
import brivitia.stockcount.StockTestSupport.tap
import brivitia.stockcount.StockTestSupport.tapX
import brivitia.stockcount.StockTestSupport.type
import brivitia.stockcount.StockTestSupport.waitFor
import brivitia.stockcount.lookup.ProdLookupActivity
import brivitia.stockcount.lookup.WhIdLookupActivity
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
        StockTestSupport.releaseFirebaseApps()
    }

    private fun textOf(activity: android.app.Activity, id: Int) =
        activity.findViewById<View>(id).findViewById<EditText>(R.id.editText_Text).text.toString()

    /** Warehouse, then a product counted at a location, then Next and Save: the server numbers the count. */
    @Test
    fun countByEntryAndSave() {
        val entry = start(StockCountActivity::class.java, StockCountActivity.newInstance(RuntimeEnvironment.getApplication()))
        val docNo = entry.findViewById<View>(R.id.inputText_DocumentNo).findViewById<EditText>(R.id.editText_Text)
        waitFor("the document template") { docNo.hint?.toString() == entry.getString(R.string.create_auto) }

        tapX(entry, R.id.inputText_Warehouse)
        val wh = next(entry, WhIdLookupActivity::class.java)
        val whList = wh.activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the warehouses") { (whList.adapter?.itemCount ?: 0) >= 2 }
        tap(rowWithText(whList, "W01 Main Warehouse"))
        wh.returnResult()
        assertEquals("W01 Main Warehouse", textOf(entry, R.id.inputText_Warehouse))

        tapX(entry, R.id.inputItems_Product)
        val prod = next(entry, ProdLookupActivity::class.java)
        val prodList = prod.activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the products") { (prodList.adapter?.itemCount ?: 0) >= 4 }
        tap(rowWithText(prodList, "Dish soap 500 ml"))

        val input = next(prod.activity, StockCountProdDetailInputActivity::class.java)
        tapX(input.activity, R.id.inputText_Location)
        val loc = next(input.activity, StockTestSupport.activityClass("brivitia.stockcount.lookup.LocationIdLookupActivity"))
        val locList = loc.activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the locations of W01") { (locList.adapter?.itemCount ?: 0) == 2 }
        tap(rowWithText(locList, "Aisle A shelf 1"))
        loc.returnResult()
        waitFor("the location") { textOf(input.activity, R.id.inputText_Location) == "Aisle A shelf 1" }
        type(input.activity, R.id.inputNumber_Countable, "12")
        tapX(input.activity, R.id.button_Confirm)
        input.returnResult()

        tapX(prod.activity, R.id.button_SelectedItems)
        prod.returnResult()
        val items = entry.findViewById<XInputItems>(R.id.inputItems_Product)
        assertEquals(1, items.getAdapter()?.itemCount)

        tapX(entry, R.id.button_Next)
        val summary = next(entry, StockCountSummaryActivity::class.java)
        assertTrue(summary.activity.findViewById<View>(R.id.button_Save).visibility == View.VISIBLE)
        tapX(summary.activity, R.id.button_Save)
        waitFor("the saved dialog") { dialogTexts(summary.activity).contains(summary.activity.getString(R.string.save_completed)) }
        assertTrue(dialogTexts(summary.activity).any { it.startsWith("SC-") })
    }
}
