/*
 * Sets up process-wide state once at app start: it opens shared preferences, copies AppConfig
 * values into XApp's info and production flag, turns off several menu settings, prepares the image
 * cache, resets the theme palette and registers two named Firebase apps. Each group sets fields on
 * XApp.instance and then calls the matching XApp.update method, so the fields must be set before
 * that call. Preferences are opened first because initTheme reads the stored theme from them.
 */
package com.brivitia.erpmobile29

import android.app.Application
import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import brivitia.common.app.XApp
import brivitia.common.app.XTheme
import brivitia.common.preferences.AppPreferences
import brivitia.common.preferences.ThemePreferences
import brivitia.common.utility.ImageCacheUtil

class BaseApplication : Application(), Application.ActivityLifecycleCallbacks {

    override fun onCreate() {
        super.onCreate()

        AppPreferences.init(this, AppConfig.BASE_PREFERENCES_NAME)

        // Every change goes through XApp.instance?, so if no instance exists these fields are
        // skipped while XApp.updateInfo below still runs.
        XApp.instance?.info?.apply {
            // Empty for PROD; any other config gives its environment label, so QA would give "QA".
            // The test compares the enum's URL, so the erp.baseUrlApi property override does not
            // change it, and the isProduction check below works the same way.
            environmentName = if (AppConfig.environmentConfig.baseUrlApi == AppConfig.ApiConfig.PROD.baseUrlApi) ""
            else
                AppConfig.environmentConfig.environment

            // Unlike the environment checks, these getters read the erp.baseUrlApi system property
            // first.
            baseUrl = AppConfig.baseUrl
            baseUrlAPI = AppConfig.baseUrlApi
            baseUrlApiTimeOut = AppConfig.BASE_API_TIMEOUT
            baseImageHeight = AppConfig.BASE_IMAGE_HEIGHT
            baseImageWidth = AppConfig.BASE_IMAGE_WIDTH
            prefixQrPaymentReference3 = AppConfig.PREFIX_QR_PAID_REFERENCE3
        }
        XApp.updateInfo()

        XApp.instance?.isProduction = (AppConfig.environmentConfig.baseUrlApi == AppConfig.ApiConfig.PROD.baseUrlApi)
        XApp.updateIsProduction()

        // Clears the company entry and switches off password change, profile editing, printer,
        // quick sell and minimum price printing; nested fields are skipped when profile or
        // additional is null.
        XApp.instance?.settingMenu?.apply {
            company = null

            changePassword = false

            profile?.edit = false

            additional?.printer = false
            additional?.quickSell = false
            additional?.minimumPricePrint = false
        }
        XApp.updateMenuSetting()


        ImageCacheUtil.instance.initializeCache()

        initTheme()

        // Each Firebase app gets its own name from a string resource, so both exist side by side;
        // initializeApp throws for a name already in use, so this block must run only once per
        // process.
        val optionsNotifyPayment = FirebaseOptions.Builder()
            .setApplicationId(getString(R.string.application_id_notify_payment))
            .setApiKey(getString(R.string.api_key_notify_payment))
            .setDatabaseUrl(getString(R.string.url_notify_payment))
            .build()
        FirebaseApp.initializeApp(this, optionsNotifyPayment, getString(R.string.fire_base_notify_payment))

        val optionsProject = FirebaseOptions.Builder()
            .setApplicationId(getString(R.string.application_id_project))
            .setApiKey(getString(R.string.api_key_project))
            .setDatabaseUrl(getString(R.string.url_project))
            .build()
        FirebaseApp.initializeApp(this, optionsProject, getString(R.string.fire_base_project))

        Log.d("BaseApplication", "onCreate")
    }



    /**
     * Loads the stored theme, or a fresh ThemePreferences when none is stored, overwrites it with
     * the fixed palette and hands it to XTheme.
     */
    private fun initTheme() {
        var theme: ThemePreferences? = AppPreferences.theme
        if (theme == null) {
            theme = ThemePreferences()
        }

        // Always reset the stored theme to the default palette
        theme.isInitial = true

        // Always true here because isInitial was just set, so all 30 colors are rewritten on every
        // launch and any stored palette is replaced.
        if (theme.isInitial) {
            theme.color1 = "#7D181C"
            theme.color2 = "#484848"
            theme.color3 = "#C72127"
            theme.color4 = "#333333"
            theme.color5 = "#484848"
            theme.color6 = "#757575"
            theme.color7 = "#CBCBCB"
            theme.color8 = "#D3D3D3"
            theme.color9 = "#F6F6F6"
            theme.color10 = "#7CB026"
            theme.color11 = "#4A90E2"
            theme.color12 = "#FCFCFC"
            theme.color13 = "#EB4055"
            theme.color14 = "#EB4055"
            theme.color15 = "#1293DB"
            theme.color16 = "#FCFCFC"
            theme.color17 = "#7D181C"
            theme.color18 = "#3C78BD"
            theme.color19 = "#C72127"
            theme.color20 = "#D4DDE3"
            theme.color21 = "#7D181C"

            theme.color22 = "#F98000"
            theme.color23 = "#FCCB00"

            theme.color24 = "#A0ACB7"
            theme.color25 = "#A5C5A2"
            theme.color26 = "#757575"

            theme.color27 = "#DD6241"
            theme.color28 = "#469B5C"

            theme.color29 = "#EB8C4A"
            theme.color30 = "#ACD148"


            // Cleared before XTheme.update so the object handed over is marked as already
            // initialised.
            theme.isInitial = false

            XTheme.update(theme)
        }

        XTheme.theme = theme
    }



    /**
     * Each lifecycle callback only writes a debug line tagged "tacking" and changes no state.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.d("tacking", "onActivityCreated")
    }

    override fun onActivityStarted(activity: Activity) {
        Log.d("tacking", "onActivityStarted")
    }

    override fun onActivityResumed(activity: Activity) {
        Log.d("tacking", "onActivityResumed")
    }

    override fun onActivityPaused(activity: Activity) {
        Log.d("tacking", "onActivityPaused")
    }

    override fun onActivityStopped(activity: Activity) {
        Log.d("tacking", "onActivityStopped")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Log.d("tacking", "onActivitySaveInstanceState")
    }

    override fun onActivityDestroyed(activity: Activity) {
        Log.d("tacking", "onActivityDestroyed")

    }
}
