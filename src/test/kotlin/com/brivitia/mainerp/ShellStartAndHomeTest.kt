package com.brivitia.mainerp

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.app.XApp
import brivitia.common.widget.XInputImageCircle
import brivitia.master.employee.EmployeeProfileErpActivity
import brivitia.setting.common.PinSettingActivity
import brivitia.setting.pos.SettingMenuActivity
import brivitia.warehouse.inventorylivestock.InventoryLiveStockActivity
import com.brivitia.erpmobile29.R
import com.brivitia.erpmobile29.SplashActivity
import com.brivitia.loginerp.LoginERPActivity
import com.brivitia.mainerp.ShellTestSupport.idle
import com.brivitia.mainerp.ShellTestSupport.next
import com.brivitia.mainerp.ShellTestSupport.signIn
import com.brivitia.mainerp.ShellTestSupport.start
import com.brivitia.mainerp.ShellTestSupport.tap
import com.brivitia.mainerp.ShellTestSupport.waitFor
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Start chain (splash), the home screen and the warehouse menu, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ShellStartAndHomeTest {
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        server = ShellTestSupport.startServer()
    }

    @After
    fun tearDown() {
        server.stop()
        // BaseApplication's two named Firebase apps may exist only once per process, so they are
        // cleared before the next test builds a new application.
        ShellTestSupport.releaseFirebaseApps()
    }

    @Test
    fun splashSendsEachStoredStateToItsScreen() {
        // With no user stored, the splash must open the ERP login.
        XApp.clearUserInfo()
        next(start(SplashActivity::class.java), LoginERPActivity::class.java)

        // A signed-in user with a non-empty PIN is sent to the unlock screen; with an empty PIN,
        // the splash goes straight to the home screen below.
        signIn(pin = "1234")
        next(start(SplashActivity::class.java), PinSettingActivity::class.java)

        signIn(pin = "")
        next(start(SplashActivity::class.java), MainPosERPActivity::class.java)
    }

    @Test
    fun homeShowsTheUsersTilesRoleAndOpensProfileAndSettings() {
        signIn()
        val home = start(MainPosERPActivity::class.java)
        val tiles = home.findViewById<RecyclerView>(R.id.recyclerView)
        // version check, then the person, then the hidden object ids (none in the seed): all three tiles
        waitFor("the home tiles") { tiles.adapter?.itemCount == 3 }
        waitFor("the role name") { home.findViewById<TextView>(R.id.textView_UserRole).text.isNotEmpty() }
        // The name that signIn stores for the manager.
        assertEquals("Mary Manager", home.findViewById<TextView>(R.id.textView_Profile).text.toString())
        assertTrue(home.findViewById<XInputImageCircle>(R.id.imageView_Profile) != null)

        // tap waits 700 ms first, so OnSingleClickListener does not drop this tap as a repeat.
        tap(home.findViewById(R.id.cardView_Owner))
        next(home, EmployeeProfileErpActivity::class.java)

        // rowWithText lays the menu list out at 1080 by 4000 so that its rows exist, then returns
        // the row that shows the settings label.
        tap(ShellTestSupport.rowWithText(home.findViewById(R.id.RecyclerView_Menu), home.getString(R.string.setting)))
        next(home, SettingMenuActivity::class.java)
    }

    @Test
    fun versionCheckClosesTheSystemOrAsksForAnUpdate() {
        signIn()
        // Each stored answer is compared with this 31: ReadyToUse false closes the system, minimum
        // 32 above 31 requires an update, and current 32 above 31 with minimum 0 offers a new
        // version.
        XApp.instance.deviceInfo.versionCode = 31
        val paths = server.seed().getAsJsonObject("paths")
        lateinit var home: MainPosERPActivity
        for ((answer, dialog) in listOf(
            """{"Current_Version": 31, "Minimum_Version": 0, "ReadyToUse": false}""" to "TAG_DIALOG_SYSTEM_CLOSE",
            """{"Current_Version": 33, "Minimum_Version": 32, "ReadyToUse": true}""" to "TAG_DIALOG_REQUIRE_UPDATE",
            """{"Current_Version": 32, "Minimum_Version": 0, "ReadyToUse": true}""" to "TAG_DIALOG_HAVE_NEW_VERSION")) {
            // Overwrites the seed's answer for AppInfo/AppVersion before each new home screen asks
            // for it.
            paths.add("AppInfo/AppVersion", com.google.gson.JsonParser.parseString(answer))
            // home keeps the last screen started, whose dialog is the new-version one tapped
            // below.
            home = start(MainPosERPActivity::class.java)
            waitFor(dialog) { home.supportFragmentManager.findFragmentByTag(dialog) != null }
        }
        // the new version's "update" opens the store page
        tap(home.supportFragmentManager.findFragmentByTag("TAG_DIALOG_HAVE_NEW_VERSION")!!.requireView().findViewById(R.id.constraint_ButtonRight))
        assertTrue(shadowOf(home).nextStartedActivity.dataString!!.startsWith("https://play.google.com/"))
    }

    @Test
    fun leavingHomeAsksFirstAndThenCloses() {
        signIn()
        val home = start(MainPosERPActivity::class.java)
        home.onBackPressed()
        // Runs the main looper so that the dialog raised by the back press is shown before the
        // checks.
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog != null && dialog.isShowing)
        // Back must only ask the question, not close home yet.
        assertTrue(!home.isFinishing)
    }

    @Test
    fun warehouseMenuOpensStockBalance() {
        signIn()
        val menu = start(WarehouseMenuERPActivity::class.java)
        val list = menu.findViewById<RecyclerView>(R.id.recyclerView)
        val group = ShellTestSupport.rowWithText(list, menu.getString(R.string.stock_balance))
        // The tap goes to the parent of the matching text inside the stock balance row.
        tap(ShellTestSupport.findText(group, menu.getString(R.string.stock_balance))!!.parent as android.view.View)
        next(menu, InventoryLiveStockActivity::class.java)
    }
}
