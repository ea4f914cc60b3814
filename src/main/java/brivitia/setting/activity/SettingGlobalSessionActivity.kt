/*
 * Lets a signed-in user pick a company, department and level from the login response passed in the
 * intent, then saves that choice as the global session and registers the device. initial
 * preselects a choice, the three lookup screens change it through onActivityResult, and the Next
 * button checks it. setGlobalSession then chains setSessionUser, setHardwareInfo and, only when
 * registerIdx is 1, getCompany. Each step starts the next from its success callback. The outcome
 * either finishes with RESULT_OK or opens shop type setup or operator registration. The selection
 * and the company response survive recreation through the saved-instance bundle.
 */
package brivitia.setting.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import java.util.ArrayList

import brivitia.authenticationapi.AuthenticationApi
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.LoginModel
import brivitia.common.model.RegisterDeviceModel
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputText
import brivitia.register.RegisterOperatorActivity
import brivitia.register.company.CompanyApi
import brivitia.register.company.GetCompanyModel
import brivitia.register.global.CompanyLookupActivity
import brivitia.register.global.DepartmentLookupActivity
import brivitia.register.global.LevelLookupActivity
import brivitia.setting.R

private const val TAG_API_GET_COMPANY = "TAG_API_GET_COMPANY"
private const val TAG_API_REGISTER_DEVICE = "TAG_API_REGISTER_DEVICE"
private const val SS_COMPANY = "SS_COMPANY"
private const val SS_DEPARTMENT = "SS_DEPARTMENT"
private const val SS_LEVEL = "SS_LEVEL"
/**
 * These are request codes for screens started here. onActivityResult tells their results apart by
 * these values.
 */
private const val REQ_DEPARTMENT_LOOKUP = 0x01
private const val REQ_LEVEL_LOOKUP = 0x02
private const val REQ_COMPANY_LOOKUP = 0x03
private const val REQ_REGISTER_OPERATOR = 0x04
private const val REQ_SETTING_SHOP_TYPE = 0x05

class SettingGlobalSessionActivity : BaseActivity(), AlertIntervalDialog.Listener.OnDialogDismiss {

    /**
     * This is the current selection. comId, depId and levelId mirror its ids and are the values
     * the lookup filters and onActivityResult compare against.
     */
    private var company: LoginModel.Response.Company? = null
    private var department: LoginModel.Response.Department? = null
    private var level: LoginModel.Response.Level? = null
    /**
     * Set by the getCompany success callback. Both setGlobalSession and onFinishAll read it to
     * choose between shop type setup and finishing.
     */
    var getCompanyModel: GetCompanyModel.Response? = null
    var mDeviceId: Int? = null
    var mApvFlag: String? = null

    /**
     * Writes the names of the current selection into the three inputs. Call it after any change to
     * company, department or level.
     */
    private fun setUI() {
        findViewById<XInputText>(R.id.inputText_Company).setText(company?.comName)
        findViewById<XInputText>(R.id.inputText_Department).setText(department?.depName)
        findViewById<XInputText>(R.id.inputText_Level).setText(level?.levelName)
    }

    private var comId: Int? = null
    private var depId: Int? = null
    private var levelId: Int? = null

    /**
     * Reads the intent on every call instead of caching the value. A missing extra gives null, and
     * every use below goes through safe calls.
     */
    private fun getDataLogin(): LoginModel.Response? {
        return intent.getParcelableExtra(ARG_LOG_IN_DATA)
    }

    private fun getDataFromEditProfile(): Boolean {
        return intent.getBooleanExtra(FROM_EDIT_PROFILE, false)
    }

    /**
     * With exactly one company, department and level, each is picked directly and shown. Unless
     * the screen was opened from edit profile, the session is then saved without waiting for Next.
     * Example: lists of sizes 1, 1, 1 take this branch, while sizes 1, 2, 3 fall through to
     * selection based on the level.
     */
    private fun initial() {

        if (getDataLogin()?.company?.size == 1 && getDataLogin()?.department?.size == 1 && getDataLogin()?.level?.size == 1) {
            company = getDataLogin()?.company?.firstOrNull()
            department = getDataLogin()?.department?.firstOrNull {
                it.comId == company?.comId
            }

            level = getDataLogin()?.level?.firstOrNull {
                it.depId == department?.depId
            }
            comId = company?.comId
            depId = department?.depId
            levelId = level?.levelId
            setUI()
            if (!getDataFromEditProfile())
                setGlobalSession()
            return
        }

        // When editing the profile, preselect the user's current level; otherwise the default one
        var level: LoginModel.Response.Level? = if (getDataFromEditProfile()) {
            getDataLogin()?.level?.firstOrNull {
                it.levelId == XApp.getInstance()?.userInfo?.levelId
            }
        } else {
            getDataLogin()?.level?.firstOrNull {
                it.defaultFlag == "Y"
            }
        }

        val department: LoginModel.Response.Department?
        if (level != null) {
            company = getDataLogin()?.company?.firstOrNull {
                it.comId == level?.comId
            }
            department = getDataLogin()?.department?.firstOrNull {
                it.depId == level?.depId
            }
        } else {
            level = getDataLogin()?.level?.firstOrNull()

            company = getDataLogin()?.company?.firstOrNull {
                it.comId == level?.comId
            }
            department = getDataLogin()?.department?.firstOrNull {
                it.depId == level?.depId
            }
        }
        // The local department and level shadow the fields, so they are copied back explicitly
        // before the ids are derived.
        this.department = department
        this.level = level

        comId = company?.comId
        depId = this.department?.depId
        levelId = this.level?.levelId
        setUI()
    }

