/*
 * Runs a first-time sell setup screen. It copies the scan mode and the switch-scan choice from the
 * app's sell settings into two radio groups, and writes them back on save. Saving marks first
 * setting done, persists the settings and shows a timed dialog tagged "SAVE". When that dialog is
 * dismissed, openSell asks the shop API for the shop's POS records and, if any come back, starts
 * the pick or scan sell screen. After first setting is true, the screen finishes itself at
 * creation and again when a started screen returns.
 */
package brivitia.pos.setting

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import brivitia.common.activity.BaseActivity
import brivitia.common.activity.XActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.preferences.ModeScan
import brivitia.common.preferences.ModeSell
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XRadioButton
import brivitia.pos.R
import brivitia.pos.sell.PickSellActivity
import brivitia.pos.sell.ScanSellActivity
import brivitia.pos.sqllite.BasketSellTable
import brivitia.pos.sqllite.BasketSellTableDelete
import brivitia.pos.sqllite.PaidTable
import brivitia.pos.sqllite.SellTable
import brivitia.shopmasterapi.shop.MPsShopPosModel
import brivitia.shopmasterapi.shop.ShopApi
import brivitia.shopmasterapi.shop.ShopMasterModel

/**
 * Listener tag for the POS request; the connection-lost handler matches it to retry openSell.
 */
internal const val TAG_API_MPS_SHOP_MASTER = "TAG_API_MPS_SHOP_MASTER"

/**
 * Request code for the sell screens; onActivityResult does not check it and reacts to any
 * returning request.
 */
internal const val REQ_SELL = 1
private const val REQ_SELECT_SHOP = 2

private const val TAG_API_SHOP_MASTER = "TAG_API_SHOP_MASTER"
/**
 * Extra key written by newInstance and read back by shopMaster.
 */
internal const val ARG_MPS_SHOP = "ARG_MPS_SHOP"

