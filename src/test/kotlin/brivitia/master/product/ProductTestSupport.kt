package brivitia.master.product

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.app.XApp
import com.brivitia.erpmobile29.AppConfig
import com.brivitia.erpmobile29.R
import com.google.firebase.FirebaseApp
import erpstandin.ErpStandin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Shared steps of the master product tests: the stand-in ERP server, a signed-in user, and moving
 * through the app's own screens (activities started for a result are created from the intent and
 * their result handed back).
 */
object ProductTestSupport {

    /** Starts a stand-in ERP server on a free port and points the app at it. */
    fun startServer(): ErpStandin {
        val server = ErpStandin.start(0)
        System.setProperty(AppConfig.BASE_URL_API_PROPERTY, "http://127.0.0.1:${server.port()}/Erp_Local/ErpAPI/")
        XApp.instance.info.baseUrlAPI = AppConfig.baseUrlApi
        XApp.updateInfo()
        return server
    }

    fun releaseFirebaseApps() = FirebaseApp.clearInstancesForTest()

    /** The company activation and the user the seed's "manager" login leaves. */
    fun signIn() {
        XApp.instance.info.apply {
            chName = "LOCAL"
            proj_custcom_code = "DEMO01"
            proj_customize_id = 1
            registerIdx = 0
        }
        XApp.updateInfo()
        XApp.instance.userInfo.apply {
            usrId = 1
            usrName = "Mary Manager"
            usrRoleIdx = 1
            personId = 1
            comId = 1
            depId = 11
            levelId = 111
            sessionId = 1
        }
        XApp.updateUserInfo()
    }

    /** Creates and shows [cls] with the app's theme (the manifest gives it to every activity). */
    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(cls, intent ?: Intent())
        controller.get().setTheme(R.style.AppTheme)
        return controller.setup().get()
    }

    class Started<T : Activity>(val activity: T, val by: Activity, val intent: Intent) {
        /** Hands this (finished) screen's result back to the one that started it. */
        fun returnResult() {
            val shadow = shadowOf(activity)
            shadowOf(by).receiveResult(intent, shadow.resultCode, shadow.resultIntent)
            idle()
        }
    }

    /** Waits until [from] has started a [cls] for a result, then creates and shows it. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): Started<T> {
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        waitFor("${from.javaClass.simpleName} to start ${cls.simpleName}") {
            started = started ?: shadowOf(from).nextStartedActivityForResult
            started != null
        }
        val s = started!!
        check(s.intent.component?.className == cls.name) { "started ${s.intent.component?.className}, not ${cls.name}" }
        return Started(start(cls, s.intent), from, s.intent)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets time pass (single-click listeners ignore a tap within 600 ms of the previous one). */
    fun pass(millis: Long = 700) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun waitFor(what: String, timeoutMs: Long = 20000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    fun tap(view: View) {
        pass()
        view.performClick()
        idle()
    }

    /** Taps an X widget where it listens: the card of an XButton (or the view itself). */
    fun tapX(root: View, id: Int) {
        val v = root.findViewById<View>(id)
        tap(v.findViewById(R.id.cardView) ?: v)
    }

    /** Types into an X input (its inner EditText). */
    fun type(root: View, id: Int, text: String) {
        root.findViewById<View>(id).findViewById<EditText>(R.id.editText_Text).setText(text)
        idle()
    }

    /** Types a barcode as a hardware scanner does: the text, then Enter. */
    fun scan(root: View, id: Int, barcode: String) {
        pass()
        val edit = root.findViewById<View>(id).findViewById<EditText>(R.id.editText_Text)
        edit.setText(barcode)
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        idle()
    }

    fun findText(root: View, text: String): View? = when (root) {
        is android.widget.TextView -> if (root.text.toString() == text) root else null
        is android.view.ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { findText(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    fun layout(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
    }

    /** Whether [list] shows a row with [text]. */
    fun shows(list: RecyclerView, text: String): Boolean {
        layout(list)
        return findText(list, text) != null
    }

    /** The row of [list] showing [text]. */
    fun rowWithText(list: RecyclerView, text: String): View {
        layout(list)
        var v: View = findText(list, text) ?: throw AssertionError("no row showing \"$text\"")
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /** The texts shown by the dialog fragments of [activity] (the app's alert dialogs). */
    fun dialogTexts(activity: androidx.fragment.app.FragmentActivity): List<String> {
        idle()
        val out = ArrayList<String>()
        fun collect(v: View?) {
            when (v) {
                is android.widget.TextView -> if (v.text.isNotEmpty()) out.add(v.text.toString())
                is android.view.ViewGroup -> (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
            }
        }
        activity.supportFragmentManager.fragments.filterIsInstance<androidx.fragment.app.DialogFragment>()
            .forEach { collect(it.dialog?.window?.decorView ?: it.view) }
        return out
    }
}
