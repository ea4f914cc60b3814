/*
 * Shows a bottom sheet whose action buttons (confirm, revise, cancel, return) depend on the
 * current confirm type and user, and carries out the chosen action. Tapping a button opens an
 * AlertDialog2 tagged with the action. Its right-button callback records the new confirm type,
 * fetches the cmdGrp3 snapshot and then sends the command. A successful command clears the session
 * and hands control to a listener, which either opens the shipment or refreshes, or else the sheet
 * dismisses itself. mCmdGrp3 and mNewCfmTyp carry data between these steps and are saved in
 * instance state, so retries still work after the fragment is recreated.
 */
package brivitia.shipmentconfirm.bottomsheet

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
import brivitia.shipmentconfirm.R
import brivitia.shipmentconfirmapi.CmdGrp3Model
import brivitia.shipmentconfirmapi.CommandModel
import brivitia.shipmentconfirmapi.ShipmentConfirmApi

class ShipmentConfirmListingBottomSheetFragment :
    BaseBottomSheetDialogFragment(),
    ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick {

    /**
     * Written only by a successful cmdGrp3 call or by state restore. command() reads its
     * controlSessionRequest and tShipCfm, and Session.clear receives it afterwards.
     */
    internal var mCmdGrp3: CmdGrp3Model.Response? = null

    private var onCommitClickListener: OnCommitClickListener? = null
    /**
     * Holds the status number chosen in the confirmation dialog. command() writes it into the
     * request, and clearSessionAndNextStep uses it to choose between opening the shipment and
     * refreshing.
     */
    private var mNewCfmTyp: String? = null

    /**
     * Runs after a successful command. Each elvis chain stops at the first listener that handles
     * the call: the local listener, then the parent fragment or activity, and otherwise the sheet
     * dismisses itself.
     */
    private fun clearSessionAndNextStep() {
        Session(context!!).clear(mCmdGrp3, object : Session.OnSessionListener {
            override fun onClearSuccess() {
                // For a revise, the listener opens the shipment for pointId, or -999 when no point
                // id argument was given. The return skips the refresh branch.
                if (mNewCfmTyp == Status.Type.REVISE.no) {
                    onCommitClickListener?.onGotoShipment(this@ShipmentConfirmListingBottomSheetFragment, pointId ?: -999)
                        ?: getOnConfirmClickListener()?.let {
                            it.onGotoShipment(this@ShipmentConfirmListingBottomSheetFragment, pointId ?: -999)
                        } ?: dismiss()
                    return
                }
                onCommitClickListener?.onRefresh(this@ShipmentConfirmListingBottomSheetFragment)
                    ?: getOnConfirmClickListener()?.onRefresh(this@ShipmentConfirmListingBottomSheetFragment) ?: dismiss()
            }
        }, "TAG_API_CLEAR_SESSION")
    }

    /**
     * Sends the control session held by the base class, or an empty list when it has none. onNext
     * runs only from alertSuccess, so a failed call never reaches command().
     */
    internal fun cmdGrp3(onNext: () -> Unit) {
        ShipmentConfirmApi(pointId).cmdGrp3(context!!, CmdGrp3Model.Request().also {
            it.controlSessionRequest = controlSession ?: arrayListOf()
        }, object : ApiAlertFragmentListener<CmdGrp3Model.Response>(this, "TAG_API_CMD_GRP_3") {
            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
                data?.tShipCfm?.let {
                    // This reformat happens before mCmdGrp3 is assigned, so command() serialises
                    // the reformatted date.
                    it.shipCfmDate = it.shipCfmDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                }
                // Overwrites any earlier snapshot, so a retried call replaces stale data.
                mCmdGrp3 = data
                onNext.invoke()
            }
        })
    }

    /**
     * Requires cmdGrp3 to have succeeded first. Every field it sends comes from mCmdGrp3, so the
     * request depends on that earlier call.
     */
    internal fun command() {
        val request = CommandModel.Request().also {
            it.controlSessionRequest = mCmdGrp3?.controlSessionRequest
        }

        // Copy the response's shipment confirm into the request model through JSON
        val cfm = mCmdGrp3?.tShipCfm?.let { gsonCreate().toJson(it) }?.let {
            // A JSON shape that does not fit the request model yields null here instead of
            // throwing.
            try {
                gsonCreate().fromJson(it, CommandModel.Request.TShipCfm::class.java)
            } catch (e: Exception) {
                null
            }
        }
        // Creates the list on a fresh request so the add below has a target.
        if (request.tShipCfm == null) {
            request.tShipCfm = arrayListOf()
        }
        request.tShipCfm?.add(cfm)
        // On a freshly built request the first element is the copy just added. It receives the new
        // confirm type, for example the REVISE number after a revise dialog.
        request.tShipCfm?.firstOrNull()?.let {
            it.cfmTyp = mNewCfmTyp
        }

        // Success moves on to session clearing. Failures come back through the "TAG_API_COMMAND"
        // tag to the alert callbacks below.
        ShipmentConfirmApi().command(context!!, request, object : ApiAlertFragmentListener<CommandModel.Response>(this, "TAG_API_COMMAND") {
            override fun alertSuccess(oResponse: ServiceResponse, data: CommandModel.Response?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
                clearSessionAndNextStep()
            }
        })
    }

    private val cfmTyp: String?
        get() = arguments?.getString("EXT_CFM_TYP")

    private val cfmUsrId: Int?
        get() = arguments?.getIntOrNull("EXT_CFM_USR_ID")

    /**
     * Checks the parent fragment first and the activity only when there is no parent. A parent
     * that does not implement the interface throws, which yields null, and the activity is not
     * tried in that case.
     */
    private fun getOnConfirmClickListener(): OnCommitClickListener? = try {
        parentFragment?.let {
            it as OnCommitClickListener
        } ?: (activity as OnCommitClickListener?)
    } catch (e: ClassCastException) { null }

    private val pointId: Int?
        get() = arguments?.getIntOrNull("EXT_POINT_ID")

    override fun initial() {}

    /**
     * Hides all four buttons, then shows only the ones returned by getNewStatus. A null or unknown
     * cfmTyp therefore leaves every button hidden.
     */
    private fun setUI() {
        val cfmType = Status.fromNo(cfmTyp)
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel).visibility = View.GONE
        // Only this lookup uses a safe call, so a layout without the return button still works.
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)?.visibility = View.GONE
        cfmType?.getNewStatus(cfmUsrId)?.forEach {
            when (it) {
                Status.Type.CONFIRM -> requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm)
                Status.Type.REVISE -> requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit)
                Status.Type.CANCEL -> requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel)
                Status.Type.RETURN -> requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)
                else -> null
            }?.also {
                it.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Unknown or null tags return before any API call. A known tag stores its status number and
     * starts the cmdGrp3 then command sequence.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        tag ?: return
        when (tag) {
            "TAG_DIALOG_CANCEL" -> Status.Type.CANCEL.no
            "TAG_DIALOG_REVISE" -> Status.Type.REVISE.no
            "TAG_DIALOG_RETURN" -> Status.Type.RETURN.no
            "TAG_DIALOG_CONFIRM" -> Status.Type.CONFIRM.no
            else -> return
        }.also {
            mNewCfmTyp = it
        }
        cmdGrp3 {
            command()
        }
    }

    /**
     * When a cmdGrp3 alert reports the session case, this adopts the control session from the
     * alert's group. It then reruns cmdGrp3 and command with that session.
     */
    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, grp)
        tag ?: return
        when (tag) {
            "TAG_API_CMD_GRP_3" -> {
                responseAlert.onAlertCase(object : AlertCaseListener {
                    override fun onSession() {
                        this@ShipmentConfirmListingBottomSheetFragment.controlSession = grp?.controlSessionRequest
                        this@ShipmentConfirmListingBottomSheetFragment.cmdGrp3 {
                            this@ShipmentConfirmListingBottomSheetFragment.command()
                        }
                    }
                })
            }
            else -> {}
        }

    }

    /**
     * For the "TAG_API_CMD_GRP_1" tag, the left button closes the sheet. Other tags only get the
     * base handling.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        tag ?: return
        when (tag) {
            "TAG_API_CMD_GRP_1" -> dismiss()
            else -> {}
        }
    }

    /**
     * Retries the call that failed. A command retry goes straight to command() because mCmdGrp3 is
     * still held. A cmdGrp3 retry keeps its follow-up command.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        tag ?: return
        when (tag) {
            "TAG_API_COMMAND" -> command()
            "TAG_API_CMD_GRP_3" -> cmdGrp3 { command() }
            else -> {}
        }
    }

    /*region Save Instance State*/
    override fun onRestoreState(ss: Bundle?) {
        // Restores the snapshot and the chosen type so retries and session clearing still work
        // after recreation.
        super.onRestoreState(ss)
        mCmdGrp3 = ss?.getParcelable("SS_CMD_GRP_3")
        mNewCfmTyp = ss?.getString("SS_NEW_CFM_TYP")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both values are required by command() and clearSessionAndNextStep, so both must survive
        // recreation.
        outState.putParcelable("SS_CMD_GRP_3", mCmdGrp3)
        outState.putString("SS_NEW_CFM_TYP", mNewCfmTyp)
    }
    /*endregion*/

    /*region Listener*/
    interface OnCommitClickListener {
        /**
         * Called after a revise command, with the argument point id or -999.
         */
        fun onGotoShipment(dialog: ShipmentConfirmListingBottomSheetFragment, pointId: Int)
        /**
         * Called after any other command type once the session is cleared.
         */
        fun onRefresh(dialog: ShipmentConfirmListingBottomSheetFragment)
    }
    /*endregion*/

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View =
        inflater.inflate(
            R.layout.bottom_sheet_shipment_confirm_listing,
            view?.findViewById(R.id.constraint_RootLayout)
        )

    /**
     * setUI must run first so that only permitted buttons are visible. Each button's dialog tag
     * matches one branch in onAlertDialog2ButtonRightClick.
     */
    override fun setWidgetEvent() {
        setUI()

        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm)?.setOnClickListener(object :
            OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder("", getString(R.string.need_to_confirm_the_document)).show(childFragmentManager, "TAG_DIALOG_CONFIRM")
            }
        })
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit)?.setOnClickListener(object :
            OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder("", getString(R.string.need_to_revise_the_document)).show(childFragmentManager, "TAG_DIALOG_REVISE")
            }
        })
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel)?.setOnClickListener(object :
            OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder("", getString(R.string.need_to_cancel_the_document)).show(childFragmentManager, "TAG_DIALOG_CANCEL")
            }
        })
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)?.setOnClickListener(object :
            OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder("", getString(R.string.need_to_return_the_document)).show(childFragmentManager, "TAG_DIALOG_RETURN")
            }
        })
    }

    companion object {
        /**
         * Each argument is stored under the key that the matching property getter reads back. The
         * integers go through putInt and getIntOrNull, so the getters can return null.
         */
        fun newInstance(pointId: Int? = null,
                        cfmTyp: String? = null,
                        cfmUsrId: Int? = null): ShipmentConfirmListingBottomSheetFragment {
            return ShipmentConfirmListingBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putInt("EXT_POINT_ID", pointId)
                    putString("EXT_CFM_TYP", cfmTyp)
                    putInt("EXT_CFM_USR_ID", cfmUsrId)
                }
            }
        }
    }
}
