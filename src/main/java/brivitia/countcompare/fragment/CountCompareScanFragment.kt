/*
 * Runs the barcode-scanning screen of a count compare: it loads the command group (cmdGrp3), then
 * walks the user through scanning a reference document, an optional location, an optional pallet
 * and a product, raising each product detail's itemQty towards its countQty and finally saving
 * through the command API. itemScanDao holds one row per scan step, and the row marked selected
 * decides which handler scanBarcode calls; each handler fills its row and then moves the selection
 * to the next step. The shared state sits behind CountCompareModel.newInstance(): cmdGrp3,
 * lookupTCountCountRefIdModel, mVLookupAllCount and the tCountDet details list, written by one
 * step and read by later ones. initialProcess must finish before scanning starts, and a document
 * scan must fill mVLookupAllCount through retrieveDataDocument before the location, pallet and
 * product scans can find anything. Screen state is written to and read back from the Bundle under
 * fixed keys, with lists stored as Gson JSON.
 */
package brivitia.countcompare.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import brivitia.common.activity.XActivity
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.fragment.BaseScanFragment
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.preferences.ModeScan
import brivitia.common.utility.countDownTimer
import brivitia.common.utility.start
import brivitia.common.utility.putDouble
import brivitia.common.utility.getFonts
import brivitia.common.utility.addFragment
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.widget.status.Status
import brivitia.countcompare.CountCompareListingActivity
import brivitia.countcompare.R
import brivitia.countcompare.adapter.CountCompareItemScanAdapter
import brivitia.countcompare.dao.ItemScanDao
import brivitia.countcompare.dialog.DialogWithSpinner
import brivitia.countcompare.model.CountCompareModel
import brivitia.countcompareapi.api.CountCompareApi
import brivitia.countcompareapi.dao.CmdGrp3Dao
import brivitia.countcompareapi.dao.CommandDao
import brivitia.countcompareapi.dao.LookupTCountCountRefIdDao
import brivitia.countcompareapi.dao.X12101VLookupAllCountDao
import brivitia.countcompareapi.model.RequestApiModel

/**
 * Also listens to DialogWithSpinner, which reports the user's pick when a document lookup returns
 * more than one candidate.
 */
class CountCompareScanFragment : BaseScanFragment(), DialogWithSpinner.OnItemClickListener {

    companion object {
        /**
         * A cached instance: newInstance hands back this same object until destroyFragment sets it
         * to null.
         */
        var fragment: CountCompareScanFragment? = null

        fun newInstance(): CountCompareScanFragment {
            if (fragment == null) {
                fragment = CountCompareScanFragment()
            }
            return fragment as CountCompareScanFragment
        }
    }

    /**
     * scanQty and whMvQty are the two numbers shown in the footer as "scan/wh pcs";
     * setValueFromScan writes them and initialValue formats them.
     */
    var scanQty: Double? = (0.0)
    var whMvQty: Double? = (0.0)
    /**
     * Holds the document barcode while the "data is already" dialog is open, so that after the
     * reset the same barcode is looked up again; every lookup callback clears it.
     */
    var barcodeDocument: String? = null

    /**
     * Text shown in the header by initialValue: the document number, pallet code or product name
     * of the last successful scan.
     */
    var scanValueName: String? = ""

    /**
     * Id given to a row that has no id yet; the pallet and product searches compare against it
     * when the location or pallet row is missing.
     */
    val DEFAULT_VALUE = -999

    /**
     * These labels are the keys used to find rows in itemScanDao: each lookup compares a row's
     * title with one of them. They are loaded from resources in initialItemScanDao and restored
     * from the Bundle.
     */
    var TITLE_DOCUMENT = ""
    var TITLE_WAREHOUSE = ""
    var TITLE_LOCATION = ""
    var TITLE_PALLET = ""
    var TITLE_PRODUCT = ""

    /**
     * Ordered scan-step rows given to the adapter; itemScanDaoSelected keeps at most one of them
     * selected.
     */
    var itemScanDao: ArrayList<ItemScanDao?>? = arrayListOf()

    /**
     * Candidates from a document lookup that returned several results, kept so the spinner's
     * countRefTypIdx can be mapped back to one of them.
     */
    var mLookupTCountCountRefIdModel: ArrayList<LookupTCountCountRefIdDao.Response?>? = arrayListOf()

    override fun getTitleToolbar(): String = getString(R.string.count_compare) + " (" + getString(R.string.scan_barcode) + ")"

    override fun getTitleTextColor(): Int = ContextCompat.getColor(mActivity, R.color.color2)

    override fun getTitleTextSize(): Float = mActivity.resources.getDimension(R.dimen.font20)

    override fun getTitleTypeface(): Typeface? = mActivity.getFonts(R.font.prompt_bold)

    override fun getSubTitleTextColor(): Int = ContextCompat.getColor(mActivity, R.color.color5)

    override fun getSubTitleTextSize(): Float = mActivity.resources.getDimension(R.dimen.font18)

