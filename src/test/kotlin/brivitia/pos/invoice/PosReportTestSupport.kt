package brivitia.pos.invoice

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.app.XApp
import com.brivitia.erpmobile29.AppConfig
import com.brivitia.erpmobile29.R
import com.google.firebase.FirebaseApp
import erpstandin.ErpStandin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Steps the POS report tests share: the stand-in server and moving through the app's own screens. */
object PosReportTestSupport {

    fun startServer(): ErpStandin {
        val server = ErpStandin.start(0)
        val url = "http://127.0.0.1:${server.port()}/Erp_Local/ErpAPI/"
        System.setProperty(AppConfig.BASE_URL_API_PROPERTY, url)
        XApp.instance.info.baseUrlAPI = url
        XApp.updateInfo()
        return server
    }

    fun stopServer(server: ErpStandin) {
        server.stop()
        FirebaseApp.clearInstancesForTest()
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent).setup().get()

    /** The screen [from] started last (for a result, also from one of its fragments), now created. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        waitFor("${cls.simpleName} to start") { shadowOf(from).peekNextStartedActivityForResult() != null }
        val started = shadowOf(from).nextStartedActivityForResult
        check(started.intent.component?.className == cls.name) { "started ${started.intent.component?.className}" }
        return start(cls, started.intent)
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
        var v = view
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
        idle()
    }

    /** A tap on an X widget (XButton, XInputText), whose inner card takes the click. */
    fun tapX(root: View, id: Int) {
        val v = root.findViewById<View>(id)
        tap(v.findViewById(R.id.cardView) ?: v.findViewById(R.id.constraint_Button) ?: v)
    }

    fun type(root: View, id: Int, text: String) {
        root.findViewById<View>(id).findViewById<EditText>(R.id.editText_Text).setText(text)
        idle()
    }

    fun texts(root: View): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is android.view.ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    fun findText(root: View, text: String): View? = when (root) {
        is TextView -> if (root.text.toString() == text) root else null
        is android.view.ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { findText(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** The dialogs shown now, also those a fragment (e.g. a bottom sheet) shows. */
    fun dialogs(activity: AppCompatActivity): List<DialogFragment> {
        fun of(fm: FragmentManager): List<DialogFragment> =
            fm.fragments.flatMap { f -> (if (f is DialogFragment && f.isAdded) listOf(f) else emptyList()) + of(f.childFragmentManager) }
        return of(activity.supportFragmentManager)
    }

    fun dialogTexts(activity: AppCompatActivity): List<String> = dialogs(activity).flatMap { f -> f.view?.let { texts(it) } ?: emptyList() }

    /** Taps the view showing [text] in the newest dialog that shows it. */
    fun tapDialogText(activity: AppCompatActivity, text: String) {
        val view = dialogs(activity).reversed().mapNotNull { f -> f.view?.let { findText(it, text) } }.firstOrNull()
            ?: throw AssertionError("no dialog shows \"$text\" (${dialogTexts(activity)})")
        tap(view)
    }

    /** The row of [list] showing [text], laid out first. */
    fun rowWithText(list: RecyclerView, text: String): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        var v: View = findText(list, text) ?: throw AssertionError("no row showing \"$text\" (${texts(list)})")
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }
}
