/*
 * Runs the sell menu for one shop, which arrives as an Intent extra, with a one-entry menu list, a
 * Sell card and a day-summary card. On first creation it builds the menu and starts two
 * independent requests: one stores the shop's current invoice day, the other puts the company name
 * into the shop-name view. The Sell card checks first-time setup and fetches POS records, then
 * starts the scan or pick sell screen and empties the local basket, sell and paid tables. The
 * summary card fetches the invoice day again, runs command group 3 with that day's id and opens
 * the day screen with the stored responses. Alert callbacks route by request tag, so a
 * lost-connection retry re-runs the matching request.
 */
package brivitia.pos.sell

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View

import kotlinx.android.synthetic.main.activity_sell_menu.*

import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.ControlSessionModel
import brivitia.common.preferences.ModeSell
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.GradientDrawableUtil
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.pos.adapter.SellMenuRecyclerAdapter
import brivitia.pos.invoice.TaxInvoiceLookupActivity
import brivitia.pos.setting.SettingFirstSellActivity
import brivitia.pos.shopinvoiceday.ShopInvoiceDayActivity
import brivitia.pos.sqllite.BasketSellTable
import brivitia.pos.sqllite.BasketSellTableDelete
import brivitia.pos.sqllite.PaidTable
import brivitia.pos.sqllite.SellTable
import brivitia.posapi.master.SellMenuModel
import brivitia.posapi.shopinvoiceday.CmdGrp1Model
import brivitia.posapi.shopinvoiceday.CmdGrp3Model
import brivitia.posapi.shopinvoiceday.ShopInvoiceDayApi
import brivitia.posapi.shopmaster.GetShopInvDayModel
import brivitia.posapi.shopmaster.ShopMasterApi
import brivitia.register.company.CompanyApi
import brivitia.register.company.GetCompanyModel
import brivitia.shopmasterapi.shop.MPsShopPosModel
import brivitia.shopmasterapi.shop.ShopApi
import brivitia.shopmasterapi.shop.ShopMasterModel

/**
 * Both sell screens are started with this request code; REQ_SHOP_INVOICE_DAY is one higher, so
 * results from the two kinds of screen carry different codes.
 */
private const val REQ_SELL = Activity.RESULT_FIRST_USER

/**
 * The dialog callbacks and listeners compare against the same text written as string literals, so
 * changing a value here also means changing those literals.
 */
private const val TAG_API_GET_SHOP_INV_DAY = "TAG_API_GET_SHOP_INV_DAY"
private const val TAG_API_CMD_GRP_1_SHOP_INV_DAY = "TAG_API_CMD_GRP_1_SHOP_INV_DAY"
private const val TAG_API_CMD_GRP_3_SHOP_INV_DAY = "TAG_API_CMD_GRP_3_SHOP_INV_DAY"

/**
 * onSaveInstanceState and onRestoreInstanceState write these keys inline as literals, so both
 * methods must keep using the same text.
 */
private const val SS_GET_SHOP_INV_DAY = "SS_GET_SHOP_INV_DAY"
private const val SS_CMD_GRP_1_SHOP_INV_DAY = "SS_CMD_GRP_1_SHOP_INV_DAY"
private const val SS_CMD_GRP_3_SHOP_INV_DAY = "SS_CMD_GRP_3_SHOP_INV_DAY"
private const val SS_MENU_DATA = "SS_MENU_DATA"

private const val REQ_SHOP_INVOICE_DAY = Activity.RESULT_FIRST_USER + 1

private const val TAG_API_GET_COMPANY = "TAG_API_GET_COMPANY"
private const val TAG_API_INITIAL_GET_SHOP_INV_DAY = "TAG_API_INITIAL_GET_SHOP_INV_DAY"

class SellMenuActivity : BaseActivity(), ApiDialog.OnApiAlertListener {

