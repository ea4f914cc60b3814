/*
 * Robolectric tests of logging in through LoginERPActivity, with one ErpStandin server for the
 * class and the Firebase apps released after each test. The logIn helper activates the company,
 * types the user and password, taps Login, waits for the login screen to start a screen for a
 * result, and checks that this screen is SettingGlobalSessionActivity. Where the user has one
 * company, department and level, the session screen finishes on its own. Otherwise each choice
 * goes through a lookup screen, and that screen's result has to be handed back before the session
 * screen shows it. Every flow ends by checking the ids stored on XApp.instance.userInfo.
 */
package com.brivitia.loginerp

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import brivitia.common.app.XApp
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputText
import brivitia.register.global.CompanyLookupActivity
import brivitia.register.global.DepartmentLookupActivity
import brivitia.register.global.LevelLookupActivity
import brivitia.setting.activity.SettingGlobalSessionActivity
import com.brivitia.erpmobile29.R
import com.brivitia.loginerp.LoginTestSupport.dialogTexts
import com.brivitia.loginerp.LoginTestSupport.imeAction
import com.brivitia.loginerp.LoginTestSupport.next
import com.brivitia.loginerp.LoginTestSupport.pass
import com.brivitia.loginerp.LoginTestSupport.setActivation
import com.brivitia.loginerp.LoginTestSupport.start
import com.brivitia.loginerp.LoginTestSupport.tap
import com.brivitia.loginerp.LoginTestSupport.tapRow
import com.brivitia.loginerp.LoginTestSupport.type
import com.brivitia.loginerp.LoginTestSupport.waitFor
import erpstandin.ErpStandin
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Logging in (LoginERPActivity), choosing the session's company/department/level, resetting the activation. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    companion object {
        private lateinit var server: ErpStandin

        @JvmStatic @BeforeClass fun startServer() { server = LoginTestSupport.startServer() }
        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    @After fun tearDown() = LoginTestSupport.releaseFirebaseApps()

    /**
     * The helper returns a Started so that tests can reach both the session screen and the login
     * screen that started it, through by.
     */
    private fun logIn(user: String, password: String): LoginTestSupport.Started<SettingGlobalSessionActivity> {
        setActivation(true)
        val login = start(LoginERPActivity::class.java)
        type(login, R.id.inputText_EmailOrPhoneNo, user)
        type(login, R.id.inputText_Password, password)
        tap(login.findViewById<XButton>(R.id.button_Login))
        // The server's answer comes back on the main looper, and the idle step inside waitFor is
        // what delivers it.
        waitFor("the login answer") { shadowOf(login).peekNextStartedActivityForResult() != null }
        // next fails unless the screen started after the login answer is the session screen.
        return next(login, SettingGlobalSessionActivity::class.java)
    }

    /**
     * Reads the text shown in an XInputText, used to check what a lookup choice put into a field.
     */
    private fun shown(activity: Activity, id: Int) = activity.findViewById<XInputText>(id).text

    @Test
    fun logInWithOneCompanyStoresTheSessionUser() {
        val session = logIn("staff", "Staff1234")
        // one company, department and level: taken at once, then the device is registered
        waitFor("the device registration") { session.activity.isFinishing }
        // The session screen reports RESULT_OK, and the login screen finishes once that result
        // reaches it.
        assertEquals(Activity.RESULT_OK, shadowOf(session.activity).resultCode)
        session.returnResult()
        assertTrue(session.by.isFinishing)

        val user = XApp.instance.userInfo
        // These are the ids the server's data holds for "staff": user 2, company 1, department 12,
        // level 121.
        assertEquals(2, user.usrId)
        assertEquals("Sam Staff", user.usrName)
        assertEquals(1, user.comId)
        assertEquals(12, user.depId)
        assertEquals(121, user.levelId)
        assertNotNull(user.sessionId)
        assertNotNull(user.deviceId)
    }

    @Test
    fun emptyUserNameSendsNothing() {
        setActivation(true)
        val login = start(LoginERPActivity::class.java)
        type(login, R.id.inputText_Password, "Staff1234")
        // Both Done on the password field and the Login tap are tried, and neither may send
        // anything while the user name is empty.
        imeAction(login, R.id.inputText_Password, EditorInfo.IME_ACTION_DONE)
        tap(login.findViewById<XButton>(R.id.button_Login))
        // The real-time sleep gives any request that was sent the chance to come back, and pass
        // then delivers it, so a request sent by mistake would not be missed.
        Thread.sleep(300)
        pass()

        assertNull(shadowOf(login).peekNextStartedActivityForResult())
        assertTrue(dialogTexts().isEmpty())
        // No user id, because setActivation cleared the user info, and an empty name does not
        // store a new one.
        assertNull(XApp.instance.userInfo.usrId)
    }

    @Test
    fun severalCompaniesDepartmentsAndLevelsArePickedBeforeTheSessionStarts() {
        // The session screen is expected to wait for choices here instead of finishing on its own.
        val s = logIn("manager", "Manager123").activity
        // nothing is registered yet; the default level and its department and company are proposed
        assertFalse(s.isFinishing)
        assertEquals("Demo Trading Co.", shown(s, R.id.inputText_Company))
        assertEquals("Head Office", shown(s, R.id.inputText_Department))
        assertEquals("Manager", shown(s, R.id.inputText_Level))

        // The lookup opens from the cardView inside the input, not from the input itself.
        tap(s.findViewById<View>(R.id.inputText_Level).findViewById<View>(R.id.cardView))
        val levels = next(s, LevelLookupActivity::class.java)
        // Row 1 is the second row of the lookup list.
        tapRow(levels.activity, 1)
        levels.returnResult()
        assertEquals("Staff", shown(s, R.id.inputText_Level))

        tap(s.findViewById<View>(R.id.inputText_Department).findViewById<View>(R.id.cardView))
        val departments = next(s, DepartmentLookupActivity::class.java)
        tapRow(departments.activity, 1)
        departments.returnResult()
        // the only level of that department comes with it
        assertEquals("Main Warehouse", shown(s, R.id.inputText_Department))
        // Choosing the department replaced the level picked just before with that department's
        // level.
        assertEquals("Warehouse Staff", shown(s, R.id.inputText_Level))

        tap(s.findViewById<View>(R.id.inputText_Company).findViewById<View>(R.id.cardView))
        val companies = next(s, CompanyLookupActivity::class.java)
        tapRow(companies.activity, 1)
        companies.returnResult()
        // Changing the company resets the department and level to ones that belong to the new
        // company.
        assertEquals("Demo Logistics Co.", shown(s, R.id.inputText_Company))
        assertEquals("Depot", shown(s, R.id.inputText_Department))
        assertEquals("Supervisor", shown(s, R.id.inputText_Level))

        // Next registers the device and then closes the session screen.
        tap(s.findViewById<XButton>(R.id.buttonNext))
        waitFor("the device registration") { s.isFinishing }
        val user = XApp.instance.userInfo
        // These are the ids of the picked company, department and level: company 2, department 21,
        // level 211.
        assertEquals(1, user.usrId)
        assertEquals(2, user.comId)
        assertEquals(21, user.depId)
        assertEquals(211, user.levelId)
        assertNotNull(user.deviceId)
    }

    @Test
    fun fiveQuickTapsOnTheVersionResetTheActivation() {
        setActivation(true)
        val login = start(LoginERPActivity::class.java)
        val version = login.findViewById<View>(R.id.textView_Version)
        // performClick is called directly rather than through tap, which moves looper time on
        // before each tap, so all five clicks arrive without any time passing between them.
        repeat(5) { version.performClick() }

        // Resetting clears the stored activation and closes the login screen.
        assertEquals("", XApp.instance.info.chName)
        assertTrue(login.isFinishing)
        assertEquals("reset success", ShadowToast.getTextOfLatestToast())
    }
}
