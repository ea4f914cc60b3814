/*
 * Main menu screen: it builds a fixed list of menu entries, shows only those the authentication
 * data does not fully hide, and opens the matching activity when one is tapped. On every resume it
 * chains three steps in order: an app-version check, then a fetch of the current person (which
 * sets the profile image), then an authentication reload that rebuilds the grid. A separate call
 * fills the user-role label. Dialogs and API alerts report back through tag strings, so the tag
 * given when each is shown must equal a branch in the click overrides. The menu list, person data
 * and last announced server version survive recreation through the saved-state bundle.
 */
package com.brivitia.mainerp

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.activity_main_pos_erp.*
import brivitia.appinfoapi.AppInfoApi
import brivitia.appinfoapi.AppVersionModel
import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.activity.XActivity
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
import brivitia.common.utility.start
import brivitia.consign.ConsignActivity
import brivitia.master.authentication.AuthenticationSingleton
import brivitia.master.employee.EmployeeProfileErpActivity
import brivitia.masterapi.employee.CmdGrp3Model
import brivitia.masterapi.employee.EmployeeApi
import brivitia.masterapi.system.SystemApi
import brivitia.masterapi.system.XmSystemTypeTypIdxModel
import brivitia.pos.adapter.MenuInSlideRecyclerAdapter
import brivitia.pos.adapter.MenuRecyclerAdapterLarge
import brivitia.posapi.master.MenuPosModel
import brivitia.setting.pos.SettingMenuActivity
import brivitia.shipmentconfirm.ShipmentConfirmActivity
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmSingleton
import brivitia.trip.R

/**
 * Tag values identify which API call or dialog a callback comes from; the calls and the override
 * branches below use the same literal strings.
 */
private const val TAG_API_APP_VERSION = "TAG_API_APP_VERSION"
private const val TAG_DIALOG_HAVE_NEW_VERSION = "TAG_DIALOG_HAVE_NEW_VERSION"
private const val TAG_DIALOG_REQUIRE_UPDATE = "TAG_DIALOG_REQUIRE_UPDATE"


private const val TAG_API_PERSON_OBJECT = "TAG_API_PERSON_OBJECT"
private const val TAG_API_SYSTEM_ROLL_TYPE_IDX = "TAG_API_SYSTEM_ROLL_TYPE_IDX"
private const val TAG_API_CMD_GRP_3_PERSON = "TAG_API_CMD_GRP_3_PERSON"
private const val TAG_DIALOG_OUT_APP = "TAG_DIALOG_OUT_APP"

/**
 * Request codes passed to start; onFinishAll only checks REQ_SETTING_MENU.
 */
private const val REQ_SETTING_MENU = 2
private const val REQ_WAREHOUSE_MENU = 3


private const val REQ_SHIPMENT_CONFIRM = 8
private const val REQ_CONSIGN_MENU = 9


/**
 * Bundle keys; onSaveInstanceState and onRestoreInstanceState use the same literal strings.
 */
private const val SS_MENU_POS = "SS_MENU_POS"
private const val SS_CURRENT_VERSION_SERVER = "SS_CURRENT_VERSION_SERVER"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"



private const val TAG_DIALOG_SYSTEM_CLOSE = "TAG_DIALOG_SYSTEM_CLOSE"

