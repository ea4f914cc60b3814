/*
 * Shows a bottom sheet of status actions (confirm, revise, cancel, return) for one trip pack
 * listing, which arrives as a JSON string. Tapping an action opens an AlertDialog2 tagged for that
 * action. Its right button stores the matching status number in mStatus, then runs getCmdGroup,
 * and when that succeeds it runs command. A successful command clears the session and hands
 * control to the parent fragment or host activity through OnCommitClickListener. API alert
 * callbacks retry the chain after a session alert, and mListing and mStatus are kept across
 * recreation through the saved state bundle.
 */
package brivitia.trippack.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.BaseBottomSheetDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.status.getNewStatus
import brivitia.trippack.R
import brivitia.trippack.model.TripPackModel
import brivitia.trippackapi.api.TripPackApi
import brivitia.trippackapi.dao.CmdGrp3Dao
import brivitia.trippackapi.dao.CommandDao
import brivitia.trippackapi.dao.ListingDao
import brivitia.trippackapi.model.RequestApiModel

/**
 * Implements the ApiDialog and AlertDialog2 listener interfaces so this fragment can react to
 * dialog buttons by tag. Several overrides only delegate to the interface defaults with
 * super<...>, which is required because both interfaces are implemented.
 */
class TripPackListingBottomSheetFragment :
    BaseBottomSheetDialogFragment(),
    brivitia.common.api.dialog.ApiDialog.OnApiAlertListener,
    brivitia.common.dialog.AlertDialog2.Listener.OnButtonClick {

    /**
     * Must run only after command has stored the new cfmTyp in mListing, because the branch below
     * reads it. The session is cleared with the current cmdGrp3 cast to BaseCmdGrp, or null if the
     * cast fails. The next step is chosen inside the success callback, so nothing moves on if
     * clearing does not succeed.
     */
    fun clearSessionAndNextStep(){
        context?.also{ context ->
             brivitia.authenticationapi.Session(context).clear(
                 TripPackModel.newInstance().cmdGrp3 as? BaseCmdGrp,
                 object : brivitia.authenticationapi.Session.OnSessionListener{
                     override fun onClearSuccess() {
                         // Example: after command(REVISE.no) succeeds, cfmTyp equals REVISE.no, so
                         // the receive screen is requested. Any other status, or a null mListing,
                         // takes the onRefresh branch.
                         if(mListing?.cfmTyp == brivitia.common.widget.status.Status.Type.REVISE.no){
                             (onCommitClickListener
                                 ?: onConfirmClickListener
                                 )?.also{ listener ->
                                     // -999 is sent when the trip pack id is unknown
                                     listener.onGotoReceive(this@TripPackListingBottomSheetFragment,
                                         TripPackModel.newInstance().cmdGrp3?.tTripPack?.tripPackId?:-999
                                     )
                             } ?: kotlin.run {
                                 // Reached only when neither the field listener nor the
                                 // parent/activity listener is available.
                                 dismiss()
                             }
                         } else {
                             (onCommitClickListener
                                 ?: onConfirmClickListener
                                 )?.also{ listener ->
                                     listener.onRefresh(this@TripPackListingBottomSheetFragment)
                             } ?: kotlin.run {
                                 dismiss()
                             }
                         }
                         // Runs after either branch, so the sheet closes even when a listener was
                         // notified.
                         dismiss()
                     }
                 },
                 RequestApiModel.newInstance().TAG_API_CLEAR_SESSION
             )
        }
    }

    /**
     * Sends the chosen status together with the model's cmdGrp3 and its three delete lists for the
     * current trip pack id. It reads whatever cmdGrp3 the model holds, so callers first refresh it
     * through getCmdGroup. Failures are reported under TAG_API_COMMAND, and
     * onApiAlertDialogAlertErrorClick checks for that tag.
     */
    fun command(
        cfmTyp: String
    ){
            activity.showLoadingProgress(childFragmentManager)
            activity?.also{
                TripPackApi(
                    TripPackModel.newInstance().cmdGrp3?.tTripPack?.tripPackId
                ).command(
                    it,
                    RequestApiModel.newInstance().getCommandRequest(
                        TripPackModel.newInstance().cmdGrp3,
                        TripPackModel.newInstance().tTripPackPackTypDelete,
                        TripPackModel.newInstance().tTripPackPackTypDetDelete,
                        TripPackModel.newInstance().tTripPackByTripDelete,
                        cfmTyp
                    ),
                    object : ApiAlertFragmentListener<CommandDao.Response>(
                        this,
                        RequestApiModel.newInstance().TAG_API_COMMAND
                    ){
                        override fun alertSuccess(
                            oResponse: ServiceResponse,
                            response: CommandDao.Response?,
                            alert: BaseResponseAlert?,
                            cmdGrp3: BaseCmdGrp3?
                        ) {
                            activity.dismissLoadingProgress(childFragmentManager)
                            // Stored before clearSessionAndNextStep, which branches on this value.
                            // With a null mListing nothing is stored and the refresh path is
                            // taken.
                            mListing?.cfmTyp = cfmTyp
                            /* Not need to generate fetch new CmdGrp3*/
                            clearSessionAndNextStep()
                        }
                    }
                )
            }
    }

    /**
     * Fetches a fresh command group for pointId, sending the current cmdGrp3 and mStatus. On
     * success it writes the response through generateModelFromPoint and only then invokes onNext,
     * so a following command sees the updated cmdGrp3. Alerts come back tagged TAG_API_CMD_GRP_3.
     */
    fun getCmdGroup(
        pointId: Int? = null,
        onNext: () -> Unit
    ){
            activity.showLoadingProgress(childFragmentManager)
            activity?.also{
                TripPackApi(
                    pointId
                ).cmdGrp3(
                    it,
                    RequestApiModel.newInstance().getCmdGrp3Request(
                        TripPackModel.newInstance().cmdGrp3,
                        mStatus
                    ),
                    object : ApiAlertFragmentListener<CmdGrp3Dao.Response>(
                        this,
                        RequestApiModel.newInstance().TAG_API_CMD_GRP_3
                    ){
                        override fun alertSuccess(
                            oResponse: ServiceResponse,
                            response: CmdGrp3Dao.Response?,
                            alert: BaseResponseAlert?,
                            cmdGrp3: BaseCmdGrp3?
                        ) {
                            activity.dismissLoadingProgress(childFragmentManager)
                            TripPackModel.newInstance().generateModelFromPoint(response)
                            onNext.invoke()
                        }
                    }
                )
            }
    }

    /**
     * Consulted before onConfirmClickListener wherever a listener is chosen.
     */
    private var onCommitClickListener: OnCommitClickListener? = null

    /**
     * Uses the parent fragment when one exists, otherwise the host activity. If the parent exists
     * but does not implement OnCommitClickListener, the ClassCastException is swallowed and null
     * is returned; the activity is not tried. A null activity casts to null without throwing.
     */
    private val onConfirmClickListener: OnCommitClickListener?
    get(){
        try{
            return when(parentFragment != null){
                true -> (parentFragment as OnCommitClickListener)
                false -> (activity as OnCommitClickListener?)
            }
        } catch (_: ClassCastException){

        }
        return null
    }

    /**
     * Hides all four action buttons, then shows only those named in the list that getNewStatus
     * returns for the trip pack's cfmUsrId. That call runs in the scope of the status looked up
     * from mListing.cfmTyp.
     */
    private fun setUI() {
        with(brivitia.common.widget.status.Status.fromNo(
            mListing?.cfmTyp
        )) {
            requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel).visibility = View.GONE
            // The return button is looked up as nullable, so a layout without it is tolerated here
            // and in setWidgetEvent.
            requireView().findViewById<ConstraintLayout?>(R.id.constraint_buttonDocumentReturn)?.visibility = View.GONE
            // An unknown or null cfmTyp gives no status, so every button stays hidden.
            if(this != null) {
                val integer = TripPackModel.newInstance().cmdGrp3?.tTripPack?.cfmUsrId
                // Types other than the four handled below map to null, and the safe call skips
                // them.
                getNewStatus(integer)?.forEach {
                    when (it) {
                        brivitia.common.widget.status.Status.Type.CONFIRM -> requireView().findViewById<ConstraintLayout?>(
                            R.id.constraint_buttonDocumentConfirm
                        )
                        brivitia.common.widget.status.Status.Type.REVISE -> requireView().findViewById<ConstraintLayout?>(
                            R.id.constraint_buttonDocumentEdit
                        )
                        brivitia.common.widget.status.Status.Type.CANCEL -> requireView().findViewById<ConstraintLayout?>(
                            R.id.constraint_buttonDocumentCancel
                        )
                        brivitia.common.widget.status.Status.Type.RETURN -> requireView().findViewById<ConstraintLayout?>(
                            R.id.constraint_buttonDocumentReturn
                        )
                        else -> null
                    }?.visibility = View.VISIBLE
                }
            }
        }
    }


    /**
     * Left click, cancel and close only delegate, so backing out of a confirmation dialog starts
     * no request.
     */
    override fun onAlertDialog2ButtonLeftClick(view: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2ButtonLeftClick(view, tag, dialog)
    }

    override fun onAlertDialog2Cancel(view: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2Cancel(view, tag, dialog)
    }

    override fun onAlertDialog2Close(view: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2Close(view, tag, dialog)
    }

    /**
     * Starts the status change once the user accepts one of the four action dialogs.
     */
    override fun onAlertDialog2ButtonRightClick(view: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2ButtonRightClick(view, tag, dialog)
        // Right clicks from dialogs with any other tag do nothing beyond the default handling.
        if(tag == TripPackModel.newInstance().TAG_DIALOG_CONFIRM ||
            tag == TripPackModel.newInstance().TAG_DIALOG_REVISE ||
            tag == TripPackModel.newInstance().TAG_DIALOG_CANCEL ||
            tag == TripPackModel.newInstance().TAG_DIALOG_RETURN
        ){
            // Kept in a field so the session retry in onApiAlertDialogAlertConfirmRightClick and
            // the saved state can reuse it.
            mStatus = when(tag){
                TripPackModel.newInstance().TAG_DIALOG_CONFIRM -> brivitia.common.widget.status.Status.Type.CONFIRM.no
                TripPackModel.newInstance().TAG_DIALOG_REVISE -> brivitia.common.widget.status.Status.Type.REVISE.no
                TripPackModel.newInstance().TAG_DIALOG_CANCEL -> brivitia.common.widget.status.Status.Type.CANCEL.no
                else -> brivitia.common.widget.status.Status.Type.RETURN.no
            }
            // Example: accepting the cancel dialog sets mStatus to CANCEL.no, fetches the command
            // group for the listing's tripPackId, then sends command(CANCEL.no). On success this
            // leads to onRefresh.
            getCmdGroup(pointId = mListing?.tripPackId){
                command(
                    mStatus ?: ""
                )
            }
        }
    }

    override fun onApiAlertDialogServiceErrorClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogServiceErrorClick(
            v,
            tag,
            dialog,
            responseAlert,
            cmdGrp3
        )
    }

    override fun onApiAlertDialogAlertMessageClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertMessageClick(
            v,
            tag,
            dialog,
            responseAlert,
            cmdGrp3
        )
    }

    override fun onApiAlertDialogErrorDismiss(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogErrorDismiss(
            v,
            tag,
            dialog,
            responseAlert,
            cmdGrp3
        )
    }

    /**
     * Only the command request gets extra handling here. Other tags use the default behaviour
     * only.
     */
    override fun onApiAlertDialogAlertErrorClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertErrorClick(
            v,
            tag,
            dialog,
            responseAlert,
            cmdGrp3
        )
        if(tag == RequestApiModel.newInstance().TAG_API_COMMAND){
            // After a failed command, the model is cleared and the command group is fetched again
            // with no pointId and an empty follow-up, so the command is not resent automatically.
            TripPackModel.newInstance().clearModel(activity)
            getCmdGroup(){
            }
        }
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertConfirmLeftClick(
            v,
            tag,
            dialog,
            responseAlert,
            cmdGrp3
        )
    }

    /**
     * For the command group request, a session alert case triggers a retry of the whole
     * fetch-then-command chain.
     */
    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertConfirmRightClick(
            v,
            tag,
            dialog,
            responseAlert,
            cmdGrp3
        )
        if(tag == RequestApiModel.newInstance().TAG_API_CMD_GRP_3){
            responseAlert.onAlertCase(object : AlertCaseListener{
                override fun onSession() {
                    TripPackModel.newInstance().cmdGrp3?.also{
                        // Copies the session request carried by the alert's cmdGrp3 onto the
                        // model's cmdGrp3 before retrying, so the retry sends it. If the model has
                        // no cmdGrp3, nothing is copied.
                        it.controlSessionRequest = cmdGrp3?.controlSessionRequest
                    }
                    // Reuses the saved mStatus and the listing's tripPackId, repeating the same
                    // steps as the dialog path.
                    getCmdGroup(pointId = mListing?.tripPackId){
                        command(
                            mStatus ?: ""
                        )
                    }
                }
            })
        }
    }

    /**
     * Connection-lost buttons only delegate and start no retry here.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
    }

    override fun onApiAlertDialogConnectionLostRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
    }

    /**
     * The listing row this sheet acts on. Its cfmTyp drives setUI and clearSessionAndNextStep, and
     * its tripPackId is the point for getCmdGroup. command overwrites cfmTyp after success.
     */
    var mListing: ListingDao.Response.UspTTripPack? = null
    /**
     * Status number chosen in the last accepted dialog. It stays null until a dialog's right
     * button is used, and it is restored from saved state.
     */
    var mStatus: String? = null

    /**
     * Saved state wins over arguments, so a cfmTyp changed by command survives recreation. A
     * missing or unparsable JSON string leaves mListing null instead of throwing. Both fields are
     * set before super.onViewCreated is called.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        when(savedInstanceState != null){
            true -> {
                mListing = try{
                    gsonCreate()
                        .fromJson(
                            savedInstanceState.getString("mListing"),
                            ListingDao.Response.UspTTripPack::class.java
                        )
                } catch (_: Exception){ null }
                mStatus = savedInstanceState.getString("mStatus")
            }
            else -> {
                mListing = try{
                    gsonCreate()
                        .fromJson(
                            arguments?.getString("mListing"),
                            ListingDao.Response.UspTTripPack::class.java
                        )
                } catch (_: Exception){ null }
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Gson writes a null listing as the text "null", which reads back as null in
        // onViewCreated.
        gsonCreate().toJson(mListing)?.also{
                outState.putString("mListing", it)
            }
        // A null mStatus is stored as null and restored the same way.
        outState.putString("mStatus", mStatus)
    }


    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        return inflater.inflate(
            R.layout.fragment_bottom_sheet_trip_pack_listing,
            view?.findViewById(R.id.constraint_RootLayout)
        )
    }

    /**
     * Nothing to prepare here; the view wiring happens in setWidgetEvent.
     */
    override fun initial() {

    }

    /**
     * setUI runs first so the right buttons are visible before listeners are attached. Each button
     * opens an AlertDialog2 with an empty title and a confirmation message. The tag passed to show
     * is what onAlertDialog2ButtonRightClick maps to a status.
     */
    override fun setWidgetEvent() {
        setUI()
        requireView().findViewById<ConstraintLayout?>(R.id.constraint_buttonDocumentConfirm)?.setOnClickListener(object :
           OnSingleClickListener(){
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder(
                    "", getString(R.string.need_to_confirm_the_document)
                ).show(
                    childFragmentManager,
                    TripPackModel.newInstance().TAG_DIALOG_CONFIRM
                )
            }
        })
        requireView().findViewById<ConstraintLayout?>(R.id.constraint_buttonDocumentEdit)?.setOnClickListener(object :
           OnSingleClickListener(){
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder(
                    "", getString(R.string.need_to_revise_the_document)
                ).show(
                    childFragmentManager,
                    TripPackModel.newInstance().TAG_DIALOG_REVISE
                )
            }
        })
        requireView().findViewById<ConstraintLayout?>(R.id.constraint_buttonDocumentCancel)?.setOnClickListener(object :
           OnSingleClickListener(){
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder(
                    "", getString(R.string.need_to_cancel_the_document)
                ).show(
                    childFragmentManager,
                    TripPackModel.newInstance().TAG_DIALOG_CANCEL
                )
            }
        })
        requireView().findViewById<ConstraintLayout?>(R.id.constraint_buttonDocumentReturn)?.setOnClickListener(object :
           OnSingleClickListener(){
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder(
                    "", getString(R.string.need_to_return_the_document)
                ).show(
                    childFragmentManager,
                    TripPackModel.newInstance().TAG_DIALOG_RETURN
                )
            }
        })
    }

    companion object {
        /**
         * Takes the listing as JSON matching ListingDao.Response.UspTTripPack. A null or malformed
         * string gives a sheet with a null mListing and all action buttons hidden.
         */
        fun newInstance(mListing: String?) = TripPackListingBottomSheetFragment().apply{
            arguments = Bundle(). apply {
                putString("mListing", mListing)
            }
        }
    }

    /**
     * Implemented by the parent fragment or host activity. onGotoReceive follows a revise and
     * receives the trip pack id, or -999 when it is unknown. onRefresh follows every other status.
     */
    interface OnCommitClickListener {
        fun onGotoReceive(dialog: TripPackListingBottomSheetFragment, pointId: Int)
        fun onRefresh(dialog: TripPackListingBottomSheetFragment)
    }
}