    /**
     * On first creation the adapter receives this same list object. A restore replaces the field
     * with a new list, and setAdepter then hands that list to the existing adapter.
     */
    private var menuItem: ArrayList<SellMenuModel.Response> = arrayListOf()
    /**
     * The three responses are filled only by API success callbacks and are passed together to
     * ShopInvoiceDayActivity; mGetShopInvDay also supplies the day id for the command-group-3
     * request.
     */
    private var mCmdGrp1ShopInvDay: CmdGrp1Model.Response? = null
    private var mCmdGrp3ShopInvDay: CmdGrp3Model.Response? = null
    private var mGetShopInvDay: GetShopInvDayModel.Response? = null
    override fun onApiAlertDialogAlertConfirmLeftClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?

    ) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, responseAlert, cmdGrp3)
    }

    /**
     * For the command-group-3 tag, onAlertCase picks the case; in the session case the control
     * session from the alert is stored in controlSession and the whole day flow restarts, so the
     * next cmdGrp3 request carries that session.
     */
    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
        when (tag) {
            "TAG_API_CMD_GRP_3_SHOP_INV_DAY" -> onAlertCase(responseAlert, object : AlertCaseListener {
                override fun onSession() {
                    super.onSession()
                    controlSession = cmdGrp3?.controlSessionRequest
                    openShopInvoiceDay()
                }

            })
            else -> {}
        }
    }

    override fun onApiAlertDialogAlertErrorClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert,cmdGrp3)
    }

    override fun onApiAlertDialogAlertMessageClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, responseAlert,cmdGrp3)
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
    }

    override fun onApiAlertDialogConnectionLostRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {

        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // Retry the request that lost its connection
        when (tag) {
            "TAG_API_INITIAL_GET_SHOP_INV_DAY" -> getShopInvDay()
            "TAG_API_GET_SHOP_INV_DAY" -> warpGetShopInvDay()
            "TAG_API_CMD_GRP_3_SHOP_INV_DAY" -> {
                // The get-day retry goes through warpGetShopInvDay, which shows the progress
                // itself, but warpCmdGrp3ShopInvDay does not, so it is shown here first. The MPS
                // tag is written only as a literal in openSell.
                showLoadingProgress(this, supportFragmentManager)
                warpCmdGrp3ShopInvDay()
            }
            "TAG_API_MPS_SHOP_MASTER" -> openSell()
            "TAG_API_GET_COMPANY" -> getCompany()
        }


    }

    override fun onApiAlertDialogErrorDismiss(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogErrorDismiss(v, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogServiceErrorClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
    }

    companion object {
        private const val ARG_SHOP_MASTER = "ARG_SHOP_MASTER"

        /**
         * Builds an explicit Intent carrying the shop master; getShopMaster reads it back on every
         * call, so passing null leaves shopId and posShiftId null in every request.
         */
        fun newInstance(
            context: Context,
            mpsShop: ShopMasterModel.Response.ShopMaster?
        ): Intent {
            val intent = Intent()
            intent.setClass(context, SellMenuActivity::class.java)
            intent.putExtra(ARG_SHOP_MASTER, mpsShop)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_menu)
        setDefaultToolbar(this, getString(R.string.storefront))
        setEvent()

        // Only a fresh start runs initial; on recreation the menu and responses come back through
        // onRestoreInstanceState, so the menu entry is not added twice and no requests repeat.
        if (savedInstanceState==null) {
            initial()

        }

        // Shows an empty name when the app instance or its user info is missing.
        textView_Username.text =
            "${getString(R.string.user)} : ${XApp.getInstance()?.userInfo?.usrName ?: ""}"

        // On a fresh start this runs after mockMenu, so the adapter shows the entry; on recreation
        // it creates an empty adapter that onRestoreInstanceState later refills.
        setAdepter()

    }

    override fun finish() {

        // Nothing is cleared when no command-group-3 response is stored or its session list is
        // empty. Otherwise only the first entry's cSXsysId is copied into a new model; for
        // example, with two entries only the first id reaches Session.clear.
        val countRequest = mCmdGrp3ShopInvDay?.controlSessionRequest?.size ?: 0
        if (countRequest > 0) {
            val lst = ArrayList<ControlSessionModel>()
            val model = ControlSessionModel()
            model.cSXsysId = mCmdGrp3ShopInvDay?.controlSessionRequest!![0].cSXsysId
            lst.add(model)
            Session(this).clear(lst)
        }
        super.finish()

    }


    /**
     * The menu is built locally, then the two requests start with no ordering between them.
     */
    private fun initial() {
        mockMenu()
        getShopInvDay()
        getCompany()
    }

    /**
     * The single entry uses objId 1, which is the only id the click handler in setAdepter acts on.
     */
    private fun mockMenu() {
        menuItem.add(
            SellMenuModel.Response().apply {
                objId = 1
                menuName = getString(R.string.receipt_and_tax_invoice)
            }
        )
    }

    /**
     * The first call sets the layout, the adapter and the click handler; later calls reuse the
     * adapter and swap in the current menuItem list.
     */
    private fun setAdepter() {
        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(this)
            val adapter = SellMenuRecyclerAdapter(menuItem)
            recyclerView.adapter = adapter
            adapter.setOnItemClickListener { _, item ->
                val mObjId = item?.objId ?: 0
                if (mObjId == 1) {
                    start(
                        TaxInvoiceLookupActivity.newInstance(
                            this,
                            shopId = getShopMaster()?.shopId,
                            shopInvDayCloseId = -999
                        ), this
                    )

                }

            }
        } else {
            val adapter = recyclerView.adapter
            if (adapter is SellMenuRecyclerAdapter) {
                adapter.data = menuItem
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun setEvent() {
        cardView_Sell_layout.background = GradientDrawableUtil.create(
            colors = intArrayOf(
                getColor(ColorsTheme.COLOR14),
                getColor(ColorsTheme.COLOR1)
            ),
            orientation = GradientDrawable.Orientation.TOP_BOTTOM,
        )
        cardView_Sell.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                openSell()
            }
        })
        cardView_Summary_Day.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                openShopInvoiceDay()
            }
        })
    }

    private fun openSell() {
        // A null app instance, null sellPos or null firstSetting all fall through to the
        // first-sell setup screen.
        if (XApp.getInstance()?.sellPos?.firstSetting == true) {
            showLoadingProgress(this, supportFragmentManager)
            val api = ShopApi()
            val request = MPsShopPosModel.Request()
            request.shopId = getShopMaster()?.shopId
            // Each POS record request is keyed by the shop id and this device's id.
            request.macAddress = XApp.getInstance()?.deviceInfo?.deviceId
            api.getMPsShopPos(this, request,
                object : ApiAlertActivityListener<MPsShopPosModel.Response>(
                    this, "TAG_API_MPS_SHOP_MASTER"
                ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: MPsShopPosModel.Response?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        dismissLoadingProgress(this@SellMenuActivity, supportFragmentManager)
                        // With zero records the progress is dismissed and nothing else happens.
                        // With at least one record the sell mode picks the screen; a mode other
                        // than Scan or Pick starts nothing.
                        val countMPsShop = data?.mPsShopPosResponse?.size ?: 0
                        if (countMPsShop > 0) {
                            when (XApp.getInstance()?.sellPos?.modeSell) {
                                // Both sell modes are started with REQ_SELL.
                                ModeSell.Scan -> start(
                                    ScanSellActivity.newInstance(
                                        this@SellMenuActivity,
                                        data,
                                        getShopMaster()
                                    ), this@SellMenuActivity, requestCode = REQ_SELL
                                )
                                ModeSell.Pick -> start(
                                    PickSellActivity.newInstance(
                                        this@SellMenuActivity,
                                        data,
                                        getShopMaster()
                                    ), this@SellMenuActivity, requestCode = REQ_SELL
                                )
                                else -> {}
                            }

                            // The four tables are emptied whenever records come back, even when no
                            // sell screen was started, so each sale begins with empty basket, sell
                            // and paid data.
                            BasketSellTableDelete(this@SellMenuActivity).deleteAll()
                            BasketSellTable(this@SellMenuActivity).deleteAll()
                            SellTable(this@SellMenuActivity).deleteAll()
                            PaidTable(this@SellMenuActivity).deleteAll()
                        }

                    }
                })

        } else {
            start(
                SettingFirstSellActivity.newInstance(this, mpsShop = getShopMaster()),
                this
            )
        }
    }

    /**
     * The flow runs in order: fetch the current shop invoice day, run command group 3 with that
     * day's id, then open the day screen with REQ_SHOP_INVOICE_DAY.
     */
    private fun openShopInvoiceDay() {
        showLoadingProgress(this, supportFragmentManager)
        warpGetShopInvDay()
    }

    /**
     * On success the day screen gets all three stored responses, including whatever
     * command-group-1 response is currently held, which may be null.
     */
    private fun warpCmdGrp3ShopInvDay() {
        cmdGrp3ShopInvDay {
            start(
                ShopInvoiceDayActivity.newInstance(
                    this,
                    mCmdGrp1ShopInvDay,
                    mCmdGrp3ShopInvDay,
                    mGetShopInvDay
                ),
                this,
                requestCode = REQ_SHOP_INVOICE_DAY
            )
            dismissLoadingProgress(this, supportFragmentManager)
        }

    }

    /**
     * Uses the tagged getShopInvDay overload, so a lost-connection retry re-runs this whole chain,
     * not just the fetch.
     */
    private fun warpGetShopInvDay() {

        showLoadingProgress(this, supportFragmentManager)
        getShopInvDay {
            warpCmdGrp3ShopInvDay()
        }
    }

    private fun getCompany() {
        CompanyApi().getCompany(this, object : ApiAlertActivityListener<GetCompanyModel.Response>(
            this, "TAG_API_GET_COMPANY"
        ) {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: GetCompanyModel.Response?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                // Only the first shop entry is used; a null or empty list leaves comName and the
                // view untouched.
                data?.getShopResponseResponse?.firstOrNull()?.let { getShopResponse ->
                    XApp.getInstance()?.userInfo?.apply {
                        comName = getShopResponse.comName
                    }
                    // Called after the user info is changed so the app's stored info picks up the
                    // new company name.
                    XApp.updateInfo()


                    // The shop-name view is looked up first, so the text is set only when the
                    // current layout contains it.
                    if (findViewById<XTextView>(R.id.textView_Shop_Name) != null)
                        textView_Shop_Name.text = XApp.getInstance()?.userInfo?.comName

                }

            }
        })
    }

    /**
     * Differs from the no-argument overload only in its tag and the onNext call. That tag makes a
     * lost-connection retry re-run warpGetShopInvDay, while the initial tag only repeats the
     * store-only fetch.
     */
    private fun getShopInvDay(onNext: () -> Unit) {
        val shopMaster = getShopMaster()
        val request = GetShopInvDayModel.Request()
        request.shopId = shopMaster?.shopId
        request.posShiftId = shopMaster?.posShiftId
        ShopMasterApi().getShopInvDay(
            this,
            request,
            object : ApiAlertActivityListener<GetShopInvDayModel.Response>(
                this,
                "TAG_API_GET_SHOP_INV_DAY"
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: GetShopInvDayModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    mGetShopInvDay = data
                    onNext()
                }
            })
    }

    /**
     * Used at startup only: it stores the day for later and starts nothing else.
     */
    private fun getShopInvDay() {
        val shopMaster = getShopMaster()
        val request = GetShopInvDayModel.Request()
        request.shopId = shopMaster?.shopId
        request.posShiftId = shopMaster?.posShiftId
        ShopMasterApi().getShopInvDay(
            this,
            request,
            object : ApiAlertActivityListener<GetShopInvDayModel.Response>(
                this,
                "TAG_API_INITIAL_GET_SHOP_INV_DAY"
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: GetShopInvDayModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    mGetShopInvDay = data

                }
            })
    }

    private fun cmdGrp3ShopInvDay(onNext: () -> Unit) {
        // Taken from the first entry of the most recent day fetch; with no fetch yet or an empty
        // list the id is null and is passed on as null.
        val shopInvDayId = mGetShopInvDay?.shopInvDayResponse?.getOrNull(0)?.shopInvDayId

        ShopInvoiceDayApi(shopInvDayId).cmdGrp3(
            this,
            CmdGrp3Model.Request().apply {
                // controlSession is the inherited field, set in the session case of
                // onApiAlertDialogAlertConfirmRightClick, so a retry after a session alert sends
                // that session.
                controlSessionRequest = controlSession
                viewMode = 0
            },
            object : ApiAlertActivityListener<CmdGrp3Model.Response>(
                this,
                "TAG_API_CMD_GRP_3_SHOP_INV_DAY"
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Model.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    mCmdGrp3ShopInvDay = data
                    onNext()
                }
            }
        )


    }

    private fun cmdGrp1ShopInvDay(onNext: () -> Unit) {
        // Sends an empty request, stores the response for the day screen, then continues with
        // onNext.
        ShopInvoiceDayApi().cmdGrp1(
            this,
            CmdGrp1Model.Request(),
            object : ApiAlertActivityListener<CmdGrp1Model.Response>(
                this,
                "TAG_API_CMD_GRP_1_SHOP_INV_DAY"
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp1Model.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    mCmdGrp1ShopInvDay = data
                    onNext()
                }
            })
    }

    private fun getShopMaster(): ShopMasterModel.Response.ShopMaster? {
        // Returns null when the activity was launched without the extra.
        return intent.getParcelableExtra(ARG_SHOP_MASTER)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // A missing key or a null Bundle gives an empty menu and null responses, not an error.
        menuItem = savedInstanceState?.getParcelableArrayList("SS_MENU_DATA") ?: arrayListOf()
        mCmdGrp1ShopInvDay =
            savedInstanceState?.getParcelable("SS_CMD_GRP_1_SHOP_INV_DAY")
        mCmdGrp3ShopInvDay =
            savedInstanceState?.getParcelable("SS_CMD_GRP_3_SHOP_INV_DAY")
        mGetShopInvDay =
            savedInstanceState?.getParcelable("SS_GET_SHOP_INV_DAY")
        // The adapter already exists from onCreate, so this only replaces its data and refreshes
        // the list.
        setAdepter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Null responses can be written; they come back as null on restore.
        outState.putParcelableArrayList("SS_MENU_DATA", menuItem)
        outState.putParcelable("SS_CMD_GRP_1_SHOP_INV_DAY", mCmdGrp1ShopInvDay)
        outState.putParcelable("SS_CMD_GRP_3_SHOP_INV_DAY", mCmdGrp3ShopInvDay)
        outState.putParcelable("SS_GET_SHOP_INV_DAY", mGetShopInvDay)

    }
}
