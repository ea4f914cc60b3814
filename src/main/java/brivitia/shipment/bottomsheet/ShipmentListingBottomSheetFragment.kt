/*
 * Bottom sheet that moves a shipment document to a new confirmation status (confirm, revise,
 * cancel or return) and then hands control back to its host. setUI chooses which action buttons to
 * show from the status in the arguments. Each button opens a confirmation dialog, and that
 * dialog's tag picks the new status when its right-hand button is pressed. The change then runs as
 * two calls in order: cmdGrp3 fetches the shipment into mCmdGrp3, and command sends it back with
 * the new status. After command succeeds, the session is cleared and the host opens the shipment
 * or refreshes; the alert and connection-lost callbacks re-run whichever step failed.
 */
package brivitia.shipment.bottomsheet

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
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.putInt
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.status.Status
import brivitia.common.widget.status.getNewStatus
import brivitia.shipment.R
import brivitia.shipmentapi.CmdGrp3Model
import brivitia.shipmentapi.CommandModel
import brivitia.shipmentapi.ShipmentApi


private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
private const val TAG_DIALOG_RETURN = "TAG_DIALOG_RETURN"
private const val TAG_DIALOG_CONFIRM = "TAG_DIALOG_CONFIRM"
private const val TAG_DIALOG_REVISE = "TAG_DIALOG_REVISE"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"

private const val TAG_API_CLEAR_SESSION = "TAG_API_CLEAR_SESSION"
private const val TAG_API_COMMAND = "TAG_API_COMMAND"


private const val REQ_CALL_FOR_EDIT = 1

private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"

private const val EXT_POINT_ID = "EXT_POINT_ID"
private const val EXT_CFM_TYP = "EXT_CFM_TYP"
private const val EXT_CFM_USR_ID = "EXT_CFM_USR_ID"



