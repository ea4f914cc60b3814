/*
 * Shows the count lines whose counted quantity differs from the item quantity and lets the user
 * confirm the count document. initial filters the shared CountCompareModel detail rows into
 * mItemDisplay and binds them to the list. Confirming opens a question dialog, and its right
 * button sends the command with the CONFIRM status. After that call, getCmdGrp3 and then
 * retrieveDataDocument reload the shared model, and the screen either pops back or rebuilds its
 * list. Document data lives in the CountCompareModel singleton, while countId, mStatus and
 * mItemDisplay are written to and read back from the Bundle across recreation.
 */
package brivitia.countcompare.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.fragment.BaseFragmentX
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.XButton
import brivitia.common.widget.status.Status
import brivitia.countcompare.R
import brivitia.countcompare.adapter.SummaryCompareProductAdapter
import brivitia.countcompare.model.CountCompareModel
import brivitia.countcompareapi.api.CountCompareApi
import brivitia.countcompareapi.dao.CmdGrp3Dao
import brivitia.countcompareapi.dao.CommandDao
import brivitia.countcompareapi.dao.X12101VLookupAllCountDao
import brivitia.countcompareapi.model.RequestApiModel

class CountCompareProductFragment : BaseFragmentX() {

    companion object {
        /**
         * Holds one shared instance: newInstance keeps returning the same fragment until
         * destroyFragment clears this field.
         */
        var fragment: CountCompareProductFragment? = null
        fun newInstance(): CountCompareProductFragment {
            if (fragment == null)
                fragment = CountCompareProductFragment()
            return fragment as CountCompareProductFragment
        }
    }

    /**
     * Clearing the cached instance makes the next newInstance call build a new fragment.
     */
    override fun destroyFragment() {
        fragment = null
    }

    override fun getTitleToolbar(): String? {
        return  getString(R.string.Not_as_a_source_document)
    }

    override fun getInflateLayout(): Int {
        return R.layout.fragment_count_compare_product
    }

    /**
     * Set from the first tCount of a command response, on both the success and the message path;
     * once it is non-null, onBackPressed pops with -1.
     */
    var countId: Int? = null
    /**
     * Set only after a successful command, and sent with the cmdGrp3 request.
     */
    var mStatus: String? = null
    /**
     * Can become null when the model has no detail rows or when restoring fails; the adapter then
     * receives null.
     */
    var mItemDisplay: ArrayList<CmdGrp3Dao.Response.TCount.TCountDet?>? = ArrayList()
    /**
     * The first call sets up the layout, properties and a new adapter. Later calls swap the
     * adapter's item list and redraw the whole list. If the adapter is of another type, nothing
     * happens.
     */
    private fun notifyDataItemCountDaoSetChanged() {
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            setLinearVertical(requireView().findViewById<RecyclerView>(R.id.recyclerView), mActivity)
            addRecyclerViewProperties(requireView().findViewById<RecyclerView>(R.id.recyclerView))
            val adapter = SummaryCompareProductAdapter(mItemDisplay)
            addRecyclerViewAdapter(adapter)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        } else {
            if (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter is SummaryCompareProductAdapter) {
                (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as SummaryCompareProductAdapter).item =
                    mItemDisplay
                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun initial() {
        // Keeps only rows whose quantities differ. For example, itemQty 10 with countQty 8 is
        // kept, while 5 with 5 is dropped. A null row compares null with null and is dropped. If
        // tCountDet is null, let yields null and mItemDisplay becomes null.
        mItemDisplay = CountCompareModel.newInstance().tCountDet?.let {
            ArrayList(it.filter {
                it?.itemQty != it?.countQty
            })
        }
        notifyDataItemCountDaoSetChanged()
    }

    override fun setWidgetEvent() {
        // This only asks the question; the request is sent from onAlertDialog2ButtonRightClick
        // when the dialog tag matches TAG_DIALOG_CONFIRM.
        requireView().findViewById<XButton>(R.id.btnConfirmDocument).setOnXClickListener {
            AlertDialog2.Builder(
                null,
                getString(R.string.question_confirm_save),
                getString(R.string.cancel),
                getString(R.string.confirm),
                false
            ).show(childFragmentManager, CountCompareModel.newInstance().TAG_DIALOG_CONFIRM)
        }
        requireView().findViewById<XButton>(R.id.btnBack).setOnXClickListener {
            popStackFragment(0)
        }
    }

    /**
     * Builds the request from the model's cmdGrp3, lookup, detail and deleted-detail data plus
     * cfmTyp. The progress shown here is dismissed in alertSuccess.
     */
    private fun getCommand(cfmTyp: String) {
        showLoadingProgress(mActivity, childFragmentManager)
        CountCompareApi().command(
            mActivity,
            RequestApiModel.newInstance().getCommandRequest(
                CountCompareModel.newInstance().cmdGrp3,
                CountCompareModel.newInstance().lookupTCountCountRefIdModel,
                CountCompareModel.newInstance().tCountDet,
                CountCompareModel.newInstance().tCountDetDelete,
                cfmTyp
            ),
            object : ApiAlertFragmentListener<CommandDao.Response>(
                this@CountCompareProductFragment,
                RequestApiModel.newInstance().TAG_API_COMMAND
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CommandDao.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    dismissLoadingProgress(mActivity, childFragmentManager)
                    // countId and mStatus are stored before the success dialog is shown, so its
                    // dismiss handler can pass them to getCmdGrp3.
                    countId = data?.tCount?.firstOrNull()?.countId
                    mStatus = cfmTyp
                    AlertIntervalDialog.Builder(
                        "",
                        getString(R.string.confirm_completed),
                        data?.tCount?.firstOrNull()?.countNo ?: ""
                    )
                        .setImageTop(R.drawable.success)
                        .show(
                            childFragmentManager,
                            CountCompareModel.newInstance().TAG_DIALOG_SAVE_SUCCESS
                        )
                }

                override fun alertMessage(
                    oResponse: ServiceResponse,
                    data: CommandDao.Response?,
                    title: String?,
                    message: String?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?,
                    alertType: String?
                ) {
                    // countId is kept on the message path too so the reload after the message can
                    // use it. mStatus is not updated here, so it keeps its previous value, which
                    // is null before any success.
                    countId = data?.tCount?.firstOrNull()?.countId
                    super.alertMessage(
                        oResponse,
                        data,
                        title,
                        message,
                        responseAlert,
                        cmdGrp3,
                        alertType
                    )
                }
            }
        )
    }

    /**
     * pointId goes to the CountCompareApi constructor. The progress shown here is not dismissed in
     * this method; retrieveDataDocument dismisses it, so the two are chained. onNext runs only on
     * success, after the shared model has been refreshed from the response.
     */
    private fun getCmdGrp3(
        pointId: Int?,
        onNext: () -> Unit
    ) {
        showLoadingProgress(mActivity, childFragmentManager)
        CountCompareApi(pointId).cmdGrp3(
            mActivity,
            RequestApiModel.newInstance().getCmdGrpRequest(
                CountCompareModel.newInstance().cmdGrp3,
                mStatus
            ),
            object : ApiAlertFragmentListener<CmdGrp3Dao.Response>(
                this@CountCompareProductFragment,
                RequestApiModel.newInstance().TAG_API_CMD_GRP_3
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Dao.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    CountCompareModel.newInstance().notifyCountCompareDataSetChange(data)
                    onNext()
                }
            }
        )
    }

