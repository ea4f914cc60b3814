package com.brivitia.loginerp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.app.XApp
import brivitia.common.widget.XButton
import com.brivitia.erpmobile29.AppConfig
import com.brivitia.erpmobile29.R
import com.google.firebase.FirebaseApp
import erpstandin.ErpStandin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Shared steps of the login-path tests: the stand-in ERP server, typing and tapping through the
 * app's own screens, and waiting for the server's answers (Volley delivers them on the main looper).
 */
object LoginTestSupport {

    const val CORPORATE_CODE = "DEMO01"

    /** Starts a stand-in ERP server on a free port and points the app at it (AppConfig's property). */
    fun startServer(): ErpStandin {
        val server = ErpStandin.start(0)
        System.setProperty(AppConfig.BASE_URL_API_PROPERTY, "http://127.0.0.1:${server.port()}/Erp_Local/ErpAPI/")
        return server
    }

    /**
     * Each test gets a new BaseApplication in the same JVM; BaseApplication names its two Firebase apps,
     * which may exist only once per process.
     */
    fun releaseFirebaseApps() = FirebaseApp.clearInstancesForTest()

    /** The company activation as BarcodeUqActivity stores it (or none, with activated = false). */
    fun setActivation(activated: Boolean) {
        XApp.instance.info.apply {
            chName = if (activated) "LOCAL" else ""
            proj_custcom_code = if (activated) CORPORATE_CODE else ""
            proj_customize_id = if (activated) 1 else 0
            registerIdx = if (activated) 0 else null
        }
        XApp.updateInfo()
        XApp.clearUserInfo()
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent()).setup().get()

    /** A screen started by another one, with what it was started with. */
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

    /** Lets time pass (the app ignores a tap that comes within 600 ms of the previous one). */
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

    /** Types into an XInputText / XInputPassword (their inner EditText). */
    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<View>(id).findViewById<EditText>(R.id.editText_Text).setText(text)
        idle()
    }

    /** Presses the keyboard's action key (Done, Search …) in an XInputText / XInputPassword. */
    fun imeAction(activity: Activity, id: Int, action: Int) {
        activity.findViewById<View>(id).findViewById<EditText>(R.id.editText_Text).onEditorAction(action)
        idle()
    }

    fun tap(button: XButton) {
        pass()
        button.xPerformClick()
        idle()
    }

    fun tap(view: View) {
        pass()
        view.performClick()
        idle()
    }

    /** Taps row [position] of the lookup list (BaseLookupActivity's recyclerView). */
    fun tapRow(lookup: Activity, position: Int) {
        val list = lookup.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(position)?.itemView
            ?: throw AssertionError("no row $position in ${lookup.javaClass.simpleName}")
        tap(row)
    }

    /** Every text shown in the open dialogs (alerts, messages). */
    fun dialogTexts(): List<String> =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { texts(it.window?.decorView) }

    fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