@Suppress("LocalVariableName")
class MainPosERPActivity : BaseActivity() ,
    ApiDialog.OnApiAlertListener ,
    AlertDialog.Listener.OnButtonClick ,
    AlertDialog2.Listener.OnButtonClick{
    /**
     * Full, unfiltered menu filled by setMenu; it is a var because onRestoreInstanceState replaces
     * it. The grid shows the filtered copy from setMenuByConfig.
     */
    private var menuPos : ArrayList<MenuPosModel.Response> = arrayListOf()
    /**
     * Drawer entries; these are not filtered by authentication.
     */
    private val menuPosInSlide : ArrayList<MenuPosModel.Response> = arrayListOf()
    /**
     * Person response from getPerson, saved across recreation and handed to Session.clear when the
     * user leaves the app.
     */
    private var cmdGrp3Person : CmdGrp3Model.Response? = null
    /**
     * Server currentVersion for which the optional-update dialog was last shown. Example: device
     * 10, server 12, so the first resume shows the dialog and stores 12, and later resumes skip it
     * until the server reports another value such as 13.
     */
    internal var currentVersionServer : Int? = null
    //--------------------------------------------------------------------------Bind widget
    private fun bindWidget(){
        // Column count is parsed from a string resource, so it can vary by resource qualifier; a
        // non-numeric value throws NumberFormatException here.
        val nColNo = getString(R.string.item_main_menu).toInt()
        val layoutManager = GridLayoutManager(this, nColNo)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager
        recyclerView.isNestedScrollingEnabled = false
    }
    //--------------------------------------------------------------------------Config
    internal fun configMenu(){
        // Reloads authentication and only then rebuilds the grid, because setMenuByConfig reads
        // the hidden-id list that this call refreshes.
        AuthenticationSingleton.instance?.getAuthentication(this,"TAG_API_PERSON_OBJECT"){
            setAdapter()
        }
    }
    //--------------------------------------------------------------------------API GetPerson
    internal fun getPerson(onNext : () -> Unit){
        val request = CmdGrp3Model.Request()
        request.viewMode = 0
        // Sends the activity's controlSession; onApiAlertDialogAlertConfirmRightClick replaces it
        // on a session alert before retrying.
        request.controlSessionRequest = controlSession
        val personId = XApp.instance?.userInfo?.personId
        val api = EmployeeApi(personId)
        api.cmdGrp3(this,request, object : ApiAlertActivityListener<CmdGrp3Model.Response>(this,
        "TAG_API_CMD_GRP_3_PERSON"){
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: CmdGrp3Model.Response?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                cmdGrp3Person = data
                // Only the first person entry is used; with an empty list personData is null and
                // the image URL ends in Prod_Grp_Pict=null.
                val personData = data?.mPerson?.firstOrNull()
                imageView_Profile.loadUrl(this@MainPosERPActivity,getUrlImgMPicture(personData?.personGrpPict))
                onNext()
            }
        })
    }
    //--------------------------------------------------------------------------getSysType
    private fun getSysType(){
        val request = XmSystemTypeTypIdxModel.Request()
        // Safe call: if xmSystypRequest is null, no group name is set on the request.
        request.xmSystypRequest?.sysTypGrpName = "Usr_Role_Idx"
        val api = SystemApi()
        api.systemXmSysTyp(this,request,object : ApiAlertActivityListener<XmSystemTypeTypIdxModel.Response>(this,
        "TAG_API_SYSTEM_ROLL_TYPE_IDX"){
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: XmSystemTypeTypIdxModel.Response?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                val userId = XApp.instance?.userInfo?.usrRoleIdx
                // Picks the role type whose sysTypId equals the user's usrRoleIdx; with no match
                // the label keeps its current text.
                val systemData = data?.xmSystypResponse?.firstOrNull {  it.sysTypId == userId  }
                if(systemData != null){
                    textView_UserRole.text = systemData.sysTypName
                }
            }
        })
    }
    //--------------------------------------------------------------------------Url Image
    private fun getUrlImgMPicture(prodGrpPict : Int? = null): String{
        // let is called without a safe call, so the block runs even when XApp.instance is null,
        // and the templates then insert the text null.
        XApp.instance?.info.let {
            return "${it?.baseUrlAPI}ImageMaster/Img_MPicture?key=${it?.chName}&Prod_Grp_Pict=${prodGrpPict}"
        }
    }

    //--------------------------------------------------------------------------API
    private fun getVersion(onNext : () -> Unit) {
        val api = AppInfoApi()
        api.appVersion(this,object : ApiAlertActivityListener<AppVersionModel.Response>(this,
            "TAG_API_APP_VERSION" ){
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: AppVersionModel.Response?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                // A null readyToUse counts as ready; only an explicit false shows the
                // non-cancelable closed dialog, whose button exits the app in
                // onAlertDialogButtonClick.
                if(data?.readyToUse == false){
                    val dialog = AlertDialog.Builder("",getString(R.string.system_is_temporarily_closed_for_renovation))
                        .setIsCancelable(false)
                    dialog.show(supportFragmentManager, "TAG_DIALOG_SYSTEM_CLOSE")
                }else{
                    when {
                        (XApp.instance?.deviceInfo?.versionCode ?: 0) < (data?.minimumVersion ?: 0) -> {
                            val dialog = AlertDialog2.Builder("",getString(R.string.require_update_massage))
                                .setButtonLeftText(getString(R.string.cancel))
                                .setButtonRightText(getString(R.string.confirm))
                                .setIsCancelable(false)
                            dialog.show(supportFragmentManager, "TAG_DIALOG_REQUIRE_UPDATE")
                        }
                        (XApp.instance?.deviceInfo?.versionCode ?: 0) < (data?.currentVersion ?: 0) && currentVersionServer != data?.currentVersion -> {
                            currentVersionServer = data?.currentVersion
                            val dialog = AlertDialog2.Builder("", getString(R.string.new_version_available_need_to_update))
                                .setButtonLeftText(getString(R.string.for_later))
                                .setButtonRightText(getString(R.string.update))
                                .setIsCancelable(false)
                            dialog.show(supportFragmentManager, "TAG_DIALOG_HAVE_NEW_VERSION")
                        }
                    }
                }
                // Runs after every outcome, including the closed-system dialog, so the person
                // fetch still follows.
                onNext()
            }
        })
    }
    //--------------------------------------------------------------------------Initial
    private fun initial(){
        // Called only on a fresh create; after recreation menuPos comes from the bundle, so
        // setMenu is not repeated and entries are not doubled.
        setMenu()
        getSysType()
        setAdapter()
    }
    //--------------------------------------------------------------------------Open Menu
    private fun openMenu(data : MenuPosModel.Response){
        // menuId values 1 to 3 come from setMenu and 99 from setMenuSlide; any other id does
        // nothing.
        when(data.menuId){
            1 -> {
                start(WarehouseMenuERPActivity::class.java, this, REQ_WAREHOUSE_MENU)
            }
            2 -> {
                // Clears the shipment singleton before each launch of the shipment screen.
                ShipmentConfirmSingleton.instance?.clearAll()
                start(ShipmentConfirmActivity::class.java,this, REQ_SHIPMENT_CONFIRM)
            }
            3 -> {
                start(ConsignActivity::class.java, this, REQ_CONSIGN_MENU)
            }
            99 -> {
                start(SettingMenuActivity::class.java,this, REQ_SETTING_MENU)
            }
        }
    }
    //--------------------------------------------------------------------------setAdapter
    private fun setAdapter(){
        // The adapter is created once; later calls swap in a freshly filtered list and redraw all
        // items.
        when(val adapter = recyclerView.adapter){
            null -> {
                val recyclerAdapter = MenuRecyclerAdapterLarge(setMenuByConfig(), object :
                    MenuRecyclerAdapterLarge.OnItemClickListener{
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
    private fun setAdapterSlide(){
        // Same pattern as setAdapter: build once, then refresh with the drawer list.
        if(RecyclerView_Menu.adapter == null){
            RecyclerView_Menu.setLinearVertical(this)
            val adapter = MenuInSlideRecyclerAdapter(menuPosInSlide)
            RecyclerView_Menu.adapter = adapter
            adapter.setOnItemClickListener { _, data ->
                openMenu(data)
            }
        }else{
            when(val adapter = RecyclerView_Menu.adapter){
                is MenuInSlideRecyclerAdapter -> {
                    adapter.data = menuPosInSlide
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
    //--------------------------------------------------------------------------setEvent
    private fun setEvent(){
        // OnSingleClickListener is used so repeated taps go through its single-click handling.
        cardView_Owner.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                start(EmployeeProfileErpActivity :: class.java, this@MainPosERPActivity)
            }
        })
    }
    //--------------------------------------------------------------------------setMenu
    private fun setMenu(){
        //1
        menuPos.add(MenuPosModel.Response().apply {
            menuId = 1
            menuName = getString(R.string.warehouse)
            image_active = brivitia.pos.R.drawable.warehouse
            image_non_active = brivitia.pos.R.drawable.warehouse
            // The entry is shown if at least one of these ids is missing from the hidden-id list;
            // see setMenuByConfig.
            obj_Id = intArrayOf(  43101,45101,47101,401101,62101,153101 ,544001     )
            })
        //2
        menuPos.add(MenuPosModel.Response().apply {
            menuId = 2
            menuName = getString(R.string.transport)
            image_active = R.drawable.truck
            image_non_active = R.drawable.truck
            obj_Id = intArrayOf(  407101      )
        })
        //3
        menuPos.add(MenuPosModel.Response().apply {
            menuId = 3
            menuName = getString(R.string.consign)
            image_active = R.drawable.consign
            image_non_active = R.drawable.consign
            obj_Id = intArrayOf(  308101      )
        })
    }
    //--------------------------------------------------------------------------setMenuByConfig
    @Suppress("NAME_SHADOWING")
    private fun setMenuByConfig() : ArrayList<MenuPosModel.Response>{
        // Example: warehouse has seven ids. If isGone returns all seven, the difference is empty
        // and the entry is hidden; if it returns six, one id remains and the entry shows. An entry
        // with null obj_Id is always hidden. A null singleton gives an empty hidden list, so every
        // entry with ids shows.
        val menuPos = arrayListOf<MenuPosModel.Response>()
        menuPos.addAll(this.menuPos.filter {
            it.obj_Id?.let { subId ->
                val id = AuthenticationSingleton.instance?.isGone()?.toList() ?: listOf()
                (subId.toList()).minus(id).isNotEmpty()
            } ?: run {
                false
            }
        })
        return menuPos
    }
    //--------------------------------------------------------------------------setMenuSlide
    private fun setMenuSlide(){
         // The setting entry has no obj_Id and the drawer list is not filtered, so it always
         // appears. This runs on every onCreate, while the list is still empty.
         menuPosInSlide.add(MenuPosModel.Response().apply {
                menuId = 99
                menuName = getString(R.string.setting)
                image_active = R.drawable.setting_active
                image_non_active = R.drawable.setting_non_active
            })
        setAdapterSlide()
    }
    //--------------------------------------------------------------------------Override
    override fun getOnFinishTransition(){
        super.getOnFinishTransition()
        // Adds the slide animation when this activity finishes.
        pullLeftPushRight(this)
    }
    /**
     * On the forced update, cancel exits the app; on the optional update, later just closes the
     * dialog.
     */
    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        when(tag){
            "TAG_DIALOG_REQUIRE_UPDATE" -> applicationExit()
            "TAG_DIALOG_HAVE_NEW_VERSION" -> Unit
        }
    }
    /**
     * Both update dialogs open the store. Confirming exit runs the base back handling first, then
     * clears the session with the stored person.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when(tag){
            "TAG_DIALOG_REQUIRE_UPDATE" -> gotoGooglePlay()
            "TAG_DIALOG_HAVE_NEW_VERSION" -> gotoGooglePlay()
            "TAG_DIALOG_OUT_APP" ->{
                super.onBackPressed()
                Session(this).clear(cmdGrp3Person)
            }
        }
    }
    override fun onAlertDialogButtonClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialogButtonClick(v, tag, dialog)
        when(tag){
            "TAG_DIALOG_SYSTEM_CLOSE" -> applicationExit()
        }
    }
    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
        when(tag){
            "TAG_API_CMD_GRP_3_PERSON" -> onAlertCase(responseAlert,object : AlertCaseListener {
                override fun onSession() {
                    super.onSession()
                    controlSession = cmdGrp3?.controlSessionRequest
                    getPerson(){}
                }
            } )
        }
    }
    /**
     * If the version check cannot connect, the left button exits the app.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        when(tag){
            "TAG_API_APP_VERSION" -> applicationExit()
        }
    }
    /**
     * Retries repeat only the failed call; the empty callbacks do not resume the resume chain.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when(tag){
            "TAG_API_APP_VERSION" -> getVersion(){}
            "TAG_API_CMD_GRP_3_PERSON" -> getPerson(){}
            "TAG_API_SYSTEM_ROLL_TYPE_IDX" -> getSysType()
        }
    }
    override fun onBackPressed() {
        // An open drawer is closed first; otherwise a confirm dialog asks before leaving, handled
        // in onAlertDialog2ButtonRightClick.
        if (layout_main.isDrawerOpen(GravityCompat.START)) {
            layout_main.closeDrawer(GravityCompat.START)
        } else {
            AlertDialog2.Builder(getString(R.string.out_app),getString(R.string.question_out_app))
                    .show(supportFragmentManager,"TAG_DIALOG_OUT_APP")
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout comes from a different R class than the strings and drawables.
        setContentView(com.brivitia.erpmobile29.R.layout.activity_main_pos_erp)
        val toolbar = setDefaultToolbar(getString(R.string.my_shop))
        val toggle = ActionBarDrawerToggle(
            this, layout_main, toolbar,R.string.drawer_open, R.string.drawer_close
        )
        layout_main.addDrawerListener(toggle)
        // Uses the theme's color when one is set under color6's resource name, otherwise the
        // resource color itself.
        toggle.drawerArrowDrawable.color = getColorResourceNameTheme(getResourceEntryName(this@MainPosERPActivity,R.color.color6)) ?: ContextCompat.getColor(this@MainPosERPActivity,R.color.color6)
        toggle.syncState()
        bindWidget()
        if(savedInstanceState == null){ initial() }
        setMenuSlide()
        setEvent()
        // Empty text when no user info is present.
        textView_Profile.text = XApp.instance?.userInfo?.usrName ?:""
        // The environment name is added only when isProduction is exactly false.
        textView_Version.text = ("${getString(R.string.text_version_prefix)}${XApp.instance?.deviceInfo?.appVersion} " +
                "${if (XApp.instance?.isProduction == false) XApp.instance?.info?.environmentName else ""}")
    }
    //--------------------------------------------------------------------------OnFinishAll For All Activity
    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a finish-all result from the settings screen closes every activity; other results
        // are ignored.
        if(requestCode == REQ_SETTING_MENU){
            if(resultCode == XActivity.RESULT_FINISH_ALL){
                finishAll()
            }
        }
    }
    //--------------------------------------------------------------------------Save Instance
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restoration runs before onResume, so the grid is rebuilt from the restored list before
        // the resume chain reloads authentication.
        menuPos = savedInstanceState?.getParcelableArrayList("SS_MENU_POS") ?: arrayListOf()
        cmdGrp3Person = savedInstanceState?.getParcelable("SS_CMD_GRP_3")
        // Uses the nullable-int helpers, so an unset version stays null rather than 0.
        currentVersionServer = savedInstanceState?.getIntOrNull("SS_CURRENT_VERSION_SERVER")
        setAdapter()
    }
    //--------------------------------------------------------------------------Resume
    override fun onResume() {
        super.onResume()
        // Order matters: the version gate runs first, then the person fetch, and only then the
        // authentication reload that refilters the menu.
        getVersion {
            getPerson{
                configMenu()
            }
        }
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The same three values are read back in onRestoreInstanceState under the same keys.
        outState.putParcelableArrayList("SS_MENU_POS",menuPos)
        outState.putParcelable("SS_CMD_GRP_3",cmdGrp3Person)
        outState.putInt("SS_CURRENT_VERSION_SERVER", currentVersionServer)
    }
}
