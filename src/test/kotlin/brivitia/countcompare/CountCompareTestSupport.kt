/*
 * Holds the helpers both test classes share. startServer and stopServer bracket each test around a
 * local ErpStandin server, and signIn writes a user and Scanner scan mode into the app's settings.
 * The other helpers create activities, advance Robolectric's main looper, and drive views the way
 * a user or a hardware scanner would. baseUrl links them: startServer sets it, and signIn, post
 * and stored read it, so startServer must run first. The server checks skip the app entirely and
 * post JSON to that same URL.
 */
package brivitia.countcompare

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import brivitia.common.app.XApp
import brivitia.common.preferences.ModeScan
import brivitia.common.widget.XButton
import com.brivitia.erpmobile29.AppConfig
import com.google.firebase.FirebaseApp
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import erpstandin.ErpStandin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** Steps shared by the count-compare tests: the stand-in ERP server, a signed-in user, the screens. */
object CountCompareTestSupport {

    /**
     * Set by startServer. Because it is lateinit, reading it before that call throws.
     */
    lateinit var baseUrl: String

    fun startServer(): ErpStandin {
        val server = ErpStandin.start(0)
        baseUrl = "http://127.0.0.1:${server.port()}/Erp_Local/ErpAPI/"
        // The system property is how AppConfig learns the API URL, and it points at the server's
        // free port.
        System.setProperty(AppConfig.BASE_URL_API_PROPERTY, baseUrl)
        return server
    }

    fun stopServer(server: ErpStandin) {
        server.stop()
        FirebaseApp.clearInstancesForTest()
    }

    /** The "staff" user of the seed; the modules scan with a hardware scanner. */
    fun signIn() {
        XApp.instance.info.apply {
            // The app info also receives the URL directly, so it does not depend on when AppConfig
            // was read.
            baseUrlAPI = this@CountCompareTestSupport.baseUrl
            chName = "LOCAL"
            proj_custcom_code = "DEMO01"
            proj_customize_id = 1
            registerIdx = 0
        }
        XApp.updateInfo()
        XApp.instance.userInfo.apply {
            usrId = 2
            usrName = "Sam Staff"
            usrRoleIdx = 2
            personId = 2
            comId = 1
            depId = 12
            levelId = 121
            sessionId = 1
        }
        XApp.updateUserInfo()
        // Both modules are set to Scanner mode, which the scan helpers assume: they type into the
        // field and then fire an editor action.
        XApp.instance.prepareReceiveCompare.modeScan = ModeScan.Scanner
        XApp.updatePrepareReceiveCompare()
        XApp.instance.countCompare.modeScan = ModeScan.Scanner
        XApp.updateCountCompare()
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(cls, intent ?: Intent())
        // The Material Components theme is set before setup, because the Material widgets in the
        // layouts need it to inflate.
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar_Bridge)
        return controller.setup().get()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Advances the looper clock by 700 ms by default, past the 600 ms window in which a repeated
     * tap is ignored.
     */
    fun pass(millis: Long = 700) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Waits for [condition], letting the app's clock run (its timers and delayed steps) meanwhile. */
    fun waitFor(what: String, timeoutMs: Long = 20000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            // Unlike idle, pass(50) moves the looper clock, so delayed steps and timers fire while
            // the loop polls.
            pass(50)
            // The timeout is measured in real time, so each round adds 50 ms of app time and about
            // 10 ms of real sleep.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    fun tap(view: View) {
        // Letting time pass first keeps two taps in a row from being dropped as a double click.
        pass()
        view.performClick()
        idle()
    }

    fun tapButton(activity: Activity, id: Int) =
        tap(activity.findViewById<XButton>(id).findViewById(brivitia.common.R.id.cardView))

    /** A hardware scanner: types the barcode into the field and ends it with the search key. */
    fun scan(activity: Activity, id: Int, barcode: String) {
        pass()
        val edit = activity.findViewById<View>(id).findViewById<EditText>(com.brivitia.erpmobile29.R.id.editText_Text)
        edit.setText(barcode)
        // Activity scans end with IME_ACTION_SEARCH, while scanInFragment ends with DONE; each
        // field reacts to its own action.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
    }

    /** The hardware scanner in a scan fragment: types the barcode and ends it with Done. */
    fun scanInFragment(root: View, barcode: String) {
        pass()
        val edit = root.findViewById<View>(com.brivitia.erpmobile29.R.id.edtBarcode).findViewById<EditText>(com.brivitia.erpmobile29.R.id.editText_Text)
        edit.setText(barcode)
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
    }

    /** The row of [list] showing [text], laid out first. */
    fun rowWithText(list: androidx.recyclerview.widget.RecyclerView, text: String): View {
        // A RecyclerView binds no rows until it has been measured and laid out. A fixed 1080 by
        // 4000 pass makes its rows exist as child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        var v: View = findText(list, text) ?: throw AssertionError("no row showing \"$text\" in ${texts(list)}")
        // Climbs from the matching TextView up to the list's direct child, which is the row
        // itself.
        while (v.parent !is androidx.recyclerview.widget.RecyclerView) v = v.parent as View
        return v
    }

    /** The warehouse menu's entry [item] (a string id): the screen it opens, created and shown. */
    fun <T : Activity> fromMenu(item: Int, cls: Class<T>): T {
        val menu = start(com.brivitia.mainerp.WarehouseMenuERPActivity::class.java)
        val name = menu.getString(item)
        // Taps the parent of the entry's text, the view that holds the click listener.
        tap(findText(rowWithText(menu.findViewById(com.brivitia.erpmobile29.R.id.recyclerView), name), name)!!.parent as View)
        val started = shadowOf(menu).nextStartedActivity
        check(started.component?.className == cls.name) { "the menu started ${started.component?.className}" }
        // The screen is created from the menu's own intent, so any extras the menu set are kept.
        return start(cls, started)
    }

    private fun findText(root: View, text: String): View? = when (root) {
        is TextView -> if (root.text.toString() == text) root else null
        is android.view.ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { findText(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /**
     * Collects every TextView's text depth-first, including empty strings.
     */
    fun texts(root: View): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is android.view.ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Looks only at dialog fragments held directly by the activity's manager, not at ones nested
     * in fragments.
     */
    fun dialogTexts(activity: AppCompatActivity): List<String> =
        activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>()
            .flatMap { f -> f.view?.let { texts(it) } ?: emptyList() }

    /** Sends [body] to the stand-in directly, as another device would; returns its Data. */
    fun post(path: String, body: String): JsonObject {
        val c = URL(baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(body.toByteArray()) }
        // A status outside 2xx makes getInputStream throw an IOException. Otherwise the whole body
        // is parsed and its Data object returned.
        return JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject.getAsJsonObject("Data")
    }

    /** Asks the stand-in directly: the stored documents of [module], newest first. */
    fun stored(module: Int, root: String): List<JsonObject> =
        post("$module/Listing", """{"Filter":{"Paging_From":0,"Paging_To":50}}""").getAsJsonArray("usp_$root").map { it.asJsonObject }
}
