package brivitia.pos.sell

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.activity_shop_select.*
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.preferences.ModeSell
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.pos.R
import brivitia.pos.adapter.ShopSelectRecyclerAdapter
import brivitia.pos.setting.SettingFirstSellActivity
import brivitia.pos.sqllite.BasketSellTable
import brivitia.pos.sqllite.BasketSellTableDelete
import brivitia.pos.sqllite.PaidTable
import brivitia.pos.sqllite.SellTable
import brivitia.shopmasterapi.shop.MPsShopPosModel
import brivitia.shopmasterapi.shop.ShopApi
import brivitia.shopmasterapi.shop.ShopMasterModel.Response.ShopMaster

/**
 * Intent extra key under which newInstance stores the shop list and the shopMaster getter reads it
 * back.
 */
private const val ARG_DATA = "ARG_DATA"

/**
 * Saved-state keys for the displayed shop list and the selected shop, written in
 * onSaveInstanceState and read in onRestoreInstanceState.
 */
private const val SS_DATA = "SS_DATA"

private const val SS_DATA_SELECT = "SS_DATA_SELECT"

/**
 * Request code passed to the sell screens started from openSell.
 */
private const val REQ_SELL = 1

class ShopSelectActivity : BaseActivity(), ApiDialog.OnApiAlertListener {

    /**
     * Backing list for the recycler adapter, filled from the intent on a fresh start or from the
     * saved bundle after recreation.
     */
    private var dataShop: ArrayList<ShopMaster> = arrayListOf()
    /**
     * Set by a row click before openSell runs, and kept across recreation so a retry from the
     * connection-lost dialog still targets the same shop.
     */
    private var dataShopSelect: ShopMaster? = null

    companion object {
        fun newInstance(context: Context, dataShopMater: ArrayList<ShopMaster>): Intent = Intent().apply {
            setClass(context, ShopSelectActivity::class.java)
            putExtra(ARG_DATA, dataShopMater)
        }
    }

    private val shopMaster: ArrayList<ShopMaster>
        get() = intent.getParcelableArrayListExtra(ARG_DATA) ?: arrayListOf()

    private fun initial() {
        dataShop = shopMaster
        setAdepter()
    }

    private fun openSell() {
        // Only when the first sell setting is true does the shop POS list get fetched; otherwise
        // the user is sent to the first-setting screen with the chosen shop.
        if (XApp.getInstance()?.sellPos?.firstSetting == true) {
            showLoadingProgress(supportFragmentManager)
            ShopApi().getMPsShopPos(
                this,
                MPsShopPosModel.Request().apply {
                    // shopId may be null if no shop was selected; it is passed through unchanged.
                    shopId = dataShopSelect?.shopId
                    macAddress = XApp.getInstance()?.deviceInfo?.deviceId
                },
                object : ApiAlertActivityListener<MPsShopPosModel.Response>(this@ShopSelectActivity, "TAG_API_MPS_SHOP_MASTER") {
                    override fun alertSuccess(oResponse: ServiceResponse, response: MPsShopPosModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        dismissLoadingProgress(supportFragmentManager)
                        // A null or empty list ends the flow after hiding progress: no screen
                        // opens and the local tables are kept.
                        if ((response?.mPsShopPosResponse?.size ?: 0) > 0) {
                            // Any mode other than Scan or Pick opens no screen, yet the tables
                            // below are still cleared because the deletes sit outside the when.
                            when (XApp.getInstance()?.sellPos?.modeSell) {
                                ModeSell.Scan -> {
                                    ScanSellActivity.newInstance(this@ShopSelectActivity, response, dataShopSelect).start(this@ShopSelectActivity, REQ_SELL)
                                }
                                ModeSell.Pick -> {
                                    PickSellActivity.newInstance(this@ShopSelectActivity, response, dataShopSelect).start(this@ShopSelectActivity, REQ_SELL)
                                }
                                else -> {
                                }
                            }
                            // delete
                            BasketSellTableDelete(this@ShopSelectActivity).deleteAll()
                            // All four local tables are emptied whenever a non-empty list arrives,
                            // starting a new sale from a clean basket, sell and paid state.
                            BasketSellTable(this@ShopSelectActivity).deleteAll()
                            SellTable(this@ShopSelectActivity).deleteAll()
                            PaidTable(this@ShopSelectActivity).deleteAll()
                        }
                    }
                }
            )
        } else {
            dismissLoadingProgress(supportFragmentManager)
            SettingFirstSellActivity.newInstance(this, dataShopSelect).start(this)
        }
    }

    private fun sellCmdGrp1(dataShop: ShopMaster) {
        SellMenuActivity.newInstance(this, dataShop).start(this, REQ_SELL)
    }

    private fun setAdepter() {
        // The adapter is built and attached once; later calls only swap its data and refresh all
        // rows.
        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(this)

            ShopSelectRecyclerAdapter(dataShop).apply {
                // Storing the clicked shop before openSell is required, because openSell and its
                // API callback read dataShopSelect rather than taking a parameter.
                setOnItemClickListener { _, data ->
                    dataShopSelect = data

                    openSell()

                }
            }.also {
                recyclerView.adapter = it
            }
        } else {
            (recyclerView.adapter as? ShopSelectRecyclerAdapter)?.run {
                data = dataShop
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_select)
        setDefaultToolbar(getString(R.string.select_shop))
        // init
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_DATA, dataShop)
        outState.putParcelable(SS_DATA_SELECT, dataShopSelect)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        // A missing bundle or key leaves an empty list, and setAdepter still runs so the adapter
        // is attached.
        dataShop = savedInstanceState?.getParcelableArrayList(SS_DATA) ?: arrayListOf()
        dataShopSelect = savedInstanceState?.getParcelable(SS_DATA_SELECT)
        setAdepter()
    }


    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // Only the shop POS request tag is retried here; any other tag gets only the superclass
        // handling.
        when (tag) {
            "TAG_API_MPS_SHOP_MASTER" -> {
                openSell()
            }
        }
    }

}
