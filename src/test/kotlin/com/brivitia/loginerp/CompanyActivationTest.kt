/*
 * Robolectric tests of company activation: one ErpStandin server serves the whole class, and the
 * Firebase apps are released after each test. Every test first calls setActivation(false), which
 * clears the stored activation and user, so the tests do not depend on their order. In the main
 * flow the login screen starts BarcodeUqActivity, the code is typed and sent with the keyboard's
 * Search key, and the scan screen finishes once the server accepts the code. Only after its result
 * is handed back does the login screen unlock its fields. The lost-code flow goes from the scan
 * screen to RequestUqActivity and waits for the server's confirmation dialog.
 */
package com.brivitia.loginerp

import android.view.View
import android.view.inputmethod.EditorInfo
import brivitia.common.app.XApp
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputText
import brivitia.register.BarcodeUqActivity
import brivitia.register.RequestUqActivity
import com.brivitia.erpmobile29.R
import com.brivitia.loginerp.LoginTestSupport.CORPORATE_CODE
import com.brivitia.loginerp.LoginTestSupport.dialogTexts
import com.brivitia.loginerp.LoginTestSupport.imeAction
import com.brivitia.loginerp.LoginTestSupport.next
import com.brivitia.loginerp.LoginTestSupport.setActivation
import com.brivitia.loginerp.LoginTestSupport.start
import com.brivitia.loginerp.LoginTestSupport.tap
import com.brivitia.loginerp.LoginTestSupport.type
import com.brivitia.loginerp.LoginTestSupport.waitFor
import erpstandin.ErpStandin
import org.junit.AfterClass
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Activating the company (corporate code) from the login screen, and asking for a lost code. */
@RunWith(RobolectricTestRunner::class)
class CompanyActivationTest {

    companion object {
        private lateinit var server: ErpStandin

        @JvmStatic @BeforeClass fun startServer() { server = LoginTestSupport.startServer() }
        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    /**
     * Runs after every test, while the server keeps running until the whole class is done.
     */
    @After fun tearDown() = LoginTestSupport.releaseFirebaseApps()

    @Test
    fun typedCorporateCodeActivatesTheCompanyAndUnlocksTheLoginFields() {
        setActivation(false)
        val login = start(LoginERPActivity::class.java)
        // Before activation the user field cannot be typed into, and forgot-password is hidden.
        assertTrue(login.findViewById<XInputText>(R.id.inputText_EmailOrPhoneNo).readOnly)
        assertEquals(View.GONE, login.findViewById<View>(R.id.textView_ForgetPassword).visibility)

        tap(login.findViewById<XButton>(R.id.button_Corporate))
        val started = next(login, BarcodeUqActivity::class.java)
        val scan = started.activity
        // The code is typed in lower case, but the stored code is expected in upper case, which
        // shows the case of the typed code does not matter.
        type(scan, R.id.inputText_UqCode, CORPORATE_CODE.lowercase())
        imeAction(scan, R.id.inputText_UqCode, EditorInfo.IME_ACTION_SEARCH)
        // The scan screen finishing is the only sign here that the server accepted the code.
        waitFor("the activation") { scan.isFinishing }

        // These are the same values setActivation(true) writes, so activating through the screen
        // leads to the state the other tests set directly.
        assertEquals("LOCAL", XApp.instance.info.chName)
        assertEquals(CORPORATE_CODE, XApp.instance.info.proj_custcom_code)
        assertEquals(1, XApp.instance.info.proj_customize_id)
        // The login screen unlocks only once it gets this result; until then it still shows the
        // locked fields.
        started.returnResult()
        assertFalse(login.findViewById<XInputText>(R.id.inputText_EmailOrPhoneNo).readOnly)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.textView_ForgetPassword).visibility)
    }

    @Test
    fun unknownCorporateCodeGetsTheServersRefusal() {
        setActivation(false)
        val scan = start(BarcodeUqActivity::class.java)
        type(scan, R.id.inputText_UqCode, "NOPE99")
        imeAction(scan, R.id.inputText_UqCode, EditorInfo.IME_ACTION_SEARCH)
        // The refusal message names the rejected code.
        waitFor("the refusal") { dialogTexts().any { it.contains("NOPE99 is not registered") } }

        // A refused code leaves no activation stored, and the scan screen stays open so another
        // code can be tried.
        assertEquals("", XApp.instance.info.chName)
        assertFalse(scan.isFinishing)
    }

    @Test
    fun forgottenCorporateCodeIsSentOnRequest() {
        setActivation(false)
        val scan = start(BarcodeUqActivity::class.java)
        tap(scan.findViewById<XButton>(R.id.button_RequestUq))
        // next fails unless the scan screen started RequestUqActivity.
        val request = next(scan, RequestUqActivity::class.java).activity
        // a phone number has exactly 10 characters; an e-mail address may have any number
        type(request, R.id.inputText_EmailOrPhoneNo, "staff@x.co")
        tap(request.findViewById<XButton>(R.id.button_OK))
        // The confirmation is a dialog shown with the server's answer.
        waitFor("the confirmation") { dialogTexts().any { it.contains("company code has been sent") } }
    }

    @Test
    fun aLongerEmailAddressMayAskForTheCorporateCode() {
        setActivation(false)
        val request = start(RequestUqActivity::class.java)
        type(request, R.id.inputText_EmailOrPhoneNo, "manager@example.com")
        assertFalse(request.findViewById<XButton>(R.id.button_OK).readOnly)
    }
}