class ShipmentListingBottomSheetFragment : BaseBottomSheetDialogFragment()
    , ApiDialog.OnApiAlertListener
    , AlertDialog2.Listener.OnButtonClick{

    // Response of the last successful cmdGrp3 call. command builds its request from it, and it is
    // saved across recreation so a retried command still has the shipment.
    var mCmdGrp3: CmdGrp3Model.Response? = null
    // Status number chosen in the last confirmed dialog. command stamps it onto the shipment, and
    // clearSessionAndNextStep branches on it.
    private var mNewCfmTyp: String? = null

    private var onCommitClickListener: OnCommitClickListener? = null

    companion object {

        /**
         * Arguments are stored under literal keys that the pointId, cfmTyp and cfmUsrId getters
         * read back, so renaming one side alone breaks the lookup. All three may be null.
         */
        fun newInstance(pointId: Int? = null, cfmTyp: String? = null, cfmUsrId: Int? = null): ShipmentListingBottomSheetFragment =
            ShipmentListingBottomSheetFragment().apply {
                this.arguments = Bundle().apply {
                    putInt("EXT_POINT_ID", pointId)
                    putString("EXT_CFM_TYP", cfmTyp)
                    putInt("EXT_CFM_USR_ID", cfmUsrId)
                }
            }
    }

    override fun onRestoreState(ss: Bundle?) {
        super.onRestoreState(ss)
        mCmdGrp3 = ss?.getParcelable("SS_CMD_GRP_3")
        mNewCfmTyp = ss?.getString("SS_NEW_CFM_TYP")
    }

    // Keeps the chosen status and fetched shipment so the retry handlers still work after the
    // fragment is recreated. These keys must match the ones read in onRestoreState.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_CMD_GRP_3", mCmdGrp3)
        outState.putString("SS_NEW_CFM_TYP", mNewCfmTyp)
    }

    override fun initial() {

    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {

        return inflater.inflate(
            R.layout.bottom_sheet_shipment_listing,
            view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout))

    }

    // setUI runs first so button visibility is settled before listeners are attached. Each button
    // only opens a dialog, and the tag passed to show is what onAlertDialog2ButtonRightClick
    // matches, so these strings must stay equal to the Tag constants.
    override fun setWidgetEvent() {

        setUI()

        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm)?.run {
            setOnClickListener(object : OnSingleClickListener(){
                override fun onSingleClick(v: View) {

                    AlertDialog2.Builder(
                        header = "",
                        message = getString(R.string.need_to_confirm_the_document)
                    ).also { it.show(childFragmentManager, "TAG_DIALOG_CONFIRM") }

                }
            })
        }

        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit)?.run {
            setOnClickListener(object : OnSingleClickListener(){
                override fun onSingleClick(v: View) {

                    AlertDialog2.Builder(
                        header = "",
                        message = getString(R.string.need_to_revise_the_document)
                    ).also { it.show(childFragmentManager, "TAG_DIALOG_REVISE") }

                }
            })
        }

        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel)?.run {
            setOnClickListener(object : OnSingleClickListener(){
                override fun onSingleClick(v: View) {

                    AlertDialog2.Builder(
                        header = "",
                        message = getString(R.string.need_to_cancel_the_document)
                    ).also { it.show(childFragmentManager, "TAG_DIALOG_CANCEL") }

                }
            })
        }

        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)?.run {
            setOnClickListener(object : OnSingleClickListener(){
                override fun onSingleClick(v: View) {

                    AlertDialog2.Builder(
                        header = "",
                        message = getString(R.string.need_to_return_the_document)
                    ).also { it.show(childFragmentManager, "TAG_DIALOG_RETURN") }

                }
            })
        }

    }

    // Hides all four action buttons, then shows only those that getNewStatus lists for the current
    // status and confirming user. If Status.fromNo gives null for cfmTyp, all buttons stay hidden,
    // and any listed type other than the four handled here shows nothing.
    private fun setUI(){

        val status = Status.fromNo(cfmTyp)

        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)?.visibility = View.GONE

        status?.getNewStatus(cfmUsrId)?.forEach { newStatus ->
            val view : ConstraintLayout? = when(newStatus){
                Status.Type.CONFIRM -> { requireView().findViewById(R.id.constraint_buttonDocumentConfirm) }
                Status.Type.CANCEL -> { requireView().findViewById(R.id.constraint_buttonDocumentCancel) }
                Status.Type.REVISE -> { requireView().findViewById(R.id.constraint_buttonDocumentEdit) }
                Status.Type.RETURN -> { requireView().findViewById(R.id.constraint_buttonDocumentReturn) }
                else -> null
            }
            view?.visibility = View.VISIBLE
        }

    }

    // Read from the arguments on every access rather than cached, so they always reflect what
    // newInstance stored.
    private val pointId : Int? get() = arguments?.getIntOrNull("EXT_POINT_ID")
    private val cfmTyp : String? get() = arguments?.getString("EXT_CFM_TYP")
    private val cfmUsrId : Int? get() = arguments?.getIntOrNull("EXT_CFM_USR_ID")

    // Clears the session tied to mCmdGrp3, then branches on mNewCfmTyp: a revise sends the host to
    // the shipment, and any other status asks it to refresh. With no listener found, the sheet
    // just dismisses. Example: a revise opened without EXT_POINT_ID passes -999 as pointId.
    private fun clearSessionAndNextStep(){
        Session(context!!).clear(mCmdGrp3, object : Session.OnSessionListener{
            override fun onClearSuccess() {

                when(mNewCfmTyp){

                    Status.Type.REVISE.no -> {

                        (onCommitClickListener ?: onConfirmClickListener)?.onGotoShipment(this@ShipmentListingBottomSheetFragment, pointId ?: -999) ?: dismiss()

                    }

                    else -> {

                        (onCommitClickListener ?: onConfirmClickListener)?.onRefresh(this@ShipmentListingBottomSheetFragment) ?: dismiss()

                    }

                }

            }
        }, Tag.API_CLEAR_SESSION)
    }

    // First step of a status change. It sends the current controlSession (an empty list when null)
    // for the point in the arguments, stores the response in mCmdGrp3 and only then calls onNext.
    // onNext runs only from alertSuccess, so on failure recovery goes through the alert callbacks
    // under Tag.API_CMD_GRP_3.
    internal fun cmdGrp3(
        onNext: () -> Unit
    ){
        val request = CmdGrp3Model.Request()
            .apply {
                controlSessionRequest = controlSession ?: arrayListOf()
            }

        ShipmentApi(
            pointId = pointId
        ).cmdGrp3(context!!, request, object : ApiAlertFragmentListener<CmdGrp3Model.Response>(this, Tag.API_CMD_GRP_3) {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: CmdGrp3Model.Response?,
                responseAlert: BaseResponseAlert?,
                grp: BaseCmdGrp3?
            ) {

                // Normalize the ship date to the service's date-time pattern
                data?.tShip?.shipDate = data?.tShip?.shipDate
                    .toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    .toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")

                mCmdGrp3 = data

                onNext()

            }
        })
    }

    // Second step. It depends on mCmdGrp3 from cmdGrp3, so when retried alone it reuses the last
    // fetched shipment and control session.
    internal fun command(){

        val request = CommandModel.Request()
            .apply {
                controlSessionRequest = mCmdGrp3?.controlSessionRequest

                // Copy the shipment of the cmdGrp3 response into the request model through JSON
                val ship = mCmdGrp3?.tShip?.run {
                    val any = gsonCreate().toJson(this)
                    // Serialising and re-parsing with Gson maps the response shipment's fields
                    // onto the request type by JSON name. A parse error yields null instead of
                    // throwing.
                    if (any != null) {
                        try {
                            gsonCreate().fromJson(any, CommandModel.Request.TShip::class.java)
                        } catch (e: Exception) {
                            null
                        }
                    } else null
                }

                // Creates the list only when absent, then appends. A failed copy still adds a null
                // entry.
                if (tShip == null) tShip = ArrayList()
                tShip?.add(ship)
            }

        // Only the first shipment gets the new status. If that entry is null, the assignment is
        // skipped.
        request.tShip?.firstOrNull()?.cfmTyp = mNewCfmTyp

        ShipmentApi().command(context!!, request, object : ApiAlertFragmentListener<CommandModel.Response>(this, Tag.API_COMMAND) {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: CommandModel.Response?,
                responseAlert: BaseResponseAlert?,
                grp: BaseCmdGrp3?
            ) {

                // The session is cleared only after the server has accepted the command.
                clearSessionAndNextStep()

            }
        })

    }

    // Looks up the host: the parent fragment when nested, otherwise the activity. A host that does
    // not implement OnCommitClickListener gives null, so callers fall back to dismiss.
    private val onConfirmClickListener : OnCommitClickListener? get() = (if(parentFragment != null) parentFragment else activity).let { try { it as OnCommitClickListener } catch (e: ClassCastException) { null } }

    override fun onAlertDialog2ButtonRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)

        // A null or unknown tag returns before any API call. Example: confirming the dialog tagged
        // TAG_DIALOG_REVISE sets mNewCfmTyp to Status.Type.REVISE.no, then runs cmdGrp3 followed
        // by command.
        when(tag ?: return){

            Tag.DIALOG_CANCEL -> { mNewCfmTyp = Status.Type.CANCEL.no }

            Tag.DIALOG_RETURN -> { mNewCfmTyp = Status.Type.RETURN.no }

            Tag.DIALOG_REVISE -> { mNewCfmTyp = Status.Type.REVISE.no }

            Tag.DIALOG_CONFIRM -> { mNewCfmTyp = Status.Type.CONFIRM.no }

            else -> return

        }

        cmdGrp3 {
            command()
        }

    }

    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, grp)

        // Only a session alert on cmdGrp3 is handled. The control session from the alert's grp
        // replaces controlSession, and the whole two-step change is retried with it.
        when(tag ?: return){

            Tag.API_CMD_GRP_3 -> {

                responseAlert.onAlertCase(object : AlertCaseListener {
                    override fun onSession() {

                        controlSession = grp?.controlSessionRequest

                        cmdGrp3 {
                            command()
                        }

                    }
                })

            }

        }

    }

    override fun onApiAlertDialogConnectionLostLeftClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)

        // On a lost connection, the left button closes the sheet only for the TAG_API_CMD_GRP_1
        // tag.
        when(tag ?: return){

            Tag.API_CMD_GRP_1 -> {

                dismiss()

            }

        }

    }

    override fun onApiAlertDialogConnectionLostRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)

        // Retries from the step that failed: a lost cmdGrp3 reruns both steps, and a lost command
        // resends using the stored mCmdGrp3 and mNewCfmTyp.
        when(tag ?: return){

            Tag.API_CMD_GRP_3 -> {

                cmdGrp3 {
                    command()
                }
            }

            Tag.API_COMMAND -> {

                command()

            }

        }

    }

    // Tag values are shared by the dialog show calls and the API listeners. Callbacks compare
    // against them to tell which request or dialog answered.
    object Tag {

        const val API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
        const val API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
        const val API_COMMAND = "TAG_API_COMMAND"
        const val API_CLEAR_SESSION = "TAG_API_CLEAR_SESSION"

        const val DIALOG_CONFIRM = "TAG_DIALOG_CONFIRM"
        const val DIALOG_REVISE = "TAG_DIALOG_REVISE"
        const val DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
        const val DIALOG_RETURN = "TAG_DIALOG_RETURN"

    }

    // Implemented by the parent fragment or activity to receive the outcome once the session has
    // been cleared.
    interface OnCommitClickListener{

        fun onGotoShipment(dialog: ShipmentListingBottomSheetFragment, pointId: Int)
        fun onRefresh(dialog: ShipmentListingBottomSheetFragment)

    }

}