    /**
     * Shows no progress of its own and dismisses the one left by getCmdGrp3. On success it stores
     * the lookup response in the shared model and then runs onNext.
     */
    internal fun retrieveDataDocument(
        onNext: () -> Unit
    ) {
        CountCompareApi().X12101VLookupAllCount(
            mActivity,
            RequestApiModel.newInstance().getX12101VLookupAllCountModelRequest(
                CountCompareModel.newInstance().lookupTCountCountRefIdModel
            ),
            object : ApiAlertFragmentListener<X12101VLookupAllCountDao.Response>(
                this@CountCompareProductFragment,
                RequestApiModel.newInstance().TAG_API_LOOK_UP_ALL_DOCUMENT
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: X12101VLookupAllCountDao.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    CountCompareModel.newInstance().mVLookupAllCount =
                        data?.vLookupAllCountResponse
                    dismissLoadingProgress(mActivity, childFragmentManager)
                    onNext()
                }
            }
        )
    }

    /**
     * Rebinds the current mItemDisplay without filtering it again.
     */
    override fun onViewReCreated() {
        notifyDataItemCountDaoSetChanged()
    }

    override fun onAlertDialog2ButtonRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        // The tag is compared ignoring case, unlike the case-sensitive check in
        // onAlertIntervalDialogDismissClick.
        if (tag.equals(CountCompareModel.newInstance().TAG_DIALOG_CONFIRM, true))
            getCommand(Status.Type.CONFIRM.no)
    }

    override fun onAlertIntervalDialogDismissClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        if (tag.equals(CountCompareModel.newInstance().TAG_DIALOG_SAVE_SUCCESS)) {
            // After a successful confirm, the order is: reload cmdGrp3 with the new countId, then
            // the lookup, then pop with -1.
            getCmdGrp3(countId) {
                retrieveDataDocument {
                    popStackFragment(-1)
                }
            }
        }
    }

    override fun onApiAlertDialogAlertMessageClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, responseAlert, cmdGrp3)
        if (tag.equals(RequestApiModel.newInstance().TAG_API_COMMAND, true)) {
            // After a message from the command call, the same reload runs but the screen stays
            // open. initial then filters the refreshed model's rows again.
            getCmdGrp3(countId) {
                retrieveDataDocument {
                    initial()
                }
            }
        }
    }

    /**
     * After any command response has set countId, back pops with -1 instead of using the default
     * handling.
     */
    override fun onBackPressed(): Boolean {
        if (countId != null) {
            return popStackFragment(-1)
        }
        return super.onBackPressed()
    }

    /**
     * The shared model is saved as well. The list is stored as JSON, and countId goes through the
     * putInt utility, which accepts Int?.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {
        CountCompareModel.newInstance().onSaveInstanceState(savedInstanceState)
        savedInstanceState?.putString(
            "mItemDisplay",
            gsonCreate().toJson(mItemDisplay)
        )
        savedInstanceState?.putInt("countId", countId)
        savedInstanceState?.putString("mStatus", mStatus)
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
        CountCompareModel.newInstance().onRestoreInstanceState(savedInstanceState)
        // A missing key gives a null string, which Gson turns into null. Any parse exception also
        // leaves mItemDisplay null.
        mItemDisplay = try {
            GsonBuilder().create()
                .fromJson(
                    savedInstanceState.getString("mItemDisplay"),
                    object : TypeToken<ArrayList<CmdGrp3Dao.Response.TCount.TCountDet>>() {}.type
                )
        } catch (e: Exception) {
            null
        }
        // A missing or non-Int value restores countId as null rather than 0.
        countId = savedInstanceState.get("countId") as? Int
        // mStatus comes back null when the key is absent.
        mStatus = savedInstanceState.getString("mStatus")
    }
}