    /**
     * Runs under the progress indicator. The steps after device registration run only from its
     * success callback, so nothing beyond that point happens unless the registration reports
     * success.
     */
    private fun setGlobalSession() {
        progress {

            setSessionUser(getDataLogin()) {
                setHardwareInfo {
                    dismissProgress()


                    // Any registerIdx other than 1, including null, ends here with RESULT_OK. Only
                    // 1 goes on to load the company.
                    if (XApp.getInstance()?.info?.registerIdx != 1) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                         getCompany {
                            // apvFlag "Y" with a shop opens shop type (REQ_SETTING_SHOP_TYPE), and "Y"
                            // without a shop finishes. Any other flag, including null, opens operator
                            // registration (REQ_REGISTER_OPERATOR).
                            if (mApvFlag == "Y") {
                                // Only the first shop entry of the company response is checked,
                                // and an empty or missing list counts as having no shop.
                                if (getCompanyModel?.getShopResponseResponse?.firstOrNull()?.shopId != null)
                                // The shop id passed on is the one setSessionUser copied from the
                                // department, not the one in the company response.
                                start(
                                    SettingShopTypeActivity.newInstance(
                                        context = this,
                                        shopId = XApp.getInstance()?.userInfo?.shopId
                                    )
                                    , this, REQ_SETTING_SHOP_TYPE
                                )
                                else {
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }
                            } else
                                start(RegisterOperatorActivity::class.java, this, REQ_REGISTER_OPERATOR)
                        }
                    }
                }
            }
        }
    }

    /**
     * On success, stores the first shop's apvFlag in userInfo (followed by XApp.updateUserInfo)
     * and in mApvFlag. It keeps the whole response in getCompanyModel and then calls onNext.
     * onNext is called only from this success callback.
     */
    fun getCompany(onNext: () -> Unit) {
        CompanyApi().getCompany(
            context = this,
            listener = object : ApiAlertActivityListener<GetCompanyModel.Response>(
                activity = this,
                tag = "TAG_API_GET_COMPANY",
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: GetCompanyModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?,
                ) {
                    XApp.getInstance()?.userInfo?.apvFlag =
                        data?.getShopResponseResponse?.firstOrNull()?.apvFlag
                    XApp.updateUserInfo()
                    mApvFlag = data?.getShopResponseResponse?.firstOrNull()?.apvFlag
                    getCompanyModel = data
                    onNext()
                }
            }
        )
    }

    /**
     * Copies into userInfo the first license's user fields, the selected company, department and
     * level, and the first session id. It then stores the login response as loginData, or an empty
     * Response when data is null, and calls onNext right away. The deviceId set from the company
     * here is overwritten once setHardwareInfo succeeds.
     */
    fun setSessionUser(data: LoginModel.Response?, onNext: () -> Unit) {
        val license = data?.license?.firstOrNull()
        XApp.getInstance()?.userInfo?.apply {
            usrId = license?.usrId
            usrName = license?.usrName
            usrRoleIdx = license?.usrRoleIdx
            comId = this@SettingGlobalSessionActivity.company?.comId
            deviceId = this@SettingGlobalSessionActivity.company?.deviceId
            comName = this@SettingGlobalSessionActivity.company?.comName
            depId = this@SettingGlobalSessionActivity.department?.depId
            depName = this@SettingGlobalSessionActivity.department?.depName
            shopId = this@SettingGlobalSessionActivity.department?.shopId
            levelId = this@SettingGlobalSessionActivity.level?.levelId
            levelName = this@SettingGlobalSessionActivity.level?.levelName
            sessionId = data?.session?.firstOrNull()?.sessionId
            macAddress = XApp.getInstance()?.deviceInfo?.deviceId
            personId = license?.personId
        }
        XApp.updateUserInfo()
        XApp.getInstance()?.loginData = data ?: LoginModel.Response()
        XApp.updateLoginData()
        onNext()
    }

    /**
     * Builds a device registration request from XApp deviceInfo, with deviceTypIdx fixed at 2. On
     * success it stores the first returned device's deviceId in mDeviceId and userInfo, then calls
     * onNext.
     */
    fun setHardwareInfo(onNext: () -> Unit) {

        RegisterDeviceModel.Request().apply {
            brandName = XApp.getInstance()?.deviceInfo?.brand
            ipAddress = XApp.getInstance()?.deviceInfo?.ip
            deviceTypIdx = 2
            macAddress = XApp.getInstance()?.deviceInfo?.deviceId
            deviceName = XApp.getInstance()?.deviceInfo?.deviceName
            osVersion = XApp.getInstance()?.deviceInfo?.osVersion
            productModel = XApp.getInstance()?.deviceInfo?.product
        }.also { requestModel: RegisterDeviceModel.Request ->
            AuthenticationApi().registerDevice(
                context = this@SettingGlobalSessionActivity,
                request = requestModel,
                listener = object : ApiAlertActivityListener<RegisterDeviceModel.Response>(
                    activity = this, tag = "TAG_API_REGISTER_DEVICE"
                ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: RegisterDeviceModel.Response?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        mDeviceId = data?.device?.firstOrNull()?.deviceId
                        XApp.getInstance()?.userInfo?.apply {
                            deviceId = mDeviceId
                        }
                        XApp.updateUserInfo()
                        onNext()
                    }
                }
            )
        }
    }

    private fun setWidgetEvent() {
        // REQ_COMPANY_LOOKUP, REQ_DEPARTMENT_LOOKUP and REQ_LEVEL_LOOKUP are handled by the
        // matching branches in onActivityResult.
        findViewById<XInputText>(R.id.inputText_Company).setOnXClickOnlyClickListener {
            start(
                CompanyLookupActivity.newInstance(
                    this, getDataLogin()?.company ?: arrayListOf(), company?.comId
                ), this, REQ_COMPANY_LOOKUP
            )
        }

        // Only departments of the selected comId are offered. With no login data, the lookup gets
        // an empty list.
        findViewById<XInputText>(R.id.inputText_Department).setOnXClickOnlyClickListener {
            start(
                DepartmentLookupActivity.newInstance(
                    this, getDataLogin()?.department?.filter { it.comId == comId }
                        ?.let { ArrayList(it) } ?: arrayListOf(), department?.depId
                ), this, REQ_DEPARTMENT_LOOKUP
            )
        }

        // Levels are filtered by both comId and depId. While depId is still null, only levels
        // whose depId is also null match.
        findViewById<XInputText>(R.id.inputText_Level).setOnXClickOnlyClickListener {
            start(
                LevelLookupActivity.newInstance(
                    this,
                    getDataLogin()?.level?.filter { it.comId == comId && it.depId == depId }
                        ?.let { ArrayList(it) } ?: arrayListOf(), level?.levelId
                ), this, REQ_LEVEL_LOOKUP
            )
        }

        findViewById<XButton>(R.id.buttonNext).setOnXClickListener {
            // Department and level are checked again here because the company lookup can clear
            // them.
            if (department == null) {
                AlertIntervalDialog.Builder()
                    .setMessage(getString(R.string.Please_Chose_Department))
                    .show(supportFragmentManager)
                return@setOnXClickListener
            }

            if (level == null) {
                AlertIntervalDialog.Builder()
                    .setMessage(getString(R.string.Please_Chose_Level))
                    .show(supportFragmentManager)
                return@setOnXClickListener
            }

            setGlobalSession()
        }
    }

    /**
     * Listeners are attached on every creation, but initial runs only on a first launch. After
     * recreation, the selection comes from onRestoreInstanceState instead.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_global_session)
        setDefaultToolbar(title = getString(R.string.please_specify) + getString(R.string.data))
        setWidgetEvent()
        if (savedInstanceState == null) {
            initial()
        }
    }

    /**
     * When the stored company response has a first shop with a shopId, this opens shop type setup
     * instead of running the inherited onFinishAll. Otherwise it defers to the inherited version.
     */
    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        if (getCompanyModel?.getShopResponseResponse?.firstOrNull()?.shopId != null)
            start(
                SettingShopTypeActivity.newInstance(
                    context = this,
                    shopId = XApp.getInstance()?.userInfo?.shopId
                )
                , this, REQ_SETTING_SHOP_TYPE
            )
        else {
            super.onFinishAll(requestCode, resultCode, data)
        }
    }

    /**
     * The selection objects are saved as Parcelables and the company response as Gson JSON under
     * the key getCompanyModel. onRestoreInstanceState must read the same keys.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelable("SS_COMPANY", company)
        outState.putParcelable("SS_LEVEL", level)
        outState.putParcelable("SS_DEPARTMENT", department)
        outState.putString("getCompanyModel", gsonCreate().toJson(getCompanyModel))
    }

    /**
     * Restores the selection and derives comId, depId and levelId again from it. A missing string
     * makes fromJson return null, and unparsable JSON is caught, so both cases leave
     * getCompanyModel null.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        company = savedInstanceState?.getParcelable("SS_COMPANY")
        department = savedInstanceState?.getParcelable("SS_DEPARTMENT")
        level = savedInstanceState?.getParcelable("SS_LEVEL")
        comId = company?.comId
        depId = department?.depId
        levelId = level?.levelId
        getCompanyModel = try {
            gsonCreate()
                .fromJson(savedInstanceState?.getString("getCompanyModel"), GetCompanyModel.Response::class.java)
        } catch (e: Exception) {
            null
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled, and setUI then refreshes the inputs whatever the
        // request code was.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // A new department picks its level automatically only when exactly one level has
                // that depId. Example: one level with depId 5 gets selected, but with two such
                // levels the previous level stays.
                REQ_DEPARTMENT_LOOKUP -> {
                    depId = data?.getIntOrNull("EXT_DEP_ID")
                    department = getDataLogin()?.department?.firstOrNull {
                        it.depId == depId
                    }
                    if (getDataLogin()?.level?.filter { it.depId == depId }?.size == 1) {
                        level = getDataLogin()?.level?.firstOrNull {
                            it.depId == depId
                        }
                        levelId = level?.levelId
                    }
                }
                REQ_LEVEL_LOOKUP -> {
                    levelId = data?.getIntOrNull("EXT_LEVEL_ID")
                    level = getDataLogin()?.level?.firstOrNull {
                        it.levelId == levelId
                    }
                }
                // A different comId clears the department and level objects. They are picked again
                // only when the company has exactly one department and that department has exactly
                // one level. Choosing the same comId keeps the old department and level unless
                // those single-entry rules replace them.
                REQ_COMPANY_LOOKUP -> {
                    if (comId != data?.getIntOrNull("EXT_COM_ID")) {
                        department = null
                        level = null
                    }
                    comId = data?.getIntOrNull("EXT_COM_ID")
                    company = getDataLogin()?.company?.firstOrNull {
                        it.comId == comId
                    }
                    if (getDataLogin()?.department?.filter { it.comId == comId }?.size == 1) {
                        department = getDataLogin()?.department?.firstOrNull {
                            it.comId == comId
                        }
                        depId = department?.depId
                        if (getDataLogin()?.level?.filter { it.comId == comId && it.depId == depId }?.size == 1) {
                            level = getDataLogin()?.level?.firstOrNull {
                                it.comId == comId && it.depId == depId
                            }
                            levelId = level?.levelId
                        }
                    }
                }
                REQ_REGISTER_OPERATOR -> {
                    // After operator registration, the screen closes only when the login data had
                    // a single company, department and level. No setResult call happens on this
                    // path.
                    if (getDataLogin()?.company?.size == 1 && getDataLogin()?.department?.size == 1 && getDataLogin()?.level?.size == 1) {
                        finish()
                    }
                }
                REQ_SETTING_SHOP_TYPE -> {
                    val intent = Intent()
                    // Passes the shop type screen's isFromSettingShopType on to this screen's
                    // caller, using false when the extra is absent. A null data intent stores a
                    // null extra.
                    intent.putExtra("isFromSettingShopType",data?.getBooleanExtra("isFromSettingShopType",false))
                    setResult(Activity.RESULT_OK,intent)
                    finish()
                }

            }
            setUI()
        }
    }

    companion object {
        private const val ARG_LOG_IN_DATA = "EXT_LOG_IN_DATA"
        private const val FROM_EDIT_PROFILE = "FROM_EDIT_PROFILE"

        /**
         * Builds the intent that getDataLogin and getDataFromEditProfile read. When
         * fromEditProfile is true, initial preselects the user's current level and skips the
         * automatic session save.
         */
        fun newInstance(
            context: Context, dataLogIn: LoginModel.Response?, fromEditProfile: Boolean = false
        ): Intent {
            return Intent().also {
                it.setClass(context, SettingGlobalSessionActivity::class.java)
                it.putExtra(ARG_LOG_IN_DATA, dataLogIn)
                it.putExtra(FROM_EDIT_PROFILE, fromEditProfile)
            }
        }
    }
}
