package brivitia.consign

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.app.XApp
import com.brivitia.erpmobile29.AppConfig
import com.brivitia.erpmobile29.R
import com.google.firebase.FirebaseApp
import erpstandin.ErpStandin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Shared steps of the consignment sale tests: the stand-in ERP server, a signed-in user, and moving
 * through the app's own screens (fragments in one activity; activities started for a result are
 * created from the intent and their result handed back).
 */
object ConsignTestSupport {

    /** Starts a stand-in ERP server on a free port and points the app at it (the application has already read AppConfig). */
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

    class Started<T : Activity>(val activity: T, val by: Activity, val intent: Intent, val requestCode: Int) {
        /** Hands this (finished) screen's result back to the one that started it. */
        fun returnResult() {
            val shadow = shadowOf(activity)
            shadowOf(by).receiveResult(intent, shadow.resultCode, shadow.resultIntent)
            idle()
        }
    }

    /** The activity [from] started last, checked to be a [cls], now created and shown. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): Started<T> {
        val started = shadowOf(from).nextStartedActivityForResult
            ?: throw AssertionError("${from.javaClass.simpleName} started no activity")
        check(started.intent.component?.className == cls.name) { "started ${started.intent.component?.className}, not ${cls.name}" }
        return Started(start(cls, started.intent), from, started.intent, started.requestCode)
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

    /** The fragment shown in the activity's container. */
    fun shown(activity: AppCompatActivity): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.container)

    /** Waits until the container shows a [cls] and returns it. */
    fun <T : Fragment> screen(activity: AppCompatActivity, cls: Class<T>): T {
        waitFor("the ${cls.simpleName}") { cls.isInstance(shown(activity)) && shown(activity)?.view != null }
        return cls.cast(shown(activity))!!
    }

    /** Taps an X widget where it listens: the card of an XInputText or XButton. */
    fun tapX(root: View, id: Int) {
        val v = root.findViewById<View>(id)
        tap(v.findViewById(R.id.cardView) ?: v)
    }

    /** Types into an X input (its inner EditText). */
    fun type(root: View, id: Int, text: String) {
        root.findViewById<View>(id).findViewById<EditText>(R.id.editText_Text).setText(text)
        idle()
    }

    fun text(root: View, id: Int): String =
        root.findViewById<View>(id).findViewById<EditText>(R.id.editText_Text).text.toString()

    /** Types a barcode as a hardware scanner does: the text, then Enter. */
    fun scan(root: View, barcode: String, id: Int = R.id.edtBarcode) {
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

    /** The row of [list] showing [text]. */
    fun rowWithText(list: RecyclerView, text: String): View {
        layout(list)
        var v: View = findText(list, text) ?: throw AssertionError("no row showing \"$text\"")
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /** The texts shown by the dialog fragments of [activity] and its fragments (the app's alert dialogs). */
    fun dialogTexts(activity: androidx.fragment.app.FragmentActivity): List<String> {
        idle()
        val out = ArrayList<String>()
        fun collect(v: View?) {
            when (v) {
                is android.widget.TextView -> if (v.text.isNotEmpty()) out.add(v.text.toString())
                is android.view.ViewGroup -> (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
            }
        }
        fun dialogs(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.DialogFragment> =
            fm.fragments.flatMap { (if (it is androidx.fragment.app.DialogFragment) listOf(it) else emptyList()) + dialogs(it.childFragmentManager) }
        dialogs(activity.supportFragmentManager).forEach { collect(it.dialog?.window?.decorView ?: it.view) }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { collect(it.window?.decorView) }
        return out
    }

    /** The shown dialog fragment (of the activity or any fragment) whose tag is [tag]. */
    fun dialog(activity: androidx.fragment.app.FragmentActivity, tag: String): androidx.fragment.app.DialogFragment? {
        fun find(fm: androidx.fragment.app.FragmentManager): androidx.fragment.app.DialogFragment? =
            fm.fragments.firstNotNullOfOrNull { f ->
                (f as? androidx.fragment.app.DialogFragment)?.takeIf { f.tag == tag } ?: find(f.childFragmentManager)
            }
        idle()
        return find(activity.supportFragmentManager)
    }
}
