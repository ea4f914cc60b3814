/*
 * A bottom-sheet dialog that shows the document actions (confirm, revise, cancel, return) allowed
 * for one consignment sale listing and submits the chosen action through ConsignApi. The listing
 * comes in as a JSON string, either from the arguments or from saved state, and is parsed in
 * onViewCreated. setUI then reveals only the buttons for the statuses that getNewStatus returns. A
 * button opens an AlertDialog2 tagged with its action; the right-button callback stores the status
 * in mStatus, runs getCmdGroup and then command. After a successful command,
 * clearSessionAndNextStep clears the session, tells the host to go to receive or to refresh, and
 * dismisses the sheet. The command group and ids sent to the API are read from
 * ConsignModel.newInstance().
 */
package brivitia.consign.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import brivitia.authenticationapi.Session
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.BaseBottomSheetDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.status.Status
import brivitia.common.widget.status.getNewStatus
import brivitia.consign.R
import brivitia.consign.model.ConsignModel
import brivitia.consignapi.api.ConsignApi
import brivitia.consignapi.dao.CmdGrp3Dao
import brivitia.consignapi.dao.CommandDao
import brivitia.consignapi.dao.ListingDao
import brivitia.consignapi.model.RequestApiModel

/**
 * Implements both dialog listener interfaces so that the child AlertDialog2 and the API alert
 * dialogs report back here, where the tag tells the callbacks apart.
 */
