/*
 * Looks up a promotion record by scanned barcode and hands the first match back to the previous
 * screen. `lookUpType` chooses between two parallel paths: the promotion id endpoint with its own
 * list and adapter, or the on-top promotion endpoint with its own list and adapter. A scan runs
 * `scanBarcode`, then the matching lookup. On success that lookup replaces the list and calls
 * `notifyDataItemScanSetChanged`, which leads to `notifyAdapter` pushing the new list into the
 * adapter. Confirming a delete empties the current list, and the OK button packs the first item
 * into an Intent before popping the screen. Launch arguments and saved state both carry
 * `lookUpType`, `menuName` and the department id, with the object values stored as JSON strings.
 */
package brivitia.consign.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.fragment.BaseScanFragment
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.preferences.ModeScan
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.showLoadingProgress
import brivitia.consign.R
import brivitia.consign.adapter.ConsignScanPromotionIdAdapter
import brivitia.consign.adapter.ConsignScanPromotionOnTopIdAdapter
import brivitia.consign.model.ConsignModel
import brivitia.consignapi.api.ConsignApi
import brivitia.consignapi.dao.ConsDepIdDao
import brivitia.consignapi.dao.ConsPromoIdDao
import brivitia.consignapi.dao.ConsPromoOnTopIdDao
import brivitia.consignapi.model.RequestApiModel

/**
 * The base scan screen supplies the barcode, sound, adapter refresh and back-stack calls used
 * here; this class only fills in the lookup-specific hooks.
 */
class ConsignScanPromotionFragment : BaseScanFragment() {

    // 0 = promotion id lookup, 1 = on-top promotion id lookup
    var lookUpType: Int = 0
    /**
     * Passed to both adapters, and appended to the not-found message when OK is pressed with
     * nothing loaded.
     */
    var menuName: String? = null
    /**
     * Parsed from a JSON string in `getArgument` or `restoreInstanceState`, and null if parsing
     * fails; sent as `consDepId` in every lookup request.
     */
    var mConsDepId: ConsDepIdDao.Response? = null
    /**
     * Starts empty and is replaced, not filled, by each successful promotion id lookup. It can
     * become null after a restore with missing or bad JSON, so every use goes through `?.` or `?:
     * 0`.
     */
    var mLookupConsPromoId: ArrayList<ConsPromoIdDao.Response>? = arrayListOf()
    /**
     * Same life cycle as `mLookupConsPromoId`, but for the on-top lookup.
     */
    var mLookupConsPromoOnTopId: ArrayList<ConsPromoOnTopIdDao.Response>? = arrayListOf()

    companion object {
        // One shared instance: `newInstance` reuses it until `destroyFragment` clears it.
        var fragment: ConsignScanPromotionFragment? = null

        // Each call gives the shared instance a fresh argument Bundle; a null `lookUpType` is
        // stored as 0, and `mConsDepId` must be a JSON string because `getArgument` parses it with
        // Gson.
        fun newInstance(menuName: String?, lookUpType: Int?, mConsDepId: String?): ConsignScanPromotionFragment {
            if (fragment == null) {
                fragment = ConsignScanPromotionFragment()
            }

            fragment?.arguments = Bundle()
            fragment?.arguments?.also {
                it.putInt("lookUpType", lookUpType ?: 0)
                it.putString("menuName", menuName)
                it.putString("mConsDepId", mConsDepId)
            }
            return fragment as ConsignScanPromotionFragment
        }
    }

    /**
     * Shows the not-found messages raised by both lookups and by the OK button.
     */
    private fun alertError(msg: String) {
        AlertIntervalDialog.Builder().setMessage(msg).show(childFragmentManager)
    }

