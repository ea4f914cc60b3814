package brivitia.stockcount

import android.app.Activity
import android.content.Intent
import android.os.Looper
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Shared steps of the stock-count, cell-count, stock-balance and point-of-sale tests: the stand-in ERP server, a
 * signed-in user, and moving through the app's own screens (screens started for a result are
 * created from the intent, and their result is handed back to the screen that started them).
 */
object StockTestSupport {

    /** Starts a stand-in ERP server on a free port and points the app at it (AppConfig's property). */
    fun startServer(): ErpStandin {
        val server = ErpStandin.start(0)
        val url = "http://127.0.0.1:${server.port()}/Erp_Local/ErpAPI/"
        System.setProperty(AppConfig.BASE_URL_API_PROPERTY, url)
        // The application was created before the property was set, so its copy is set too.
        XApp.instance.info.baseUrlAPI = url
        XApp.updateInfo()
        return server
    }

    /** BaseApplication names its two Firebase apps, which may exist only once per process. */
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

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent()).setup().get()

    /** A screen started by another one for a result. */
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

    /** As [next], once [from] has started a screen (it may first wait for the server). */
    fun <T : Activity> nextOnceStarted(from: Activity, cls: Class<T>): Started<T> {
        waitFor("${from.javaClass.simpleName} to start ${cls.simpleName}") { shadowOf(from).peekNextStartedActivityForResult() != null }
        return next(from, cls)
    }

    /** A screen class the module keeps internal. */
    @Suppress("UNCHECKED_CAST")
    fun activityClass(name: String) = Class.forName(name) as Class<Activity>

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

    /** Taps an X widget where it listens: the card of an XInputText or XButton, the button of an XInputItems. */
    fun tapX(activity: Activity, id: Int) {
        val v = activity.findViewById<View>(id)
        tap(v.findViewById(R.id.cardView) ?: v.findViewById(R.id.constraint_Button) ?: v)
    }

    /** Taps an X widget inside [root] (a fragment's view), as [tapX]. */
    fun tapXIn(root: View, id: Int) {
        val v = root.findViewById<View>(id)
        tap(v.findViewById(R.id.cardView) ?: v.findViewById(R.id.constraint_Button) ?: v)
    }

    /** Types into an X input (its inner EditText). */
    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<View>(id).findViewById<EditText>(R.id.editText_Text).setText(text)
        idle()
    }

    /** Types a barcode as a hardware scanner does: the text, then Enter. */
    fun scan(activity: Activity, barcode: String, id: Int = R.id.inputText_Barcode) {
        val edit = activity.findViewById<View>(id).findViewById<EditText>(R.id.editText_Text)
        edit.setText(barcode)
        edit.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER))
        edit.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER))
        idle()
    }

    /** The view under [root] showing exactly [text], if any. */
    fun findText(root: View, text: String): View? = when (root) {
        is android.widget.TextView -> if (root.text.toString() == text) root else null
        is android.view.ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { findText(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Waits until [activity]'s loading progress is gone, as a user waits before scanning. */
    fun waitLoaded(activity: androidx.fragment.app.FragmentActivity) =
        waitFor("the loading progress to close") { activity.supportFragmentManager.findFragmentByTag("TAG_PROGRESS_DIALOG") == null }

    /** Every text shown under [root]. */
    fun texts(root: View): List<String> = when (root) {
        is android.widget.TextView -> listOf(root.text.toString())
        is android.view.ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** Lays the list out so its rows exist. */
    fun layout(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
    }

    /** The row of [list] showing [text]. */
    fun rowWithText(list: RecyclerView, text: String): View {
        layout(list)
        var v: View = findText(list, text) ?: throw AssertionError("no row showing \"$text\" among ${texts(list)}")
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
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { collect(it.window?.decorView) }
        return out
    }

    /** Taps a dialog's right button (its action) in the dialogs of [fm] or their children. */
    fun tapDialogRight(fm: androidx.fragment.app.FragmentManager) {
        idle()
        val dialog = fm.fragments.filterIsInstance<androidx.fragment.app.DialogFragment>().lastOrNull { it.view?.findViewById<View>(R.id.constraint_ButtonRight) != null }
            ?: throw AssertionError("no dialog with a right button")
        tap(dialog.requireView().findViewById(R.id.constraint_ButtonRight))
    }

    /** Lets an interval dialog close itself (it stays up 1.5 s). */
    fun letIntervalDialogClose() {
        pass(1600)
        idle()
    }

    /**
     * Counts [barcodes] on the scan screen in warehouse W01, location A-01, and opens the summary.
     * The summary is returned with the scan screen that started it.
     */
    fun countOnScanner(vararg barcodes: String): Started<StockCountSummaryActivity> {
        val scan = start(StockCountScanActivity::class.java, StockCountScanActivity.newInstance(org.robolectric.RuntimeEnvironment.getApplication()))
        val rows = scan.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the scan rows") { rows.adapter?.itemCount == 3 }
        val header = scan.findViewById<android.widget.TextView>(R.id.textView_Header)
        scan(scan, "W01")
        waitFor("the warehouse") { header.text.toString() == "W01 Main Warehouse" }
        scan(scan, "LOC-A-01")
        waitFor("the location") { header.text.toString() == "A-01" }
        val total = scan.findViewById<android.widget.TextView>(R.id.textView_TotalItem)
        barcodes.forEachIndexed { i, b ->
            scan(scan, b)
            waitFor("count ${i + 1}") { total.text.toString().endsWith(" ${i + 1}") }
        }
        tap(scan.findViewById(R.id.materialCardView_Button_OK))
        return next(scan, StockCountSummaryActivity::class.java)
    }
}
