/*
 * Runs the POS home screen. setMenu builds a fixed list of tiles, setMenuByConfig filters it by
 * the ids AuthenticationSingleton marks as hidden, and setAdapter shows the result in a grid; the
 * drawer holds only the settings entry. Every resume passes OnResumeAction to getVersion as the
 * step to run after the version check, and the notification bell is loaded when the options menu
 * is created. Each API call and dialog carries a string tag, and the dialog callbacks dispatch on
 * those tags to retry, exit or open the store. menuPos, cmdGrp3Person and currentVersionServer are
 * saved and restored, so a recreated screen keeps its tiles without rebuilding them.
 */
package brivitia.pos

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.activity.XActivity
import kotlinx.android.synthetic.main.activity_main_pos_erp.*
import brivitia.appinfoapi.AppInfoApi
import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.theme.getColorResourceNameTheme
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.applicationExit
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.getResourceEntryName
import brivitia.common.utility.gotoGooglePlay
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.pullLeftPushRight
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.master.authentication.AuthenticationSingleton
import brivitia.master.employee.EmployeeProfileErpActivity
import brivitia.masterapi.employee.CmdGrp3Model
import brivitia.masterapi.employee.EmployeeApi
import brivitia.notifications.NotificationsActivity
import brivitia.notificationsapi.GetTNotiModel
import brivitia.notificationsapi.NotificationApi
import brivitia.pos.adapter.MenuInSlideRecyclerAdapter
import brivitia.pos.adapter.MenuRecyclerAdapterLarge
import brivitia.posapi.master.MenuPosModel
import brivitia.setting.pos.SettingMenuActivity
import brivitia.shopmasterapi.shop.ShopApi
import brivitia.shopmasterapi.shop.ShopMasterModel

/**
 * Tags name each call or dialog so the shared callbacks below can tell which one failed or was
 * clicked. The non-private ones can be used by other files in brivitia.pos.
 */
const val TAG_API_SHOP_MASTER = "TAG_API_SHOP_MASTER"
const val TAG_API_MPS_SHOP_MASTER = "TAG_API_MPS_SHOP_MASTER"
const val TAG_API_GET_T_NOTI = "TAG_API_GET_T_NOTI"
const val TAG_API_GET_COMPANY = "TAG_API_GET_COMPANY"
const val TAG_API_SALE_INVOICE_CMD3 = "TAG_API_SALE_INVOICE_CMD3"
private const val TAG_API_PERSON_OBJECT = "TAG_API_PERSON_OBJECT"
private const val TAG_API_SYSTEM_ROLL_TYPE_IDX = "TAG_API_SYSTEM_ROLL_TYPE_IDX"
private const val TAG_API_CMD_GRP_3_PERSON = "TAG_API_CMD_GRP_3_PERSON"
private const val TAG_API_PROD_CMD_GRP_1 = "TAG_API_PROD_CMD_GRP_1"
private const val TAG_API_PROD_FAVORITE_CMD_GRP_1 = "TAG_API_PROD_FAVORITE_CMD_GRP_1"

private const val TAG_API_APP_VERSION = "TAG_API_APP_VERSION"

private const val TAG_DIALOG_HAVE_NEW_VERSION = "TAG_DIALOG_HAVE_NEW_VERSION"
private const val TAG_DIALOG_REQUIRE_UPDATE = "TAG_DIALOG_REQUIRE_UPDATE"

private const val TAG_DIALOG_OUT_APP = "TAG_DIALOG_OUT_APP"
private const val TAG_DIALOG_SYSTEM_CLOSE = "TAG_DIALOG_SYSTEM_CLOSE"

/**
 * For tiles that open a screen, each REQ_ value is both the tile's menuId and the request code of
 * that screen, so openMenu and onFinishAll compare against the same numbers.
 */