class ConsignListingBottomSheetFragment : BaseBottomSheetDialogFragment(),
    ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick {

    //region variable
    /** Data **/
    var mListing: ListingDao.Response.UspTConsSale? = null
    /**
     * Status number chosen in the confirm dialog. It is sent with getCmdGrp3Request and as cfmTyp
     * in command, reused by the session retry, and kept across recreation through
     * onSaveInstanceState.
     */
    var mStatus: String? = null
    //endregion

    //region object
    abstract interface OnCommitClickListener {

        /**
         * Called only after a successful REVISE command. pointId is the sale id from the model's
         * command group, or -999 when it has none.
         */
        fun onGotoReceive(dialog: ConsignListingBottomSheetFragment, pointId: Int);

        /**
         * Called after a successful command for any status other than REVISE.
         */
        fun onRefresh(dialog: ConsignListingBottomSheetFragment)

    }

    //endregion

    //region listener
    private var onCommitClickListener: OnCommitClickListener? = null

    //endregion

    //region function
    internal fun clearSessionAndNextStep() {
        // With no context nothing happens, and the sheet stays open.
        context?.let { context ->

            var oSession = Session(context)
            // The next step runs only inside onClearSuccess, so a failed session clear leaves the
            // sheet open and calls no listener.
            oSession.clear(cmdGrp3 = ConsignModel.newInstance().cmdGrp3,
                object : Session.OnSessionListener {

                    override fun onClearSuccess() {
                        // command's success handler copied the submitted status into
                        // mListing.cfmTyp just before this call, so this checks whether the action
                        // just done was REVISE.
                        if (mListing?.cfmTyp == Status.Type.REVISE.no) {
                            val listener = onCommitClickListener
                            // -999 is passed when the sale has no id
                            (ConsignModel.newInstance().cmdGrp3?.tConsSale?.consSaleId ?: -999).let { consSaleId ->

                                listener?.let {
                                    // Listener order: the private onCommitClickListener first,
                                    // then the parent fragment or activity through
                                    // onConfirmClickListener, and dismiss alone if neither exists.
                                    listener.onGotoReceive(this@ConsignListingBottomSheetFragment,
                                        consSaleId)
                                }
                                    ?: kotlin.run { onConfirmClickListener }?.let { listener ->
                                        listener.onGotoReceive(this@ConsignListingBottomSheetFragment,
                                            consSaleId)
                                    } ?: kotlin.run {
                                    this@ConsignListingBottomSheetFragment.dismiss()
                                }
                            }
                        } else {
                            // Uses the same fallback order as the REVISE branch, but the host is
                            // asked to refresh instead of opening receive.
                            val listener: OnCommitClickListener? = this@ConsignListingBottomSheetFragment.onCommitClickListener
                            ?: onConfirmClickListener
                            listener?.let {
                                listener.onRefresh(this@ConsignListingBottomSheetFragment)
                            }
                                ?: kotlin.run {
                                    this@ConsignListingBottomSheetFragment.dismiss()
                                }
                        }
                        // Runs after either branch, whether or not a listener was found, so the
                        // sheet closes once the host has been notified.
                        this@ConsignListingBottomSheetFragment.dismiss()
                    }

                }, RequestApiModel.newInstance().TAG_API_CLEAR_SESSION)
        }
    }

    /**
     * Submits the action in cfmTyp together with the command group, ids and product lists held in
     * ConsignModel. Both callers run getCmdGroup first, so the request carries the refreshed
     * command group. Its tag, TAG_API_COMMAND, is what onApiAlertDialogAlertErrorClick matches.
     */
    internal fun command(cfmTyp: String) {
        showLoadingProgress(activity, childFragmentManager)
        activity?.let { activity ->

            var oConsignApi = ConsignApi()
            oConsignApi.command(activity,
                request = RequestApiModel.newInstance().getCommandRequest(cmdGrp3 = ConsignModel.newInstance().cmdGrp3,
                    salePersonId = ConsignModel.newInstance().salePersonId,
                    consCusId = ConsignModel.newInstance().consCusId,
                    consDepId = ConsignModel.newInstance().consDepId,
                    whId = ConsignModel.newInstance().whId,
                    consPromoId = ConsignModel.newInstance().consPromoId,
                    consPromoOnTopId = ConsignModel.newInstance().consPromoOnTopId,
                    list = ConsignModel.newInstance().tConsSaleProd,
                    tConsSaleProdDelete = ConsignModel.newInstance().tConsSaleProdDelete,
                    cfmTyp = cfmTyp),
                object : ApiAlertFragmentListener<CommandDao.Response>(fragment = this@ConsignListingBottomSheetFragment,
                    tag = RequestApiModel.newInstance().TAG_API_COMMAND) {

                    override fun alertSuccess(oResponse: ServiceResponse,
                                              response: CommandDao.Response?,
                                              alert: BaseResponseAlert?,
                                              grp: BaseCmdGrp3?) {
                        dismissLoadingProgress(this@ConsignListingBottomSheetFragment.activity, childFragmentManager)
                        // Recording the new status here is what lets clearSessionAndNextStep pick
                        // the REVISE branch or the refresh branch.
                        mListing?.cfmTyp = cfmTyp
                        clearSessionAndNextStep()
                    }

                })
        }
    }

    /**
     * Requests the command group for the sale given by pointId, sending mStatus and the current
     * cmdGrp3. onNext runs only on success, after the model has been updated. Alerts for this call
     * carry TAG_API_CMD_GRP_3, which the confirm-right callback uses to retry.
     */
    internal fun getCmdGroup(pointId: Int?=null,onNext: () -> Unit) {
        showLoadingProgress(activity, childFragmentManager)
        activity?.let { activity ->

            val oConsignApi = ConsignApi(pointId=pointId)
            oConsignApi.cmdGrp3(activity, request = RequestApiModel.newInstance().getCmdGrp3Request(status = mStatus, cmdGrp3 = ConsignModel.newInstance().cmdGrp3),
                object : ApiAlertFragmentListener<CmdGrp3Dao.Response>(fragment = this@ConsignListingBottomSheetFragment,
                    tag = RequestApiModel.newInstance().TAG_API_CMD_GRP_3) {

                    override fun alertSuccess(oResponse: ServiceResponse,
                                              response: CmdGrp3Dao.Response?,
                                              alert: BaseResponseAlert?,
                                              grp: BaseCmdGrp3?) {

                        // The model is updated before onNext, so a following command reads the
                        // refreshed data.
                        ConsignModel.newInstance().notifyTransferProductCountModelDataSetChange(response)
                        dismissLoadingProgress(activity = this@ConsignListingBottomSheetFragment.activity,
                            fragmentManager = childFragmentManager)
                        onNext()
                    }
                })
        }
    }

    //endregion

    //region getter/setter
    private val onConfirmClickListener: OnCommitClickListener?
        get() {
            // The parent fragment is preferred over the activity. If the host does not implement
            // OnCommitClickListener, the ClassCastException gives null, and callers fall back to
            // dismiss. A null activity also casts to null.
            return try {
                (if (parentFragment != null) parentFragment else activity) as OnCommitClickListener?
            } catch (e: ClassCastException) {
                null
            }
        }

    //endregion

    //region ui
    private fun setUI() {

        // fromNo can return null for an unknown or missing cfmTyp; the buttons then all stay
        // hidden.
        Status.fromNo(mListing?.cfmTyp).let { value ->

            requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)?.visibility = View.GONE

            value?.let {
                // getNewStatus also receives the sale's cfmUsrId. Each returned type maps to one
                // button, and any other type maps to null.
                it.getNewStatus(ConsignModel.newInstance().cmdGrp3?.tConsSale?.cfmUsrId).forEach { newStatus ->

                    when (newStatus) {

                        Status.Type.CONFIRM -> requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm)
                        Status.Type.REVISE -> requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit)
                        Status.Type.CANCEL -> requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel)
                        Status.Type.RETURN -> requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)

                        else -> null
                    }?.let { view ->

                        view.visibility = View.VISIBLE

                    } ?: kotlin.run {
                        // Works like continue: an unmapped status, or a missing return button, is
                        // skipped and the loop goes on.
                        return@forEach
                    }

                }
            }
        }
    }
