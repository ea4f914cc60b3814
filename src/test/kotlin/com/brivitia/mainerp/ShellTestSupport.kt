package com.brivitia.mainerp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import brivitia.common.app.XApp
import com.brivitia.erpmobile29.AppConfig
import com.brivitia.erpmobile29.R
import com.google.firebase.FirebaseApp
import erpstandin.ErpStandin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Shared steps of the shell tests (home, warehouse menu, settings, profile, registration): the
 * stand-in ERP server, a signed-in user as the login screens leave it, and moving through the
 * app's own screens.
 */
object ShellTestSupport {

    /** Starts a stand-in ERP server on a free port and points the app at it (AppConfig's property). */
    fun startServer(): ErpStandin {
        val server = ErpStandin.start(0)
        System.setProperty(AppConfig.BASE_URL_API_PROPERTY, "http://127.0.0.1:${server.port()}/Erp_Local/ErpAPI/")
        // the application read the property before the server was up
        XApp.instance.info.baseUrlAPI = AppConfig.baseUrlApi
        XApp.updateInfo()
        return server
    }

    /** BaseApplication names its two Firebase apps, which may exist only once per process. */
    fun releaseFirebaseApps() = FirebaseApp.clearInstancesForTest()

    /** The company activation and the user the seed's "manager" login leaves (company 1, head office). */
    fun signIn(pin: String = "") {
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
            comName = "Demo Trading Co."
            depId = 11
            depName = "Head Office"
            levelId = 111
            levelName = "Manager"
            sessionId = 1
        }
        XApp.updateUserInfo()
        XApp.updatePinPassword(pin)
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent()).setup().get()

    /** The activity [from] started last, checked to be a [cls], now created and shown. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val started = shadowOf(from).nextStartedActivity
            ?: throw AssertionError("${from.javaClass.simpleName} started no activity")
        check(started.component?.className == cls.name) { "started ${started.component?.className}, not ${cls.name}" }
        return start(cls, started)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets time pass (OnSingleClickListener ignores a tap within 600 ms of the previous one). */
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

    /** Types into an XInputText (its inner EditText). */
    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<View>(id).findViewById<EditText>(R.id.editText_Text).setText(text)
        idle()
    }

    /** Asks the stand-in directly (e.g. a module's CmdGrp3 with its Point_Id): the answer's Data. */
    fun post(path: String, body: String): com.google.gson.JsonObject {
        val c = java.net.URL(XApp.instance.info.baseUrlAPI + path).openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(body.toByteArray()) }
        return com.google.gson.JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject.getAsJsonObject("Data")
    }

    /** The view under [root] showing exactly [text], if any. */
    fun findText(root: View, text: String): View? = when (root) {
        is android.widget.TextView -> if (root.text.toString() == text) root else null
        is android.view.ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { findText(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** The row (of the nearest list) showing [text] under [list], laid out first. */
    fun rowWithText(list: androidx.recyclerview.widget.RecyclerView, text: String): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        var v: View = findText(list, text) ?: throw AssertionError("no row showing \"$text\"")
        while (v.parent !is androidx.recyclerview.widget.RecyclerView) v = v.parent as View
        return v
    }
}