    override fun getSubTitleTypeface(): Typeface? = mActivity.getFonts(R.font.prompt)

    /**
     * Tapping a clickable row makes it the current step, so the next barcode goes to that step's
     * handler; the warehouse row is built with clickable = false and can't be picked.
     */
    override fun getAdapter(): RecyclerView.Adapter<*> = CountCompareItemScanAdapter(itemScanDao).apply {
            setOnItemClickListener { _: View, dao: ItemScanDao? ->
                if (dao != null && dao.clickable) {
                    itemScanDaoSelected(dao.title ?: "")
                    notifyDataItemScanSetChanged()
                }
            }
        }

    /**
     * Reloads cmdGrp3 and rebuilds the rows without a follow-up action.
     */
    override fun initial() {
        initialProcess {
        }
    }

    /**
     * Rebinds the list because restoreInstanceState can replace itemScanDao with a new object.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is CountCompareItemScanAdapter) {
            adapter.item = itemScanDao
        }
    }

    override fun showValueSubHeader(): Int = View.GONE

    /**
     * Opens the summary only once at least one count detail exists; otherwise it shows an error
     * without calling enableSound(false).
     */
    override fun setOnMcvOKClickListener() {
        if (isValidate) {
            mActivity.addFragment(R.id.container,
                    this,
                    CountCompareSummaryFragment.newInstance(),
                    "CountCompareSummaryFragment",
                    CountCompareModel.newInstance().REQUEST_CODE_COUNT_COMPARE_SUMMARY)
        } else {
            alertError(getString(R.string.please_specify_count_compare_detail), false)
        }
    }

