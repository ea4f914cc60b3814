/*
 * Collects the header of a consignment transfer order count (date, transfer type, source and
 * destination) and then hands off to a scan fragment. initial() chains the calls in a fixed order:
 * getCmdGrp3 loads and initializes TransferConsignProductCountModel, then getLookupConsTrnfTypIdx
 * fills the type dropdown, then initialValue copies model values into the widgets. Form state is
 * read from and written to TransferConsignProductCountModel.newInstance() on every access; the
 * fragment itself keeps only the type list. On back press with products pending, it asks whether
 * to save; saving runs command(), and dismissing the success dialog finishes the activity.
 */
package brivitia.transferconsignproductcount.fragment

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
import androidx.core.view.isGone
import androidx.core.view.isVisible
import brivitia.common.activity.XActivity
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.fragment.BaseFragmentX
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.addFragment
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XButton
import brivitia.common.widget.XDatePicker
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XInputText
import brivitia.common.widget.status.Status
import brivitia.transferconsignproductcount.R
import brivitia.transferconsignproductcount.TransferConsignProductCountListingActivity
import brivitia.transferconsignproductcount.model.TransferConsignProductCountModel
import brivitia.transferconsignproductcountapi.api.TransferConsignProductCountApi
import brivitia.transferconsignproductcountapi.dao.CmdGrp3Dao
import brivitia.transferconsignproductcountapi.dao.CommandDao
import brivitia.transferconsignproductcountapi.dao.ConsTrnfTypIdxDao
import brivitia.transferconsignproductcountapi.model.RequestApiModel

/**
 * Lookup and scan fragments are pushed onto R.id.container with request codes, and the lookup
 * types are passed as integers 0 to 3.
 */
class TransferConsignProductCountFragment : BaseFragmentX() {

    /**
     * Full lookup rows behind the transfer type dropdown, used to map the dropdown's selected id
     * back to a response object; it survives recreation as JSON under the key "mConsTrnfTypIdx".
     */
    private var mConsTrnfTypIdx : ArrayList<ConsTrnfTypIdxDao.Response?>? = null

    companion object {
        /**
         * Cached instance returned by newInstance until destroyFragment sets it back to null.
         */
        var fragment: TransferConsignProductCountFragment? = null

        fun newInstance(): TransferConsignProductCountFragment {
            if (fragment == null)
                fragment = TransferConsignProductCountFragment()

            return fragment as TransferConsignProductCountFragment
        }
    }

    override fun getInflateLayout(): Int {
        return R.layout.fragment_transfer_consign_product_count
    }

    override fun getTitleToolbar(): String {
        return getString(R.string.transferConsignProductCount)
    }

    /**
     * Clearing the cache here makes the next newInstance call build a new fragment instead of
     * reusing a destroyed one.
     */
    override fun destroyFragment() {
        fragment = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // -99999: clear the model and load everything again
        if (resultCode == XActivity.RESULT_FINISH_ALL) {
            // The model is cleared before initial() so the API chain rebuilds every field from
            // fresh responses.
            TransferConsignProductCountModel.newInstance().clearModel(mActivity as Context)
            initial()
        }
    }

