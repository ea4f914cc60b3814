/*
 * Robolectric test of the notifications screen and its history screen. setUp starts ErpStandin on
 * a free port and points both the start-up property and XApp's info at it; tearDown stops the
 * server and clears the FirebaseApp instances. The test opens NotificationsActivity with a list it
 * supplies and checks that list is shown. It then opens history from the menu and polls until that
 * screen's list has loaded from the server. rows lays a list out first so that its bound rows
 * exist to be read.
 */
package brivitia.notifications

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.app.XApp
import brivitia.notificationsapi.GetTNotiModel
import com.brivitia.erpmobile29.AppConfig
import com.brivitia.erpmobile29.R
import com.google.firebase.FirebaseApp
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Reading notifications and the document history against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        // Port 0 lets the server take any free port; port() reads it back for the URL.
        server = ErpStandin.start(0)
        val url = "http://127.0.0.1:${server.port()}/Erp_Local/ErpAPI/"
        // The address is set in two places: the system property and XApp's info.
        System.setProperty(AppConfig.BASE_URL_API_PROPERTY, url)
        XApp.instance.info.baseUrlAPI = url
        XApp.updateInfo()
    }

    @After
    fun tearDown() {
        server.stop()
        // Clearing FirebaseApp lets the next test initialise it again without a duplicate-app
        // error.
        FirebaseApp.clearInstancesForTest()
    }

    /**
     * Runs every task queued on the main looper, which is where responses and view updates are
     * posted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Collects texts depth first. EditText and Button are TextViews too, so their texts are
     * included.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A RecyclerView creates row views only when laid out, so an exact 1080 by 4000 pass runs
     * first to give room for all rows.
     */
    private fun rows(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return texts(list)
    }

    @Test
    fun notificationsShowTheGivenListAndTheHistoryComesFromTheServer() {
        val given = arrayListOf(GetTNotiModel.Response.TNotiResponse("Bill INV-8001 awaits approval", "Discount above limit", "", 3))
        val context = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(NotificationsActivity::class.java, NotificationsActivity.newInstance(context, given)).setup().get()
        idle()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The count matches the one-entry list passed in the intent, so the screen shows the given
        // list and does not load notifications itself.
        assertEquals(1, list.adapter?.itemCount)
        assertTrue(rows(list).contains("Discount above limit"))

        shadowOf(screen).clickMenuItem(R.id.action_history)
        // History is started for a result, so it is read from the for-result queue; a plain start
        // would not appear there.
        val started = shadowOf(screen).nextStartedActivityForResult
        assertEquals(HistoryActivity::class.java.name, started.intent.component?.className)
        val history = Robolectric.buildActivity(HistoryActivity::class.java, started.intent).setup().get()
        val historyList = history.findViewById<RecyclerView>(R.id.recyclerView_History)
        // The loop polls for up to 20 s while the list is empty. If the time runs out, the
        // assertion below fails and reports the count it found.
        val end = System.currentTimeMillis() + 20000
        while ((historyList.adapter?.itemCount ?: 0) == 0 && System.currentTimeMillis() < end) { idle(); Thread.sleep(10) }
        assertEquals(2, historyList.adapter?.itemCount)
        // The status line joins the description and the confirmation text.
        assertTrue(rows(historyList).contains("Discount above limit - approved"))
    }
}
