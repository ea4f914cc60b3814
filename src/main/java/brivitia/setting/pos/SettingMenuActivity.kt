/*
 * Runs the settings screen: it builds a menu list from the role and setting flags held on
 * XApp.instance, shows it in a recycler, and opens another screen when an entry is tapped. It also
 * drives the PIN-lock and fingerprint switches and the sign-out flow. onCreate wires the
 * listeners, fills menuItem, syncs the switches, then attaches the adapter, so the list is already
 * filled when the adapter first gets it. Sign-out goes through a confirmation dialog whose right
 * button calls logout. Results from the PIN screen come back through onActivityResult and
 * onFinishAll, which both re-read the stored PIN to set the switch.
 */
package brivitia.setting.pos

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_setting_menu.*
import org.json.JSONObject
import brivitia.authenticationapi.AuthenticationApi
import brivitia.authenticationapi.LogoutModel
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.register.ChangePasswordActivity
import brivitia.setting.R
import brivitia.setting.adapter.SettingMenuRecyclerAdapter
import brivitia.setting.common.PinSettingActivity
import brivitia.settingapi.SettingMenuModel

/**
 * The API tag lets onApiAlertDialogConnectionLostRightClick recognise a retry of the logout
 * request, and the dialog tag lets onAlertDialog2ButtonRightClick recognise the sign-out
 * confirmation.
 */
private const val TAG_API_LOGOUT = "TAG_API_LOGOUT"
private const val TAG_DIALOG_LOGOUT = "TAG_DIALOG_LOGOUT"

/**
 * Request codes passed to start for the PIN and password screens, and matched again in
 * onActivityResult and onFinishAll.
 */
private const val REQ_CLEAR_PASSWORD = 2
private const val REQ_SET_PASSWORD = 1
private const val REQ_CHANGE_PASSWORD = 3

class SettingMenuActivity : BaseActivity(), ApiDialog.OnApiAlertListener, AlertDialog2.Listener.OnButtonClick {
    /**
     * Entries shown by the recycler; this same list object is handed to the adapter in setAdepter.
     */
    private var menuItem = ArrayList<SettingMenuModel.Response>()

