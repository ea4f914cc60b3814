package brivitia.pos.salesanalysis

import androidx.recyclerview.widget.RecyclerView
import brivitia.common.widget.XTextView
import brivitia.pos.invoice.PosReportTestSupport.next
import brivitia.pos.invoice.PosReportTestSupport.rowWithText
import brivitia.pos.invoice.PosReportTestSupport.start
import brivitia.pos.invoice.PosReportTestSupport.tap
import brivitia.pos.invoice.PosReportTestSupport.texts
import brivitia.pos.invoice.PosReportTestSupport.waitFor
import brivitia.pos.salesanalysis.bottomsheet.SalesAnalysisProdBottomSheetFragment
import brivitia.pos.salesanalysis.salesanalysisprod.SalesAnalysisProdBrandActivity
import brivitia.pos.salesanalysis.salesanalysisprod.SalesAnalysisProdGroupActivity
import com.brivitia.erpmobile29.R
import brivitia.pos.invoice.PosReportTestSupport
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Sales analysis by product group with drill-down to brands against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SalesAnalysisTest {
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        server = PosReportTestSupport.startServer()
    }

    @After
    fun tearDown() = PosReportTestSupport.stopServer(server)

    @Test
    fun productGroupsDrillDownToTheirProducts() {
        val menu = start(SalesAnalysisMenuActivity::class.java, android.content.Intent(RuntimeEnvironment.getApplication(), SalesAnalysisMenuActivity::class.java))
        // The menu rows hold groups of items; the item itself takes the tap.
        val menuList = menu.findViewById<RecyclerView>(R.id.recyclerView)
        tap(PosReportTestSupport.findText(rowWithText(menuList, menu.getString(R.string.product_group)), menu.getString(R.string.product_group))!!)
        val groups = next(menu, SalesAnalysisProdGroupActivity::class.java)
        val list = groups.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the product groups") { (list.adapter?.itemCount ?: 0) == 2 }
        // Drinks and Snacks this month: the footer sums the stand-in's two bills of today (60 + 60 + 45.5).
        assertTrue(texts(groups.findViewById(R.id.constraint_Footer)).any { it.contains("165.5") })

        tap(rowWithText(list, "Drinks"))
        val sheet = groups.supportFragmentManager.fragments.filterIsInstance<SalesAnalysisProdBottomSheetFragment>().single()
        // A group drills down one level, to its brands: the two of Drinks, not the Snacks one.
        tap(rowWithText(sheet.requireView().findViewById(R.id.recyclerView), groups.getString(R.string.product_brand)))
        val brands = next(groups, SalesAnalysisProdBrandActivity::class.java)
        val brandList = brands.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the brands of the group") { (brandList.adapter?.itemCount ?: 0) == 2 }
        assertTrue(brands.findViewById<XTextView>(R.id.textView_HeaderText).text.contains("Drinks"))
    }
}