    /**
     * Shows progress, then builds a request from `cmdGrp3`, the department id and the current
     * barcode, and converts it to the typed request. If the conversion throws or gives null, an
     * empty default request is sent instead. Only a non-empty result replaces the list and runs
     * `onNext`; an empty result keeps the old list.
     */
    private fun getLookupConsPromoId(onNext: () -> Unit) {
        mActivity.showLoadingProgress(childFragmentManager)
        val lookupRequest = RequestApiModel.newInstance().getLookupRequest(
                cmdGrp3 = ConsignModel.newInstance().cmdGrp3,
                consDepId = mConsDepId,
                barcode = getBarcode()
        )
        ConsignApi().consPromoId(
                mActivity,
                try {
                    gsonCreate().fromJson(lookupRequest, ConsPromoIdDao.Request::class.java)
                } catch (e: Exception) {
                    null
                } ?: ConsPromoIdDao.Request(),
                object : ApiAlertFragmentListener<Array<ConsPromoIdDao.Response>>(
                        this@ConsignScanPromotionFragment,
                        RequestApiModel.newInstance().TAG_API_LOOKUP_CONS_PROMO_ID
                ) {
                    // The base listener handles the error display, and this override adds the
                    // failure sound.
                    override fun alertError(oResponse: ServiceResponse, data: Array<ConsPromoIdDao.Response>?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        super.alertError(oResponse, data, title, message, responseAlert, cmdGrp3)
                        enableSound(false)
                    }

                    // A server message also counts as a failed scan, so the failure sound plays
                    // here as well.
                    override fun alertMessage(oResponse: ServiceResponse, data: Array<ConsPromoIdDao.Response>?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?, alertType: String?) {
                        super.alertMessage(oResponse, data, title, message, responseAlert, cmdGrp3, alertType)
                        enableSound(false)
                    }

                    override fun alertSuccess(oResponse: ServiceResponse, data: Array<ConsPromoIdDao.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        // Progress is dismissed before the branch, so it closes on both the found
                        // and the not-found outcome.
                        this@ConsignScanPromotionFragment.mActivity.dismissLoadingProgress(this@ConsignScanPromotionFragment.childFragmentManager)
                        // A null `data` counts as size 0 and takes the not-found branch.
                        if ((data?.size ?: 0) > 0) {
                            // Copies the array into a new list; `notifyAdapter` must hand this new
                            // reference to the adapter.
                            mLookupConsPromoId = data?.toCollection(arrayListOf())
                            this@ConsignScanPromotionFragment.enableSound(true)
                            onNext.invoke()
                        } else {
                            this@ConsignScanPromotionFragment.alertError(getString(R.string.data_not_found))
                            this@ConsignScanPromotionFragment.enableSound(false)
                        }
                    }
                }
        )
    }

    /**
     * Same steps as `getLookupConsPromoId`, but it uses the on-top endpoint and fills
     * `mLookupConsPromoOnTopId`.
     */
    private fun getLookupConsPromoOnTopId(onNext: () -> Unit) {
        mActivity.showLoadingProgress(childFragmentManager)
        val lookupRequest = RequestApiModel.newInstance().getLookupRequest(
                cmdGrp3 = ConsignModel.newInstance().cmdGrp3,
                consDepId = mConsDepId,
                barcode = getBarcode()
        )
        ConsignApi().consPromoOnTopId(
                mActivity,
                try {
                    gsonCreate().fromJson(lookupRequest, ConsPromoOnTopIdDao.Request::class.java)
                } catch (e: Exception) {
                    null
                } ?: ConsPromoOnTopIdDao.Request(),
                object : ApiAlertFragmentListener<Array<ConsPromoOnTopIdDao.Response>>(
                        this@ConsignScanPromotionFragment,
                        RequestApiModel.newInstance().TAG_API_LOOKUP_CONS_PROMO_ON_TOP_ID
                ) {
                    override fun alertError(oResponse: ServiceResponse, data: Array<ConsPromoOnTopIdDao.Response>?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        super.alertError(oResponse, data, title, message, responseAlert, cmdGrp3)
                        enableSound(false)
                    }

                    override fun alertMessage(oResponse: ServiceResponse, data: Array<ConsPromoOnTopIdDao.Response>?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?, alertType: String?) {
                        super.alertMessage(oResponse, data, title, message, responseAlert, cmdGrp3, alertType)
                        enableSound(false)
                    }

                    override fun alertSuccess(oResponse: ServiceResponse, data: Array<ConsPromoOnTopIdDao.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        // Progress is dismissed on both branches, as in the promotion id success
                        // handler.
                        this@ConsignScanPromotionFragment.mActivity.dismissLoadingProgress(this@ConsignScanPromotionFragment.childFragmentManager)
                        if ((data?.size ?: 0) > 0) {
                            mLookupConsPromoOnTopId = data?.toCollection(arrayListOf())
                            this@ConsignScanPromotionFragment.enableSound(true)
                            onNext.invoke()
                        } else {
                            this@ConsignScanPromotionFragment.alertError(getString(R.string.data_not_found))
                            this@ConsignScanPromotionFragment.enableSound(false)
                        }
                    }
                }
        )
    }

    /**
     * Clearing the shared reference makes the next `newInstance` build a fresh fragment.
     */
    override fun destroyFragment() {
        fragment = null
    }

