/*
 * Robolectric tests of the favourite-product screens. Each test gets a fresh ErpStandin server
 * from Product2TestSupport before it runs and stops it afterwards. The tests drive the screens
 * through that helper's start, tap, scan and next steps. They check the views that show the data,
 * the heart drawable's resource and the result code each screen finishes with. The first test goes
 * from the favourites list to a product's details. The second starts the add-by-scan screen
 * directly for 3001.
 */
package brivitia.master.productfavorite

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import brivitia.master.R
import brivitia.master.product2.Product2TestSupport
import brivitia.master.product2.Product2TestSupport.next
import brivitia.master.product2.Product2TestSupport.rowWithText
import brivitia.master.product2.Product2TestSupport.scan
import brivitia.master.product2.Product2TestSupport.start
import brivitia.master.product2.Product2TestSupport.tap
import brivitia.master.product2.Product2TestSupport.tapX
import brivitia.master.product2.Product2TestSupport.waitFor
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Favourite products (modules 304101 and 118101): the group strip, a product's details, taking it off the favourites. */
@RunWith(RobolectricTestRunner::class)
class ProductFavoriteTest {
    /**
     * Assigned in setUp before every test and stopped in tearDown, so no test sees another's
     * server.
     */
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        server = Product2TestSupport.startServer()
    }

    @After
    fun tearDown() = Product2TestSupport.stop(server)

    /** Tapping a product opens its details; tapping the heart takes it off the favourites (barcode update), Save closes. */
    @Test
    fun productTakenOffFavourites() {
        val favorites = start(ProductFavoriteActivity::class.java)
        val groups = favorites.findViewById<RecyclerView>(R.id.recyclerView_ProdProperty)
        // The adapter is null until the list is bound, so the safe call keeps the condition false
        // instead of throwing while the groups load.
        waitFor("All and the seeded group") { groups.adapter?.itemCount == 2 }
        // The generic recyclerView id is looked up only inside frameLayout_Prod, so the hit is the
        // product list in that frame and not another view with the same id.
        val products = favorites.findViewById<View>(R.id.frameLayout_Prod).findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the products of All") { products.adapter?.itemCount == 1 }

        tap(rowWithText(products, "Drinking water 600 ml"))
        val details = next(favorites, ProductFavoriteDetailsActivity::class.java).activity
        assertEquals("Drinking water 600 ml", details.findViewById<TextView>(R.id.textView_ProductName).text.toString())
        val heart = details.findViewById<ImageView>(R.id.imageView_Favorite)
        // createdFromResId names the resource the drawable was loaded from, so an active heart
        // shows the product starts out as a favourite.
        assertEquals(R.drawable.ic_favorite_active, shadowOf(heart.drawable).createdFromResId)

        tap(heart)
        // The drawable changes only after the update is handled, so the test polls rather than
        // asserting right after the tap.
        waitFor("the heart to go out") { shadowOf(heart.drawable).createdFromResId == R.drawable.ic_favorite_not_active }
        tapX(details.findViewById(R.id.button_Save))
        waitFor("the details to close") { details.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(details).resultCode)
    }

    /** A barcode typed by the scanner is listed on the add-by-scan screen; Confirm adds it to the group and closes with RESULT_OK. */
    @Test
    fun scannedProductAddedToGroup() {
        val scanScreen = start(ProductFavoriteAddProdScanActivity::class.java, ProductFavoriteAddProdScanActivity.newInstance(RuntimeEnvironment.getApplication(), 3001))
        val rows = scanScreen.findViewById<RecyclerView>(R.id.recyclerView)
        scan(scanScreen, "8850000000103")
        waitFor("the scanned row") { rows.adapter?.itemCount == 1 }
        // The returned row is not used; the call stands as the check that the barcode resolved to
        // this product's row.
        rowWithText(rows, "Dish soap 500 ml")

        tapX(scanScreen.findViewById(R.id.button_Confirm))
        waitFor("the scan screen to close") { scanScreen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(scanScreen).resultCode)
    }
}