    /**
     * With the back press confirmation tag, the left button finishes the activity and does not
     * call command(), so pending products are not sent.
     */
    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)

        if (tag == TransferConsignProductCountModel.newInstance().TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE) {
            mActivity.finish()
        }
    }

    /**
     * With the back press confirmation tag, the right button sends the pending data through
     * command().
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)

        if (tag == TransferConsignProductCountModel.newInstance().TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE) {
            // เรียก api save
            command()
        }
    }

    /**
     * command() shows its success dialog with this same tag, so dismissing that dialog also lands
     * here and closes the activity.
     */
    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        if (tag == TransferConsignProductCountModel.newInstance().TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE) {
            mActivity.finish()
        }
    }

    override fun onBackPressed(): Boolean {
        // A null prodId counts as 0, so the prompt appears only when at least one product is held;
        // returning true consumes the back press, and false leaves it to default handling.
        if((TransferConsignProductCountModel.newInstance().prodId?.size ?: 0) > 0){
            AlertDialog2.Builder(
                getString(R.string.data_change),
                getString(R.string.question_confirm_save),
                getString(R.string.not_save),
                getString(R.string.save),
                true
            )
                .show(childFragmentManager, TransferConsignProductCountModel.newInstance().TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE)
            return true
        }
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // add menu items here
        inflater.inflate(R.menu.menu_transfer_consign_product_count, menu)
        // Both items are forced visible after inflation, whatever the menu resource declares.
        menu.findItem(R.id.other).isVisible = true
        menu.findItem(R.id.list).isVisible = true
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the list item is handled; it opens the listing activity for a result, and every
        // other item, including R.id.other, returns false.
        if (item.itemId == R.id.list) {
            start(TransferConsignProductCountListingActivity::class.java, this, TransferConsignProductCountModel.newInstance().REQUEST_CODE_TRANSFER_PRODUCT_COUNT_LISTING)
            return true
        }
        return false
    }

    override fun onResume() {
        // Widgets are refilled from the model only when the last activity result was RESULT_OK,
        // and this happens before super.onResume.
        if(mActivityResult == Activity.RESULT_OK)
            initialValue()
        super.onResume()
    }

    override fun onViewReCreated() {
        initialValue()
    }

    override fun popStackFragment(resultCode: Int, data: Intent?, forceFinish: Boolean): Boolean {
        // With RESULT_FINISH_ALL, the caller's forceFinish is returned unchanged and super is
        // skipped.
        if(resultCode == XActivity.RESULT_FINISH_ALL)
            return forceFinish

        return super.popStackFragment(resultCode, data, forceFinish)
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
        // The model is restored first; a missing or unparsable JSON value is caught and leaves the
        // list null, so the dropdown mapping then finds nothing.
        TransferConsignProductCountModel.newInstance().onRestoreInstanceState(savedInstanceState)
        mConsTrnfTypIdx = try{
            GsonBuilder().create().fromJson(savedInstanceState.getString("mConsTrnfTypIdx"), object : TypeToken<ArrayList<ConsTrnfTypIdxDao.Response?>>() {}.getType())
        }catch (e: Exception){
            null
        }

    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        TransferConsignProductCountModel.newInstance().onSaveInstanceState(savedInstanceState)
        // Serialized with gsonCreate(), while restoreInstanceState parses with a plain
        // GsonBuilder().create().
        savedInstanceState?.putString("mConsTrnfTypIdx", gsonCreate().toJson(mConsTrnfTypIdx))
    }

    override fun setWidgetEvent() {
        //Action
        //Next button
        requireView().findViewById<XButton>(R.id.btnNext).setOnXClickListener {
            // The picked date is written into the header in the same pattern that initialValue
            // parses; if tConsTrnfOrdCount is null, nothing is written but the scan fragment still
            // opens.
            TransferConsignProductCountModel.newInstance().cmdGrp3?.tConsTrnfOrdCount?.let {
                it.consTrnfOrdCountDate = requireView().findViewById<XDatePicker>(R.id.xdpOrderDate).date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            }
            addFragment(mActivity as AppCompatActivity, R.id.container, this, TransferConsignProductCountScanFragment.newInstance(), "TransferConsignProductCountScanFragment", TransferConsignProductCountModel.newInstance().REQUEST_CODE_TRANSFER_PRODUCT_COUNT_SCAN)
        }

        requireView().findViewById<XDropdown>(R.id.ddlTransferOrderType).setOnXDropdownValueChangedListener {
            // Looks up the row whose id equals the dropdown value; if none matches, or the list is
            // null, the model's type becomes null, which validateData treats like any type other
            // than 2.
            TransferConsignProductCountModel.newInstance().consTrnfTypIdx = mConsTrnfTypIdx?.firstOrNull{it?.consTrnfTypIdx == requireView().findViewById<XDropdown>(R.id.ddlTransferOrderType).value}
            validateData()
        }

        // เรียก lookup
        requireView().findViewById<XInputText>(R.id.edtFromCounter).setOnXClickOnlyClickListener {
            // Lookup type 0 is the from counter, 1 the to counter, 2 the to mall and 3 the to
            // department; each passes its field's header text as the filter.
            getLookup(requireView().findViewById<XInputText>(R.id.edtFromCounter).headerText, 0)
        }

        requireView().findViewById<XInputText>(R.id.edtToCounter).setOnXClickOnlyClickListener {
            getLookup(requireView().findViewById<XInputText>(R.id.edtToCounter).headerText, 1)
        }

        requireView().findViewById<XInputText>(R.id.edtToTheMall).setOnXClickOnlyClickListener {
            getLookup(requireView().findViewById<XInputText>(R.id.edtToTheMall).headerText, 2)
        }

        requireView().findViewById<XInputText>(R.id.edtToDepartment).setOnXClickOnlyClickListener {
            getLookup(requireView().findViewById<XInputText>(R.id.edtToDepartment).headerText, 3)
        }
    }

    override fun initial() {
        // The order matters: the lookup request is built from the model's cmdGrp3, so getCmdGrp3
        // must finish first, and initialValue runs last so the dropdown has items before
        // selectedById.
        getCmdGrp3 {
            getLookupConsTrnfTypIdx {
                initialValue()
            }
        }
    }

    private fun getCmdGrp3(onNext: () -> Unit) {
        showLoadingProgress(mActivity as Activity, childFragmentManager)
        // Only alertSuccess is overridden, so this code continues the chain only on success, after
        // init and the data set notification have applied the response to the model.
        TransferConsignProductCountApi().cmdGrp3(mActivity as Context, RequestApiModel.newInstance().getCmdGrp3Request(TransferConsignProductCountModel.newInstance().cmdGrp3), object : ApiAlertFragmentListener<CmdGrp3Dao.Response>(this, RequestApiModel.newInstance().TAG_API_CMD_GRP_3) {

            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Dao.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                TransferConsignProductCountModel.newInstance().init(data)
                TransferConsignProductCountModel.newInstance().notifyTransferProductCountModelDataSetChange(data)
                dismissLoadingProgress(mActivity as Activity, childFragmentManager)
                onNext()
            }
        })
    }

    private fun command() {
        showLoadingProgress(mActivity as Activity, childFragmentManager)
        // All selections held in the model are sent in one request; when cfmType is null, the
        // status falls back to Status.Type.NEW.no.
        TransferConsignProductCountApi().command(mActivity as Context, RequestApiModel.newInstance().getCommandRequest(TransferConsignProductCountModel.newInstance().cmdGrp3, TransferConsignProductCountModel.newInstance().consTrnfTypIdx, TransferConsignProductCountModel.newInstance().fromConsGpBarId, TransferConsignProductCountModel.newInstance().toConsGpBarId, TransferConsignProductCountModel.newInstance().toConsCusId, TransferConsignProductCountModel.newInstance().toDepId, TransferConsignProductCountModel.newInstance().prodId, TransferConsignProductCountModel.newInstance().tTrnfOrdCountProdDelete, TransferConsignProductCountModel.newInstance().cfmType ?: Status.Type.NEW.no), object : ApiAlertFragmentListener<CommandDao.Response>(this, RequestApiModel.newInstance().TAG_API_COMMAND) {

            override fun alertSuccess(oResponse: ServiceResponse, data: CommandDao.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                dismissLoadingProgress(mActivity as Activity, childFragmentManager)
                // The dialog's third text is the first returned order count number, or an empty
                // string when the response has none.
                AlertIntervalDialog.Builder("", getString(R.string.save_completed), data?.tConsTrnfOrdCount?.firstOrNull()?.consTrnfOrdCountNo ?: "")
                    .setImageTop(R.drawable.success).show(childFragmentManager, TransferConsignProductCountModel.newInstance().TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE)
            }

        })
    }

    private fun getLookupConsTrnfTypIdx(onNext: () -> Unit) {
        showLoadingProgress(mActivity as Activity, childFragmentManager)
        // The lookup request is produced by reparsing the model's lookup JSON as a
        // ConsTrnfTypIdxDao.Request; if parsing throws, an empty Request() is sent instead.
        val request = try {
            gsonCreate().fromJson(RequestApiModel.newInstance().getLookupRequest(TransferConsignProductCountModel.newInstance().cmdGrp3), ConsTrnfTypIdxDao.Request::class.java)
        } catch (e: Exception) {
            null
        }
        TransferConsignProductCountApi().lookupConsTrnfTypIdx(mActivity as Context, request ?: ConsTrnfTypIdxDao.Request(), object : ApiAlertFragmentListener<Array<ConsTrnfTypIdxDao.Response>>(this, RequestApiModel.newInstance().TAG_API_LOOKUP_TO_WH_ID) {

            override fun alertConfirm(oResponse: ServiceResponse, data: Array<ConsTrnfTypIdxDao.Response>?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                super.alertConfirm(oResponse, data, title, message, responseAlert, cmdGrp3)
                // The confirm, error and message outcomes each call super and then onNext, so
                // initialValue still runs even when no type list arrived.
                onNext()
            }

            override fun alertError(oResponse: ServiceResponse, data: Array<ConsTrnfTypIdxDao.Response>?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                super.alertError(oResponse, data, title, message, responseAlert, cmdGrp3)
                onNext()
            }

            override fun alertMessage(oResponse: ServiceResponse, data: Array<ConsTrnfTypIdxDao.Response>?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?, alertType: String?) {
                super.alertMessage(oResponse, data, title, message, responseAlert, cmdGrp3, alertType)
                onNext()
            }

            override fun alertSuccess(oResponse: ServiceResponse, data: Array<ConsTrnfTypIdxDao.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                dismissLoadingProgress(mActivity as Activity, childFragmentManager)
                // The list is replaced, and the dropdown is cleared before items are added, so
                // repeated lookups do not duplicate entries; each item uses the id as value and
                // consTrnfTypIdxXShow as its label.
                mConsTrnfTypIdx = data?.toCollection(ArrayList())
                requireView().findViewById<XDropdown>(R.id.ddlTransferOrderType).clearItems()
                mConsTrnfTypIdx?.forEach {
                    requireView().findViewById<XDropdown>(R.id.ddlTransferOrderType)?.addItem(it?.consTrnfTypIdx, it?.consTrnfTypIdxXShow)
                }
                onNext()
            }

        })
    }

    /**
     * Pushes model values into the widgets: the date is parsed with the same pattern btnNext
     * writes, missing display texts become an empty string, and validateData runs last to set
     * visibility and the Next button.
     */
    fun initialValue() {
        requireView().findViewById<XDatePicker>(R.id.xdpOrderDate).setDate(TransferConsignProductCountModel.newInstance().cmdGrp3?.tConsTrnfOrdCount?.consTrnfOrdCountDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"))
        requireView().findViewById<XDropdown>(R.id.ddlTransferOrderType)?.selectedById(TransferConsignProductCountModel.newInstance().consTrnfTypIdx?.consTrnfTypIdx)
        requireView().findViewById<XInputText>(R.id.edtFromTheMall).setText(TransferConsignProductCountModel.newInstance().cmdGrp3?.tConsTrnfOrdCount?.fromConsCusIdXShow ?: "")
        requireView().findViewById<XInputText>(R.id.edtFromDepartment).setText(TransferConsignProductCountModel.newInstance().cmdGrp3?.tConsTrnfOrdCount?.fromDepIdXShow ?: "")
        requireView().findViewById<XInputText>(R.id.edtFromCounter).setText(TransferConsignProductCountModel.newInstance().fromConsGpBarId?.consGpBarIdXShow ?: "")
        requireView().findViewById<XInputText>(R.id.edtToTheMall).setText(TransferConsignProductCountModel.newInstance().toConsCusId?.cusIdXShow ?: "")
        requireView().findViewById<XInputText>(R.id.edtToDepartment).setText(TransferConsignProductCountModel.newInstance().toDepId?.depIdXShow ?: "")
        requireView().findViewById<XInputText>(R.id.edtToCounter).setText(TransferConsignProductCountModel.newInstance().toConsGpBarId?.consGpBarIdXShow ?: "")
        validateData()
    }

    /**
     * Opens the lookup screen for the given type code; the chosen value is expected back through
     * the REQUEST_CODE_TRANSFER_PRODUCT_COUNT_LOOKUP result.
     */
    fun getLookup(filter: String?, lookUpType: Int) {
        addFragment(mActivity as AppCompatActivity, R.id.container, this, TransferConsignProductCountLookupFragment.newInstance(filter, lookUpType), "TransferConsignProductCountLookupFragment", TransferConsignProductCountModel.newInstance().REQUEST_CODE_TRANSFER_PRODUCT_COUNT_LOOKUP)
    }

    fun validateData() {
        // Type id 2 hides the destination mall and counter and nulls their model values, so
        // command() sends them as null; any other id, including a null type, shows both fields.
        if(TransferConsignProductCountModel.newInstance().consTrnfTypIdx?.consTrnfTypIdx != 2){
            requireView().findViewById<XInputText>(R.id.edtToTheMall).isVisible = true
            requireView().findViewById<XInputText>(R.id.edtToCounter).isVisible = true
        }else{
            requireView().findViewById<XInputText>(R.id.edtToTheMall).isGone = true
            requireView().findViewById<XInputText>(R.id.edtToCounter).isGone = true
            TransferConsignProductCountModel.newInstance().toConsCusId = null
            TransferConsignProductCountModel.newInstance().toConsGpBarId = null
        }
        // Next stays read-only unless the date formats to a non-empty string and both
        // fromConsCusId and fromConsGpBarId are set; for example, with a date and a mall but no
        // from counter, isReadOnly is true.
        requireView().findViewById<XButton>(R.id.btnNext).isReadOnly = !(requireView().findViewById<XDatePicker>(R.id.xdpOrderDate).date.toStringFormat("dd/MM/yyyy").isNullOrEmpty() == false && TransferConsignProductCountModel.newInstance().cmdGrp3?.tConsTrnfOrdCount?.fromConsCusId != null && TransferConsignProductCountModel.newInstance().fromConsGpBarId != null)
    }

    /**
     * Exposes the lookup list to callers outside this fragment.
     */
    fun getMConsTrnfTypIdx(): ArrayList<ConsTrnfTypIdxDao.Response?>? {
        return mConsTrnfTypIdx
    }

    /**
     * Replaces the lookup list without rebuilding the dropdown items, so the dropdown keeps
     * whatever entries it already shows.
     */
    fun setMConsTrnfTypIdx(mConsTrnfTypIdx: ArrayList<ConsTrnfTypIdxDao.Response?>?) {
        this.mConsTrnfTypIdx = mConsTrnfTypIdx
    }


}
