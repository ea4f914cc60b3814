/*
 * Walks from the register screen's menu to the in-shop groups screen. It creates a group through
 * the name dialog, then adds a product to it through the add-product screen, with the ErpStandin
 * server behind every step. The adapters' row counts mark each load: one unregistered product,
 * then two groups, then three after the new one.
 */
package brivitia.master.product2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import brivitia.master.R
import brivitia.master.product2.Product2TestSupport.dialog
import brivitia.master.product2.Product2TestSupport.next
import brivitia.master.product2.Product2TestSupport.rowWithText
import brivitia.master.product2.Product2TestSupport.start
import brivitia.master.product2.Product2TestSupport.tap
import brivitia.master.product2.Product2TestSupport.tapX
import brivitia.master.product2.Product2TestSupport.texts
import brivitia.master.product2.Product2TestSupport.type
import brivitia.master.product2.Product2TestSupport.waitFor
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** In-shop check-stock groups (module 304101), reached from the register screen's menu: create a group, add a product to it. */
@RunWith(RobolectricTestRunner::class)
class Product2InShopTest {
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        server = Product2TestSupport.startServer()
    }

    @After
    fun tearDown() = Product2TestSupport.stop(server)

    @Test
    fun groupCreatedAndProductAdded() {
        val register = start(Product2RegisterActivity::class.java)
        waitFor("the unregistered products") { register.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 1 }
        // Clicks the options menu item directly, without opening the menu.
        shadowOf(register).clickMenuItem(R.id.product_in_shop)
        val inShop = next(register, Product2InShopActivity::class.java).activity
        val groups = inShop.findViewById<RecyclerView>(R.id.recyclerView_ProdProperty)
        waitFor("All and the seeded group") { groups.adapter?.itemCount == 2 }

        tap(inShop.findViewById(R.id.imageView_AddGroup))
        // dialog() fails with an AssertionError if no fragment has this tag; requireView fails if
        // the fragment's view was not created.
        val named = dialog(inShop, "TAG_DIALOG_PROD_CHK_STK").requireView()
        type(named.findViewById(R.id.inputText_Name), "Cold drinks")
        tap(named.findViewById(R.id.constraint_ButtonRight))
        waitFor("the new group") { groups.adapter?.itemCount == 3 }

        // Picking a group shows the add-product image, which is checked before it is tapped.
        tap(rowWithText(groups, "Cold drinks"))
        assertEquals(View.VISIBLE, inShop.findViewById<View>(R.id.imageView_AddProduct).visibility)
        tap(inShop.findViewById(R.id.imageView_AddProduct))
        val add = next(inShop, Product2InShopAddProdActivity::class.java)
        val products = add.activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the products to add") { products.adapter?.itemCount == 2 }
        tap(rowWithText(products, "Dish soap 500 ml"))
        // tapX clicks the button's inner card or button view where it has one.
        tapX(add.activity.findViewById(R.id.button_SelectedItems))
        waitFor("the add screen to close") { add.activity.isFinishing }
        add.returnResult()
        // The reload after the returned result runs behind a progress dialog; its fragment going
        // away marks the reload as done.
        waitFor("the groups to reload") { inShop.supportFragmentManager.findFragmentByTag("TAG_PROGRESS_DIALOG") == null }
        assertEquals(3, groups.adapter?.itemCount)
        // Lays the list out first, because rows exist as child views only after layout.
        Product2TestSupport.layout(groups)
        assertTrue(texts(groups).contains("Cold drinks"))
    }
}
