/*
 * Runs the consignment scan screen: it loads the current sale, recalculates it after each scan or
 * item deletion, and saves it to the server. Every method reads and writes the object returned by
 * ConsignModel.newInstance(), which the code uses as shared sale state. getCmdGrp3 fills that
 * state through init, getX308101CalConsSale refreshes it from each recalculation, and command
 * submits it. After each successful call, initialValue redraws the toolbar, footer and list from
 * the model. Dialog tags route button clicks back to the matching action, and the companion object
 * keeps one cached instance of the fragment.
 */
package brivitia.consign.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import brivitia.common.activity.XActivity
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.abs

import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.fragment.BaseScanFragment
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.preferences.ModeScan
import brivitia.common.utility.addFragment
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.status.Status
import brivitia.consign.ConsignListingActivity
import brivitia.consign.R
import brivitia.consign.adapter.ConsignScanAdapter
import brivitia.consign.model.ConsignModel
import brivitia.consignapi.api.ConsignApi
import brivitia.consignapi.dao.CmdGrp3Dao
import brivitia.consignapi.dao.CommandDao
import brivitia.consignapi.dao.X308101CalConsSaleDao
import brivitia.consignapi.model.RequestApiModel

class ConsignScanFragment : BaseScanFragment() {
    /**
     * Holds the product picked for deletion between the tap that opens the confirm dialog and the
     * OK click that removes it. It is saved to the instance state as JSON, so the pending delete
     * survives recreation.
     */
    var itemDelete: CmdGrp3Dao.Response.TConsSale.TConsSaleProd? = null

    /**
     * Submits the whole sale, including the ids, promotions, and the kept and deleted product
     * lists. cfmType falls back to Status.Type.NEW.no when the model has none.
     */
    private fun command() {
        showLoadingProgress(mActivity as Activity, childFragmentManager)

        ConsignApi().command(mActivity as Context,
                RequestApiModel.newInstance().getCommandRequest(
                        ConsignModel.newInstance().cmdGrp3,
                        ConsignModel.newInstance().salePersonId,
                        ConsignModel.newInstance().consCusId,
                        ConsignModel.newInstance().consDepId,
                        ConsignModel.newInstance().whId,
                        ConsignModel.newInstance().consPromoId,
                        ConsignModel.newInstance().consPromoOnTopId,
                        ConsignModel.newInstance().tConsSaleProd,
                        ConsignModel.newInstance().tConsSaleProdDelete,
                        ConsignModel.newInstance().cfmType ?: Status.Type.NEW.no),
                object : ApiAlertFragmentListener<CommandDao.Response?>(this, RequestApiModel.newInstance().TAG_API_COMMAND) {
                    // On success, shows the saved document number taken from the first returned
                    // tConsSale, or an empty string if there is none. The dialog carries the
                    // back-pressed-save tag, so dismissing it finishes the activity through
                    // onAlertIntervalDialogDismissClick.
                    override fun alertSuccess(oResponse: ServiceResponse, data: CommandDao.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        dismissLoadingProgress(mActivity as Activity, childFragmentManager)
                        val msg = getString(R.string.save_completed)
                        val docNo = data?.tConsSale?.firstOrNull()?.consSaleNo ?: ""

                        val dialog = AlertIntervalDialog.Builder("", msg, docNo)
                                .setImageTop(R.drawable.success)
                        dialog.show(childFragmentManager, ConsignModel.newInstance().TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE)
                    }
                })
    }

