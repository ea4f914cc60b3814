package brivitia.issue

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.app.XApp
import brivitia.common.preferences.ModeIssue
import brivitia.common.preferences.ModeReceive
import brivitia.common.preferences.ModeScan
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputText
import brivitia.issue.datalayer.IssueSingleton
import brivitia.receive.singleton.ReceiveSingleton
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

/**
 * Steps for the issue tests (a copy of brivitia.receive.ReceiveTestSupport, as each test directory builds alone): the stand-in ERP server, a signed-in warehouse
 * user and moving through the modules' own screens.
 */
object IssueTestSupport {

    lateinit var baseUrl: String

    fun startServer(): ErpStandin {
        val server = ErpStandin.start(0)
        baseUrl = "http://127.0.0.1:${server.port()}/Erp_Local/ErpAPI/"
        System.setProperty(AppConfig.BASE_URL_API_PROPERTY, baseUrl)
        return server
    }

    fun stopServer(server: ErpStandin) {
        server.stop()
        FirebaseApp.clearInstancesForTest()
    }

    /** The "staff" user of the seed, signed in at the main warehouse department; both modules in scan mode with a hardware scanner. */
    fun signIn() {
        XApp.instance.info.apply {
            // the application (and XApp) may exist before the server's address was set
            baseUrlAPI = this@IssueTestSupport.baseUrl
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
        XApp.instance.receive.modeReceive = ModeReceive.Scan
        XApp.instance.receive.modeScan = ModeScan.Scanner
        XApp.updateReceive()
        XApp.instance.issue.modeIssue = ModeIssue.Scan
        XApp.instance.issue.modeScan = ModeScan.Scanner
        XApp.updateIssue()
        ReceiveSingleton.getInstance().clearAll()
        ReceiveSingleton.getInstance().mCmdGrp1Default = null
        ReceiveSingleton.getInstance().mCmdGrp3Default = null
        IssueSingleton.getInstance().clearAll()
        IssueSingleton.getInstance().mCmdGrp1Default = null
        IssueSingleton.getInstance().mCmdGrp3Default = null
    }

    val receivePage get() = ReceiveSingleton.getInstance().currentPageData
    val issuePage get() = IssueSingleton.getInstance().currentPageData

    /**
     * Creates and shows [cls]. The manifest's AppTheme is an AppCompat theme, while the common
     * input widgets hold MaterialCardViews that need a MaterialComponents one; the screen gets the bridge one (AppCompat widgets, Material attributes).
     */
    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(cls, intent ?: Intent())
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar_Bridge)
        return controller.setup().get()
    }

    /** [old] recreated as after a rotation: its state saved, a new instance created from that state and shown. */
    fun <T : Activity> recreate(old: T): T {
        val state = android.os.Bundle()
        android.app.Instrumentation().callActivityOnSaveInstanceState(old, state)
        val controller = Robolectric.buildActivity(old.javaClass, old.intent)
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar_Bridge)
        return controller.setup(state).get()
    }

    /** The screen [from] started last, checked to be a [cls], created and shown; with the intent. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): Pair<T, Intent> {
        val started = shadowOf(from).nextStartedActivity
            ?: throw AssertionError("${from.javaClass.simpleName} started no activity")
        check(started.component?.className == cls.name) { "started ${started.component?.className}, not ${cls.name}" }
        return start(cls, started) to started
    }

    /** Hands the result [child] finished with back to [parent], as Android does. */
    fun giveBack(parent: Activity, started: Intent, child: Activity) {
        val shadow = shadowOf(child)
        check(child.isFinishing) { "${child.javaClass.simpleName} did not finish" }
        shadowOf(parent).receiveResult(started, shadow.resultCode, shadow.resultIntent)
        idle()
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

    /** A tap on an XButton (its card takes the click). */
    fun tapButton(activity: Activity, id: Int) =
        tap(activity.findViewById<XButton>(id).findViewById(brivitia.common.R.id.cardView))

    /** A tap on a click-only input (the field opens its picker). */
    fun tapInput(activity: Activity, id: Int) {
        pass()
        val input = activity.findViewById<XInputText>(id)
        input.onXClickOnlyClickListener!!.onClick(input)
        idle()
    }

    /** Types [text] into an input field (its inner EditText). */
    fun type(root: View, text: String) {
        root.findViewById<EditText>(com.brivitia.erpmobile29.R.id.editText_Text).setText(text)
        idle()
    }

    /** A hardware scanner: types the barcode into the field and ends it with the search key. */
    fun scan(activity: Activity, id: Int, barcode: String) {
        pass()
        val edit = activity.findViewById<View>(id).findViewById<EditText>(com.brivitia.erpmobile29.R.id.editText_Text)
        edit.setText(barcode)
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
    }

    fun texts(root: View): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is android.view.ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** The dialogs the activity shows now, also those a fragment (e.g. a bottom sheet) shows. */
    fun dialogs(activity: AppCompatActivity): List<DialogFragment> {
        fun of(fm: androidx.fragment.app.FragmentManager): List<DialogFragment> =
            fm.fragments.flatMap { f -> (if (f is DialogFragment) listOf(f) else emptyList()) + of(f.childFragmentManager) }
        return of(activity.supportFragmentManager)
    }

    /** Texts of the dialogs the activity shows now. */
    fun dialogTexts(activity: AppCompatActivity): List<String> =
        dialogs(activity).flatMap { f -> f.view?.let { texts(it) } ?: emptyList() }

    /** Taps the view showing [text] in the dialog the activity shows now (e.g. a dialog's button). */
    fun tapDialogText(activity: AppCompatActivity, text: String) {
        val view = dialogs(activity).reversed()
            .mapNotNull { f -> f.view?.let { findText(it, text) } }.firstOrNull()
            ?: throw AssertionError("no dialog shows \"$text\"")
        var v: View = view
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        tap(v)
    }

    fun findText(root: View, text: String): View? = when (root) {
        is TextView -> if (root.text.toString() == text) root else null
        is android.view.ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { findText(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** The row of [list] showing [text], laid out first. */
    fun rowWithText(list: RecyclerView, text: String): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        var v: View = findText(list, text) ?: throw AssertionError("no row showing \"$text\"")
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /** Asks the stand-in directly: the stored documents of [module], newest first (as the listing gets them). */
    fun stored(module: Int, root: String): List<JsonObject> {
        val c = URL(baseUrl + "$module/Listing").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write("""{"Filter":{"Paging_From":0,"Paging_To":50}}""".toByteArray()) }
        val json = JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject
        return json.getAsJsonObject("Data").getAsJsonArray("usp_$root").map { it.asJsonObject }
    }

    /** Asks the stand-in directly: the stored document [id] of [module], as CmdGrp3 returns it. */
    fun document(module: Int, id: Int): JsonObject {
        val c = URL(baseUrl + "$module/CmdGrp3").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty("Param", """{"Obj_Id":$module,"Point_Id":$id}""")
        c.outputStream.use { it.write("""{"View_Mode":0}""".toByteArray()) }
        return JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject.getAsJsonObject("Data")
    }
}
