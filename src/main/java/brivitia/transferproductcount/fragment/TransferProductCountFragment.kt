/*
 * Drives the first screen of a transfer product count. It loads a command group from the server
 * into the shared TransferProductCountModel, shows its date, department and warehouse values, and
 * opens lookup screens to change them or the scan screen to continue. Every value is read through
 * TransferProductCountModel.newInstance(), and a value set through one call is read back through
 * another, so the model is the state passed between this fragment, its child screens and the save
 * call. Leaving with scanned products asks to save, and a save posts the command and closes the
 * activity once its success dialog is dismissed.
 */
package brivitia.transferproductcount.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import brivitia.common.activity.XActivity
import kotlinx.android.synthetic.main.fragment_transfer_product_count.*

import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.fragment.BaseFragmentX
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.addFragment
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.status.Status
import brivitia.transferproductcount.R
import brivitia.transferproductcount.TransferProductCountListingActivity
import brivitia.transferproductcount.model.TransferProductCountModel
import brivitia.transferproductcountapi.api.TransferProductCountApi
import brivitia.transferproductcountapi.dao.CmdGrp3Dao
import brivitia.transferproductcountapi.dao.CommandDao
import brivitia.transferproductcountapi.model.RequestApiModel

class TransferProductCountFragment : BaseFragmentX() {
    /**
     * Posts the save command built from the model's command group, source and target ids, scanned
     * products and deleted products, with a loading overlay shown until the success callback.
     */
    private fun command() {
        showLoadingProgress(mActivity, childFragmentManager)
        // When the model has no confirm type, the request sends Status.Type.NEW.no instead.
        TransferProductCountApi().command(
            mActivity,
            RequestApiModel.newInstance().getCommandRequest(
                TransferProductCountModel.newInstance().cmdGrp3,
                TransferProductCountModel.newInstance().fromWhId,
                TransferProductCountModel.newInstance().toDepId,
                TransferProductCountModel.newInstance().toWhId,
                TransferProductCountModel.newInstance().prodId,
                TransferProductCountModel.newInstance().tTrnfOrdCountProdDelete,
                TransferProductCountModel.newInstance().cfmType ?: Status.Type.NEW.no
            ),
            object : ApiAlertFragmentListener<CommandDao.Response>(
                this,
                RequestApiModel.newInstance().TAG_API_COMMAND
            ) {
                // Hides the overlay and shows a success dialog carrying the saved count number.
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CommandDao.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    dismissLoadingProgress(mActivity, childFragmentManager)
                    var message = getString(R.string.save_completed)
                    var trnfOrdCountNo = ""
                    // Only the first returned count record is used; a null response, an empty list
                    // or a null number leaves the number as an empty string.
                    data?.tTrnfOrdCount?.firstOrNull()?.let { tTrnfOrdCount ->
                        trnfOrdCountNo = tTrnfOrdCount.trnfOrdCountNo ?: ""
                    }
                    val alertSuccess =
                        AlertIntervalDialog.Builder(
                            "",
                            message,
                            trnfOrdCountNo
                        )
                            .setImageTop(R.drawable.success)
                    // The success dialog uses the same tag as the back-press dialog, so its
                    // dismiss is handled in onAlertIntervalDialogDismissClick and finishes the
                    // activity.
                    alertSuccess.show(
                        childFragmentManager,
                        TransferProductCountModel.newInstance().TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE
                    )
                }
            }
        )
    }

    /**
     * Fetches the command group, stores it in the model, and only then runs onNext, so the caller
     * can read the loaded data.
     */
    private fun getCmdGrp3(onNext: () -> Unit) {
        showLoadingProgress(mActivity, childFragmentManager)
        TransferProductCountApi().cmdGrp3(
            mActivity,
            RequestApiModel.newInstance()
                .getCmdGrp3Request(TransferProductCountModel.newInstance().cmdGrp3),
            object : ApiAlertFragmentListener<CmdGrp3Dao.Response>(
                this,
                RequestApiModel.newInstance().TAG_API_CMD_GRP_3
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Dao.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // init runs before the change notification and before onNext, so initialValue
                    // sees the new data.
                    TransferProductCountModel.newInstance().init(data)
                    TransferProductCountModel.newInstance()
                        .notifyTransferProductCountModelDataSetChange(data)
                    dismissLoadingProgress(mActivity, childFragmentManager)
                    onNext()
                }
            }
        )
    }

    /**
     * Entry point from the base fragment: loads from the server, then fills the fields.
     */
    override fun initial() {
        getCmdGrp3 {
            initialValue()
        }
    }

    /**
     * Refills the fields from the model without a new server call.
     */
    override fun onViewReCreated() {
        initialValue()
    }

    /**
     * The fields are refreshed only when the last child screen returned RESULT_OK, and this
     * happens before super.onResume.
     */
    override fun onResume() {
        if (mActivityResult == Activity.RESULT_OK) {
            initialValue()
        }
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == XActivity.RESULT_FINISH_ALL) {

            // A RESULT_FINISH_ALL result clears the model and starts a fresh server load through
            // initial().
            TransferProductCountModel.newInstance().clearModel(mActivity)
            initial()

        }
    }

    override fun getInflateLayout(): Int {
        return R.layout.fragment_transfer_product_count
    }

    /**
     * The model keeps its own state across recreation; this fragment holds no state of its own to
     * save.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {
        TransferProductCountModel.newInstance().onSaveInstanceState(savedInstanceState)
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
        TransferProductCountModel.newInstance().onRestoreInstanceState(savedInstanceState)
    }

    override fun getTitleToolbar(): String {
        return getString(R.string.transferProductCount)
    }

    override fun setWidgetEvent() {
        btnNext.setOnXClickListener {
            // The picker date is written into the command group before moving on, in the same
            // pattern initialValue reads it back with.
            TransferProductCountModel.newInstance().cmdGrp3?.tTrnfOrdCount?.trnfOrdCountDate =
                xdpOrderDate.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            addFragment(
                mActivity as AppCompatActivity,
                R.id.container,
                this,
                TransferProductCountScanFragment.newInstance(),
                "TransferProductCountScanFragment",
                TransferProductCountModel.newInstance().REQUEST_CODE_TRANSFER_PRODUCT_COUNT_SCAN
            )
        }

        // Each picker opens the shared lookup screen: type 0 for the from warehouse, 1 for the to
        // department and 2 for the to warehouse. The field's current header text is passed along
        // with it.
        edtFromWarehouse.setOnXClickOnlyClickListener {
            getLookup(
                edtFromWarehouse.headerText,
                0
            )
        }
        edtToDepartment.setOnXClickOnlyClickListener {
            getLookup(
                edtToDepartment.headerText,
                1
            )
        }
        edtToWarehouse.setOnXClickOnlyClickListener {
            getLookup(
                edtToWarehouse.headerText,
                2
            )
        }
    }

    /**
     * Copies model values into the widgets. A missing value shows an empty field, and the Next
     * button state is then rechecked.
     */
    fun initialValue() {
        xdpOrderDate.date =
            TransferProductCountModel.newInstance().cmdGrp3?.tTrnfOrdCount?.trnfOrdCountDate.toDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS"
            )

        // The from department comes from the loaded command group and has no lookup, while the
        // other three come from lookup selections stored on the model.
        edtFromDepartment.setText("${TransferProductCountModel.newInstance().cmdGrp3?.tTrnfOrdCount?.fromDepIdXShow ?: ""}")
        edtFromWarehouse.setText("${TransferProductCountModel.newInstance().fromWhId?.whIdXShow ?: ""}")
        edtToDepartment.setText("${TransferProductCountModel.newInstance().toDepId?.depIdXShow ?: ""}")
        edtToWarehouse.setText("${TransferProductCountModel.newInstance().toWhId?.whIdXShow ?: ""}")
        validateData()
    }

    /**
     * Opens the lookup as a child fragment in the container, with the lookup request code so its
     * result comes back to this fragment.
     */
    fun getLookup(value: String?, lookUpType: Int) {
        val fragment = TransferProductCountLookupFragment.newInstance(
            value,
            lookUpType
        )

        addFragment(
            mActivity as AppCompatActivity,
            R.id.container,
            this,
            fragment,
            "TransferProductCountLookupFragment",
            TransferProductCountModel.newInstance().REQUEST_CODE_TRANSFER_PRODUCT_COUNT_LOOKUP
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_transfer_product_count, menu)

        // Both menu entries are made visible, but onOptionsItemSelected acts only on list.
        val other = menu.findItem(R.id.other)
        other.isVisible = true

        val listing = menu.findItem(R.id.list)
        listing.isVisible = true

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.list -> {
                // Opens the listing activity with its request code. Any other item returns false
                // so it is passed on to other handlers.
                start(
                    TransferProductCountListingActivity::class.java,
                    this,
                    TransferProductCountModel.newInstance().REQUEST_CODE_TRANSFER_PRODUCT_COUNT_LISTING
                )
                return true
            }

            else -> return false
        }
    }

    /**
     * Keeps one cached instance: newInstance returns it until destroyFragment sets it back to
     * null.
     */
    companion object {
        var fragment: TransferProductCountFragment? = null
        fun newInstance(): TransferProductCountFragment {
            if (fragment == null) {
                fragment = TransferProductCountFragment()
            }
            return fragment as TransferProductCountFragment
        }
    }

    /**
     * Back is consumed only when the model holds at least one scanned product. The user is then
     * asked whether to save. A null or empty product list returns false so the default back
     * handling runs.
     */
    override fun onBackPressed(): Boolean {

        // check data change before back
        TransferProductCountModel.newInstance().prodId?.let { prodId ->
            if (prodId.size > 0) {
                val alertDialog2 = AlertDialog2.Builder(
                    getString(R.string.data_change),
                    getString(R.string.question_confirm_save),
                    getString(R.string.not_save),
                    getString(R.string.save),
                    true
                )
                alertDialog2.show(
                    childFragmentManager,
                    TransferProductCountModel.newInstance().TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE
                )
                return true
            }
        }

        return false
    }

    /**
     * The left button on the back-press dialog leaves without saving.
     */
    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)

        when (tag) {
            TransferProductCountModel.newInstance().TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE -> {
                mActivity.finish()
            }
        }
    }

    /**
     * The right button saves, and the activity finishes later when the success dialog is
     * dismissed.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)

        when (tag) {
            TransferProductCountModel.newInstance().TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE -> {
                command()
            }
        }
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)

        when (tag) {
            TransferProductCountModel.newInstance().TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE -> {
                mActivity.finish()
            }
        }
    }

    /**
     * For RESULT_FINISH_ALL the pop result is just the forceFinish flag. Other result codes go to
     * the base handling.
     */
    override fun popStackFragment(resultCode: Int, data: Intent?, forceFinish: Boolean): Boolean {
        return when (resultCode) {
            XActivity.RESULT_FINISH_ALL -> forceFinish
            else -> super.popStackFragment(resultCode, data, forceFinish)
        }
    }

    override fun destroyFragment() {
        fragment = null
    }

    /**
     * Next stays read-only while the date formats to null or empty or no from warehouse is chosen.
     * The target department and warehouse are not checked here.
     */
    fun validateData() {

        val status = xdpOrderDate.getDate()
            .toStringFormat("dd/MM/yyyy").isNullOrEmpty()
                || TransferProductCountModel.newInstance().fromWhId == null

        btnNext.setReadOnly(status)
    }
}