    /**
     * Loads the sale, seeds the model with init and then notifies it. onNext runs only on the
     * success path, so a failed load never reaches the screen setup that depends on it.
     */
    private fun getCmdGrp3(onNext: () -> Unit) {
        showLoadingProgress(mActivity as Activity, childFragmentManager)

        ConsignApi().cmdGrp3(mActivity as Context,
                RequestApiModel.newInstance().getCmdGrp3Request(
                        ConsignModel.newInstance().cmdGrp3),
                object : ApiAlertFragmentListener<CmdGrp3Dao.Response?>(this, RequestApiModel.newInstance().TAG_API_CMD_GRP_3) {
                    override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Dao.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        ConsignModel.newInstance().init(data)
                        ConsignModel.newInstance().notifyTransferProductCountModelDataSetChange(data)

                        dismissLoadingProgress(mActivity as Activity, childFragmentManager)
                        onNext()
                    }
                })
    }

    /**
     * Sends the current lines plus the scanned barcode and quantity so the server can recalculate
     * the sale. qty stays null when the call follows a deletion rather than a scan.
     */
    private fun getX308101CalConsSale(qty: Double? = null, onNext: () -> Unit) {
        showLoadingProgress(mActivity as Activity, childFragmentManager)

        ConsignApi().x308101CalConsSale(mActivity as Context,
                RequestApiModel.newInstance().getX308101CalConsSaleRequest(
                        ConsignModel.newInstance().cmdGrp3,
                        ConsignModel.newInstance().salePersonId,
                        ConsignModel.newInstance().consCusId,
                        ConsignModel.newInstance().consDepId,
                        ConsignModel.newInstance().whId,
                        ConsignModel.newInstance().consPromoId,
                        ConsignModel.newInstance().consPromoOnTopId,
                        ConsignModel.newInstance().tConsSaleProd,
                        getBarcode(),
                        qty),
                object : ApiAlertFragmentListener<X308101CalConsSaleDao.Response?>(this, RequestApiModel.newInstance().TAG_API_CMD_GRP_3) {

                    // Switches the scan sound to its failure state before the base listener shows
                    // the error, so a rejected barcode sounds different from an accepted one.
                    override fun alertError(oResponse: ServiceResponse, data: X308101CalConsSaleDao.Response?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        enableSound(false)
                        super.alertError(oResponse, data, title, message, responseAlert, cmdGrp3)
                    }

                    override fun alertMessage(oResponse: ServiceResponse, data: X308101CalConsSaleDao.Response?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?, alertType: String?) {
                        enableSound(false)
                        super.alertMessage(oResponse, data, title, message, responseAlert, cmdGrp3, alertType)
                    }

                    // Only the cmdGrp3 part of the reply is pushed into the model. The success
                    // sound plays before onNext redraws the screen.
                    override fun alertSuccess(oResponse: ServiceResponse, data: X308101CalConsSaleDao.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        ConsignModel.newInstance().notifyTransferProductCountModelDataSetChange(data?.cmdGrp3)

                        enableSound(true)
                        dismissLoadingProgress(mActivity as Activity, childFragmentManager)
                        onNext()
                    }
                })
    }

    /**
     * Clearing the cached instance makes the next newInstance call build a fresh fragment.
     */
    override fun destroyFragment() {
        fragment = null
    }

    /**
     * The adapter is built on the model's current product list. notifyAdapter swaps in a new list
     * later, because the model may replace it after a recalculation.
     */
    override fun getAdapter(): RecyclerView.Adapter<*> =
        ConsignScanAdapter(ConsignModel.newInstance().tConsSaleProd).apply {
            // The delete icon only records the product and asks for confirmation, and the actual
            // removal happens in onAlertDialog2ButtonRightClick. A plain tap opens the details
            // screen, passing the sale, the full line list and the tapped line as JSON strings.
            this.setOnItemClickListener { view: View, prod: CmdGrp3Dao.Response.TConsSale.TConsSaleProd?, isDelete: Boolean ->
                if (isDelete) {
                    itemDelete = prod

                    AlertDialog2.Builder()
                            .setIsCancelable(false)
                            .setMessage(getString(R.string.do_you_want_to_delete_item))
                            .setButtonRightText(getString(R.string.ok))
                            .setButtonLeftText(getString(R.string.cancel))
                            .show(childFragmentManager, ConsignModel.newInstance().TAG_DIALOG_DELETE_ITEM)
                } else
                    addFragment(mActivity as AppCompatActivity, R.id.container, this@ConsignScanFragment,
                            ConsignDetailsFragment.newInstance(
                                    gsonCreate().toJson(ConsignModel.newInstance().cmdGrp3),
                                    gsonCreate().toJson(ConsignModel.newInstance().tConsSaleProd),
                                    gsonCreate().toJson(prod)),
                            "ConsignDetailsFragment",
                            ConsignModel.newInstance().REQUEST_CODE_CONSIGN_DETAILS)
            }
        }

    override fun getSubTitleToolbar(): String? =
        ConsignModel.newInstance().cmdGrp3?.tConsSale?.consDepName

    /**
     * super.initial and initialValue wait for the sale to load, so the base screen never starts
     * with an empty model.
     */
    override fun initial() {
        getCmdGrp3 {
            super.initial()
            initialValue()
        }
    }

    /**
     * Redraws the title, the summary button and the footer totals from the model. The summary
     * button is enabled only when at least one line exists.
     */
    fun initialValue() {
        setToolbarTitle(getString(R.string.consignScan), ConsignModel.newInstance().cmdGrp3?.tConsSale?.consDepName ?: "")
        enableSummary((ConsignModel.newInstance().tConsSaleProd?.size ?: 0) > 0)

        // Quantities are summed as absolute values, so return lines with negative quantities still
        // add to the count. For example, 2 and -3.5 give 5.5.
        val totalQty = ConsignModel.newInstance().tConsSaleProd?.sumByDouble { Math.abs(it?.consSaleQty ?: 0.0) } ?: 0.0
        val qtyText = try {
            // The pattern groups thousands and keeps at most two decimals, rounding half up:
            // 1234.567 becomes "1,234.57" and 5.0 becomes "5". If formatting throws, an empty
            // string is shown.
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(totalQty)
        } catch (ex: Exception) {
            ""
        }

        // The amount is formatted without its sign, and the sign is added back in the footer
        // below.
        val saleAmt = abs(ConsignModel.newInstance().cmdGrp3?.tConsSale?.consSaleAmt ?: 0.0)
        val amtText = try {
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(saleAmt)
        } catch (ex: Exception) {
            ""
        }

        // The footer shows the line count, a label and the total pieces on the left. The amount
        // sits on the right with a leading minus when the amount is negative: -1500.0 becomes
        // "-฿1,500".
        setValueFooter("${ConsignModel.newInstance().tConsSaleProd?.size ?: 0} "
                + getString(R.string.list) + " "
                + "$qtyText " + getString(R.string.pcs),
                "${(if ((ConsignModel.newInstance().cmdGrp3?.tConsSale?.consSaleAmt
                        ?: 0.0) >= 0) "" else "-")}฿$amtText")

        notifyDataItemScanSetChanged()
    }

    /**
     * Points the existing adapter at the model's current list, which may be a new object after a
     * recalculation.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is ConsignScanAdapter)
            adapter.item = ConsignModel.newInstance().tConsSaleProd
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // -99999 asks this screen to start over with a cleared model
        if (resultCode == XActivity.RESULT_FINISH_ALL) {
            // Wipes the sale and reloads it from the server, so the screen starts over.
            ConsignModel.newInstance().clearModel(mActivity)
            initial()
        }
    }

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)

        // On the unsaved-changes dialog, the left button means "don't save" and leaves without
        // submitting.
        if (tag == ConsignModel.newInstance().TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE)
            mActivity.finish()
    }

    /**
     * The same dialog's right button saves through command. The delete dialog's OK moves
     * itemDelete into the model's deleted list, then asks the server to recalculate before
     * redrawing.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)

        if (tag == ConsignModel.newInstance().TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE)
            command()
        else if (tag == ConsignModel.newInstance().TAG_DIALOG_DELETE_ITEM) {
            ConsignModel.newInstance().updateTConsSaleProdDelete(itemDelete)
            getX308101CalConsSale {
                initialValue()
            }
        }
    }

    /**
     * Closing the save-completed dialog ends the activity, because the sale has already been
     * submitted.
     */
    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)

        if (tag == ConsignModel.newInstance().TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE)
            mActivity.finish()
    }

    /**
     * Returning true consumes the back press while lines exist, so the user must choose to save or
     * discard. With no lines, false lets the default back handling run.
     */
    override fun onBackPressed(): Boolean {
        if ((ConsignModel.newInstance().tConsSaleProd?.size ?: 0) > 0) {
            AlertDialog2.Builder(getString(R.string.data_change), getString(R.string.question_confirm_save), getString(R.string.not_save), getString(R.string.save), true)
                    .show(childFragmentManager, ConsignModel.newInstance().TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE)

            return true
        }

        return false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // All five items start visible. showCameraOrScanner then gets true when the stored scan
        // mode is Scanner, which lets the mode decide the camera and scanner icons.
        inflater.inflate(R.menu.menu_consign, menu)
        this.menu = menu

        menu.findItem(R.id.camera).isVisible = true
        menu.findItem(R.id.scanner).isVisible = true
        menu.findItem(R.id.edit).isVisible = true
        menu.findItem(R.id.other).isVisible = true
        menu.findItem(R.id.list).isVisible = true

        showCameraOrScanner(XApp.getInstance()?.consign?.modeScan == ModeScan.Scanner)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // Each icon switches to the other input mode. The "other" item has no branch here, so it
        // falls through to false.
        if (id == R.id.camera) {
            showCameraOrScanner(false)
            return true
        } else if (id == R.id.scanner) {
            showCameraOrScanner(true)
            return true
        } else if (id == R.id.edit) {
            // Opens the information form as a child fragment. onResume reads its result through
            // REQUEST_CODE_CONSIGN_INFORMATION.
            addFragment(mActivity as AppCompatActivity, R.id.container, this, ConsignInformationFragment.newInstance(), "ConsignInformationFragment", ConsignModel.newInstance().REQUEST_CODE_CONSIGN_INFORMATION)
            return true
        } else if (id == R.id.list) {
            start(ConsignListingActivity::class.java, this, ConsignModel.newInstance().REQUEST_CODE_CONSIGN_LISTING)
            return true
        }

        return false
    }


    override fun onResume() {
        // Coming back OK from the details or information screen means lines or header fields may
        // have changed, so the sale is recalculated first. Returning from information with any
        // other result, or OK from anywhere else, only redraws from the model.
        if ((mActivityRequestCode == ConsignModel.newInstance().REQUEST_CODE_CONSIGN_DETAILS
                        || mActivityRequestCode == ConsignModel.newInstance().REQUEST_CODE_CONSIGN_INFORMATION) && mActivityResult == Activity.RESULT_OK) {
            getX308101CalConsSale {
                initialValue()
            }
        } else if (mActivityRequestCode == ConsignModel.newInstance().REQUEST_CODE_CONSIGN_INFORMATION || mActivityResult == Activity.RESULT_OK) {
            initialValue()
        }

        super.onResume()
    }

    override fun onViewReCreated() {
        super.onViewReCreated()
        initialValue()
    }

    /**
     * A finish-all result skips the base pop logic and returns forceFinish unchanged.
     */
    override fun popStackFragment(resultCode: Int, data: Intent?, forceFinish: Boolean): Boolean {
        if (resultCode == XActivity.RESULT_FINISH_ALL)
            return forceFinish
        else
            return super.popStackFragment(resultCode, data, forceFinish)
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
        super.restoreInstanceState(savedInstanceState)
        ConsignModel.newInstance().onRestoreInstanceState(savedInstanceState)
        // A missing or unparsable value leaves itemDelete null. Gson turns the "null" JSON written
        // for an empty selection back into null as well.
        var item = savedInstanceState.getString("itemDelete")
        itemDelete = try {
            gsonCreate().fromJson<CmdGrp3Dao.Response.TConsSale.TConsSaleProd>(item, CmdGrp3Dao.Response.TConsSale.TConsSaleProd::class.java)
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * The model saves its own state, and this fragment adds only the pending delete target.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {
        super.saveInstanceState(savedInstanceState)
        ConsignModel.newInstance().onSaveInstanceState(savedInstanceState)

        if (savedInstanceState != null) {
            val item = itemDelete
            val json = gsonCreate().toJson(item)
            savedInstanceState.putString("itemDelete", json)
        }
    }

    /**
     * An empty barcode is reported as not detected and no request is sent. Otherwise the scan is
     * recalculated with the current increment as its quantity.
     */
    override fun scanBarcode() {
        if (getBarcode().isNullOrEmpty())
            setBarcodeNotDetector(false)
        else
            getX308101CalConsSale(getInputIncrement()) {
                initialValue()
            }
    }

    /**
     * The summary opens only when the salesperson, customer, department and warehouse ids are all
     * set. Otherwise an alert asks the user to recheck the consignment information.
     */
    override fun setOnMcvOKClickListener() {
        if (ConsignModel.newInstance().salePersonId != null && ConsignModel.newInstance().consCusId != null && ConsignModel.newInstance().consDepId != null && ConsignModel.newInstance().whId != null) {
            addFragment(mActivity as AppCompatActivity, R.id.container, this@ConsignScanFragment, ConsignSummaryFragment.newInstance(), "ConsignSummaryFragment", ConsignModel.newInstance().REQUEST_CODE_CONSIGN_SUMMARY)
        } else {
            AlertDialog.Builder(getString(R.string.incompleteConsignInformation), getString(R.string.pleaseRecheckInformationAgain))
                    .show(childFragmentManager, ConsignModel.newInstance().TAG_DIALOG_DELETE_ITEM)
        }
    }

    override fun showCameraOrScannerMenu(showScanner: Boolean) {
        // When mode switching is on, the menu shows the icon for the other mode, and the chosen
        // mode is stored and persisted with XApp.updateConsign. When it is off, both icons are
        // hidden.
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

    /**
     * newInstance returns the cached fragment if there is one, so repeated calls share the same
     * fragment and its itemDelete until destroyFragment clears the cache.
     */
    companion object {
        var fragment: ConsignScanFragment? = null

        fun newInstance(): ConsignScanFragment {
            if (fragment == null)
                fragment = ConsignScanFragment()

            return fragment as ConsignScanFragment
        }
    }
}