    /**
     * "Not save" on the back-press confirmation closes the activity without saving.
     */
    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        when (tag) {
            CountCompareModel.newInstance().TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE -> {
                mActivity.finish()
            }
        }
    }

    /**
     * On the back-press confirmation the right button ("save") sends the command; on
     * DATA_IS_ALREADY it clears the model, reloads cmdGrp3 and then runs scanDocument again, which
     * looks up the barcode kept in barcodeDocument.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            CountCompareModel.newInstance().TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE -> {
                command()
            }
            CountCompareModel.newInstance().DATA_IS_ALREADY -> {
                resetDataValue()
                initialProcess {
                    scanDocument()
                }
            }
        }
    }

    /**
     * The save-success dialog shown by command() uses TAG_DIALOG_SAVE, so dismissing it ends the
     * activity.
     */
    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when (tag) {
            CountCompareModel.newInstance().TAG_DIALOG_SAVE -> {
                mActivity.finish()
            }
        }
    }

    /**
     * When playSound is true (the default), enableSound(false) is called before the message is
     * shown.
     */
    private fun alertError(msg: String?, playSound: Boolean = true) {
        if (playSound) {
            enableSound(false)
        }
        AlertIntervalDialog.Builder().setMessage(msg)
                .show(childFragmentManager)
    }

    /**
     * Saves the count by sending the command group, the chosen document, the current details, the
     * details marked for deletion and cfmType, which falls back to Status.Type.NEW.no when null.
     * On success it shows the countNo of the first returned tCount.
     */
    private fun command() {
        showLoadingProgress(mActivity, childFragmentManager)
        CountCompareApi().command(mActivity,
                RequestApiModel.newInstance().getCommandRequest(
                        CountCompareModel.newInstance().cmdGrp3,
                        CountCompareModel.newInstance().lookupTCountCountRefIdModel,
                        CountCompareModel.newInstance().tCountDet,
                        CountCompareModel.newInstance().tCountDetDelete,
                        CountCompareModel.newInstance().cfmType
                                ?: Status.Type.NEW.no),
                object : ApiAlertFragmentListener<CommandDao.Response>(this@CountCompareScanFragment,
                        RequestApiModel.newInstance().TAG_API_COMMAND) {
                    override fun alertSuccess(oResponse: ServiceResponse, data: CommandDao.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        AlertIntervalDialog.Builder("",
                                getString(R.string.save_completed),
                                data?.tCount?.firstOrNull()?.countNo
                        )
                                .setImageTop(R.drawable.success)
                                .show(childFragmentManager, CountCompareModel.newInstance().TAG_DIALOG_SAVE)
                        dismissLoadingProgress(mActivity, childFragmentManager)
                    }
                })
    }

    /**
     * Fetches the command group. On success a 1500 ms timer runs first, and only when it ends is
     * the progress dismissed, the response stored and onNext called, so every caller's follow-up
     * is delayed by that time.
     */
    private fun getCmdGrp3(onNext: () -> Unit) {
        showLoadingProgress(mActivity, childFragmentManager)
        CountCompareApi().cmdGrp3(mActivity,
                RequestApiModel.newInstance().getCmdGrpRequest(CountCompareModel.newInstance().cmdGrp3),
                object : ApiAlertFragmentListener<CmdGrp3Dao.Response>(this@CountCompareScanFragment,
                        RequestApiModel.newInstance().TAG_API_CMD_GRP_3) {
                    override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Dao.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        countDownTimer(1500, null) {
                            dismissLoadingProgress(mActivity, childFragmentManager)
                            run {
                                // The returned cmdGrp3 is stored as parsed: a data-class copy() would drop
                                // what the base class holds (XMVar flags, ControlSession).
                                CountCompareModel.newInstance().cmdGrp3 = data
                                onNext()
                            }
                        }
                    }
                })
    }

    /**
     * Loads every count line for the chosen document. It builds tCountDet from them, keeps them in
     * mVLookupAllCount for the later scans, fills the document and warehouse rows from
     * cmdGrp3.tCount and picks the next step.
     */
    private fun retrieveDataDocument() {
        showLoadingProgress(mActivity, childFragmentManager)
        CountCompareApi().X12101VLookupAllCount(mActivity,
                RequestApiModel.newInstance().getX12101VLookupAllCountModelRequest(CountCompareModel.newInstance().lookupTCountCountRefIdModel),
                object : ApiAlertFragmentListener<X12101VLookupAllCountDao.Response>(this@CountCompareScanFragment,
                        RequestApiModel.newInstance().TAG_API_LOOK_UP_ALL_DOCUMENT) {
                    override fun alertSuccess(oResponse: ServiceResponse, data: X12101VLookupAllCountDao.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        when {
                            data != null -> {
                                CountCompareModel.newInstance().generateTCountDetFromVLookupAllCount(data.vLookupAllCountResponse)
                                CountCompareModel.newInstance().mVLookupAllCount = data.vLookupAllCountResponse

                                // The document row's id and text come from cmdGrp3.tCount here,
                                // while initialItemScanDao fills them from the lookup model.
                                itemScanDao?.firstOrNull { it?.title == TITLE_DOCUMENT }?.apply {
                                    id = CountCompareModel.newInstance().cmdGrp3?.tCount?.countRefId
                                            ?: DEFAULT_VALUE
                                }
                                itemScanDao?.firstOrNull { it?.title == TITLE_DOCUMENT }?.apply {
                                    value = CountCompareModel.newInstance().cmdGrp3?.tCount?.countRefIdXShow
                                }
                                itemScanDao?.firstOrNull { it?.title == TITLE_WAREHOUSE }?.apply {
                                    id = CountCompareModel.newInstance().cmdGrp3?.tCount?.whId
                                            ?: DEFAULT_VALUE
                                }
                                itemScanDao?.firstOrNull { it?.title == TITLE_WAREHOUSE }?.apply {
                                    value = CountCompareModel.newInstance().cmdGrp3?.tCount?.whNameCN
                                }
                                itemScanDao?.firstOrNull { it?.title == TITLE_WAREHOUSE }?.apply {
                                    barcode = CountCompareModel.newInstance().cmdGrp3?.tCount?.fromWhBarcode
                                }

                                when {
                                    // The next step is location if that flag is set, else pallet
                                    // if that flag is set, else product. When palletTypIdx is 2
                                    // the product row has been removed, so the selection stays on
                                    // the document row.
                                    CountCompareModel.newInstance().xUseLocationFlag() -> {
                                        itemScanDaoSelected(TITLE_LOCATION)
                                    }
                                    CountCompareModel.newInstance().xUsePalletFlag() -> {
                                        itemScanDaoSelected(TITLE_PALLET)
                                    }
                                    else -> {
                                        if (CountCompareModel.newInstance().lookupTCountCountRefIdModel?.palletTypIdx != 2) {
                                            itemScanDaoSelected(TITLE_PRODUCT)
                                        }
                                    }
                                }

                                initialValue()

                                enableSound(true)
                            }
                            else -> {
                                alertError(getString(R.string.ref_document_not_found))
                            }
                        }
                        // Runs after both the found and the not-found branches.
                        dismissLoadingProgress(mActivity, childFragmentManager)
                    }
                })
    }

    /**
     * If a document is already chosen, the current barcode is kept and the user is asked to
     * confirm starting over; otherwise the barcode is looked up, preferring a barcodeDocument kept
     * from that confirmation.
     */
    private fun scanDocument() {
        if (CountCompareModel.newInstance().lookupTCountCountRefIdModel != null) {
            barcodeDocument = getBarcode()
            enableSound(false)
            AlertDialog2.Builder(null,
                    getString(R.string.data_is_already_want_to_fix_or_not),
                    getString(R.string.cancel),
                    getString(R.string.ok),
                    false
            ).show(childFragmentManager, CountCompareModel.newInstance().DATA_IS_ALREADY)
        } else {
            showLoadingProgress(mActivity, childFragmentManager)
            CountCompareApi().LookupTCountCountRefId(mActivity,
                    RequestApiModel.newInstance().getLookupTCountCountRefIdModelRequest(barcodeDocument
                            ?: getBarcode(), CountCompareModel.newInstance().cmdGrp3),
                    object : ApiAlertFragmentListener<Array<LookupTCountCountRefIdDao.Response>>(this@CountCompareScanFragment,
                            RequestApiModel.newInstance().TAG_API_LOOK_UP_DOCUMENT) {
                        override fun alertError(oResponse: ServiceResponse, data: Array<LookupTCountCountRefIdDao.Response>?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                            super.alertError(oResponse, data, title, message, responseAlert, cmdGrp3)
                            // Clearing here makes the next document scan use the freshly read
                            // barcode instead of a stale one.
                            barcodeDocument = null
                        }

                        override fun alertMessage(oResponse: ServiceResponse, data: Array<LookupTCountCountRefIdDao.Response>?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?, alertType: String?) {
                            super.alertMessage(oResponse, data, title, message, responseAlert, cmdGrp3, alertType)
                            barcodeDocument = null
                        }

                        override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTCountCountRefIdDao.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                            barcodeDocument = null
                            when {
                                // Elvis binds tighter than ==, so this reads (data?.size ?: 0) ==
                                // 1 and null data counts as 0. One result is taken directly, three
                                // open the spinner, and zero or null report "not found".
                                data?.size ?: 0 == 1 -> {
                                    CountCompareModel.newInstance().lookupTCountCountRefIdModel = data?.first()
                                    scanValueName = CountCompareModel.newInstance().lookupTCountCountRefIdModel?.countRefNo
                                            ?: ""
                                    callRetrieveDataDocument()
                                }
                                data?.size ?: 0 > 1 -> {
                                    // Kept so that onDialogWithSpinnerButtonRightClick can find
                                    // the chosen candidate.
                                    mLookupTCountCountRefIdModel = data?.toCollection(arrayListOf())

                                    enableSound(true)

                                    // The spinner dialog receives the candidates as a JSON string.
                                    DialogWithSpinner.newInstance(getString(R.string.please_select_the_type_of_document),
                                            gsonCreate().toJson(data)).show(childFragmentManager, CountCompareModel.newInstance().TAG_DIALOG_WITH_SPINNER)
                                }
                                else -> {
                                    alertError(getString(R.string.ref_document_not_found))
                                }
                            }
                            dismissLoadingProgress(mActivity, childFragmentManager)
                        }
                    })
        }
    }

    /**
     * Looks up the scanned location barcode in mVLookupAllCount with no API call. Without a pallet
     * flag and with palletTypIdx 2 the selection stays on the location row, ready for another
     * location.
     */
    private fun scanLocation() {
        CountCompareModel.newInstance().mVLookupAllCount?.firstOrNull {
            it?.locationBarcode == getBarcode()
        }.apply {
            if (this != null) {
                //region data found
                itemScanDao?.firstOrNull { it?.title == TITLE_LOCATION }?.apply {
                    id = locationId ?: DEFAULT_VALUE
                }
                itemScanDao?.firstOrNull { it?.title == TITLE_LOCATION }?.apply {
                    value = locationNameCN
                }
                itemScanDao?.firstOrNull { it?.title == TITLE_LOCATION }?.apply {
                    barcode = locationBarcode
                }

                if (CountCompareModel.newInstance().xUsePalletFlag()) {
                    itemScanDaoSelected(TITLE_PALLET)
                } else {
                    if (CountCompareModel.newInstance().lookupTCountCountRefIdModel?.palletTypIdx != 2) {
                        itemScanDaoSelected(TITLE_PRODUCT)
                    }
                }

                initialValue()

                enableSound(true)

                //endregion
            } else {
                alertError(getString(R.string.location_not_found))
            }
        }
    }

    /**
     * Finds the detail for the current location row's id and the scanned pallet barcode in
     * tCountDet. If none exists, the matching mVLookupAllCount line is converted with transferData
     * and appended, so a pallet already in tCountDet reuses its entry instead of being added
     * again.
     */
    private fun scanPallet() {
        showLoadingProgress(mActivity, childFragmentManager)
        var tCountDet: CmdGrp3Dao.Response.TCount.TCountDet? = CountCompareModel.newInstance().tCountDet?.firstOrNull {
            it?.fromLocationId == itemScanDao?.firstOrNull { it?.title == TITLE_LOCATION }?.id ?: DEFAULT_VALUE
                    && it?.palletBarcode == getBarcode()
        }
        if (tCountDet == null) {
            CountCompareModel.newInstance().apply {
                tCountDet = transferData(mVLookupAllCount?.firstOrNull {
                    it?.locationId == itemScanDao?.firstOrNull { it?.title == TITLE_LOCATION }?.id
                            ?: DEFAULT_VALUE
                            && it?.palletBarcode == getBarcode()
                })
                // A converted entry is appended only when mVLookupAllCount had a match; otherwise
                // the pallet-not-found branch runs below.
                if (tCountDet != null) {
                    CountCompareModel.newInstance().tCountDet?.add(tCountDet)
                }
            }
        }

        if (tCountDet != null) {
            //region data found
            itemScanDao?.firstOrNull { it?.title == TITLE_PALLET }?.apply {
                id = tCountDet?.palletId ?: DEFAULT_VALUE
            }
            itemScanDao?.firstOrNull { it?.title == TITLE_PALLET }?.apply {
                value = tCountDet?.palletCode
            }
            itemScanDao?.firstOrNull { it?.title == TITLE_PALLET }?.apply {
                barcode = tCountDet?.palletBarcode
            }

            scanValueName = tCountDet?.palletCode

            // Pallets normally lead on to the product step. When palletTypIdx is 2 the whole
            // pallet counts at once: every detail that filterProd matches to this location and
            // pallet gets itemQty = countQty. With details of 5 and 7, for example, the footer
            // shows 12/12.
            if (CountCompareModel.newInstance().lookupTCountCountRefIdModel?.palletTypIdx != 2) {
                itemScanDaoSelected(TITLE_PRODUCT)
            } else {
                CountCompareModel.newInstance().tCountDet?.forEach {
                    if (CountCompareModel.newInstance().filterProd(it?.fromLocationId, tCountDet?.fromLocationId, it?.palletId, tCountDet?.palletId) && it != null) {
                        it.itemQty = it.countQty ?: 0.0
                    }
                }
                // The footer shows the itemQty summed over this pallet's details against their
                // summed countQty.
                val palletDet = CountCompareModel.newInstance().tCountDet?.filter { it != null && CountCompareModel.newInstance().filterProd(it.fromLocationId, tCountDet?.fromLocationId, it.palletId, tCountDet?.palletId) }
                setValueFromScan(palletDet?.sumByDouble { it?.itemQty ?: 0.0 }, palletDet?.sumByDouble { it?.countQty ?: 0.0 })
            }

            initialValue()

            enableSound(true)

            //endregion
        } else {
            alertError(getString(R.string.pallet_not_found))
        }
        // The search is synchronous, so the progress shown at the start is dismissed at the end of
        // the same call.
        dismissLoadingProgress(mActivity, childFragmentManager)
    }

    /**
     * Matches the current location and pallet row ids together with the scanned barcode. Existing
     * details are compared by itemBarcode and mVLookupAllCount lines by prodBarcode; a line found
     * only there is converted and appended, as in scanPallet.
     */
    private fun scanProduct() {
        var tCountDet: CmdGrp3Dao.Response.TCount.TCountDet? = CountCompareModel.newInstance().tCountDet?.firstOrNull {
            it?.fromLocationId == itemScanDao?.firstOrNull { it?.title == TITLE_LOCATION }?.id ?: DEFAULT_VALUE
                    && it?.palletId == itemScanDao?.firstOrNull { it?.title == TITLE_PALLET }?.id ?: DEFAULT_VALUE
                    && it?.itemBarcode == getBarcode()
        }
        if (tCountDet == null) {
            CountCompareModel.newInstance().apply {
                tCountDet = transferData(mVLookupAllCount?.firstOrNull {
                    it?.locationId == itemScanDao?.firstOrNull { it?.title == TITLE_LOCATION }?.id
                            ?: DEFAULT_VALUE
                            && it?.palletId == itemScanDao?.firstOrNull { it?.title == TITLE_PALLET }?.id
                            ?: DEFAULT_VALUE
                            && it?.prodBarcode == getBarcode()
                })
                if (tCountDet != null) {
                    CountCompareModel.newInstance().tCountDet?.add(tCountDet)
                }
            }
        }

        if (tCountDet != null) {
            //region data found
            itemScanDao?.firstOrNull { it?.title == TITLE_PRODUCT }?.apply {
                id = tCountDet?.prodId ?: DEFAULT_VALUE
            }
            itemScanDao?.firstOrNull { it?.title == TITLE_PRODUCT }?.apply {
                value = tCountDet?.prodName
            }
            itemScanDao?.firstOrNull { it?.title == TITLE_PRODUCT }?.apply {
                barcode = tCountDet?.itemBarcode
            }

            scanValueName = tCountDet?.prodName

            // Each scan adds getInputIncrement() only while the total stays within countQty. With
            // itemQty 4, an increment of 1 and countQty 5, the scan is accepted and gives 5; the
            // next would give 6, so the over-count alert shows and itemQty stays 5.
            if (((tCountDet?.itemQty ?: 0.0) + getInputIncrement()) <= (tCountDet?.countQty ?: 0.0)) {
                tCountDet?.itemQty = (tCountDet?.itemQty ?: 0.0) + getInputIncrement()

                setValueFromScan(tCountDet?.itemQty, tCountDet?.countQty)

                initialValue()

                enableSound(true)
            } else {
                alertError(getString(R.string.over_count_compare_qty))
            }
            //endregion
        } else {
            alertError(getString(R.string.product_not_found))
        }
    }

    /**
     * Stores the footer numbers; initialValue shows them.
     */
    fun setValueFromScan(qty: Double?, whQty: Double?) {
        this.scanQty = qty
        this.whMvQty = whQty
    }

    /**
     * Refreshes the header, the footer and the list from the current fields and from tCountDet.
     */
    fun initialValue() {
        // Header
        setValueHeader(
                scanValueName
        )
        // Footer
        val txtScanQty = try {
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            // The value is cut to Int before formatting, so 3.7 prints as 3 and 1234.0 as "1,234";
            // HALF_UP has no fraction left to act on.
            df.format((scanQty ?: 0.0).toInt())
        } catch (e: Exception) {
            ""
        }
        val txtWhMvQty = try {
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format((whMvQty ?: 0.0).toInt())
        } catch (e: Exception) {
            ""
        }
        val txtNumber = txtScanQty + "/" + txtWhMvQty + " " + getString(R.string.pcs)
        // Counts the details and sums their itemQty, each truncated to Int: itemQty values 2.5 and
        // 3 give 2 + 3 = 5 pcs.
        val txtSummary = getString(R.string.all) + " : " + (CountCompareModel.newInstance().tCountDet?.size
                ?: 0) + " " + getString(R.string.list) + " " + (CountCompareModel.newInstance().tCountDet?.sumBy { it?.itemQty?.toInt() ?: 0 }
                ?: 0) + " " + getString(R.string.pcs)
        setValueFooter(
                txtNumber,
                txtSummary
        )
        //notify
        notifyDataItemScanSetChanged()
    }

    /**
     * Rebuilds every row from scratch: the document row (selected) and the non-clickable warehouse
     * row, a location row and a pallet row only when their flags are set, and a product row every
     * time. Location and pallet ids start from the first detail or DEFAULT_VALUE; their texts stay
     * empty until scanned.
     */
    fun initialItemScanDao() {
        TITLE_DOCUMENT = mActivity.getString(R.string.reference_document_no)
        TITLE_WAREHOUSE = mActivity.getString(R.string.warehouse)
        TITLE_LOCATION = mActivity.getString(R.string.location)
        TITLE_PALLET = mActivity.getString(R.string.pallet)
        TITLE_PRODUCT = mActivity.getString(R.string.product)

        itemScanDao?.clear()

        itemScanDao?.add(ItemScanDao(
                id = CountCompareModel.newInstance().lookupTCountCountRefIdModel?.countRefId
                        ?: DEFAULT_VALUE,
                title = TITLE_DOCUMENT,
                value = CountCompareModel.newInstance().lookupTCountCountRefIdModel?.countRefNo,
                isSelected = true
        ))
        itemScanDao?.add(ItemScanDao(
                id = CountCompareModel.newInstance().cmdGrp3?.tCount?.whId ?: DEFAULT_VALUE,
                barcode = CountCompareModel.newInstance().cmdGrp3?.tCount?.fromWhBarcode,
                title = TITLE_WAREHOUSE,
                value = CountCompareModel.newInstance().cmdGrp3?.tCount?.whNameCN,
                clickable = false
        ))
        if (CountCompareModel.newInstance().xUseLocationFlag()) {
            itemScanDao?.add(ItemScanDao(
                    id = CountCompareModel.newInstance().tCountDet?.firstOrNull()?.fromLocationId ?: DEFAULT_VALUE,
                    title = TITLE_LOCATION
            ))
        }
        if (CountCompareModel.newInstance().xUsePalletFlag()) {
            itemScanDao?.add(ItemScanDao(
                    id = CountCompareModel.newInstance().tCountDet?.firstOrNull()?.palletId ?: DEFAULT_VALUE,
                    title = TITLE_PALLET
            ))
        }
        itemScanDao?.add(ItemScanDao(
                id = DEFAULT_VALUE,
                title = TITLE_PRODUCT
        ))
    }

    /**
     * Selects the row whose title equals the argument and clears all others. If no title matches,
     * no row stays selected and scanBarcode dispatches nothing.
     */
    fun itemScanDaoSelected(nextTitleSelected: String) {
        itemScanDao?.forEach {
            it?.isSelected = it?.title == nextTitleSelected
        }
    }

    /**
     * Runs super.initial(), the row rebuild, the refresh and onNext only after getCmdGrp3's
     * success and its 1500 ms delay.
     */
    fun initialProcess(onNext: () -> Unit) {
        getCmdGrp3 {
            run {
                kotlin.run {
                    super.initial()
                    initialItemScanDao()
                    initialValue()
                    onNext.invoke()
                }
            }
        }
    }

    /**
     * True when at least one count detail exists; the OK button depends on it.
     */
    val isValidate: Boolean
        get() = CountCompareModel.newInstance().tCountDet?.isNotEmpty() == true

    /**
     * When palletTypIdx is 2 the first product row is removed, because pallet scans then count
     * whole pallets; after that the document's lines are loaded.
     */
    fun callRetrieveDataDocument() {
        if (CountCompareModel.newInstance().lookupTCountCountRefIdModel?.palletTypIdx == 2) {
            itemScanDao?.filter {
                it?.title == TITLE_PRODUCT
            }.apply {
                itemScanDao?.remove(this?.firstOrNull())
            }
            notifyDataItemScanSetChanged()
        }
        retrieveDataDocument()
    }

    /**
     * An empty barcode goes to setBarcodeNotDetector(false). Otherwise the selected row's title
     * picks the handler; the warehouse row or no selection does nothing.
     */
    override fun scanBarcode() {
        when {
            getBarcode().isEmpty() -> {
                setBarcodeNotDetector(false)
            }
            itemScanDao?.firstOrNull { it?.isSelected == true }?.title == TITLE_DOCUMENT -> scanDocument()
            itemScanDao?.firstOrNull { it?.isSelected == true }?.title == TITLE_LOCATION -> scanLocation()
            itemScanDao?.firstOrNull { it?.isSelected == true }?.title == TITLE_PALLET -> scanPallet()
            itemScanDao?.firstOrNull { it?.isSelected == true }?.title == TITLE_PRODUCT -> scanProduct()
        }
    }

    /**
     * Camera and scanner switch the input mode, and list opens the listing activity with a request
     * code that onActivityResult checks. Any other item returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.camera -> {
                showCameraOrScanner(false)
            }
            R.id.scanner -> {
                showCameraOrScanner(true)
            }
            R.id.list -> {
                start(CountCompareListingActivity::class.java,
                        this@CountCompareScanFragment,
                        CountCompareModel.newInstance().REQUEST_CODE_COUNT_COMPARE_LISTING)
            }
            else -> return false
        }
        return true
    }

    override fun onDialogWithSpinnerButtonLeftClick(dialog: Dialog?) {
        // Calls the interface's own default, named explicitly because it is an interface method.
        super<DialogWithSpinner.OnItemClickListener>.onDialogWithSpinnerButtonLeftClick(dialog)
    }

    override fun onDialogWithSpinnerButtonRightClick(countRefTypIdx: Int?, dialog: Dialog?) {
        // The pick is matched on countRefTypIdx. With no match the lookup model becomes null and
        // scanValueName becomes "", yet the data load still runs.
        CountCompareModel.newInstance().lookupTCountCountRefIdModel = mLookupTCountCountRefIdModel?.firstOrNull { it?.countRefTypIdx == countRefTypIdx }
        scanValueName = CountCompareModel.newInstance().lookupTCountCountRefIdModel?.countRefNo ?: ""
        callRetrieveDataDocument()
        super<DialogWithSpinner.OnItemClickListener>.onDialogWithSpinnerButtonRightClick(countRefTypIdx, dialog)
    }

    /**
     * Dropping the cached instance makes the next newInstance build a fresh fragment.
     */
    override fun destroyFragment() {
        fragment = null
    }

    /**
     * For RESULT_FINISH_ALL the forceFinish flag decides the result directly, bypassing the base
     * handling.
     */
    override fun popStackFragment(resultCode: Int, data: Intent?, forceFinish: Boolean): Boolean {
        return when (resultCode) {
            XActivity.RESULT_FINISH_ALL -> forceFinish
            else -> super.popStackFragment(resultCode, data, forceFinish)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_FINISH_ALL is checked first and applies whatever the request code, resetting the
        // model and reloading from the start. A listing that returns OK only rebuilds the rows,
        // which empties any scanned row values.
        when {
            resultCode == XActivity.RESULT_FINISH_ALL -> {
                resetDataValue()

                initial()
            }
            requestCode == CountCompareModel.newInstance().REQUEST_CODE_COUNT_COMPARE_LISTING && resultCode == Activity.RESULT_OK -> {
                initialItemScanDao()
            }
            else -> return
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // All four items start visible; showCameraOrScanner then applies the scan mode stored in
        // the app settings.
        inflater.inflate(R.menu.menu_count_compare, menu)
        this.menu = menu
        menu.findItem(R.id.camera).isVisible = true
        menu.findItem(R.id.scanner).isVisible = true
        menu.findItem(R.id.other).isVisible = true
        menu.findItem(R.id.list).isVisible = true
        with(XApp.getInstance()?.countCompare?.modeScan) {
            showCameraOrScanner(this == ModeScan.Scanner)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun showCameraOrScannerMenu(showScanner: Boolean) {
        // With mode switching on, the menu offers the mode not in use and the chosen mode is saved
        // through updateCountCompare; with it off both camera and scanner are hidden.
        if (XApp.getInstance()?.countCompare?.useSwitchModeScan == true) {
            if (showScanner) {
                menu?.findItem(R.id.scanner)?.isVisible = false
                menu?.findItem(R.id.camera)?.isVisible = true

                XApp.getInstance()?.countCompare?.modeScan = ModeScan.Scanner
            } else {
                menu?.findItem(R.id.scanner)?.isVisible = true
                menu?.findItem(R.id.camera)?.isVisible = false

                XApp.getInstance()?.countCompare?.modeScan = ModeScan.Camera
            }
            XApp.updateCountCompare()
        } else {
            menu?.findItem(R.id.scanner)?.isVisible = false
            menu?.findItem(R.id.camera)?.isVisible = false
        }
    }

    override fun onViewReCreated() {
        super.onViewReCreated()
        // Redraws the header and footer from the fields kept across the view's recreation.
        initialValue()
    }

    override fun onResume() {
        // Refreshes the screen when the last activity result was RESULT_OK, before the base
        // onResume runs.
        when (mActivityResult) {
            Activity.RESULT_OK -> {
                initialValue()
            }
        }
        super.onResume()
    }

    //region onBackPressed
    override fun onBackPressed(): Boolean {
        // Returns true, consuming the back press, and asks about saving when details exist; false
        // lets the back press continue.
        return if (CountCompareModel.newInstance().tCountDet?.isNotEmpty() == true) {
            AlertDialog2.Builder(getString(R.string.data_change),
                    getString(R.string.question_confirm_save),
                    getString(R.string.not_save),
                    getString(R.string.save),
                    true).show(childFragmentManager, CountCompareModel.newInstance().TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE)
            true
        } else {
            false
        }
    }
    //endregion

    override fun restoreInstanceState(savedInstanceState: Bundle) {
        super.restoreInstanceState(savedInstanceState)

        // The shared model restores its own state first; the fragment's fields follow under the
        // keys saveInstanceState wrote.
        CountCompareModel.newInstance().onRestoreInstanceState(savedInstanceState)

        // getDouble returns 0.0 when the key is missing.
        scanQty = savedInstanceState.getDouble("scanQty")
        whMvQty = savedInstanceState.getDouble("whMvQty")
        barcodeDocument = savedInstanceState.getString("barcodeDocument")
        scanValueName = savedInstanceState.getString("scanValueName")

        TITLE_DOCUMENT = savedInstanceState.getString("TITLE_DOCUMENT") ?: ""
        TITLE_WAREHOUSE = savedInstanceState.getString("TITLE_WAREHOUSE") ?: ""
        TITLE_LOCATION = savedInstanceState.getString("TITLE_LOCATION") ?: ""
        TITLE_PALLET = savedInstanceState.getString("TITLE_PALLET") ?: ""
        TITLE_PRODUCT = savedInstanceState.getString("TITLE_PRODUCT") ?: ""

        // A TypeToken keeps the generic element type for Gson; if parsing throws, the list becomes
        // null and the row lookups above, which all use ?., find nothing.
        itemScanDao = try {
            GsonBuilder().create().fromJson(savedInstanceState.getString("itemScanDao"),
                    object : TypeToken<ArrayList<ItemScanDao?>>() {}.type)
        } catch (e: Exception) {
            null
        }

        mLookupTCountCountRefIdModel = try {
            GsonBuilder().create().fromJson(savedInstanceState.getString("mLookupTCountCountRefIdModel"),
                    object : TypeToken<ArrayList<LookupTCountCountRefIdDao.Response?>>() {}.type)
        } catch (e: Exception) {
            null
        }
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        super.saveInstanceState(savedInstanceState)

        // Uses the same keys that restoreInstanceState reads, with the lists written as Gson JSON.
        CountCompareModel.newInstance().onSaveInstanceState(savedInstanceState)

        savedInstanceState?.putDouble("scanQty", scanQty)
        savedInstanceState?.putDouble("whMvQty", whMvQty)
        savedInstanceState?.putString("barcodeDocument", barcodeDocument)
        savedInstanceState?.putString("scanValueName", scanValueName)

        savedInstanceState?.putString("TITLE_DOCUMENT", TITLE_DOCUMENT)
        savedInstanceState?.putString("TITLE_WAREHOUSE", TITLE_WAREHOUSE)
        savedInstanceState?.putString("TITLE_LOCATION", TITLE_LOCATION)
        savedInstanceState?.putString("TITLE_PALLET", TITLE_PALLET)
        savedInstanceState?.putString("TITLE_PRODUCT", TITLE_PRODUCT)

        savedInstanceState?.putString("itemScanDao", gsonCreate().toJson(itemScanDao))
        savedInstanceState?.putString("mLookupTCountCountRefIdModel", gsonCreate().toJson(mLookupTCountCountRefIdModel))
    }

    /**
     * Clears the shared model and the header and footer values; barcodeDocument and the rows are
     * left as they are, so the DATA_IS_ALREADY flow can look the kept barcode up again.
     */
    fun resetDataValue() {
        CountCompareModel.newInstance().clearModel(mActivity)

        scanValueName = ""
        scanQty = (0.0)
        whMvQty = (0.0)
    }
}