//endregion

    /** Callback | Listener.**/
    override fun initial() {
    }

    override fun onAlertDialog2ButtonLeftClick(view: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2ButtonLeftClick(view, tag, dialog)
    }

    /**
     * The right button confirms the action chosen in the sheet. The base handler runs first.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2ButtonRightClick(v, tag, dialog)

        // Only the four action tags start a request; right clicks from any other dialog are
        // ignored here.
        if (tag == ConsignModel.newInstance().TAG_DIALOG_CONFIRM || tag == ConsignModel.newInstance().TAG_DIALOG_REVISE || tag == ConsignModel.newInstance().TAG_DIALOG_CANCEL || tag == ConsignModel.newInstance().TAG_DIALOG_RETURN) {

            // Example: tapping Cancel shows a dialog tagged TAG_DIALOG_CANCEL. Its right button
            // sets mStatus to CANCEL.no, and then getCmdGroup followed by command(CANCEL.no) runs.
            var status = when (tag) {

                ConsignModel.newInstance().TAG_DIALOG_CONFIRM -> Status.Type.CONFIRM.no
                ConsignModel.newInstance().TAG_DIALOG_REVISE -> Status.Type.REVISE.no
                ConsignModel.newInstance().TAG_DIALOG_CANCEL -> Status.Type.CANCEL.no
                ConsignModel.newInstance().TAG_DIALOG_RETURN -> Status.Type.RETURN.no

                else -> null
            }
            // Stored in the field, not passed down, so the session retry and saved state can reuse
            // it.
            mStatus = status

            this.getCmdGroup(pointId=mListing?.consSaleId) {
                // mStatus is non-null here because the tag matched one of the four cases; the
                // empty-string default only satisfies the String parameter.
                command(cfmTyp=mStatus ?: "")
            }
        }
    }

    override fun onAlertDialog2Cancel(view: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2Cancel(view, tag, dialog)
    }

    override fun onAlertDialog2Close(view: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2Close(view, tag, dialog)
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(view: View?,
                                                       tag: String?,
                                                       dialog: Dialog?,
                                                       alert: BaseResponseAlert?,
                                                       grp: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertConfirmLeftClick(view,
            tag,
            dialog,
            alert,
            grp)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?,
                                                        tag: String?,
                                                        dialog: Dialog?,
                                                        responseAlert: BaseResponseAlert?,
                                                        cmdGrp3: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertConfirmRightClick(v,
            tag,
            dialog,
            responseAlert,
            cmdGrp3)

        // Only alerts from the command-group request are handled; onAlertCase decides whether
        // onSession applies.
        if (tag == RequestApiModel.newInstance().TAG_API_CMD_GRP_3) {

            onAlertCase(responseAlert = responseAlert, listener=object:AlertCaseListener{

                override fun onSession() {
                    // Copies controlSessionRequest from the alert's group into the model, then
                    // repeats the same getCmdGroup-then-command sequence with the stored mStatus.
                    ConsignModel.newInstance().cmdGrp3?.controlSessionRequest = cmdGrp3?.controlSessionRequest
                    this@ConsignListingBottomSheetFragment.getCmdGroup(pointId=this@ConsignListingBottomSheetFragment.mListing?.consSaleId) {
                        this@ConsignListingBottomSheetFragment.command(cfmTyp= this@ConsignListingBottomSheetFragment.mStatus ?: "")
                    }
                }

            })
        }
    }

    override fun onApiAlertDialogAlertErrorClick(v: View?,
                                                 tag: String?,
                                                 dialog: Dialog?,
                                                 responseAlert: BaseResponseAlert?,
                                                 cmdGrp3: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertErrorClick(v,
            tag,
            dialog,
            responseAlert,
            cmdGrp3)

        // After a command error the model is cleared and the command group is reloaded with no
        // pointId. The empty onNext means the command is not resent.
        if (tag == RequestApiModel.newInstance().TAG_API_COMMAND) {
            ConsignModel.newInstance().clearModel(requireActivity())
            getCmdGroup {}
        }
    }

    override fun onApiAlertDialogAlertMessageClick(view: View?,
                                                   tag: String?,
                                                   dialog: Dialog?,
                                                   alert: BaseResponseAlert?,
                                                   grp: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertMessageClick(view,
            tag,
            dialog,
            alert,
            grp)
    }

    override fun onApiAlertDialogConnectionLostLeftClick(view: View?,
                                                         tag: String?,
                                                         dialog: Dialog?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogConnectionLostLeftClick(view,
            tag,
            dialog)
    }

    override fun onApiAlertDialogConnectionLostRightClick(view: View?,
                                                          tag: String?,
                                                          dialog: Dialog?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogConnectionLostRightClick(view,
            tag,
            dialog)
    }

    override fun onApiAlertDialogErrorDismiss(view: View?,
                                              tag: String?,
                                              dialog: Dialog?,
                                              alert: BaseResponseAlert?,
                                              grp: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogErrorDismiss(view,
            tag,
            dialog,
            alert,
            grp)
    }

    override fun onApiAlertDialogServiceErrorClick(view: View?,
                                                   tag: String?,
                                                   dialog: Dialog?,
                                                   alert: BaseResponseAlert?,
                                                   grp: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogServiceErrorClick(view,
            tag,
            dialog,
            alert,
            grp)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Gson writes a null listing as the text "null", which parses back to null in
        // onViewCreated.
        mListing.let { mListing ->
            outState.putString("mListing", gsonCreate().toJson(mListing))
        }
        outState.putString("mStatus", mStatus)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        savedInstanceState?.let {

            // A parse failure leaves mListing null, so setUI shows no buttons.
            it.getString("mListing").let { value ->

                mListing = try {
                    gsonCreate().fromJson(value, ListingDao.Response.UspTConsSale::class.java)
                } catch (e: Exception) {
                    null
                }
            }
            // mStatus comes only from saved state; a fresh sheet starts with it null until a
            // dialog is confirmed.
            mStatus = it.getString("mStatus")

        } ?: kotlin.run {

            // First creation: the listing comes from the arguments set by newInstance.
            arguments?.getString("mListing").let { value ->

                mListing = try {
                    gsonCreate().fromJson(value, ListingDao.Response.UspTConsSale::class.java)
                } catch (e: Exception) {
                    null
                }
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_bottom_sheet_consign_listing,
            view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout))
    }

    /**
     * setUI runs before the listeners are attached; hidden buttons still get a listener but cannot
     * be tapped. Each click opens a confirm dialog in childFragmentManager, and its answer comes
     * back through onAlertDialog2ButtonRightClick with the action's tag.
     */
    override fun setWidgetEvent() {
        setUI()
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm)?.setOnClickListener(object:OnSingleClickListener(){

            override fun onSingleClick(v: View) {

                val builder = AlertDialog2.Builder(header="", getString(R.string.need_to_confirm_the_document))
                builder.show(childFragmentManager, ConsignModel.newInstance().TAG_DIALOG_CONFIRM)
            }
        })
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit)?.setOnClickListener(object:OnSingleClickListener(){

            override fun onSingleClick(v: View) {

                val builder = AlertDialog2.Builder(header="", getString(R.string.need_to_revise_the_document))
                builder.show(childFragmentManager, ConsignModel.newInstance().TAG_DIALOG_REVISE)
            }
        })
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel)?.setOnClickListener(object:OnSingleClickListener(){

            override fun onSingleClick(v: View) {

                val builder = AlertDialog2.Builder(header="", getString(R.string.need_to_cancel_the_document))
                builder.show(childFragmentManager, ConsignModel.newInstance().TAG_DIALOG_CANCEL)
            }
        })
        // Safe calls let a layout without a return button skip this listener.
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)?.setOnClickListener(object:OnSingleClickListener(){

            override fun onSingleClick(v: View) {

                val builder = AlertDialog2.Builder(header="", getString(R.string.need_to_return_the_document))
                builder.show(childFragmentManager, ConsignModel.newInstance().TAG_DIALOG_RETURN)
            }
        })
    }

    /** Other.**/
    companion object {

        /**
         * mListing must be a JSON object that Gson can read as ListingDao.Response.UspTConsSale.
         * Text that cannot be read leaves the listing null, so the sheet opens with no action
         * buttons.
         */
        fun newInstance(mListing: String): ConsignListingBottomSheetFragment {
            val fragment = ConsignListingBottomSheetFragment()
            fragment.arguments = Bundle().apply {
                putString("mListing", mListing)
            }
            return fragment
        }
    }

}