private const val REQ_SELECT_SHOP = 0
private const val REQ_SELL_MENU = 1
private const val REQ_SETTING_MENU = 2
private const val REQ_WAREHOUSE_MENU = 3
private const val REQ_ANALYSIS_MENU = 4
private const val REQ_MASTER_DATA_MENU = 5
private const val REQ_SETTING_COMPANY = 6
private const val REQ_PURCHASE_MENU = 7
private const val REQ_MASTER_PRODUCT = 8
private const val REQ_SHIPMENT_CONFIRM = 9
private const val REQ_CONSIGN_MENU = 10

private const val REQ_NOTIFICATIONS_MENU = 99

/**
 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState. A key changed in only one
 * place would restore nothing.
 */
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_MENU_POS = "SS_MENU_POS"
private const val SS_CURRENT_VERSION_SERVER = "SS_CURRENT_VERSION_SERVER"

/**
 * The POS home: the sell, product, analysis and master-data tiles, the settings drawer and the
 * notification bell.
 */
class MainPosActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener,
    AlertDialog.Listener.OnButtonClick,
    AlertDialog2.Listener.OnButtonClick {
    /**
     * Full tile list before rights filtering. It is a var because onRestoreInstanceState swaps in
     * the saved list.
     */
    private var menuPos: ArrayList<MenuPosModel.Response> = arrayListOf()
    /**
     * Drawer entries. They are not saved, since setMenuSlide refills this list in every onCreate
     * of a new instance.
     */
    private val menuPosInSlide: ArrayList<MenuPosModel.Response> = arrayListOf()
    /**
     * Last person response from getPerson, kept for Session.clear when the user confirms leaving.
     */
    private var cmdGrp3Person: CmdGrp3Model.Response? = null
    /**
     * Saved and restored with the state but not assigned in this class. It is internal, so code
     * elsewhere in the module can set it.
     */
    internal var currentVersionServer: Int? = null
    /**
     * Only read here, when the bell opens NotificationsActivity, and it may still be null at that
     * point.
     */
    internal var mGetTNotiModel: ArrayList<GetTNotiModel.Response.TNotiResponse>? = null
    /**
     * The inflated options menu, kept so a notification retry can run without a new
     * onCreateOptionsMenu.
     */
    private var mMenu: Menu? = null

    //--------------------------------------------------------------------------Bind widget
    private fun bindWidget() {
        // The column count comes from a string resource parsed with toInt. It can therefore differ
        // by configuration, and it throws NumberFormatException if the value is not an integer.
        val nColNo = getString(R.string.item_main_menu).toInt()
        val layoutManager = GridLayoutManager(this, nColNo)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager
        // Nested scrolling is off, so the grid does not run its own nested scroll inside its
        // parent.
        recyclerView.isNestedScrollingEnabled = false
    }

    //--------------------------------------------------------------------------Config
    internal fun configMenu(onNext: () -> Unit) {
        // onApiAlertDialogConnectionLostRightClick matches this tag to call configMenu again. The
        // adapter is rebuilt only after authentication returns, so the tiles follow the newest
        // hidden ids.
        AuthenticationSingleton.instance?.getAuthentication(this, "TAG_API_PERSON_OBJECT") {
            setAdapter()
            onNext()
        }
    }

    //--------------------------------------------------------------------------API GetPerson
    internal fun getPerson(onNext: () -> Unit) {
        val request = CmdGrp3Model.Request()
        // View mode 0 and the activity's current controlSession go with the request; onSession
        // below replaces controlSession before a retry.
        request.viewMode = 0
        request.controlSessionRequest = controlSession
        val personId = XApp.instance?.userInfo?.personId
        val api = EmployeeApi(personId)
        api.cmdGrp3(this, request, object : ApiAlertActivityListener<CmdGrp3Model.Response>(this,
            "TAG_API_CMD_GRP_3_PERSON") {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: CmdGrp3Model.Response?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                // Stored before the image loads, so a later exit can pass it to Session.clear. The
                // picture id comes from the first person row, or is null when there is none.
                cmdGrp3Person = data
                val personData = data?.mPerson?.firstOrNull()
                imageView_Profile.loadUrl(this@MainPosActivity, getUrlImgMPicture(personData?.personGrpPict))
                onNext()
            }
        })
    }

    //--------------------------------------------------------------------------Url Image
    private fun getUrlImgMPicture(prodGrpPict: Int? = null): String {
        // baseUrlAPI is joined to the path with no separator, so it must end with a slash. The
        // argument fills the Prod_Grp_Pict query value.
        XApp.instance?.info.let {
            return "${it?.baseUrlAPI}ImageMaster/Img_MPicture?key=${it?.chName}&Prod_Grp_Pict=${prodGrpPict}"
        }
    }

    //--------------------------------------------------------------------------API
    private fun getVersion(onNext: () -> Unit) {
        // The activity is passed both as context and as the alert host, and onNext is handed on to
        // GetVersionListener.
        AppInfoApi().appVersion(this, GetVersionListener(this, onNext, this, TAG_API_APP_VERSION))
    }

    private fun getNotification(menu: Menu) {
        // The request always carries an empty TNotiRequest, and the listener also receives the
        // menu.
        val request = GetTNotiModel.Request(GetTNotiModel.Request.TNotiRequest())
        NotificationApi().getTNoti(this, request, NotificationBadgeListener(this, menu, this, TAG_API_GET_T_NOTI))
    }

    /**
     * The shops of this user; CallSellShopListener goes on to the only shop or to the picker.
     */
    private fun callSellShop() {
        showLoadingProgress(this, supportFragmentManager)
        val request = ShopMasterModel.Request().apply {
            // Shops are requested for the logged-in company and person; either id is null if XApp
            // has no user info.
            comId = XApp.instance?.userInfo?.comId
            personId = XApp.instance?.userInfo?.personId
        }
        ShopApi().getShopMaster(this, request, CallSellShopListener(this, this, TAG_API_SHOP_MASTER))
    }

    //--------------------------------------------------------------------------Initial
    private fun initial() {
        setMenu()
        setAdapter()
    }

    //--------------------------------------------------------------------------Open Menu
    private fun openMenu(data: MenuPosModel.Response) {
        // menuId decides the action, and ids not listed here are ignored.
        when (data.menuId) {
            REQ_SELL_MENU -> callSellShop()
            REQ_MASTER_PRODUCT -> {
                // Product screens start through an action object after the progress is shown,
                // while the sell tile goes through the shop lookup instead.
                showLoadingProgress(this, supportFragmentManager)
                CmdGrp1ProductAction(this).invoke()
            }
            REQ_PRODUCT_FAVORITE -> {
                showLoadingProgress(this, supportFragmentManager)
                CmdGrp1ProductFavoriteAction(this).invoke()
            }
            // Started with the tile's own id as the request code, so results come back under the
            // same number.
            REQ_ANALYSIS_MENU -> start(AnalysisMenuActivity::class.java, this, REQ_ANALYSIS_MENU)
            REQ_MASTER_DATA_MENU -> start(MasterDataMenuActivity::class.java, this, REQ_MASTER_DATA_MENU)
            REQ_SETTING_MENU -> start(SettingMenuActivity::class.java, this, REQ_SETTING_MENU)
        }
    }

    //--------------------------------------------------------------------------setAdapter
    private fun setAdapter() {
        // The first call creates the adapter with a click handler. Later calls reuse it and
        // replace its data with a freshly filtered list. An adapter of any other type is left as
        // it is.
        when (val adapter = recyclerView.adapter) {
            null -> {
                val recyclerAdapter = MenuRecyclerAdapterLarge(setMenuByConfig(), object :
                    MenuRecyclerAdapterLarge.OnItemClickListener {
                    override fun onItemClick(data: MenuPosModel.Response) {
                        openMenu(data)
                    }
                })
                recyclerView.adapter = recyclerAdapter
            }
            is MenuRecyclerAdapterLarge -> {
                adapter.data = setMenuByConfig()
                adapter.notifyDataSetChanged()
            }
        }
    }

    //--------------------------------------------------------------------------setAdapter Slide
    private fun setAdapterSlide() {
        // Follows the same create-once-then-refresh pattern as setAdapter, but the drawer list is
        // used unfiltered.
        if (RecyclerView_Menu.adapter == null) {
            RecyclerView_Menu.setLinearVertical(this)
            val adapter = MenuInSlideRecyclerAdapter(menuPosInSlide)
            RecyclerView_Menu.adapter = adapter
            adapter.setOnItemClickListener { _, data ->
                openMenu(data)
            }
        } else {
            when (val adapter = RecyclerView_Menu.adapter) {
                is MenuInSlideRecyclerAdapter -> {
                    adapter.data = menuPosInSlide
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    //--------------------------------------------------------------------------setEvent
    private fun setEvent() {
        cardView_Owner.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                start(EmployeeProfileErpActivity::class.java, this@MainPosActivity)
            }
        })
    }

    //--------------------------------------------------------------------------setMenu
    private fun setMenu() {
        // Appends, so it must run once per list; onCreate calls it only when there is no saved
        // state. Every tile uses the same drawable for its active and inactive images.
        menuPos.add(MenuPosModel.Response().apply {
            menuId = REQ_SELL_MENU
            menuName = getString(R.string.sell)
            image_active = R.drawable.pos_sell
            image_non_active = R.drawable.pos_sell
            obj_Id = intArrayOf(262101)
        })
        menuPos.add(MenuPosModel.Response().apply {
            menuId = REQ_MASTER_PRODUCT
            menuName = getString(R.string.product)
            image_active = R.drawable.pos_product
            image_non_active = R.drawable.pos_product
            obj_Id = intArrayOf(118101)
        })
        menuPos.add(MenuPosModel.Response().apply {
            menuId = REQ_PRODUCT_FAVORITE
            menuName = getString(R.string.product_favorite)
            image_active = R.drawable.pos_product
            image_non_active = R.drawable.pos_product
            obj_Id = intArrayOf(304101)
        })
        menuPos.add(MenuPosModel.Response().apply {
            menuId = REQ_ANALYSIS_MENU
            menuName = getString(R.string.analysis)
            image_active = R.drawable.pos_analysis
            image_non_active = R.drawable.pos_analysis
            obj_Id = intArrayOf(314101)
        })
        menuPos.add(MenuPosModel.Response().apply {
            menuId = REQ_MASTER_DATA_MENU
            menuName = getString(R.string.master_data)
            image_active = R.drawable.pos_master_data
            image_non_active = R.drawable.pos_master_data
            // Master data is the only tile with three ids, so it stays while any one of them is
            // visible.
            obj_Id = intArrayOf(105101, 112101, 138101)
        })
    }

    //--------------------------------------------------------------------------setMenuByConfig
    @Suppress("NAME_SHADOWING")
    private fun setMenuByConfig(): ArrayList<MenuPosModel.Response> {
        // Returns a new list on each call; this.menuPos itself is never changed here.
        val menuPos = arrayListOf<MenuPosModel.Response>()
        // A tile shows while at least one of its objIds is not hidden by the user's rights.
        menuPos.addAll(this.menuPos.filter {
            // Example: with obj_Id 105101, 112101, 138101 and with 105101 and 112101 hidden,
            // 138101 is left, so Master data shows; hide all three and the tile drops. With no
            // singleton the hidden list is empty, and every tile that has ids shows.
            it.obj_Id?.let { subId ->
                val id = AuthenticationSingleton.instance?.isGone()?.toList() ?: listOf()
                (subId.toList()).minus(id).isNotEmpty()
            } ?: run {
                // A tile with no obj_Id is dropped.
                false
            }
        })
        return menuPos
    }

    //--------------------------------------------------------------------------setMenuSlide
    private fun setMenuSlide() {
        menuPosInSlide.add(MenuPosModel.Response().apply {
            // The settings entry has no obj_Id and is never filtered.
            menuId = REQ_SETTING_MENU
            menuName = getString(R.string.setting)
            image_active = R.drawable.setting_active
            image_non_active = R.drawable.setting_non_active
        })
        setAdapterSlide()
    }

    //--------------------------------------------------------------------------Override
    override fun getOnFinishTransition() {
        // Adds the pull-left-push-right animation after the base finish transition.
        super.getOnFinishTransition()
        pullLeftPushRight(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main_pos, menu)
        // Kept for the notification retry. Notifications are fetched each time the options menu is
        // created.
        mMenu = menu
        getNotification(menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Passes whatever notification list is held, possibly null, and still lets super
            // handle the item.
            R.id.action_notify -> start(NotificationsActivity.newInstance(this, mGetTNotiModel), this, REQ_NOTIFICATIONS_MENU)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        when (tag) {
            // For a required update the left button exits the app and the right button opens the
            // store; for an optional update the left button only closes the dialog.
            TAG_DIALOG_REQUIRE_UPDATE -> applicationExit()
            TAG_DIALOG_HAVE_NEW_VERSION -> Unit
        }
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            TAG_DIALOG_REQUIRE_UPDATE -> gotoGooglePlay()
            TAG_DIALOG_HAVE_NEW_VERSION -> gotoGooglePlay()
            // On a confirmed exit the base back handling runs first, skipping this class's confirm
            // dialog, and then the session is cleared with the stored person response.
            TAG_DIALOG_OUT_APP -> {
                super.onBackPressed()
                Session(this).clear(cmdGrp3Person)
            }
        }
    }

    override fun onAlertDialogButtonClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialogButtonClick(v, tag, dialog)
        when (tag) {
            // The system-close dialog exits the app on its button.
            TAG_DIALOG_SYSTEM_CLOSE -> applicationExit()
        }
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
        when (tag) {
            // Only the person call handles the session alert: onSession takes controlSession from
            // the alert's cmdGrp3 and runs getPerson again.
            TAG_API_CMD_GRP_3_PERSON -> onAlertCase(responseAlert, object : AlertCaseListener {
                override fun onSession() {
                    super.onSession()
                    controlSession = cmdGrp3?.controlSessionRequest
                    getPerson(SessionConfirmRightClick)
                }
            })
        }
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        when (tag) {
            // Only a failed version check exits on the left button; other tags get only the base
            // handling.
            TAG_API_APP_VERSION -> applicationExit()
        }
    }

    /**
     * A retry repeats only the failed call; the resume chain does not go on from here.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            TAG_API_APP_VERSION -> getVersion(VersionRetryDone)
            TAG_API_CMD_GRP_3_PERSON -> getPerson(PersonRetryDone)
            TAG_API_PERSON_OBJECT -> configMenu(MenuRetryDone)
            TAG_API_SHOP_MASTER -> callSellShop()
            // The notification retry needs the menu from onCreateOptionsMenu; if none was kept,
            // nothing is sent again.
            TAG_API_GET_T_NOTI -> mMenu?.let { getNotification(it) }
        }
    }

    override fun onBackPressed() {
        // An open drawer takes the back press first. Otherwise the user must confirm, and the
        // actual leaving happens in onAlertDialog2ButtonRightClick.
        if (layout_main.isDrawerOpen(GravityCompat.START)) {
            layout_main.closeDrawer(GravityCompat.START)
        } else {
            AlertDialog2.Builder(getString(R.string.out_app), getString(R.string.question_out_app))
                .show(supportFragmentManager, TAG_DIALOG_OUT_APP)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_pos_erp)
        val toolbar = setDefaultToolbar(getString(R.string.my_shop))
        val toggle = ActionBarDrawerToggle(
            this, layout_main, toolbar, R.string.drawer_open, R.string.drawer_close
        )
        layout_main.addDrawerListener(toggle)
        // The drawer arrow takes the theme's color for color6's resource name, and falls back to
        // the plain resource when the theme gives none.
        toggle.drawerArrowDrawable.color = getColorResourceNameTheme(getResourceEntryName(this@MainPosActivity, R.color.color6)) ?: ContextCompat.getColor(this@MainPosActivity, R.color.color6)
        toggle.syncState()
        bindWidget()
        // The tile list is built only on a fresh start. After recreation it comes from
        // onRestoreInstanceState instead, so it is not added twice.
        if (savedInstanceState == null) {
            initial()
        }
        // The drawer list is new in every instance, so it is rebuilt whether or not there is saved
        // state.
        setMenuSlide()
        setEvent()
        textView_Profile.text = XApp.instance?.userInfo?.usrName ?: ""
        // The environment name is appended only when isProduction is exactly false; a null or true
        // value leaves just the version.
        textView_Version.text = ("${getString(R.string.text_version_prefix)}${XApp.instance?.deviceInfo?.appVersion} " +
                "${if (XApp.instance?.isProduction == false) XApp.instance?.info?.environmentName else ""}")
    }

    //--------------------------------------------------------------------------OnFinishAll For All Activity
    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the settings screen can close every activity, by returning -99999.
        if (requestCode == REQ_SETTING_MENU) {
            if (resultCode == XActivity.RESULT_FINISH_ALL) {
                finishAll()
            }
        }
    }

    //--------------------------------------------------------------------------Save Instance
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // A missing key yields an empty list and an empty grid. setAdapter then filters the
        // restored list against the current hidden ids.
        menuPos = savedInstanceState?.getParcelableArrayList(SS_MENU_POS) ?: arrayListOf()
        cmdGrp3Person = savedInstanceState?.getParcelable(SS_CMD_GRP_3)
        currentVersionServer = savedInstanceState?.getIntOrNull(SS_CURRENT_VERSION_SERVER)
        setAdapter()
    }

    //--------------------------------------------------------------------------Resume
    override fun onResume() {
        super.onResume()
        // Version check, then the person, then the menu rights; OnResumeAction closes the progress.
        showLoadingProgress(this, supportFragmentManager)
        // This runs on every resume, so returning from any child screen repeats the version check.
        getVersion(OnResumeAction(this))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The unfiltered list is saved, and the filtered one is rebuilt from it on restore.
        outState.putParcelableArrayList(SS_MENU_POS, menuPos)
        outState.putParcelable(SS_CMD_GRP_3, cmdGrp3Person)
        outState.putInt(SS_CURRENT_VERSION_SERVER, currentVersionServer)
    }

    /**
     * These are the constants the class body resolves. Inside the class they take precedence over
     * the same-named top-level ones, and REQ_PRODUCT_FAVORITE exists only here.
     */
    companion object {
        private const val TAG_API_PERSON_OBJECT = "TAG_API_PERSON_OBJECT"
        private const val TAG_API_CMD_GRP_3_PERSON = "TAG_API_CMD_GRP_3_PERSON"
        private const val TAG_API_APP_VERSION = "TAG_API_APP_VERSION"

        private const val TAG_DIALOG_HAVE_NEW_VERSION = "TAG_DIALOG_HAVE_NEW_VERSION"
        private const val TAG_DIALOG_REQUIRE_UPDATE = "TAG_DIALOG_REQUIRE_UPDATE"
        private const val TAG_DIALOG_OUT_APP = "TAG_DIALOG_OUT_APP"
        private const val TAG_DIALOG_SYSTEM_CLOSE = "TAG_DIALOG_SYSTEM_CLOSE"

        private const val REQ_SELL_MENU = 1
        private const val REQ_SETTING_MENU = 2
        private const val REQ_ANALYSIS_MENU = 4
        private const val REQ_MASTER_DATA_MENU = 5
        private const val REQ_MASTER_PRODUCT = 8
        private const val REQ_PRODUCT_FAVORITE = 11
        private const val REQ_NOTIFICATIONS_MENU = 99

        private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
        private const val SS_MENU_POS = "SS_MENU_POS"
        private const val SS_CURRENT_VERSION_SERVER = "SS_CURRENT_VERSION_SERVER"
    }
}
