/*
 * Acts as the launch screen and the router between the login, PIN and main POS screens. onCreate
 * records device details into XApp, then gotoPage picks the first screen from the saved user id
 * and PIN and starts it for a result. onActivityResult uses the request code to decide what
 * follows each screen, so the splash stays beneath them as coordinator and finishes itself when a
 * screen ends without the expected result.
 */
package com.brivitia.erpmobile29

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import com.brivitia.loginerp.LoginERPActivity
import com.brivitia.mainerp.MainPosERPActivity
import brivitia.common.activity.BaseActivity
import brivitia.common.activity.XActivity
import brivitia.common.app.XApp
import brivitia.common.preferences.InformationDevicePreferences
import brivitia.common.utility.MobileInformationUtil
import brivitia.common.utility.getMobileId
import brivitia.common.utility.getPhoneName
import brivitia.common.utility.start
import brivitia.setting.common.PinSettingActivity

/**
 * Request codes tie each result back to the screen that produced it; they must stay distinct for
 * the when in onActivityResult.
 */
private const val REQ_REGISTER = 1

private const val REQ_LOGIN = 2

private const val REQ_MAIN_POS = 3

private const val REQ_PIN_LOGIN = 4

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        hideStatusBar()
        // Blocks the calling thread for 1000 ms before base setup runs, holding the splash on
        // screen.
        SystemClock.sleep(1000)

        super.onCreate(savedInstanceState)

        getDeviceInformation()

        gotoPage()
    }

    @SuppressLint("MissingPermission")
    private fun getDeviceInformation() {
        val info = InformationDevicePreferences()

        info.deviceId = applicationContext.getMobileId();
        info.ip = MobileInformationUtil().iPAddress
        info.macAddress = MobileInformationUtil().mACAddress
        info.deviceName = applicationContext.getPhoneName()
        info.brand = Build.BRAND
        info.product = Build.PRODUCT
        info.osVersion = Build.VERSION.SDK_INT.toString()
        // Version values are literals rather than read from the package, so they must be updated
        // by hand with each release.
        info.appVersion = "2.30.0.31"
        info.versionCode = 31
        info.applicationId = "com.brivitia.erpmobile29"

        XApp.updateDeviceInfo(info)
    }

    private fun gotoPage() {

        // A non-null usrId counts as signed in; any pinPassword other than the empty string, null
        // included, routes through PIN entry before the main screen.
        if (XApp.instance?.userInfo?.usrId != null) {
            if (XApp.instance?.pinPassword != "") {
                start(
                    PinSettingActivity.newInstance(
                        this,
                        PinSettingActivity.Companion.Mode.PinLogin
                    ), this, REQ_PIN_LOGIN
                )
            } else {
                start(MainPosERPActivity::class.java, this, REQ_MAIN_POS)
            }
        } else {
            start(LoginERPActivity::class.java, this, REQ_LOGIN)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQ_REGISTER -> {
                if (resultCode != Activity.RESULT_OK) {
                    finish()
                } else {
                    // Auto-login needs this extra set to true; the username and password extras
                    // are then forwarded to the login screen and are null if absent.
                    if (data != null && data.getBooleanExtra("LOGIN_AUTO_LOGIN_FLAG", false)) {
                        val username = data.getStringExtra("LOGIN_USERNAME")
                        val password = data.getStringExtra("LOGIN_PASSWORD")
                        // Always true at this point, since the branch is entered only when the
                        // same extra was true.
                        val autoLoginFlag = data.getBooleanExtra("LOGIN_AUTO_LOGIN_FLAG", false)

                        start(
                            LoginERPActivity.newInstance(this, username, password, autoLoginFlag)
                            , this, REQ_LOGIN
                        )
                    } else {
                        start(LoginERPActivity::class.java, this, REQ_LOGIN)
                    }
                }
            }
            REQ_LOGIN -> {
                if (resultCode != Activity.RESULT_OK) {
                    finish()
                } else {
                    start(MainPosERPActivity::class.java, this, REQ_MAIN_POS)
                }
            }
            REQ_MAIN_POS -> {
                // RESULT_FINISH_ALL from the main screen sends the user back to login; any other
                // result ends the splash and with it this flow.
                if (resultCode == XActivity.RESULT_FINISH_ALL) {
                    start(
                        LoginERPActivity::class.java, this, REQ_LOGIN
                    )
                } else {
                    finish()
                }
            }
            REQ_PIN_LOGIN -> {
                if (resultCode == Activity.RESULT_OK) {
                    start(
                        MainPosERPActivity::class.java, this, REQ_MAIN_POS
                    )
                } else {
                    finish()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

}
