/*
 * Robolectric tests that drive the stock balance screens against an ErpStandin server that is
 * started and signed into before each test and stopped after it. The list test opens the filter
 * fragment, picks a warehouse through the lookup screen, hands that choice back with returnResult,
 * applies the filter and then opens a product's detail from a row. The barcode tests open the
 * detail screen in barcode mode and feed it barcodes either as typed scans or straight into its
 * private detector. Camera tests depend on call order: cameraLookup must set the app-wide scan
 * mode before the screen is built, and the field helper reads its private camera objects by
 * reflection.
 */
package brivitia.warehouse

import android.Manifest
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.app.XApp
import brivitia.common.preferences.ModeScan
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.master.lookup.LookupMasterWhIdActivity
import brivitia.stockcount.StockTestSupport
import brivitia.stockcount.StockTestSupport.next
import brivitia.stockcount.StockTestSupport.pass
import brivitia.stockcount.StockTestSupport.rowWithText
import brivitia.stockcount.StockTestSupport.scan
import brivitia.stockcount.StockTestSupport.signIn
import brivitia.stockcount.StockTestSupport.start
import brivitia.stockcount.StockTestSupport.tap
import brivitia.stockcount.StockTestSupport.tapX
import brivitia.stockcount.StockTestSupport.tapXIn
import brivitia.stockcount.StockTestSupport.waitFor
import brivitia.warehouse.inventorylivestock.InventoryLiveStockActivity
import brivitia.warehouse.inventorylivestock.InventoryLiveStockDetailActivity
import com.brivitia.erpmobile29.R
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Stock balance (544001): the live balance list, its filter, a product's detail and the barcode lookup. */
@RunWith(RobolectricTestRunner::class)
class InventoryLiveStockTest {
    /**
     * A new server for each test, created in setUp and stopped in tearDown, so no test sees data
     * another test changed.
     */
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        // The server comes up before the sign-in, so every test starts signed in against its own
        // server.
        server = StockTestSupport.startServer()
        signIn()
    }

    @After
    fun tearDown() {
        server.stop()
        // Runs after the server has stopped, for every test, whether it passed or failed.
        StockTestSupport.releaseFirebaseApps()
    }

    /** The balance list, filtered by a warehouse (a filter chip shows), then a product's detail. */
    @Test
    fun balanceFilteredByWarehouseAndProductDetail() {
        val balance = start(InventoryLiveStockActivity::class.java)
        val list = balance.findViewById<RecyclerView>(R.id.recyclerView)
        // The server's data holds exactly two balances, so any other count means the list did not
        // load as expected.
        waitFor("the balances") { list.adapter?.itemCount == 2 }

        // The filter panel is found by its fragment tag; the !! makes a missing fragment fail the
        // test at once rather than later on a null view.
        val filter = balance.supportFragmentManager.findFragmentByTag("TAG_FILTER_FRAGMENT")!!.requireView()
        tapXIn(filter, R.id.inputText_Warehouse)
        // next fails unless the screen the balance list started is the warehouse lookup.
        val wh = next(balance, LookupMasterWhIdActivity::class.java)
        val whList = wh.activity.findViewById<RecyclerView>(R.id.recyclerView)
        // At least two rows, since the row is then picked by its text and not by its position.
        waitFor("the warehouses") { (whList.adapter?.itemCount ?: 0) >= 2 }
        tap(rowWithText(whList, "Main Warehouse"))
        tapX(wh.activity, R.id.button_SelectedItems)
        // Without handing the lookup's result back, the filter never learns the chosen warehouse.
        wh.returnResult()
        // The panel's right button applies the filter, which adds the warehouse chip and reloads
        // the list.
        tap(filter.findViewById<View>(R.id.constraint_ButtonRight))
        val chips = balance.findViewById<RecyclerView>(R.id.recyclerView_FlexBoxFilter)
        waitFor("the warehouse chip") { (chips.adapter?.itemCount ?: 0) >= 1 }
        // Still two rows after the reload, so the filter by Main Warehouse keeps both products.
        waitFor("the balances again") { list.adapter?.itemCount == 2 }

        tap(rowWithText(list, "Drinking water 600 ml"))
        val detail = next(balance, InventoryLiveStockDetailActivity::class.java).activity
        // contains is used so that any formatting around the number passes, e.g. "24" or "24.00".
        waitFor("the detail") { detail.findViewById<TextView>(R.id.textView_Qty).text.toString().contains("24") }
        assertEquals("Drinking water 600 ml", detail.findViewById<TextView>(R.id.textView_ProductName).text.toString())
    }

    /** The barcode button opens the detail in barcode mode; a scanned barcode shows its product. */
    @Test
    fun productLookedUpByScanning() {
        val balance = start(InventoryLiveStockActivity::class.java)
        waitFor("the balances") { balance.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 2 }
        // The icon inside the search field's right edge is the barcode button that opens the
        // detail screen in barcode mode.
        tap(balance.findViewById<View>(R.id.inputText_Search).findViewById<View>(R.id.imageView_RightInside))
        val detail = next(balance, InventoryLiveStockDetailActivity::class.java).activity
        scan(detail, "8850000000101")
        waitFor("the scanned product") { detail.findViewById<TextView>(R.id.textView_ProductName).text.toString() == "Drinking water 600 ml" }
        // an unknown barcode has no stock: no product and no balance are shown
        scan(detail, "0000000000000")
        // The name is expected to be cleared, not left showing the product found by the previous
        // scan.
        waitFor("no product for an unknown barcode") { detail.findViewById<TextView>(R.id.textView_ProductName).text.isEmpty() }
        assertEquals("", detail.findViewById<TextView>(R.id.textView_Qty).text.toString())
    }

    /** The barcode lookup in camera mode (the screen keeps its camera in private fields). */
    private fun cameraLookup(): ActivityController<InventoryLiveStockDetailActivity> {
        // This is set on the shared app object before the screen is built, so the screen finds
        // Camera mode when it is created.
        XApp.instance.inventoryLiveStock.modeScan = ModeScan.Camera
        // setup takes the screen through create, start and resume, the same as a shown screen.
        return Robolectric.buildActivity(InventoryLiveStockDetailActivity::class.java,
            InventoryLiveStockDetailActivity.newInstanceBarcode(RuntimeEnvironment.getApplication(), null)).setup()
    }

    /**
     * The cast to T is unchecked, so asking for the wrong type fails only where the caller uses
     * the value, with a ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> field(screen: InventoryLiveStockDetailActivity, name: String): T =
        InventoryLiveStockDetailActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(screen) as T

    /** Enter on an empty barcode field leaves the camera reading: the next barcode it reads shows its product. */
    @Test
    fun cameraReadsAfterEnterOnAnEmptyField() {
        val detail = cameraLookup().get()
        // An empty scan stands for Enter pressed on the empty barcode field.
        scan(detail, "")
        // Hands the detector one detection at key 0 as if the camera had just read it, so no real
        // camera frame is needed.
        field<BarcodeDetector>(detail, "barcodeDetector").receiveFrame(SparseArray<Barcode>().apply { put(0, Barcode("8850000000101", Barcode.ALL_FORMATS)) })
        waitFor("the product the camera read") { detail.findViewById<TextView>(R.id.textView_ProductName).text.toString() == "Drinking water 600 ml" }
    }

    /** The lookup left before the camera's start delay has passed does not start the camera in the background. */
    @Test
    fun cameraStaysOffWhenLeftBeforeItStarts() {
        // With the permission granted, only the start delay can keep the camera off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Pausing and stopping right after setup leaves the screen before its start delay has run
        // out.
        val controller = cameraLookup().pause().stop()
        // Looper time is moved 100 ms past the delay, so any camera start that was still pending
        // would have run by now.
        pass(AlertSoundScanBarcodeUtil.SCAN_DELAY + 100)
        assertFalse(field<CameraSource>(controller.get(), "cameraSource").isRunning)
    }
}
