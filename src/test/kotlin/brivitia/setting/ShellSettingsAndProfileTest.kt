package brivitia.setting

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
import brivitia.register.RegisterOperatorActivity
import brivitia.setting.activity.MyCouponActivity
import brivitia.setting.activity.SettingGlobalSessionActivity
import brivitia.setting.common.PinSettingActivity
import brivitia.setting.pos.SettingAdditionalActivity
import brivitia.setting.pos.SettingMenuActivity
import com.brivitia.erpmobile29.R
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
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        server = ShellTestSupport.startServer()
    }

    @After
    fun tearDown() {
        server.stop()
        // the app object outlives a test: leave every screen in the default (scanner) mode
        XApp.updateCommonSetting(brivitia.common.preferences.CommonSettingPreferences())
        ShellTestSupport.releaseFirebaseApps()
    }

    private fun pinMode(intent: android.content.Intent) =
        PinSettingActivity.Companion.Mode.values()[intent.getIntExtra("ARG_TYPE", -1)]

    @Test
    fun pinSwitchSetsAPinWhenOffAndClearsItWhenOn() {
        signIn(pin = "")
        val settings = start(SettingMenuActivity::class.java)
        tap(settings.findViewById(R.id.switch_PinPassword))
        assertEquals(PinSettingActivity.Companion.Mode.SetPassword, pinMode(shadowOf(settings).nextStartedActivity))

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
        additional.findViewById<XRadioButton>(R.id.radioSell_scan_type).radioChecked = 1
        type(additional, R.id.inputText_DelayScan, "1.5")
        additional.finish()
        assertEquals(ModeScan.Camera, XApp.instance.commonSetting?.modeScan)
        assertEquals(1500L, XApp.instance.commonSetting?.cameraDelay)
    }

    @Test
    fun logOutSignsTheUserOutAfterConfirming() {
        signIn()
        val settings = start(SettingMenuActivity::class.java)
        tap(settings.findViewById<View>(R.id.button_Logout).findViewById(R.id.cardView))
        val dialog = ShadowDialog.getLatestDialog()
        tap(dialog.findViewById(R.id.constraint_ButtonRight))
        assertNull(XApp.instance.userInfo.usrId)
        assertTrue(settings.isFinishing)
    }

    @Test
    fun profileShowsThePersonAndOffersQrAndLevelChange() {
        signIn()
        val profile = start(EmployeeProfileErpActivity::class.java)
        waitFor("the person") { profile.findViewById<TextView>(R.id.textView_FullName).text.toString() == "Mary Manager" }
        assertEquals("Head Office", profile.findViewById<TextView>(R.id.textView_Department).text.toString())

        tap(profile.findViewById(R.id.cardView_Qr))
        val qr = profile.supportFragmentManager.fragments.filterIsInstance<QrUqDialogFragment>().single()
        idle()
        assertEquals("Demo Trading Co.", qr.requireView().findViewById<TextView>(R.id.textView_ComName).text.toString())
        qr.dismiss()
        idle()

        // the seed's manager has two departments, so the level card is offered
        tap(profile.findViewById(R.id.constraint_ButtonEditChangeLevel))
        next(profile, SettingGlobalSessionActivity::class.java)
    }

    @Test
    fun registrationLoadsTheCompanyIntoTheOperatorForm() {
        signIn()
        val operator = start(RegisterOperatorActivity::class.java)
        waitFor("the company name") {
            operator.findViewById<View>(R.id.inputText_CompanyName)
                .findViewById<TextView>(R.id.editText_Text).text.toString() == "Demo Trading Co."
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
        assertTrue(PrinterManager.getPrinters().isEmpty())
    }

    @Test
    fun myCouponsShowsEmptyStateWithoutCoupons() {
        signIn()
        val coupons = start(MyCouponActivity::class.java)
        waitFor("the coupon answer") { coupons.findViewById<View>(R.id.flEmptyData)?.visibility == View.VISIBLE }
    }
}
