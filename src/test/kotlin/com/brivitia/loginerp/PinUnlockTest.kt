package com.brivitia.loginerp

import android.app.Activity
import android.view.inputmethod.EditorInfo
import org.robolectric.RuntimeEnvironment
import brivitia.common.app.XApp
import brivitia.common.widget.XButton
import brivitia.setting.activity.SettingGlobalSessionActivity
import brivitia.setting.common.PinSettingActivity
import brivitia.setting.login.LoginActivity
import com.brivitia.erpmobile29.R
import com.brivitia.loginerp.LoginTestSupport.imeAction
import com.brivitia.loginerp.LoginTestSupport.next
import com.brivitia.loginerp.LoginTestSupport.setActivation
import com.brivitia.loginerp.LoginTestSupport.start
import com.brivitia.loginerp.LoginTestSupport.tap
import com.brivitia.loginerp.LoginTestSupport.type
import com.brivitia.loginerp.LoginTestSupport.waitFor
import erpstandin.ErpStandin
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Unlocking a saved session with the PIN (PinSettingActivity in PinLogin), and the older login behind its cancel key. */
@RunWith(RobolectricTestRunner::class)
class PinUnlockTest {

    companion object {
        private lateinit var server: ErpStandin

        /**
         * The server is started once for all tests in the class, so any state it keeps carries
         * from one test to the next.
         */
        @JvmStatic @BeforeClass fun startServer() { server = LoginTestSupport.startServer() }
        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    @Before fun setUp() {
        setActivation(true)
        XApp.updatePinPassword("2468")
        XApp.updateUseFingerPrint(false)
    }

    /**
     * Runs after each test, while the server stays up until stopServer.
     */
    @After fun tearDown() = LoginTestSupport.releaseFirebaseApps()

    private fun unlockScreen() =
        start(PinSettingActivity::class.java, PinSettingActivity.newInstance(
            RuntimeEnvironment.getApplication(), PinSettingActivity.Companion.Mode.PinLogin))

    /**
     * The list index is the digit, so keys[d] must be the pad key for d and the order must stay 0
     * to 9.
     */
    private val keys = listOf(R.id.text0, R.id.text1, R.id.text2, R.id.text3, R.id.text4,
        R.id.text5, R.id.text6, R.id.text7, R.id.text8, R.id.text9)

    /** Taps the number pad's keys. */
    private fun key(pin: PinSettingActivity, digits: String) = digits.forEach {
        // it - '0' turns a digit character into its index, for example '6' - '0' = 6; a non-digit
        // character gives an index outside 0..9 and throws.
        tap(pin.findViewById<android.view.View>(keys[it - '0']))
    }

    @Test
    fun rightPinUnlocks() {
        val pin = unlockScreen()
        // Matches the PIN stored in setUp, so the screen must close with RESULT_OK.
        key(pin, "2468")
        assertTrue(pin.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(pin).resultCode)
    }

    @Test
    fun wrongPinIsRefused() {
        val pin = unlockScreen()
        // Does not match 2468, so the screen stays open, shows the incorrect-password toast and
        // empties the PIN field for another try.
        key(pin, "1357")
        assertFalse(pin.isFinishing)
        assertEquals(pin.getString(R.string.text_password_incorrect), ShadowToast.getTextOfLatestToast())
        assertEquals("", pin.findViewById<android.widget.EditText>(R.id.editText_pin).text.toString())
    }

    @Test
    fun cancelOpensTheOlderLoginWhoseSessionEndsTheUnlock() {
        val pin = unlockScreen()
        tap(pin.findViewById<android.view.View>(R.id.textcancel))
        val started = next(pin, LoginActivity::class.java)
        val login = started.activity
        type(login, R.id.inputText_EmailOrPhoneNo, "staff")
        type(login, R.id.inputText_Password, "Staff1234")
        imeAction(login, R.id.inputText_Password, EditorInfo.IME_ACTION_DONE)
        waitFor("the login answer") { shadowOf(login).peekNextStartedActivityForResult() != null }

        val session = next(login, SettingGlobalSessionActivity::class.java)
        waitFor("the device registration") { session.activity.isFinishing }
        // Returning the session screen's result to the login must make the login finish and leave
        // the staff user's ids stored.
        session.returnResult()
        assertTrue(login.isFinishing)
        // usrId 2 and levelId 121 are the ids this login is expected to store for "staff".
        assertEquals(2, XApp.instance.userInfo.usrId)
        assertEquals(121, XApp.instance.userInfo.levelId)
        // the good login ends the PIN screen as an unlock would (the splash then opens the home)
        started.returnResult()
        assertTrue(pin.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(pin).resultCode)
    }

    @Test
    fun theOlderLoginsButtonTakesAUserName() {
        val login = start(LoginActivity::class.java)
        type(login, R.id.inputText_EmailOrPhoneNo, "staff")
        type(login, R.id.inputText_Password, "Staff1234")
        // With both fields filled, the login button must no longer be read-only.
        assertFalse(login.findViewById<XButton>(R.id.button_Login).readOnly)
    }
}
