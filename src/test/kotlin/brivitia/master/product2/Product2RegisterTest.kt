package brivitia.master.product2

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import brivitia.master.R
import brivitia.master.product2.Product2TestSupport.dialogTexts
import brivitia.master.product2.Product2TestSupport.next
import brivitia.master.product2.Product2TestSupport.rowWithText
import brivitia.master.product2.Product2TestSupport.scan
import brivitia.master.product2.Product2TestSupport.start
import brivitia.master.product2.Product2TestSupport.tap
import brivitia.master.product2.Product2TestSupport.tapX
import brivitia.master.product2.Product2TestSupport.texts
import brivitia.master.product2.Product2TestSupport.waitFor
import brivitia.masterapi.product.CmdGrp3Model
import brivitia.masterapi.product.ProdBarcodeModel
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Register products (module 118101): the unregistered list, picking rows, registering them; the barcode screen. */
@RunWith(RobolectricTestRunner::class)
class Product2RegisterTest {
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        server = Product2TestSupport.startServer()
    }

    @After
    fun tearDown() = Product2TestSupport.stop(server)

    /** Opens the register screen and picks "Jasmine rice 5 kg" from the unregistered list. */
    private fun pickRice(): Pair<Product2RegisterActivity, RecyclerView> {
        val register = start(Product2RegisterActivity::class.java)
        val list = register.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the unregistered products") { list.adapter?.itemCount == 1 }
        tap(rowWithText(list, "Jasmine rice 5 kg"))
        return register to list
    }

    /** A product picked from the unregistered list is registered (CmdGrp3, then Command) and the success message shows. */
    @Test
    fun pickedProductIsRegistered() {
        val register = pickRice().first
        val button = register.findViewById<View>(R.id.button_Register)
        assertTrue(texts(button).toString(), texts(button).any { it.contains("1") })

        tapX(button)
        waitFor("the success message") { dialogTexts(register).contains(register.getString(R.string.register_product_successfully)) }
    }

    /** A picked product stays ticked when the list reloads, so a second tap does not silently take it off. */
    @Test
    fun pickedProductStaysTickedWhenTheListReloads() {
        val (register, list) = pickRice()
        register.findViewById<View>(R.id.inputText_Search).findViewById<EditText>(R.id.editText_Text)
            .dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        waitFor("the reload") { !register.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing }
        assertEquals(View.VISIBLE, rowWithText(list, "Jasmine rice 5 kg").findViewById<View>(R.id.imageView_Checked).visibility)
    }

    /** On the barcode screen a read longer than 50 characters is refused without a lookup, and an unknown barcode shows "not found"; nothing is listed. */
    @Test
    fun overlongAndUnknownBarcodesAreRefused() {
        val register = start(Product2RegisterActivity::class.java)
        waitFor("the unregistered products") { register.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 1 }
        tap(register.findViewById(R.id.imageView_Barcode))
        val scanScreen = next(register, Product2RegisterScanActivity::class.java).activity
        val rows = scanScreen.findViewById<RecyclerView>(R.id.recyclerView)

        scan(scanScreen, "8".repeat(51))
        waitFor("the invalid barcode message") { dialogTexts(scanScreen).contains("Invalid barcode") }

        scan(scanScreen, "8850000099999")
        waitFor("the not-found dialog") { dialogTexts(scanScreen).contains("8850000099999") }
        assertTrue(dialogTexts(scanScreen).contains("Product not found"))
        assertEquals(0, rows.adapter?.itemCount)
    }

    /** A scanned barcode row kept across a screen rebuild comes back from a parcel with its product and barcode lists. */
    @Test
    fun scannedBarcodeRowComesBackFromAParcel() {
        val row = ProdBarcodeModel.Response().apply {
            seq = 1
            mProdBarcode = arrayListOf(CmdGrp3Model.Response.MProdBarcode(prodBarcode = "8850000000011", prodBarcodeId = 7))
            mProdLot = arrayListOf(CmdGrp3Model.Response.MProdLot(prodLotId = 2))
            mProdPack = arrayListOf(CmdGrp3Model.Response.MProdPack())
            mProduct = arrayListOf(CmdGrp3Model.Response.MProduct(prodName = "Jasmine rice 5 kg"))
        }
        val parcel = android.os.Parcel.obtain()
        row.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        assertEquals(row, ProdBarcodeModel.Response.createFromParcel(parcel))
        parcel.recycle()
    }
}
