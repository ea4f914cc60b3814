/*
 * Robolectric tests of setting a new password by OTP, with one ErpStandin server for the class and
 * the Firebase apps released after each test. otpSentToStaff goes from the login screen to the
 * forgot-password screen, asks for an OTP for "staff", and returns that screen once it has started
 * the next one, so each test can decide how to build the OTP screen. setNewPassword types the same
 * password twice, confirms, waits for the server's message and then moves time on until the screen
 * has closed. In the login case the OTP screen's result is handed back, and that result closes the
 * login screen as well.
 */
package com.brivitia.loginerp

import android.view.View
import brivitia.common.activity.XActivity
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputText
import brivitia.common.widget.XTextView
import com.brivitia.erpmobile29.R
import com.brivitia.loginerp.LoginTestSupport.dialogTexts
import com.brivitia.loginerp.LoginTestSupport.next
import com.brivitia.loginerp.LoginTestSupport.pass
import com.brivitia.loginerp.LoginTestSupport.setActivation
import com.brivitia.loginerp.LoginTestSupport.start
import com.brivitia.loginerp.LoginTestSupport.tap
import com.brivitia.loginerp.LoginTestSupport.type
import com.brivitia.loginerp.LoginTestSupport.waitFor
import erpstandin.ErpStandin
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A new password by OTP: asked for from the login screen, or demanded by the server at login (alert 1392). */
@RunWith(RobolectricTestRunner::class)
class PasswordResetTest {

    companion object {
        private lateinit var server: ErpStandin

        @JvmStatic @BeforeClass fun startServer() { server = LoginTestSupport.startServer() }
        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    @After fun tearDown() = LoginTestSupport.releaseFirebaseApps()

    /** Types the new password twice and confirms; the server's answer is shown, then every screen closes. */
    private fun setNewPassword(change: ForgetChangePasswordERPActivity) {
        // Both fields get the same value, so the confirmation check passes and the request reaches
        // the server.
        type(change, R.id.inputText_Password, "Renewed123")
        type(change, R.id.inputText_ConfirmPassword, "Renewed123")
        tap(change.findViewById<XButton>(R.id.button_OK))
        waitFor("the server's answer") { dialogTexts().any { it.contains("Your password has been set") } }
        // The screen closes only some time after showing the message, so looper time is moved on
        // before isFinishing is checked.
        pass(2000)
        assertTrue(change.isFinishing)
    }

    /** From the login screen's "forgot password", asks an OTP for "staff"; the OTP screen is the next one started. */
    private fun otpSentToStaff(): ForgetPasswordERPActivity {
        // The forgot-password link is hidden until the company is activated, so activation comes
        // first.
        setActivation(true)
        val login = start(LoginERPActivity::class.java)
        tap(login.findViewById<View>(R.id.textView_ForgetPassword))
        val forget = next(login, ForgetPasswordERPActivity::class.java).activity
        type(forget, R.id.inputText_EmailOrPhoneNo, "staff")
        tap(forget.findViewById<XButton>(R.id.button_SendOTP))
        // The OTP screen is started only after the server answers the request.
        waitFor("the OTP") { shadowOf(forget).peekNextStartedActivityForResult() != null }
        return forget
    }

    @Test
    fun forgottenPasswordIsResetWithTheOtp() {
        val forget = otpSentToStaff()

        val change = next(forget, ForgetChangePasswordERPActivity::class.java).activity
        // The OTP screen shows the name the OTP was sent to, a reference that starts with "REF",
        // and an OTP already filled in with 6 characters.
        assertEquals("staff", change.findViewById<XTextView>(R.id.textView_SendTo).text.toString())
        assertTrue(change.findViewById<XTextView>(R.id.textView_RefOTP).text.startsWith("REF"))
        assertEquals(6, change.findViewById<XInputText>(R.id.inputText_OTP).text?.length)
        setNewPassword(change)
    }

    @Test
    fun passwordDemandedAtLoginIsSetBeforeTheLoginEnds() {
        setActivation(true)
        val login = start(LoginERPActivity::class.java)
        type(login, R.id.inputText_EmailOrPhoneNo, "newuser")
        type(login, R.id.inputText_Password, "Newuser123")
        tap(login.findViewById<XButton>(R.id.button_Login))
        // In this flow the login answer starts the OTP screen instead of the session screen.
        waitFor("the OTP") { shadowOf(login).peekNextStartedActivityForResult() != null }

        val started = next(login, ForgetChangePasswordERPActivity::class.java)
        val change = started.activity
        // the OTP came with the demand: it is filled in and not shown
        assertEquals(View.GONE, change.findViewById<View>(R.id.inputText_OTP).visibility)
        setNewPassword(change)
        // RESULT_FINISH_ALL is the result that makes the login screen close as well once it is
        // handed back.
        assertEquals(XActivity.RESULT_FINISH_ALL, shadowOf(change).resultCode)
        started.returnResult()
        assertTrue(login.isFinishing)
    }

    /** Recreated (a turn of the device), the screen still shows where the OTP went and its reference. */
    @Test
    fun otpScreenRecreatedKeepsItsData() {
        val forget = otpSentToStaff()

        // The screen is built straight from the started intent instead of through next, so that
        // recreate can be run on its controller.
        val change = Robolectric.buildActivity(ForgetChangePasswordERPActivity::class.java, shadowOf(forget).nextStartedActivityForResult.intent)
            .setup().recreate().get()
        // After the recreate, the name and reference shown still come from the starting intent.
        assertEquals("staff", change.findViewById<XTextView>(R.id.textView_SendTo).text.toString())
        assertTrue(change.findViewById<XTextView>(R.id.textView_RefOTP).text.startsWith("REF"))
    }
}