class SettingFirstSellActivity : BaseActivity(), ApiDialog.OnApiAlertListener,
        AlertIntervalDialog.Listener.OnDialogDismiss{

    override fun finishAll(data: Intent?) {
        super.finishAll(data)
    }

    /**
     * Read from the intent on every access; it is null when the extra is missing or was put as
     * null, and then the request carries a null shopId.
     */
    private val shopMaster get() = intent.getParcelableExtra<ShopMasterModel.Response.ShopMaster>(ARG_MPS_SHOP)

    companion object {
        // Builds an explicit intent; a null mpsShop is stored as is.
        fun newInstance(context: Context, mpsShop: ShopMasterModel.Response.ShopMaster?): Intent {
            val intent = Intent()
            intent.setClass(context, SettingFirstSellActivity::class.java)
            intent.putExtra(ARG_MPS_SHOP, mpsShop)
            return intent
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_frist_sell)
        setDefaultToolbar(getString(R.string.first_setting))
        setEvent()
        setUI()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Acts only once save has set firstSetting, so a result returning before saving is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(XApp.getInstance()?.sellPos?.firstSetting == true) {
            // -99999 asks every activity in the chain to finish
            if (resultCode == XActivity.RESULT_FINISH_ALL) {
                onFinishAll(requestCode, resultCode, data)
            } else {
                finish()
            }
        }
    }


    private fun setEvent() {
        //button click
        findViewById<XButton>(R.id.button_Save).setOnXClickListener {
            save()
        }
    }

    /**
     * Radio index mapping: Camera is index 1 and any other mode, including null, is index 0;
     * switch-scan true is 0, false is 1, and null leaves the group untouched.
     */
    private fun setUI() {
        //set UI first
        when(XApp.getInstance()?.sellPos?.modeScan) {
            ModeScan.Camera -> {
                findViewById<XRadioButton>(R.id.radioSell_scan_type).setRadioChecked(1)
            }
            else -> {
                findViewById<XRadioButton>(R.id.radioSell_scan_type).setRadioChecked(0)
            }
        }
        when(XApp.getInstance()?.sellPos?.useSwitchModeScan) {
            true -> {
                findViewById<XRadioButton>(R.id.radioSell_UseSwitchModeScan).setRadioChecked(0)
            }
            false -> {
                findViewById<XRadioButton>(R.id.radioSell_UseSwitchModeScan).setRadioChecked(1)
            }
            else -> {
            }
        }
        // Runs after both groups are set, so an already configured device closes this screen right
        // after creating it.
        if(XApp.getInstance()?.sellPos?.firstSetting == true){
            finish()
        }

    }

    /**
     * Mirrors setUI's index mapping: index 1 gives Camera and any other index gives Scanner;
     * switch-scan index 0 gives true and any other gives false.
     */
    private fun save() {
        XApp.getInstance()?.sellPos?.modeScan =
                when(findViewById<XRadioButton>(R.id.radioSell_scan_type).radioChecked) {
                    1 -> ModeScan.Camera
                    else -> ModeScan.Scanner }

        XApp.getInstance()?.sellPos?.useSwitchModeScan =
                when(findViewById<XRadioButton>(R.id.radioSell_UseSwitchModeScan).radioChecked) {
                    0 -> true
                    else -> false }
        //change sell pos first setting true
        XApp.getInstance()?.sellPos?.firstSetting = true
        // The non-null assertion throws if there is no app instance or no sell settings, even
        // though the safe calls above silently skipped the writes.
        XApp.updateSellPos(XApp.getInstance()?.sellPos!!)
        // The tag "SAVE" is what onAlertIntervalDialogDismissClick checks to continue into
        // openSell.
        AlertIntervalDialog.Builder(
                getString(R.string.suggestion),
                getString(R.string.first_setting_sell_suggestion)
        ).setInterval(3000).show(supportFragmentManager, "SAVE")
    }

    private fun openSell() {
        // The loader is dismissed only in alertSuccess, so other outcomes rely on the listener
        // base class.
        showLoadingProgress(this, supportFragmentManager)
        ShopApi().getMPsShopPos(this, MPsShopPosModel.Request().apply {
            shopId = shopMaster?.shopId
            macAddress = XApp.getInstance()?.deviceInfo?.deviceId
        }, object : ApiAlertActivityListener<MPsShopPosModel.Response>(this, TAG_API_MPS_SHOP_MASTER) {
            override fun alertSuccess(oResponse: ServiceResponse, data: MPsShopPosModel.Response?,
                                      responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                dismissLoadingProgress(this@SettingFirstSellActivity, supportFragmentManager)
                // An empty or null record list dismisses the loader but starts nothing and clears
                // nothing, leaving this screen open.
                if ((data?.mPsShopPosResponse?.count() ?: 0) > 0) {
                    // When the mode is neither Pick nor Scan, or null, no screen starts, but the
                    // tables below are still cleared.
                    when(XApp.getInstance()?.sellPos?.modeSell) {
                        ModeSell.Pick -> {
                            PickSellActivity.newInstance(this@SettingFirstSellActivity,data,shopMaster).start(this@SettingFirstSellActivity, REQ_SELL)
                        }
                        ModeSell.Scan -> {
                            ScanSellActivity.newInstance(this@SettingFirstSellActivity,data,shopMaster).start(this@SettingFirstSellActivity, REQ_SELL)
                        }
                        else -> {
                        }
                    }

                    // Wipes all four local sell tables on every non-empty response, whichever
                    // screen was started.
                    BasketSellTableDelete(this@SettingFirstSellActivity).deleteAll()
                    BasketSellTable(this@SettingFirstSellActivity).deleteAll()
                    SellTable(this@SettingFirstSellActivity).deleteAll()
                    PaidTable(this@SettingFirstSellActivity).deleteAll()

                }
            }
        })
    }


    /**
     * Only the "SAVE" dialog continues the flow; other tags just get the base handling.
     */
    override fun onAlertIntervalDialogDismissClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(view, tag, dialog)
        when(tag){
            "SAVE" -> {
                openSell()
            }
        }
    }

    /**
     * Retrying on a lost connection repeats the whole openSell, including showing the loader
     * again.
     */
    override fun onApiAlertDialogConnectionLostRightClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(view, tag, dialog)
        when(tag) {
            TAG_API_MPS_SHOP_MASTER -> {
                openSell()
            }
        }
    }


}