    override fun getAdapter(): RecyclerView.Adapter<*> {
        val adapter: RecyclerView.Adapter<*>
        // 0 picks the promotion id adapter; any other value picks the on-top adapter.
        if (lookUpType != 0) {
            adapter = ConsignScanPromotionOnTopIdAdapter(mLookupConsPromoOnTopId, menuName)
            // Only delete clicks act: they open a non-cancelable confirm dialog tagged
            // `TAG_DIALOG_DELETE_ITEM`, whose OK is handled in `onAlertDialog2ButtonRightClick`.
            adapter.setOnItemClickListener { view, _, isDelete ->
                if (isDelete) {
                    AlertDialog2.Builder()
                            .setIsCancelable(false)
                            .setMessage(getString(R.string.do_you_want_to_delete_item))
                            .setButtonRightText(getString(R.string.ok))
                            .setButtonLeftText(getString(R.string.cancel))
                            .show(childFragmentManager, ConsignModel.newInstance().TAG_DIALOG_DELETE_ITEM)
                }
            }
        } else {
            adapter = ConsignScanPromotionIdAdapter(mLookupConsPromoId, menuName)
            // Same delete confirmation as the on-top branch, for the promotion id list.
            adapter.setOnItemClickListener { view, _, isDelete ->
                if (isDelete) {
                    AlertDialog2.Builder()
                            .setIsCancelable(false)
                            .setMessage(getString(R.string.do_you_want_to_delete_item))
                            .setButtonRightText(getString(R.string.ok))
                            .setButtonLeftText(getString(R.string.cancel))
                            .show(childFragmentManager, ConsignModel.newInstance().TAG_DIALOG_DELETE_ITEM)
                }
            }
        }
        return adapter
    }

    /**
     * Reads the keys written by `newInstance`; bad department-id JSON leaves `mConsDepId` null
     * rather than failing.
     */
    override fun getArgument() {
        lookUpType = arguments?.getInt("lookUpType") ?: 0
        menuName = arguments?.getString("menuName")
        mConsDepId = try {
            gsonCreate().fromJson(arguments?.getString("mConsDepId"), ConsDepIdDao.Response::class.java)
        } catch (e: Exception) {
            null
        }
    }

    override fun getTextFooterButton(): String {
        return getString(brivitia.common.R.string.ok)
    }

