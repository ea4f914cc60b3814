/*
 * Runs the sell path of the point of sale with Robolectric against a local ErpStandin server:
 * choosing a shop, picking products by group, searching, scanning barcodes and editing a line.
 * `setUp` signs in and empties the cart, and each test then sets its own sell mode with
 * `sellSettings` before opening the screen it tests. Some tests edit the server's seed JSON first,
 * to add a remark or two hundred extra prices, before the screen that loads them starts. Results
 * are checked in the stored cart through `cart()` and in the lists and totals each screen shows.
 */
package brivitia.pos.sell

import brivitia.stockcount.StockTestSupport
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import brivitia.common.app.XApp
import brivitia.common.preferences.ModeSell
import brivitia.pos.dialog.AlertDialogCreateProductPosFragment
import brivitia.pos.sell.PosSellTestSupport.cart
import brivitia.pos.sell.PosSellTestSupport.emptyCart
import brivitia.pos.sell.PosSellTestSupport.mpsShop
import brivitia.stockcount.StockTestSupport.next
import brivitia.stockcount.StockTestSupport.nextOnceStarted
import brivitia.stockcount.StockTestSupport.rowWithText
import brivitia.stockcount.StockTestSupport.scan
import brivitia.pos.sell.PosSellTestSupport.sellSettings
import brivitia.pos.sell.PosSellTestSupport.shop
import brivitia.stockcount.StockTestSupport.signIn
import brivitia.stockcount.StockTestSupport.start
import brivitia.stockcount.StockTestSupport.tap
import brivitia.stockcount.StockTestSupport.waitFor
import brivitia.stockcount.StockTestSupport.waitLoaded
import brivitia.shopmasterapi.shop.ShopMasterModel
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

