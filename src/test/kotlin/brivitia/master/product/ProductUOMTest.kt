/*
 * Opens the product list screen in its unit mode and in its group mode against a fresh ErpStandin
 * server with a signed-in user, then edits through the child screen each list starts for a result.
 * Each test waits for seeded rows, fills and saves the child screen, and checks the result intent
 * it finished with. It then hands that result back with returnResult, so the list reloads and
 * shows the change.
 */
package brivitia.master.product

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import brivitia.master.product.ProductTestSupport.next
import brivitia.master.product.ProductTestSupport.rowWithText
import brivitia.master.product.ProductTestSupport.shows
import brivitia.master.product.ProductTestSupport.signIn
import brivitia.master.product.ProductTestSupport.start
import brivitia.master.product.ProductTestSupport.tap
import brivitia.master.product.ProductTestSupport.tapX
import brivitia.master.product.ProductTestSupport.type
import brivitia.master.product.ProductTestSupport.waitFor
import brivitia.common.widget.XInputText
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
import org.robolectric.Shadows.shadowOf

/** Units of measure (module 138101) and product groups (module 112101) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ProductUOMTest {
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

    /** The unit screen opened from the master-data menu lists the units; a new unit is created from it and listed. */
    @Test
    fun createUnitFromUnitList() {
        // The Type given to newInstance picks which list the screen shows; here, the units.
        val parent = start(ProductParentFragmentActivity::class.java,
            ProductParentFragmentActivity.newInstance(RuntimeEnvironment.getApplication(), ProductParentFragmentActivity.Companion.Type.UOM))
        val list = parent.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the seeded unit in the list") { shows(list, "BTL") }

        // The create image right of the search field opens an empty unit.
        tap(parent.findViewById<android.view.View>(R.id.inputText_Search).findViewById(R.id.imageView_Right))
        // Fails unless the tap started ProductUOMActivity for a result; the returned wrapper keeps
        // that intent for returnResult.
        val unit = next(parent, ProductUOMActivity::class.java)
        val root = unit.activity.window.decorView
        type(root, R.id.inputText_UnitName, "PCS")
        tapX(root, R.id.button_Save)
        // Saving ends with the unit screen finishing, so finishing marks the save as done.
        waitFor("the unit saved") { unit.activity.isFinishing }

        val result = shadowOf(unit.activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("PCS", result.resultIntent.getStringExtra(ProductUOMActivity.EXT_UOM_CODE))
        // A missing id extra reads as 0 and fails this check, so a positive value shows an id came
        // back.
        assertTrue(result.resultIntent.getIntExtra(ProductUOMActivity.EXT_UOM_ID, 0) > 0)

        // Unless the result is handed back, the parent never learns of the new unit, and PCS would
        // not appear.
        unit.returnResult()
        waitFor("the new unit in the list") { shows(list, "PCS") }
    }

    /** A seeded product group opened from the group list is renamed; the list shows the new name. */
    @Test
    fun renameGroupFromGroupList() {
        val parent = start(ProductParentFragmentActivity::class.java,
            ProductParentFragmentActivity.newInstance(RuntimeEnvironment.getApplication(), ProductParentFragmentActivity.Companion.Type.GROUP))
        val list = parent.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the seeded group in the list") { shows(list, "Frozen food") }

        tap(rowWithText(list, "Frozen food"))
        val group = next(parent, ProductGroupActivity::class.java)
        val root = group.activity.window.decorView
        // The seeded group opens with its code filled in; its id, 11, is what the result carries
        // below.
        assertEquals("G11", root.findViewById<XInputText>(R.id.inputText_GroupCode).text)
        type(root, R.id.inputText_GroupName, "Frozen goods")
        tapX(root, R.id.button_Save)
        waitFor("the group saved") { group.activity.isFinishing }
        assertEquals(11, shadowOf(group.activity).resultIntent.getIntExtra(ProductGroupActivity.EXT_PROD_GRP_ID, 0))

        group.returnResult()
        waitFor("the new name in the list") { shows(list, "Frozen goods") }
        // Checked after the new name shows, so the reloaded list replaced the row rather than
        // adding one.
        assertFalse("the old name is still listed", shows(list, "Frozen food"))
    }
}
