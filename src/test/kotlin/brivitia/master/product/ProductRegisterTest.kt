package brivitia.master.product

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import brivitia.master.product.ProductTestSupport.next
import brivitia.master.product.ProductTestSupport.rowWithText
import brivitia.master.product.ProductTestSupport.scan
import brivitia.master.product.ProductTestSupport.shows
import brivitia.master.product.ProductTestSupport.signIn
import brivitia.master.product.ProductTestSupport.start
import brivitia.master.product.ProductTestSupport.tap
import brivitia.master.product.ProductTestSupport.tapX
import brivitia.master.product.ProductTestSupport.type
import brivitia.master.product.ProductTestSupport.waitFor
import brivitia.master.product.lookup.ProductUOMLookupActivity
import brivitia.masterapi.product.LookupMProdPackUomIdModel
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputText
import com.brivitia.erpmobile29.R
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Registering a product by barcode (module 118101) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ProductRegisterTest {
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        server = ProductTestSupport.startServer()
        signIn()
    }

    @After
    fun tearDown() {
        server.stop()
        ProductTestSupport.releaseFirebaseApps()
    }

    private fun dialog(activity: androidx.fragment.app.FragmentActivity, tag: String): DialogFragment? =
        activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment

    /** Scans an unknown barcode on the register screen and accepts the offer to create the product. */
    private fun manualScreenForUnknownBarcode(): ProductTestSupport.Started<ProductRegisterManualActivity> {
        val product = start(ProductActivity::class.java)
        scan(product.window.decorView, R.id.textInput_Barcode, "8850000009999")
        waitFor("the create-product question") { dialog(product, "TAG_DIALOG_CREATE_PRODUCT")?.dialog?.isShowing == true }
        tap(dialog(product, "TAG_DIALOG_CREATE_PRODUCT")!!.dialog!!.findViewById(R.id.constraint_ButtonRight))
        return next(product, ProductRegisterManualActivity::class.java)
    }

    /** An unknown barcode offers to create the product; it is registered by hand with a unit picked from the unit lookup. */
    @Test
    fun registerUnknownBarcodeByHand() {
        val manual = manualScreenForUnknownBarcode()
        val root = manual.activity.window.decorView
        assertEquals("8850000009999", root.findViewById<XInputText>(R.id.inputText_Barcode).text)
        type(root, R.id.inputText_ProductName, "Sparkling water 330 ml")

        tapX(root, R.id.inputText_Unit)
        val units = next(manual.activity, ProductUOMLookupActivity::class.java)
        val list = units.activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the units") { shows(list, "BTL") }
        tap(rowWithText(list, "BTL"))
        waitFor("the unit picked") { units.activity.isFinishing }
        units.returnResult()

        tapX(root, R.id.button_Register)
        waitFor("the product registered") { dialog(manual.activity, "TAG_DIALOG_SAVE_SUCCESS") != null }
    }

    /** Scanning the barcode of a held product registered from the central list opens it on the central screen for editing. */
    @Test
    fun scanOfHeldCentralProductOpensItForEditing() {
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java) // the product picture
        val scanScreen = start(ProductRegisterScanActivity::class.java)
        scan(scanScreen.window.decorView, R.id.textInput_Barcode, "8850000000101")
        val central = next(scanScreen, ProductRegisterCentralActivity::class.java).activity
        val root = central.window.decorView
        assertEquals("Drinking water 600 ml", root.findViewById<XInputText>(R.id.inputText_ProductName).text)
        assertEquals(central.getString(R.string.save), root.findViewById<XButton>(R.id.button_Register).text)
    }

    /** Register with no product name is refused with a message and nothing is sent. */
    @Test
    fun registerWithoutProductNameIsRefused() {
        val manual = manualScreenForUnknownBarcode()
        tapX(manual.activity.window.decorView, R.id.button_Register)
        val shown = ProductTestSupport.dialogTexts(manual.activity)
        assertTrue(shown.toString(), shown.contains(manual.activity.getString(R.string.please_specify_product_name)))
        assertNull(dialog(manual.activity, "TAG_DIALOG_SAVE_SUCCESS"))
    }

    /** A unit row of the unit lookup, as its saved state keeps it, comes back from a parcel with its own values. */
    @Test
    fun unitLookupRowComesBackFromAParcel() {
        val parcel = android.os.Parcel.obtain()
        LookupMProdPackUomIdModel.Response("BTL", 3, "Bottle").writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        assertEquals(LookupMProdPackUomIdModel.Response("BTL", 3, "Bottle"), LookupMProdPackUomIdModel.Response.createFromParcel(parcel))
        parcel.recycle()
    }
}
