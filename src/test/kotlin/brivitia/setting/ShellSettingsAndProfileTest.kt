/*
 * Robolectric tests that drive the settings, profile, registration, coupon and printer screens
 * against an ErpStandin server, which each test starts in setUp and stops in tearDown. A test
 * signs in through ShellTestSupport, or logs in through the real login screen via firstLogin or
 * logsIn. It then starts a screen, taps and types through its views, and follows each started
 * activity with next, which fails if a different screen opened. Results are checked on the screens
 * or by asking the server for its stored rows with ShellTestSupport.post. Edits to server.seed()
 * and to XApp flags are made before the screen that reads them is started, and tearDown puts the
 * shared XApp common setting back to its defaults.
 */
package brivitia.setting

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import brivitia.common.widget.XButton
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XInputText
import brivitia.register.RegisterAddressActivity
import brivitia.register.lookup.FoodCourtIdLookupActivity
import brivitia.setting.activity.SettingShopTypeActivity
import com.brivitia.loginerp.LoginERPActivity
import com.brivitia.loginerp.LoginTestSupport
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Base64
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.app.XApp
import brivitia.common.preferences.ModeScan
import brivitia.common.widget.XRadioButton
import brivitia.commonprinter.PrinterSettingListingActivity
import brivitia.master.employee.EmployeeProfileErpActivity
import brivitia.master.employee.dialog.QrUqDialogFragment
import brivitia.register.ChangePasswordActivity
import brivitia.register.ChangePasswordOTPActivity
import brivitia.register.RegisterActivity
import brivitia.register.RegisterOTPActivity
import brivitia.commonprinter.PrinterSettingActivity
import com.brivitia.erpmobile29.SplashActivity
import brivitia.register.RegisterOperatorActivity
import brivitia.master.authentication.AuthenticationSingleton
import brivitia.setting.activity.MyCouponActivity
import brivitia.setting.activity.SettingGlobalSessionActivity
import brivitia.setting.common.PinSettingActivity
import brivitia.setting.pos.SettingAdditionalActivity
import brivitia.setting.pos.SettingMenuActivity
import com.brivitia.erpmobile29.R
import com.brivitia.mainerp.MainPosERPActivity
import com.brivitia.mainerp.ShellTestSupport
import com.brivitia.mainerp.ShellTestSupport.idle
import com.brivitia.mainerp.ShellTestSupport.next
import com.brivitia.mainerp.ShellTestSupport.signIn
import com.brivitia.mainerp.ShellTestSupport.start
import com.brivitia.mainerp.ShellTestSupport.tap
import com.brivitia.mainerp.ShellTestSupport.type
import com.brivitia.mainerp.ShellTestSupport.waitFor
import com.brivitia.printer.PrinterManager
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Settings, profile, registration and the screens BaseApplication turns off, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ShellSettingsAndProfileTest {
    /**
     * Set in setUp before every test; firstLogin and the self-registration test edit its seed
     * directly, before any screen asks for the rows.
     */
    private lateinit var server: ErpStandin

    /**
     * Runs before each test, so every test works against a server it started itself.
     */
    @Before
    fun setUp() {
        server = ShellTestSupport.startServer()
    }

    @After
    fun tearDown() {
        // The server is stopped before the shared settings are reset.
        server.stop()
        // the app object outlives a test: leave every screen in the default (scanner) mode
        XApp.updateCommonSetting(brivitia.common.preferences.CommonSettingPreferences())
        ShellTestSupport.releaseFirebaseApps()
    }

    /**
     * Reads the int extra ARG_TYPE of a started PinSettingActivity intent as an index into the
     * Mode constants, so 0 gives the first declared mode. When the extra is absent, the default of
     * -1 makes the array access throw, which fails the test.
     */
    private fun pinMode(intent: android.content.Intent) =
        PinSettingActivity.Companion.Mode.values()[intent.getIntExtra("ARG_TYPE", -1)]

    /**
     * Base64 image bytes that the photo test writes into a temporary .png file and hands back as
     * the gallery's pick.
     */
    private val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="

    @Test
    fun pinSwitchSetsAPinWhenOffAndClearsItWhenOn() {
        // With an empty PIN, the switch is expected to open the PIN screen in SetPassword mode.
        signIn(pin = "")
        val settings = start(SettingMenuActivity::class.java)
        tap(settings.findViewById(R.id.switch_PinPassword))
        // nextStartedActivity takes the intent off the shadow's queue, so the later check on the
        // second screen cannot see this one.
        assertEquals(PinSettingActivity.Companion.Mode.SetPassword, pinMode(shadowOf(settings).nextStartedActivity))

        // A new menu screen is started after signing in with a PIN, and the same switch is now
        // expected to ask for ClearPassword.
        signIn(pin = "1234")
        val locked = start(SettingMenuActivity::class.java)
        tap(locked.findViewById(R.id.switch_PinPassword))
        assertEquals(PinSettingActivity.Companion.Mode.ClearPassword, pinMode(shadowOf(locked).nextStartedActivity))
        // no fingerprint sensor here, so the fingerprint row stays hidden even with a PIN
        assertEquals(View.GONE, locked.findViewById<View>(R.id.layout_set_fingerprint).visibility)
    }

    @Test
    fun additionalSettingsAreSavedWhenTheScreenCloses() {
        signIn()
        val settings = start(SettingMenuActivity::class.java)
        tap(settings.findViewById(R.id.cardView_SettingAdditional))
        val additional = next(settings, SettingAdditionalActivity::class.java)
        // The second option (index 1) is the one the assertion below expects to be stored as
        // ModeScan.Camera.
        additional.findViewById<XRadioButton>(R.id.radioSell_scan_type).radioChecked = 1
        // The delay is typed in seconds and expected in milliseconds: 1.5 × 1000 gives the 1500L
        // checked below.
        type(additional, R.id.inputText_DelayScan, "1.5")
        // The screen is finished without any save tap, so these assertions hold only if the values
        // are written while the screen closes.
        additional.finish()
        assertEquals(ModeScan.Camera, XApp.instance.commonSetting?.modeScan)
        assertEquals(1500L, XApp.instance.commonSetting?.cameraDelay)
    }

    @Test
    fun logOutSignsTheUserOutAfterConfirming() {
        signIn()
        val settings = start(SettingMenuActivity::class.java)
        // The logout XButton takes its click on its inner cardView, not on the outer view.
        tap(settings.findViewById<View>(R.id.button_Logout).findViewById(R.id.cardView))
        // The confirmation is a plain Dialog, not a DialogFragment, so Robolectric's latest-dialog
        // lookup finds it.
        val dialog = ShadowDialog.getLatestDialog()
        // The right button confirms; afterwards the stored user id is expected to be cleared and
        // the menu finishing.
        tap(dialog.findViewById(R.id.constraint_ButtonRight))
        assertNull(XApp.instance.userInfo.usrId)
        assertTrue(settings.isFinishing)
    }

    @Test
    fun profileShowsThePersonAndOffersQrAndLevelChange() {
        signIn()
        val profile = start(EmployeeProfileErpActivity::class.java)
        // The person is loaded from the server, so the test polls until the name arrives before
        // reading the other fields.
        waitFor("the person") { profile.findViewById<TextView>(R.id.textView_FullName).text.toString() == "Mary Manager" }
        assertEquals("Head Office", profile.findViewById<TextView>(R.id.textView_Department).text.toString())

        tap(profile.findViewById(R.id.cardView_Qr))
        // single() fails if the QR dialog was not added, or was added more than once.
        val qr = profile.supportFragmentManager.fragments.filterIsInstance<QrUqDialogFragment>().single()
        // Lets the dialog fill its views before the company name is read.
        idle()
        assertEquals("Demo Trading Co.", qr.requireView().findViewById<TextView>(R.id.textView_ComName).text.toString())
        qr.dismiss()
        // Idling after dismiss removes the dialog, so the next tap reaches the profile screen
        // itself.
        idle()

        // the seed's manager has two departments, so the level card is offered
        tap(profile.findViewById(R.id.constraint_ButtonEditChangeLevel))
        // next fails unless the level card opened SettingGlobalSessionActivity.
        next(profile, SettingGlobalSessionActivity::class.java)
    }

    @Test
    fun registrationLoadsTheCompanyIntoTheOperatorForm() {
        signIn()
        val operator = start(RegisterOperatorActivity::class.java)
        // The company name is read from the inner editText_Text of the input, once the server's
        // answer has filled it.
        waitFor("the company name") {
            operator.findViewById<View>(R.id.inputText_CompanyName)
                .findViewById<TextView>(R.id.editText_Text).text.toString() == "Demo Trading Co."
        }
    }

    @Test
    fun changingMyPhotoUploadsItAndSavesItOnMyPerson() {
        signIn()
        // Grants the storage permissions up front, so the gallery path does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val profile = start(EmployeeProfileErpActivity::class.java)
        waitFor("the person") { profile.findViewById<TextView>(R.id.textView_FullName).text.toString() == "Mary Manager" }
        // The camera icon inside the image input opens the dialog that lets the user choose where
        // the image comes from.
        tap(profile.findViewById<View>(R.id.inputImage_EmployeeImage).findViewById(R.id.imageView_Camera))
        tap(profile.supportFragmentManager.findFragmentByTag("TAG_DIALOG_CHOOSE_IMAGE")!!.requireView().findViewById(R.id.layout_gallery))
        // Keeps the gallery request; receiveResult needs its intent to route the answer back to
        // the matching requestCode.
        val gallery = shadowOf(profile).nextStartedActivityForResult
        val photo = File.createTempFile("photo", ".png").apply { writeBytes(Base64.getDecoder().decode(PNG)) }
        // Answers the gallery with RESULT_OK and the temporary file's Uri as the picked image.
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitFor("the new picture on the person") {
            // Polls the stored person with Point_Id 1 until its first MPerson row has a non-null
            // Person_Grp_Pict. This proves the upload finished and the person was saved.
            !ShellTestSupport.post("105101/CmdGrp3", """{"Point_Id":1}""")["MPerson"].asJsonArray[0].asJsonObject["Person_Grp_Pict"].isJsonNull
        }
    }

    @Test
    fun anUnapprovedCompanyWithoutAPhoneGoesOnToItsAddress() {
        signIn()
        // Changes the stored company 1 before the screen loads it: not approved (Apv_Flag N) and
        // no phone.
        ShellTestSupport.post("0/Command", """{"MCompany":[{"Com_Id":1,"Apv_Flag":"N","Tel":null}]}""")
        val operator = start(RegisterOperatorActivity::class.java)
        waitFor("the company") { operator.findViewById<XInputText>(R.id.inputText_CompanyName).text == "Demo Trading Co." }
        // the phone field is not shown before the approval, so it is not asked for
        assertEquals(View.GONE, operator.findViewById<View>(R.id.inputText_Mobile_Number).visibility)
        // Without a phone asked for, the next button goes straight on to the address screen.
        LoginTestSupport.tap(operator.findViewById<XButton>(R.id.button_NextNext))
        next(operator, RegisterAddressActivity::class.java)
    }

    /** The seed's staff logs in for the first time on a company activated with Register_Idx 1. */
    private fun firstLogin(apvFlag: String, shopId: Int?): SettingGlobalSessionActivity {
        // Sets Apv_Flag and Shop_Id on the first shop answer of the first seeded company. Gson
        // stores a null shopId as JsonNull, so the call with null leaves the company without a
        // shop.
        server.seed().getAsJsonArray("companies")[0].asJsonObject.getAsJsonArray("GetShopResponse_Response")[0].asJsonObject
            .apply { addProperty("Apv_Flag", apvFlag); addProperty("Shop_Id", shopId) }
        // Gives the staff user's first department the same Shop_Id; single() fails unless exactly
        // one seeded user logs in as staff.
        server.seed().getAsJsonArray("users").map { it.asJsonObject }.single { it["Login_Name"].asString == "staff" }
            .getAsJsonArray("Department")[0].asJsonObject.addProperty("Shop_Id", shopId)
        // Activation is on and Register_Idx is 1 before the login screen starts, so the login is
        // treated as a first login.
        LoginTestSupport.setActivation(true)
        XApp.instance.info.registerIdx = 1
        XApp.updateInfo()
        val login = start(LoginERPActivity::class.java)
        type(login, R.id.inputText_EmailOrPhoneNo, "staff")
        type(login, R.id.inputText_Password, "Staff1234")
        LoginTestSupport.tap(login.findViewById<XButton>(R.id.button_Login))
        // The login answers asynchronously; peek leaves the started intent queued for next to
        // take.
        waitFor("the login answer") { shadowOf(login).peekNextStartedActivityForResult() != null }
        val session = next(login, SettingGlobalSessionActivity::class.java)
        // Waits until the session screen itself starts the registration step. That intent stays
        // queued, and the callers take it with next.
        waitFor("the registration step") { shadowOf(session).peekNextStartedActivity() != null }
        return session
    }

    @Test
    fun firstLoginRegistersTheOperatorsAddressAtAFoodCourt() {
        // An unapproved company with no shop is expected to lead to the operator form.
        val operator = next(firstLogin("N", null), RegisterOperatorActivity::class.java)
        waitFor("the company") { operator.findViewById<XInputText>(R.id.inputText_CompanyName).text == "Demo Trading Co." }
        LoginTestSupport.tap(operator.findViewById<XButton>(R.id.button_NextNext))
        val address = next(operator, RegisterAddressActivity::class.java)
        tap(address.findViewById<View>(R.id.inputText_FoodCourt).findViewById(R.id.cardView))
        val courts = LoginTestSupport.next(address, FoodCourtIdLookupActivity::class.java)
        // The server is expected to offer exactly one food court.
        waitFor("the food courts") { courts.activity.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 1 }
        LoginTestSupport.tapRow(courts.activity, 0)
        // Hands the picked court back to the address screen, which then fills the address from it.
        courts.returnResult()
        // the food court brings its address; the province, district and sub-district lookups select it
        waitFor("the district and sub-district") {
            // The district and sub-district dropdowns are filled by lookups that follow one
            // another, so the test waits for both values.
            address.findViewById<XDropdown>(R.id.dropDown_District).value == 101 && address.findViewById<XDropdown>(R.id.dropDown_Sub_District).value == 1001
        }
        assertEquals("10200", address.findViewById<XInputText>(R.id.inputText_Postal_Code).text)
        // the food court's place type leaves only its floor and room open
        waitFor("the open columns") { address.findViewById<XInputText>(R.id.inputText_Road).readOnly }
        assertFalse(address.findViewById<XInputText>(R.id.inputText_Room).readOnly)
        LoginTestSupport.tap(address.findViewById<XButton>(R.id.button_Save))
        waitFor("the saved address") { address.isFinishing }
        // the company's branch row takes the address (none is added beside it)
        val branch = ShellTestSupport.post("0/CmdGrp3", """{"Point_Id":1}""")["MBranch"].asJsonArray.single().asJsonObject
        // toString() of a JsonElement is its JSON text, so a stored number 51 passes, while the
        // string "51" would print with quotes and fail.
        assertEquals("51", branch["Ship_Place_Id"]?.toString())
        assertEquals("10200", branch["Zip_Code"].asString)
    }

    @Test
    fun firstLoginWithAShopChoosesItsPlatformTypes() {
        // An approved company with shop 1 is expected to lead to choosing the shop's platform
        // types instead of the operator form.
        val types = next(firstLogin("Y", 1), SettingShopTypeActivity::class.java)
        val list = types.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the platform types") { list.adapter?.itemCount == 2 }
        tap(ShellTestSupport.rowWithText(list, "Grocery"))
        LoginTestSupport.tap(types.findViewById<XButton>(R.id.btnConfirm))
        waitFor("the saved types") {
            // singleOrNull keeps the wait going until exactly one platform type is stored, and it
            // must be the one with id 2.
            ShellTestSupport.post("432101/CmdGrp3", """{"Point_Id":1}""")["MShop"].asJsonObject
                .getAsJsonArray("MShopPlatformShopTyp")?.singleOrNull()?.asJsonObject?.get("Platform_Shop_Typ_Id")?.asInt == 2
        }
    }

    @Test
    fun screensTurnedOffAtLaunchWorkWhenTheirFlagIsOn() {
        signIn()
        // BaseApplication turned these off; a build that wants them sets the flags again
        XApp.instance.settingMenu?.changePassword = true
        XApp.instance.settingMenu?.additional?.printer = true
        val settings = start(SettingMenuActivity::class.java)
        val items = settings.findViewById<RecyclerView>(R.id.recyclerView)
        tap(ShellTestSupport.rowWithText(items, settings.getString(R.string.change_password)))
        next(settings, ChangePasswordActivity::class.java)

        tap(settings.findViewById(R.id.cardView_SettingAdditional))
        val additional = next(settings, SettingAdditionalActivity::class.java)
        assertEquals(View.VISIBLE, additional.findViewById<View>(R.id.layout_radioSell_UsePrinter).visibility)
        tap(additional.findViewById(R.id.layout_Printer))
        next(additional, PrinterSettingListingActivity::class.java)
        // No printer has been added in this test, so the manager's list is expected to be empty.
        assertTrue(PrinterManager.getPrinters().isEmpty())
    }

    @Test
    fun myCouponsShowsTheCompanysValidCoupons() {
        signIn()
        val coupons = start(MyCouponActivity::class.java)
        // A tab each for the channel's product coupon and bill discount valid today (not the expired one, nor another channel's).
        waitFor("the coupon answer") { coupons.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)?.tabCount == 2 }
        assertEquals(View.VISIBLE, coupons.findViewById<View>(R.id.pager).visibility)
        // The list exists only after the pager has inflated its first page.
        waitFor("the product coupon") { coupons.findViewById<RecyclerView>(R.id.recyclerView) != null }
        // rowWithText throws an AssertionError when no row shows the coupon's name.
        ShellTestSupport.rowWithText(coupons.findViewById(R.id.recyclerView), "Water 10% off")
    }

    /** The OTP the stand-in sends with a reference (the SMS or e-mail the user reads): its number, in six digits. */
    private fun otpOf(activity: Activity) =
        "%06d".format(activity.findViewById<TextView>(R.id.textView_RefOTP).text.toString().removePrefix("REF").toInt() % 1000000)

    /** Logs in on the login screen: the session screen opens, or the refusal shows. */
    private fun logsIn(user: String, password: String): Boolean {
        // Every call starts its own login screen, so two calls in one test never share queued
        // intents.
        LoginTestSupport.setActivation(true)
        val login = start(LoginERPActivity::class.java)
        type(login, R.id.inputText_EmailOrPhoneNo, user)
        type(login, R.id.inputText_Password, password)
        LoginTestSupport.tap(login.findViewById<XButton>(R.id.button_Login))
        // Waits for either outcome: a screen started for result, or a dialog whose text contains
        // "is wrong".
        waitFor("the login answer") {
            shadowOf(login).peekNextStartedActivityForResult() != null || LoginTestSupport.dialogTexts().any { it.contains("is wrong") }
        }
        // Taking the started intent also removes it; a refused login leaves none, so this returns
        // false.
        return shadowOf(login).nextStartedActivityForResult != null
    }

    @Test
    fun changingMyPasswordWithTheOtpLetsOnlyTheNewOneLogIn() {
        signIn()
        XApp.instance.settingMenu?.changePassword = true
        val settings = start(SettingMenuActivity::class.java)
        tap(ShellTestSupport.rowWithText(settings.findViewById(R.id.recyclerView), settings.getString(R.string.change_password)))
        val change = LoginTestSupport.next(settings, ChangePasswordActivity::class.java).activity
        // The old password must match the signed-in user's current one for the change to go on.
        type(change, R.id.inputText_OldPassword, "Manager123")
        type(change, R.id.inputText_NewPassword, "Renewed123")
        type(change, R.id.inputText_ConfirmNewPassword, "Renewed123")
        LoginTestSupport.tap(change.findViewById<XButton>(R.id.button_Confirm))
        // The confirm button only starts the OTP step; the password change itself comes after the
        // OTP.
        waitFor("the OTP") { shadowOf(change).peekNextStartedActivityForResult() != null }
        val otp = LoginTestSupport.next(change, ChangePasswordOTPActivity::class.java).activity
        // otpOf reads the code from the reference label. For example, REF1234567 gives 1234567 %
        // 1000000 = 234567, and REF42 gives the padded "000042".
        type(otp, R.id.inputText_OTP, otpOf(otp))
        LoginTestSupport.tap(otp.findViewById<XButton>(R.id.button_Confirm))
        waitFor("the change") { LoginTestSupport.dialogTexts().any { it.contains(otp.getString(R.string.change_password_success)) } }

        // After the change only the new password logs in, and the old one is refused.
        assertTrue(logsIn("manager", "Renewed123"))
        assertFalse(logsIn("manager", "Manager123"))
    }

    @Test
    fun selfRegistrationWithTheOtpLogsTheNewUserIn() {
        // the channel registers its users with an OTP
        server.seed().getAsJsonArray("companies")[0].asJsonObject.addProperty("Register_Idx", 1)
        LoginTestSupport.setActivation(true)
        // Clearing the acceptance makes the registration screen show its agreement dialog first.
        XApp.instance.agreementPreferences?.acceptAgreement = false
        val splash = start(SplashActivity::class.java)
        // Takes the splash's login intent off the queue, so the next started screen found is the
        // registration.
        shadowOf(splash).nextStartedActivityForResult // the login, as no user is stored
        // the host starts the registration for the splash's REQ_REGISTER (1), agreement first
        splash.startActivityForResult(RegisterActivity.newInstance(splash, true), 1)
        val register = LoginTestSupport.next(splash, RegisterActivity::class.java)
        val agreement = register.activity.supportFragmentManager.findFragmentByTag("TAG_DIALOG_AGREEMENT")!!.requireView()
        // The accept box is tapped only after the terms page has been requested by the WebView.
        waitFor("the terms") { shadowOf(agreement.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl?.endsWith("/LOCAL/PP_TOS.pdf") == true }
        tap(agreement.findViewById(R.id.cbAccept))
        LoginTestSupport.tap(agreement.findViewById<XButton>(R.id.btnConfirm))
        // Confirming the agreement is expected to store its acceptance at once.
        assertEquals(true, XApp.instance.agreementPreferences?.acceptAgreement)

        // A phone number is typed into the field that also takes an e-mail address.
        type(register.activity, R.id.inputText_Email, "0891234567")
        type(register.activity, R.id.inputText_Password, "Newbie1234")
        type(register.activity, R.id.inputText_ConfirmPassword, "Newbie1234")
        LoginTestSupport.tap(register.activity.findViewById<XButton>(R.id.button_Register))
        waitFor("the OTP step") { shadowOf(register.activity).peekNextStartedActivityForResult() != null }
        val otp = LoginTestSupport.next(register.activity, RegisterOTPActivity::class.java)
        // The reference label is filled from the server's answer; otpOf needs its REF prefix.
        waitFor("the OTP reference") { otp.activity.findViewById<TextView>(R.id.textView_RefOTP).text.startsWith("REF") }
        type(otp.activity, R.id.inputText_OTP, otpOf(otp.activity))
        LoginTestSupport.tap(otp.activity.findViewById<XButton>(R.id.button_OK))
        // The activation dialog names the new login, which is the phone number.
        waitFor("the activation") { LoginTestSupport.dialogTexts().any { it.contains("log in as 0891234567") } }
        LoginTestSupport.tap(otp.activity.supportFragmentManager.findFragmentByTag("TAG_DIALOG_SUBMIT_ACTIVE")!!.requireView().findViewById<View>(R.id.constraint_Button))
        // Results go back child first: the OTP screen to the registration, then the registration
        // to the splash.
        otp.returnResult()
        register.returnResult()

        // The splash then opens the login with the new user's name already filled in.
        val login = LoginTestSupport.next(splash, LoginERPActivity::class.java)
        assertEquals("0891234567", login.activity.findViewById<XInputText>(R.id.inputText_EmailOrPhoneNo).text)
        // No tap is made here; the login is expected to go on by itself with the new credentials.
        waitFor("the new user's login") { shadowOf(login.activity).peekNextStartedActivityForResult() != null }
        // the session proposes the company's rows; the new user goes on with them to the home
        val session = LoginTestSupport.next(login.activity, SettingGlobalSessionActivity::class.java)
        assertEquals("Demo Trading Co.", session.activity.findViewById<XInputText>(R.id.inputText_Company).text)
        LoginTestSupport.tap(session.activity.findViewById<XButton>(R.id.buttonNext))
        waitFor("the session") { session.activity.isFinishing }
        // Returns the session's result to the login, then the login's result to the splash, which
        // then opens the home.
        session.returnResult()
        login.returnResult()
        // the home finds the new user's person and asks for its rights; the profile shows the person
        AuthenticationSingleton.instance.authenticationModel = null
        val home = LoginTestSupport.next(splash, MainPosERPActivity::class.java).activity
        waitFor("the home's person and rights") { AuthenticationSingleton.instance.authenticationModel != null }
        // No dialog may say the new user's person was missing.
        assertFalse(LoginTestSupport.dialogTexts().any { it.contains("was not found") })
        tap(home.findViewById(R.id.cardView_Owner))
        val profile = next(home, EmployeeProfileErpActivity::class.java)
        // With no other name given, the new user's full name is expected to be the phone number it
        // registered with.
        waitFor("the new user's name") { profile.findViewById<TextView>(R.id.textView_FullName).text.toString() == "0891234567" }
        assertEquals("Head Office", profile.findViewById<TextView>(R.id.textView_Department).text.toString())
    }

    @Test
    fun registrationTakesAnEmailAddress() {
        LoginTestSupport.setActivation(true)
        val register = start(RegisterActivity::class.java)
        type(register, R.id.inputText_Email, "newbie@example.com")
        type(register, R.id.inputText_Password, "Newbie1234")
        type(register, R.id.inputText_ConfirmPassword, "Newbie1234")
        // An e-mail address passes the form's checks, so the register button is no longer
        // read-only.
        assertFalse(register.findViewById<XButton>(R.id.button_Register).readOnly)
    }

    @Test
    fun aNewPrinterIsSavedAndListedWithItsConnection() {
        signIn()
        val printers = start(PrinterSettingListingActivity::class.java)
        val list = printers.findViewById<RecyclerView>(R.id.recyclerView)
        // The server starts with one printer, listed with a Bluetooth connection.
        waitFor("the printers") { list.adapter?.itemCount == 1 }
        ShellTestSupport.rowWithText(list, printers.getString(R.string.printer_connect_type) + " : Bluetooth")

        // The search field's right icon opens the form for a new printer.
        tap(printers.findViewById<View>(R.id.inputText_Search).findViewById(R.id.imageView_Right))
        waitFor("the new printer form") { shadowOf(printers).peekNextStartedActivityForResult() != null }
        val form = LoginTestSupport.next(printers, PrinterSettingActivity::class.java)
        // Printer type 0 is the one the list below is expected to show as a LAN connection.
        form.activity.findViewById<XRadioButton>(R.id.radioSell_PrinterType).radioChecked = 0
        type(form.activity, R.id.inputText_PrinterName, "Kitchen printer")
        type(form.activity, R.id.inputText_IpAddress, "127.0.0.1")
        LoginTestSupport.tap(form.activity.findViewById<XButton>(R.id.button_Save))
        waitFor("the saved printer") { form.activity.isFinishing }
        form.returnResult()
        // The list reloads after the form's result and now shows the new printer beside the first
        // one.
        waitFor("the listed printer") { list.adapter?.itemCount == 2 }
        ShellTestSupport.rowWithText(list, printers.getString(R.string.printer_connect_type) + " : LAN")
    }
}
