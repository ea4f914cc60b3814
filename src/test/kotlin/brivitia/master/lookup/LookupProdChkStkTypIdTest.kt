/*
 * Runs the check-stock group lookup against an ErpStandin server started on a free port for each
 * test, with XApp pointed at it and given a company and user. The test builds the screen from
 * newInstance's intent and polls the main looper until the server's rows show. It then checks
 * their order, taps one and reads the finished screen's result. The helpers lay the list out
 * before reading rows, since rows exist as child views only after layout.
 */
package brivitia.master.lookup

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.app.XApp
import com.brivitia.erpmobile29.AppConfig
import com.brivitia.erpmobile29.R
import com.google.firebase.FirebaseApp
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The check-stock group lookup of the favourite products (module 118101) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LookupProdChkStkTypIdTest {
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        // Port 0 lets the server choose a free port, which port() reads back for the URL.
        server = ErpStandin.start(0)
        System.setProperty(AppConfig.BASE_URL_API_PROPERTY, "http://127.0.0.1:${server.port()}/Erp_Local/ErpAPI/")
        XApp.instance.info.apply {
            baseUrlAPI = AppConfig.baseUrlApi
            chName = "LOCAL"
            proj_custcom_code = "DEMO01"
            registerIdx = 0
        }
        // Called after all the info fields are set, so the update sees the full company settings.
        XApp.updateInfo()
        XApp.instance.userInfo.apply { usrId = 1; comId = 1; depId = 11; levelId = 111; sessionId = 1 }
        XApp.updateUserInfo()
    }

    @After
    fun tearDown() {
        server.stop()
        FirebaseApp.clearInstancesForTest()
    }

    /** The groups come from the server under an "unknown" row that stands for no group; a tapped group goes back to the caller. */
    @Test
    fun listsGroupsAndReturnsTheChosenOne() {
        // The intent carries 3001, yet the tapped row returns 3002, so the returned id comes from
        // the tapped row.
        val intent = LookupProdChkStkTypIdActivity.newInstance(RuntimeEnvironment.getApplication(), prodChkStkTypId = 3001)
        val controller = Robolectric.buildActivity(LookupProdChkStkTypIdActivity::class.java, intent)
        // Set before setup() so the views are inflated with the app theme.
        controller.get().setTheme(R.style.AppTheme)
        val lookup = controller.setup().get()
        val list = lookup.findViewById<RecyclerView>(R.id.recyclerView)

        waitFor("the seeded groups") { row(list, "Cashier counter") != null }
        // The unknown string is trimmed because texts() trims each TextView.
        assertEquals(lookup.getString(R.string.unknown).trim(), rowTexts(list).first())
        assertEquals(listOf("Front shelf", "Cashier counter"), rowTexts(list).drop(1))

        // Moves the main looper's clock 700 ms ahead before the click, the same amount as the
        // default of pass() in ProductTestSupport.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        row(list, "Cashier counter")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val result = shadowOf(lookup)
        assertEquals(true, lookup.isFinishing)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(3002, result.resultIntent.getIntExtra(LookupProdChkStkTypIdActivity.EXT_PROD_CHK_STK_TYP_ID, 0))
        assertEquals("Cashier counter", result.resultIntent.getStringExtra(LookupProdChkStkTypIdActivity.EXT_PROD_CHK_STK_TYP_NAME))
    }

    /**
     * Polls in real time for up to 20 s. Each round first runs the main looper's queued work, so
     * callbacks posted to the main thread run before the condition is checked, then sleeps 10 ms.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /**
     * Rows below 4000 px would not be laid out and so would not be found.
     */
    private fun layout(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
    }

    /**
     * Walks the view tree depth first in child order, keeping trimmed non-empty texts; a row with
     * TextViews "A" and "B" gives ["A", "B"], joined as "A B" by rowTexts.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString().trim()).filter { it.isNotEmpty() }
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The text of each row, top to bottom. */
    private fun rowTexts(list: RecyclerView): List<String> {
        layout(list)
        return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" ") }
    }

    private fun row(list: RecyclerView, text: String): View? {
        layout(list)
        // Matches a whole trimmed text, not part of one; returns null when no row matches.
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).contains(text) }
    }
}