/** The sell path of the point of sale against the stand-in server: home, shop, pick, scan, bill, pay. */
@RunWith(RobolectricTestRunner::class)
class PosSellTest {
    /**
     * Started fresh for each test, so seed edits in one test do not reach the next.
     */
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        // Sign-in needs the running server; the cart is emptied so every test starts with no
        // lines.
        server = StockTestSupport.startServer()
        signIn()
        emptyCart()
    }

    @After
    fun tearDown() {
        server.stop()
        // Releases the Firebase apps the screens create, so the next test can create them again.
        StockTestSupport.releaseFirebaseApps()
    }

    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun shopPickerOpensTheChosenShop() {
        sellSettings(ModeSell.Pick)
        // Two shops are offered so that picking by name is a real choice.
        val shops = arrayListOf(shop(), ShopMasterModel.Response.ShopMaster(2, "S02", "Second Shop", 1))
        val select = start(ShopSelectActivity::class.java, ShopSelectActivity.newInstance(context, shops))
        tap(rowWithText(select.findViewById(R.id.recyclerView), "Demo Shop"))
        // In pick mode, choosing a shop must open the pick screen.
        nextOnceStarted(select, PickSellActivity::class.java)
    }

    @Test
    fun pickingAProductTwiceCountsTwoInTheCart() {
        // The scan screen switches to picking, which the shop then keeps.
        sellSettings(ModeSell.Scan)
        val scanSell = start(ScanSellActivity::class.java, ScanSellActivity.newInstance(context, mpsShop(), shop()))
        // The switch button opens the pick screen and also stores pick mode in `XApp`.
        tap(scanSell.findViewById(R.id.layout_buttonSwitchPick))
        val pick = nextOnceStarted(scanSell, PickSellActivity::class.java).activity
        assertEquals(ModeSell.Pick, XApp.instance.sellPos.modeSell)
        val pager = pick.findViewById<ViewPager>(R.id.pager)
        // The pager gets one page for each of the two product groups from the server.
        waitFor("the product groups") { pager.adapter?.count == 2 }
        // both groups' pages load their products; none is left loading when the stand-in stops
        waitFor("each group's products") {
            pick.supportFragmentManager.fragments.filterIsInstance<PickSellFragment>().let { pages ->
                pages.size == 2 && pages.all { it.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0 > 0 }
            }
        }
        // The first page holds the group with the water.
        val list = pick.supportFragmentManager.fragments.filterIsInstance<PickSellFragment>().first()
            .requireView().findViewById<RecyclerView>(R.id.recyclerView)
        tap(rowWithText(list, "Drinking water 600 ml").findViewById(R.id.layoutPick))
        // A second tap on the same product raises the quantity on the one line rather than adding
        // a line.
        tap(rowWithText(list, "Drinking water 600 ml").findViewById(R.id.layoutPick))
        assertEquals(listOf(2.0), cart().map { it.shop_Inv_Qty })
        // Two units at 10.00 each give 20.00.
        assertTrue(pick.findViewById<TextView>(R.id.textView_Sum_Amount).text.endsWith("20.00"))
    }

    @Test
    fun searchFindsAProductByNameForTheCart() {
        sellSettings(ModeSell.Pick)
        val pick = start(PickSellActivity::class.java, PickSellActivity.newInstance(context, mpsShop(), shop()))
        waitLoaded(pick)
        tap(pick.findViewById<View>(R.id.imageViewSearch))
        val search = next(pick, SellSearchActivity::class.java).activity
        val list = search.findViewById<RecyclerView>(R.id.recyclerView)
        val edit = search.findViewById<View>(R.id.textInput_Search).findViewById<android.widget.EditText>(R.id.editText_Text)
        edit.setText("chips")
        // Calls the editor action directly, as the keyboard's search key would.
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        waitFor("the found product") { list.adapter?.itemCount == 1 }
        // A tap on the found row adds that product to the cart.
        tap(rowWithText(list, "Potato chips 50 g").findViewById(R.id.layoutPick))
        assertEquals(listOf("Potato chips 50 g"), cart().map { it.prod_Name })

        // The same screen, searched again with text that matches no product.
        edit.setText("no such product")
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        waitFor("the empty result") { list.adapter?.itemCount == 0 }
        // With no results, the no-data text is shown.
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.textView_No_Data).visibility)
    }

    @Test
    fun searchFindsAProductPastTheFirstTwoHundredPrices() {
        val prices = server.seed().getAsJsonObject("lookups").getAsJsonArray("ShopProdPrice")
        // Adds 200 copies of the first price row, each with its own id, name and barcode, then the
        // target product after them, so it is the 202nd price.
        for (n in 1..200) prices.add(prices[0].asJsonObject.deepCopy().apply { addProperty("Prod_Id", 1000 + n); addProperty("Prod_Name", "Filler $n"); addProperty("Prod_Barcode", "77000$n") })
        prices.add(prices[0].asJsonObject.deepCopy().apply { addProperty("Prod_Id", 1201); addProperty("Prod_Name", "Orange juice 1 l"); addProperty("Prod_Barcode", "770009999") })
        sellSettings(ModeSell.Pick)
        val pick = start(PickSellActivity::class.java, PickSellActivity.newInstance(context, mpsShop(), shop()))
        waitLoaded(pick)
        tap(pick.findViewById<View>(R.id.imageViewSearch))
        val search = next(pick, SellSearchActivity::class.java).activity
        val edit = search.findViewById<View>(R.id.textInput_Search).findViewById<android.widget.EditText>(R.id.editText_Text)
        // The search must reach prices beyond the first 200 to find it.
        edit.setText("orange juice")
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        waitFor("the found product") { search.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 1 }
    }

    @Test
    fun scannedBarcodesFillTheCartAndAnUnknownOneOffersToCreateTheProduct() {
        sellSettings(ModeSell.Scan)
        val scanSell = start(ScanSellActivity::class.java, ScanSellActivity.newInstance(context, mpsShop(), shop()))
        // A known barcode adds its product as one cart line.
        scan(scanSell, "8850001000028", R.id.textInput_Barcode)
        waitFor("the scanned product in the cart") { cart().size == 1 }
        waitLoaded(scanSell)
        assertEquals("Green tea 500 ml", cart().single().prod_Name)
        assertEquals(1, scanSell.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount)

        // This barcode finds no product; the test waits for the create-product question.
        scan(scanSell, "0000000000000", R.id.textInput_Barcode)
        waitFor("the create-product question") {
            scanSell.supportFragmentManager.findFragmentByTag("TAG_DIALOG_CREATE_PRODUCT") is AlertDialogCreateProductPosFragment
        }
        // The failed lookup must leave the cart at the one line it had.
        assertEquals(1, cart().size)
    }

    @Test
    fun aProductWithARemarkScannedTwiceCountsTwoOnOneLine() {
        // Gives the seed's second price row a remark before the scan screen loads its prices.
        server.seed().getAsJsonObject("lookups").getAsJsonArray("ShopProdPrice")[1].asJsonObject.addProperty("Remark", "Served cold")
        sellSettings(ModeSell.Scan)
        val scanSell = start(ScanSellActivity::class.java, ScanSellActivity.newInstance(context, mpsShop(), shop()))
        for (n in 1..2) {
            scan(scanSell, "8850001000028", R.id.textInput_Barcode)
            // Each scan must be counted before the next is sent, so the sum goes 1.0, then 2.0.
            waitFor("scan $n in the cart") { cart().sumOf { it.shop_Inv_Qty } == n.toDouble() }
            waitLoaded(scanSell)
        }
        // Both scans are kept on a single line with quantity 2.0.
        assertEquals(listOf(2.0), cart().map { it.shop_Inv_Qty })
    }

    @Test
    fun anEditedLineStillTotalsAfterTheEditScreenIsRecreated() {
        sellSettings(ModeSell.Scan)
        val scanSell = start(ScanSellActivity::class.java, ScanSellActivity.newInstance(context, mpsShop(), shop()))
        scan(scanSell, "8850001000028", R.id.textInput_Barcode)
        waitFor("the scanned product in the cart") { cart().size == 1 }
        waitLoaded(scanSell)
        // `recreate()` destroys and rebuilds the edit screen after setup, so its totals must work
        // after a rebuild as well.
        val edit = org.robolectric.Robolectric.buildActivity(EditSellPickActivity::class.java,
            EditSellPickActivity.newInstance(context, cart().single().id, mpsShop())).setup().recreate().get()
        StockTestSupport.type(edit, R.id.inputIncrement_Quantity, "3")
        // Three units of green tea at 25.00 give 75.00.
        assertTrue(edit.findViewById<TextView>(R.id.textView_Net_Amount).text.endsWith("75.00"))
    }

    @Test
    fun anEmptyBarcodeLooksNothingUp() {
        sellSettings(ModeSell.Scan)
        val scanSell = start(ScanSellActivity::class.java, ScanSellActivity.newInstance(context, mpsShop(), shop()))
        scan(scanSell, "", R.id.textInput_Barcode)
        // Waits until the screen is done loading before checking the cart.
        waitLoaded(scanSell)
        assertEquals(0, cart().size)
        // No create-product dialog may be opened for this scan.
        assertTrue(scanSell.supportFragmentManager.findFragmentByTag("TAG_DIALOG_CREATE_PRODUCT") == null)
    }
}
