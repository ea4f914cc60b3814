/*
 * Gives the product2 tests a fresh ErpStandin server with a signed-in user in XApp, and lets them
 * move through screens as a user would. Robolectric only records screens started for a result.
 * next() takes the recorded intent and builds that screen from it, and Started.returnResult()
 * hands its result back to the opener. Every action runs the main looper afterwards, and waitFor
 * polls it, so work the screens post runs before each check.
 */
package brivitia.master.product2

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.app.XApp
import brivitia.master.R
import com.brivitia.erpmobile29.AppConfig
import com.google.firebase.FirebaseApp
import erpstandin.ErpStandin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The stand-in ERP server, a signed-in user and moving through the product screens as a user does. */
object Product2TestSupport {

    fun startServer(): ErpStandin {
        // Port 0 lets the server choose a free port, which is used in the URL below.
        val server = ErpStandin.start(0)
        val url = "http://127.0.0.1:${server.port()}/Erp_Local/ErpAPI/"
        System.setProperty(AppConfig.BASE_URL_API_PROPERTY, url)
        XApp.instance.info.baseUrlAPI = url
        // updateInfo runs again after the company fields below, so each group of writes is
        // followed by an update.
        XApp.updateInfo()
        XApp.instance.info.apply { chName = "LOCAL"; proj_custcom_code = "DEMO01"; proj_customize_id = 1; registerIdx = 0 }
        XApp.updateInfo()
        XApp.instance.userInfo.apply { usrId = 1; usrName = "Mary Manager"; usrRoleIdx = 1; personId = 1; comId = 1; depId = 11; levelId = 111; sessionId = 1 }
        XApp.updateUserInfo()
        return server
    }

    fun stop(server: ErpStandin) {
        server.stop()
        FirebaseApp.clearInstancesForTest()
    }

    /**
     * setup() takes the screen through create, start and resume, so it is already shown when
     * returned.
     */
    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent()).setup().get()

    class Started<T : Activity>(val activity: T, private val by: Activity, private val intent: Intent) {
        fun returnResult() {
            val shadow = shadowOf(activity)
            // Gives the opener the finished screen's result code and intent, matched to the
            // opener's request by that intent.
            shadowOf(by).receiveResult(intent, shadow.resultCode, shadow.resultIntent)
            idle()
        }
    }

    /** The screen [from] has started (once it has), created from its intent. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): Started<T> {
        // Peeks first, so the wait does not consume the intent; the next line takes it off the
        // queue.
        waitFor("${cls.simpleName} to start") { shadowOf(from).peekNextStartedActivityForResult() != null }
        val started = shadowOf(from).nextStartedActivityForResult
        // If the opener started some other screen first, this fails instead of building the wrong
        // one.
        check(started.intent.component?.className == cls.name) { "started ${started.intent.component?.className}, not ${cls.name}" }
        return Started(start(cls, started.intent), from, started.intent)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Advances the main looper's clock by 700 ms by default; tap() does this before each click.
     */
    fun pass(millis: Long = 700) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun waitFor(what: String, timeoutMs: Long = 20000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            // The condition is checked before the deadline, so a condition that becomes true in
            // the last round still passes.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    fun tap(view: View) {
        pass()
        view.performClick()
        idle()
    }

    /** Taps an X widget where it listens (the card of an XInputText, the button of an XButton). */
    fun tapX(root: View) = tap(root.findViewById(R.id.cardView) ?: root.findViewById(R.id.constraint_Button) ?: root)

    fun type(root: View, text: String) {
        root.findViewById<EditText>(R.id.editText_Text).setText(text)
        idle()
    }

    /** Types a barcode as a hardware scanner does: the text, then Enter. */
    fun scan(activity: Activity, barcode: String) {
        val edit = activity.findViewById<View>(R.id.inputText_Barcode).findViewById<EditText>(R.id.editText_Text)
        edit.setText(barcode)
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        // Both the down and the up of Enter are sent, so a listener on either one sees the key.
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        idle()
    }

    fun texts(root: View?): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Rows become child views only after measure and layout; the 4000 px square sets how many of
     * them fit.
     */
    fun layout(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 4000, 4000)
    }

    /** The row of [list] showing [text]. */
    fun rowWithText(list: RecyclerView, text: String): View {
        layout(list)
        // Matches a TextView's whole text, so a TextView showing "Cold drinks 2" does not match
        // "Cold drinks".
        for (i in 0 until list.childCount) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i)
        throw AssertionError("no row showing \"$text\" among ${texts(list)}")
    }

    /** The texts the dialog fragments of [activity] show. */
    fun dialogTexts(activity: FragmentActivity): List<String> {
        idle()
        // Reads each dialog's window when it has one, otherwise the fragment's own view; fragments
        // with neither add no text.
        return activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>()
            .flatMap { texts(it.dialog?.window?.decorView ?: it.view) }
    }

    fun dialog(activity: FragmentActivity, tag: String): DialogFragment =
        activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment ?: throw AssertionError("no dialog $tag")
}