    /**
     * True only on API 23 or higher when the package manager reports the fingerprint feature; any
     * exception from the check counts as no sensor.
     */
    private fun isSensorAvailable(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
            } catch (e: Exception) {
                false
            }
        } else {
            false
        }
    }

    /**
     * User info is cleared and all screens are finished right after api.logout returns, whatever
     * the request's outcome, because every listener callback below is empty.
     */
    private fun logout() {
        val api = AuthenticationApi()
        api.logout(
            this,
            LogoutModel.Request().apply {
                // Null when no user info is loaded; it is passed on as is.
                sessionId = XApp.instance?.userInfo?.sessionId
            },
            object :
                ApiAlertActivityListener<LogoutModel.Response>(this, TAG_API_LOGOUT) {
                override fun failure(
                    url: String,
                    params: JSONObject?,
                    e: Exception
                ) {
                }

                override fun error(
                    oResponse: ServiceResponse,
                    data: LogoutModel.Response?
                ) {
                }

                override fun badRequest(
                    oResponse: ServiceResponse,
                    data: LogoutModel.Response?
                ) {
                }

                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: LogoutModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                }

                override fun alertError(
                    oResponse: ServiceResponse,
                    data: LogoutModel.Response?,
                    title: String?,
                    message: String?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                }

                override fun onFailure(
                    url: String,
                    params: JSONObject?,
                    e: Exception
                ) {
                }
            }
        )
        XApp.clearUserInfo()
        finishAll()
    }

    /**
     * Appends to menuItem and never clears it. The company entry (objId 1) needs role index 1 and
     * non-null company settings, and change password (objId 3) needs the flag to be exactly true.
     * Example: role 2 with changePassword true gives one entry, objId 3.
     */
    private fun mockMenu() {
        if ((XApp.instance?.userInfo?.usrRoleIdx == 1)) {
            if (XApp.instance?.settingMenu?.company != null) {
                menuItem.add(SettingMenuModel.Response().apply {
                    objId = 1; menuName = getString(R.string.company_detail)
                })
            }
        }

        if (XApp.instance?.settingMenu?.changePassword == true) {
            menuItem.add(SettingMenuModel.Response().apply {
                objId = 3
                menuName = getString(R.string.change_password)
            })
        }
    }

    /**
     * The first call sets the layout and creates the adapter with its click routing; any later
     * call only hands the list back to the existing adapter and refreshes it.
     */
    private fun setAdepter() {
        if (this.recyclerView.adapter == null) {
            recyclerView.setLinearVertical(this)
            (SettingMenuRecyclerAdapter(menuItem)).also { adepter ->
                recyclerView.adapter = adepter
                adepter.setOnItemClickListener { _, item ->
                    when (item?.objId ?: 0) {
                        1 -> start(
                            if (XApp.instance?.info?.registerIdx == 1)
                                SettingOperatorActivity::class.java
                            else
                                SettingShopActivity::class.java, this
                        )
                        2 -> start(SettingSystemActivity::class.java, this)
                        // Started with a request code so that its result reaches onFinishAll,
                        // where REQ_CHANGE_PASSWORD is consumed without action.
                        3 -> start(ChangePasswordActivity::class.java, this, REQ_CHANGE_PASSWORD)
                    }
                }
            }
        } else {
            ((recyclerView.adapter) as? SettingMenuRecyclerAdapter)?.apply {
                // Refreshes the whole list rather than single rows.
                data = menuItem; notifyDataSetChanged()
            }
        }
    }

    private fun setEvent() {
        cardView_SettingAdditional.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                start(SettingAdditionalActivity::class.java, this@SettingMenuActivity)
            }
        })

        // Only shows the confirmation; the logout itself happens when its right button is clicked.
        button_Logout.setOnXClickListener {
            AlertDialog2.Builder(
                getString(R.string.sign_out),
                getString(R.string.question_sign_out)
            )
                .show(supportFragmentManager, TAG_DIALOG_LOGOUT)
        }

        switch_PinPassword.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The switch's current state picks the mode: off opens the PIN screen to set a
                // PIN, on opens it to clear the PIN. The switch is not flipped here; it is reset
                // from the stored PIN when the result returns.
                if (!switch_PinPassword.getChecked()) {
                    start(
                        PinSettingActivity.newInstance(
                            this@SettingMenuActivity,
                            PinSettingActivity.Companion.Mode.SetPassword
                        ), this@SettingMenuActivity, REQ_SET_PASSWORD
                    )
                } else {
                    start(
                        PinSettingActivity.newInstance(
                            this@SettingMenuActivity,
                            PinSettingActivity.Companion.Mode.ClearPassword
                        ), this@SettingMenuActivity, REQ_CLEAR_PASSWORD
                    )
                }
            }
        })

        switch_fingerprint.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Inverts the current state in both XApp and the switch, then persists it.
                // Example: unchecked (or a null switch) gives useFingerPrint = true and a checked
                // switch.
                val isUseFingerPrint: Boolean = switch_fingerprint?.getChecked() ?: false
                XApp.instance?.useFingerPrint = !isUseFingerPrint
                switch_fingerprint?.setChecked(!isUseFingerPrint)
                XApp.updateUseFingerPrint()
            }
        })
    }

    private fun setUI() {
        // A null or empty stored PIN leaves the PIN switch off. The fingerprint row is shown only
        // when a sensor exists and the PIN switch is on.
        switch_PinPassword.setChecked(XApp.instance?.pinPassword?.isNotEmpty() ?: false)
        layout_set_fingerprint.visibility = if (isSensorAvailable() && switch_PinPassword.getChecked()) View.VISIBLE else View.GONE
        switch_fingerprint.setChecked(XApp.instance?.useFingerPrint ?: false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_menu)

        setDefaultToolbar(getString(R.string.setting))
        setEvent()
        mockMenu()
        setUI()
        setAdepter()

        // Only a value of exactly true shows the PIN row; false or null hides it.
        if (XApp.instance?.settingMenu?.pinLock == true) {
            layout_set_PinPassword.visibility = View.VISIBLE
        } else {
            layout_set_PinPassword.visibility = View.GONE
        }
        if (XApp.instance?.settingMenu?.additional != null) {
            layout_Additional.visibility = View.VISIBLE
        } else {
            layout_Additional.visibility = View.GONE
        }
    }

    fun checkSession(): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a clear-PIN result with RESULT_OK is handled here. It re-reads the stored PIN, and
        // the fingerprint row is hidden once the PIN is gone.
        when (requestCode) {
            REQ_CLEAR_PASSWORD -> {
                if (resultCode == Activity.RESULT_OK) {
                    switch_PinPassword.setChecked(XApp.instance?.pinPassword?.isNotEmpty() ?: false)
                    layout_set_fingerprint.visibility =
                        if (!isSensorAvailable() || !switch_PinPassword.getChecked()) View.GONE else View.VISIBLE
                }
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // Retrying from the connection-lost dialog sends the logout again for the logout tag.
        when (tag) {
            TAG_API_LOGOUT -> {
                logout()
            }
        }
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        // The dialog is dismissed for any tag; only the sign-out tag goes on to logout.
        dialog?.dismiss()
        when (tag) {
            TAG_DIALOG_LOGOUT -> {
                logout()
            }
        }
    }
    /**
     * A set-PIN result refreshes the switch and the fingerprint row whatever the result code.
     * Clear and change-password results are consumed with no action, and every other code goes to
     * the base class.
     */
    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQ_SET_PASSWORD -> {
                switch_PinPassword.setChecked(XApp.instance?.pinPassword?.isNotEmpty() ?: false)
                layout_set_fingerprint.visibility = if (!isSensorAvailable() || !switch_PinPassword.getChecked()) View.GONE else View.VISIBLE
            }
            REQ_CLEAR_PASSWORD, REQ_CHANGE_PASSWORD -> {
            }
            else -> {
                super.onFinishAll(requestCode, resultCode, data)
            }
        }
    }
}