    /**
     * Lookups assign a new list object, so the adapter's `item` is reassigned here on each
     * refresh; otherwise the adapter would keep showing the old list.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        when (adapter) {
            is ConsignScanPromotionIdAdapter -> {
                adapter.item = mLookupConsPromoId
                adapter.menuName = menuName
            }
            is ConsignScanPromotionOnTopIdAdapter -> {
                adapter.item = mLookupConsPromoOnTopId
                adapter.menuName = menuName
            }
        }
    }

    /**
     * The right button is the OK of the delete dialog.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            ConsignModel.newInstance().TAG_DIALOG_DELETE_ITEM -> {
                // Empties the whole list for the current type, because the clicked position is not
                // passed through; the empty list then goes to the adapter on refresh.
                when (lookUpType) {
                    0 -> mLookupConsPromoId?.clear()
                    1 -> mLookupConsPromoOnTopId?.clear()
                }
                notifyDataItemScanSetChanged()
            }
        }
    }

    /**
     * Both items are made visible first, then `showCameraOrScanner` gets true only when the stored
     * mode is Scanner.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_consign, menu)
        this.menu = menu
        menu.findItem(R.id.camera).isVisible = true
        menu.findItem(R.id.scanner).isVisible = true
        // If the app instance or its `consign` is null, the comparison is false and camera mode is
        // chosen.
        showCameraOrScanner(XApp.getInstance()?.consign?.modeScan == ModeScan.Scanner)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The scanner item switches to scanner mode and the camera item to camera mode. Any other item
     * returns false so other handlers can take it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.scanner -> {
                showCameraOrScanner(true)
                true
            }
            R.id.camera -> {
                showCameraOrScanner(false)
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Reads the keys written by `saveInstanceState`; any missing or malformed JSON leaves that
     * field null instead of throwing.
     */
    override fun restoreInstanceState(savedInstanceState: Bundle) {
        super.restoreInstanceState(savedInstanceState)
        ConsignModel.newInstance().onRestoreInstanceState(savedInstanceState)
        lookUpType = savedInstanceState.getInt("lookUpType")
        menuName = savedInstanceState.getString("menuName")
        mConsDepId = try {
            gsonCreate().fromJson(
                    savedInstanceState.getString("mConsDepId"),
                    ConsDepIdDao.Response::class.java
            )
        } catch (e: Exception) {
            null
        }
        // The `TypeToken` keeps the element type, which is erased at runtime, so Gson builds a
        // list of `Response` objects for this generic list.
        mLookupConsPromoId = try {
            GsonBuilder().create().fromJson<ArrayList<ConsPromoIdDao.Response>>(
                    savedInstanceState.getString("mLookupConsPromoId"),
                    object : TypeToken<ArrayList<ConsPromoIdDao.Response>>() {}.type
            )
        } catch (e: Exception) {
            null
        }
        mLookupConsPromoOnTopId = try {
            GsonBuilder().create().fromJson<ArrayList<ConsPromoOnTopIdDao.Response>>(
                    savedInstanceState.getString("mLookupConsPromoOnTopId"),
                    object : TypeToken<ArrayList<ConsPromoOnTopIdDao.Response>>() {}.type
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The department id and both lists are written as JSON strings under the same keys that
     * `restoreInstanceState` reads. The null-safe calls make a null Bundle a no-op here.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {
        super.saveInstanceState(savedInstanceState)
        ConsignModel.newInstance().onSaveInstanceState(savedInstanceState)
        savedInstanceState?.putInt("lookUpType", lookUpType)
        savedInstanceState?.putString("menuName", menuName)
        savedInstanceState?.putString("mConsDepId", gsonCreate().toJson(mConsDepId))
        savedInstanceState?.putString("mLookupConsPromoId", gsonCreate().toJson(mLookupConsPromoId))
        savedInstanceState?.putString("mLookupConsPromoOnTopId", gsonCreate().toJson(mLookupConsPromoOnTopId))
    }

    /**
     * Examples: an empty or null barcode calls `setBarcodeNotDetector(false)` and sends no
     * request. Otherwise `lookUpType` 0 runs the promotion id lookup and any other value runs the
     * on-top lookup. Both lookups refresh the list only after a non-empty result.
     */
    override fun scanBarcode() {
        with(getBarcode()) {
            if (isNullOrEmpty()) {
                setBarcodeNotDetector(false)
                return
            }
            if (lookUpType == 0)
                getLookupConsPromoId { notifyDataItemScanSetChanged() }
            else
                getLookupConsPromoOnTopId { notifyDataItemScanSetChanged() }
        }
    }

    /**
     * Only the first item of the non-empty list is returned, as JSON under "lookup" along with
     * "type". -1 equals `Activity.RESULT_OK`. Example: type 1 with an empty on-top list falls
     * through to the alert.
     */
    override fun setOnMcvOKClickListener() {
        if (lookUpType == 0 && (mLookupConsPromoId?.size ?: 0) > 0) {
            val intent = Intent()
            intent.putExtra("type", lookUpType)
            intent.putExtra("lookup", gsonCreate().toJson(mLookupConsPromoId?.firstOrNull()))
            popStackFragment(-1, intent)
        } else if (lookUpType == 1 && (mLookupConsPromoOnTopId?.size ?: 0) > 0) {
            val intent = Intent()
            intent.putExtra("type", lookUpType)
            intent.putExtra("lookup", gsonCreate().toJson(mLookupConsPromoOnTopId?.firstOrNull()))
            popStackFragment(-1, intent)
        } else {
            // The field's name (its header) follows the message after a space; none gives the message alone.
            alertError("${getString(R.string.data_not_found)} ${menuName.orEmpty()}".trim())
        }
    }

    /**
     * When mode switching is enabled, the menu hides the item for the active mode and shows the
     * other. The chosen mode is stored on the app's `consign` object, and `updateConsign` is
     * called so the choice is kept. When switching is disabled, both items are hidden.
     */
    override fun showCameraOrScannerMenu(showScanner: Boolean) {
        if (XApp.getInstance()?.consign?.useSwitchModeScan == true) {
            if (showScanner) {
                menu?.findItem(R.id.scanner)?.isVisible = false
                menu?.findItem(R.id.camera)?.isVisible = true
                XApp.getInstance()?.consign?.modeScan = ModeScan.Scanner
            } else {
                menu?.findItem(R.id.scanner)?.isVisible = true
                menu?.findItem(R.id.camera)?.isVisible = false
                XApp.getInstance()?.consign?.modeScan = ModeScan.Camera
            }
            XApp.updateConsign()
        } else {
            menu?.findItem(R.id.camera)?.isVisible = false
            menu?.findItem(R.id.scanner)?.isVisible = false
        }
    }

    override fun showValueSubTitle(): Int = 4

    override fun showValueTitle(): Int = 4
}
