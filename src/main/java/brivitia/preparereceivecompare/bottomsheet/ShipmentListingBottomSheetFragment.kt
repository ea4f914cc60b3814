/*
 * Shows a bottom sheet of document actions and sends the chosen new confirmation type to the
 * server. The current type and user id come from the arguments and decide which of the confirm,
 * revise, cancel and return buttons are shown. Each button asks for confirmation through
 * AlertDialog2. A right click stores the new type in mNewCfmTyp, reloads the record into mCmdGrp3
 * with cmdGrp3, and then sends it with command. After success the session is cleared and a parent
 * fragment or activity listener either opens the shipment (revise) or refreshes. Both mCmdGrp3 and
 * mNewCfmTyp survive instance-state saving, so retries after recreation keep the chosen type and
 * loaded record.
 */
package brivitia.preparereceivecompare.bottomsheet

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
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.status.Status
import brivitia.common.widget.status.getNewStatus
import brivitia.preparereceivecompare.R
import brivitia.preparereceivecompareapi.CmdGrp3Model
import brivitia.preparereceivecompareapi.CommandModel
import brivitia.preparereceivecompareapi.PrepareReceiveCompareApi

/**
 * API alert buttons come back through ApiDialog.OnApiAlertListener and confirmation dialogs
 * through AlertDialog2.Listener.OnButtonClick, and both are routed by the string tag given when
 * the dialog or request was started.
 */
class ShipmentListingBottomSheetFragment : BaseBottomSheetDialogFragment(),
    ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick {
    /** Interface ********************************************************************************/
    interface OnCommitClickListener {
        /**
         * Called after a command with any type other than revise succeeds and the session has been
         * cleared.
         */
        fun onRefresh(dialog: ShipmentListingBottomSheetFragment?)
        /**
         * Called after a revise command succeeds; pointId is the argument value, or -999 when it
         * is absent.
         */
        fun onGotoShipment(dialog: ShipmentListingBottomSheetFragment?, pointId: Int)
    }

    /** Variable *********************************************************************************/
    private var mNewCfmTyp: String? = null

    /**
     * clearSessionAndNextStep checks this listener before falling back to the one resolved from
     * the parent fragment or activity.
     */
    private var onCommitClickListener: OnCommitClickListener? = null

    /** New Instance *****************************************************************************/
    companion object {
        /**
         * Null values are passed straight to the Bundle helpers, and the getters read them back
         * with getIntOrNull and getString, so a missing argument reads as null.
         */
        fun newInstance(
            pointId: Int? = null,
            cfmTyp: String? = null,
            cfmUsrId: Int? = null
        ): ShipmentListingBottomSheetFragment {
            return ShipmentListingBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putInt(EXT_POINT_ID, pointId)
                    putString(EXT_CFM_TYP, cfmTyp)
                    putInt(EXT_CFM_USR_ID, cfmUsrId)
                }
            }
        }
    }

    /**
     * Restores the loaded record and the chosen type under the same keys that onSaveInstanceState
     * writes; with no saved state both become null.
     */
    override fun onRestoreState(ss: Bundle?) {
        super.onRestoreState(ss)
        mCmdGrp3 = ss?.getParcelable<CmdGrp3Model.Response>("SS_CMD_GRP_3")
        mNewCfmTyp = ss?.getString("SS_NEW_CFM_TYP")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_CMD_GRP_3", mCmdGrp3)
        outState.putString("SS_NEW_CFM_TYP", mNewCfmTyp)
    }

    /** Variable *********************************************************************************/
    internal var mCmdGrp3 : CmdGrp3Model.Response? = null

    /** Extra For New Instance Value *************************************************************/
    private val EXT_POINT_ID: String
        get() = "EXT_POINT_ID"
    /**
     * Read from the arguments on every access, so it is null when the fragment was created without
     * arguments or without this key.
     */
    private val pointId: Int?
        get() = arguments?.getIntOrNull(EXT_POINT_ID)

    private val EXT_CFM_TYP: String
        get() = "EXT_CFM_TYP"
    private val cfmTyp: String?
        get() = arguments?.getString(EXT_CFM_TYP)

    private val EXT_CFM_USR_ID: String
        get() = "EXT_CFM_USR_ID"
    private val cfmUsrId: Int?
        get() = arguments?.getIntOrNull(EXT_CFM_USR_ID)

    /**
     * The parent fragment takes priority: if one exists but does not implement the interface, the
     * result is null and the activity is not tried. A null activity also gives null through the
     * nullable cast.
     */
    private val onConfirmClickListener: OnCommitClickListener?
        get() {
            return if (parentFragment != null) {
                try { parentFragment as OnCommitClickListener } catch (e: ClassCastException) { null }
            } else {
                try { activity as OnCommitClickListener? } catch (e: ClassCastException) { null }
            }
        }

    /** Event ************************************************************************************/
    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_prepare_receive_compare_listing, view?.findViewById(R.id.constraint_RootLayout))

    /**
     * Nothing needs preparing before the widgets are wired.
     */
    override fun initial() { }

    /**
     * setUI runs first so visibility is set before any click can happen. Each button only opens a
     * dialog whose tag is later matched in onAlertDialog2ButtonRightClick, so no request is sent
     * without a confirmation.
     */
    override fun setWidgetEvent() {
        /** UI ***********************************************************************************/
        setUI()
        
        /** Button Document Confirm **************************************************************/
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder("", getString(R.string.need_to_confirm_the_document))
                    .show(childFragmentManager, "TAG_DIALOG_CONFIRM")
            }
        })

        /** Button Document Edit *****************************************************************/
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder("", getString(R.string.need_to_revise_the_document))
                    .show(childFragmentManager, "TAG_DIALOG_REVISE")
            }
        })

        /** Button Document Cancel ***************************************************************/
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder("", getString(R.string.need_to_cancel_the_document))
                    .show(childFragmentManager, "TAG_DIALOG_CANCEL")
            }
        })

        /** Button Document Return ***************************************************************/
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder("", getString(R.string.need_to_return_the_document))
                    .show(childFragmentManager, "TAG_DIALOG_RETURN")
            }
        })
    }

    /** Shows only the buttons for the statuses reachable from the current one */
    private fun setUI() {
        // If cfmTyp does not map to a status, status is null and every button stays hidden.
        val status: Status.Type? = Status.fromNo(cfmTyp)

        // Hiding every button first means only the types returned by getNewStatus end up visible.
        // The return button is looked up with a safe call, so a layout without it is tolerated.
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)?.visibility = View.GONE

        // The transitions depend on both the current type and cfmUsrId; types other than the four
        // handled here are ignored.
        status?.getNewStatus(cfmUsrId)?.forEach {
            when (it) {
                Status.Type.CONFIRM -> {
                    requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm).visibility = View.VISIBLE
                }
                Status.Type.REVISE    -> {
                    requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit).visibility = View.VISIBLE
                }
                Status.Type.CANCEL -> {
                    requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel).visibility = View.VISIBLE
                }
                Status.Type.RETURN -> {
                    requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)?.visibility = View.VISIBLE
                }
                else -> { }
            }
        }
    }

    /** Service **********************************************************************************/
    internal fun cmdGrp3(onNext: () -> Unit) {
        // Loads the current record with the existing control session, or an empty list when there
        // is none, and stores it in mCmdGrp3. onNext runs only on success; failures come back as
        // alerts tagged TAG_API_CMD_GRP_3 and are handled in the listener methods below.
        PrepareReceiveCompareApi(pointId)
            .cmdGrp3(requireContext(), CmdGrp3Model.Request().apply {
                controlSessionRequest = controlSession ?: arrayListOf()
            }, object: ApiAlertFragmentListener<CmdGrp3Model.Response>(this@ShipmentListingBottomSheetFragment, "TAG_API_CMD_GRP_3") {
                override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
                    // The date is parsed and written back with the same millisecond pattern before
                    // the response is kept.
                    data?.tPrepareRcvCompare?.prepareRcvCompareDate = data?.tPrepareRcvCompare?.prepareRcvCompareDate
                        .toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                        .toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")

                    mCmdGrp3 = data

                    // Runs after mCmdGrp3 is set, so a following command() builds its request from
                    // the fresh record.
                    onNext()
                }
            })
    }

    /**
     * Builds the request from mCmdGrp3, so it relies on cmdGrp3 having run first; the control
     * session comes from the loaded response, not from the fragment's own controlSession.
     */
    internal fun command() {
        val rqData = CommandModel.Request().apply {
            controlSessionRequest = mCmdGrp3?.controlSessionRequest
        }

        // Converts the loaded record into the command request model through JSON
        val tData = mCmdGrp3?.tPrepareRcvCompare?.let { gsonCreate().toJson(it) }
            ?.let { jsonString ->
                try { gsonCreate().fromJson(jsonString, CommandModel.Request.TPrepareRcvCompare::class.java) }
                catch (e: Exception) { null }
            }
        // The list is created only when the request model leaves it null, so that the record can
        // be added.
        if(rqData.tPrepareRcvCompare == null) {
            rqData.tPrepareRcvCompare = arrayListOf()
        }

        // tData is null when there is no loaded record or when the JSON conversion threw.
        rqData.tPrepareRcvCompare?.add(tData)

        // When the list started empty, the first item is the record just added, and it gets the
        // type picked in the confirmation dialog; a null first item gets no type.
        rqData.tPrepareRcvCompare?.firstOrNull()?.cfmTyp = mNewCfmTyp

        // Like the cmdGrp3 load, this client is built with the pointId.
        PrepareReceiveCompareApi(pointId)
            .command(requireContext(), rqData, object : ApiAlertFragmentListener<CommandModel.Response>(this@ShipmentListingBottomSheetFragment, "TAG_API_COMMAND") {
                // Only a successful command clears the session and moves on; failures arrive as
                // alerts tagged TAG_API_COMMAND.
                override fun alertSuccess(oResponse: ServiceResponse, data: CommandModel.Response?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
                    clearSessionAndNextStep()
                }
            })
    }

    /** Listener *********************************************************************************/
    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, grp)

        when (tag) {
            "TAG_API_CMD_GRP_3" -> {
                responseAlert.onAlertCase(object: AlertCaseListener {
                    override fun onSession() {
                        controlSession = grp?.controlSessionRequest

                        cmdGrp3 { command() }
                    }
                })
            }
        }
    }

    /**
     * A left click on the connection-lost dialog closes the sheet only for the TAG_API_CMD_GRP_1
     * tag; other tags are left to the base handling.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)

        when (tag) {
            "TAG_API_CMD_GRP_1" -> { dismiss() }
        }
    }

    /**
     * A retry after a failed load repeats both the load and the command. A retry after a failed
     * command resends it with the record already in mCmdGrp3, without reloading.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)

        when (tag) {
            "TAG_API_CMD_GRP_3" -> { cmdGrp3 { command() } }
            "TAG_API_COMMAND" -> { command() }
        }
    }

    /**
     * A right click means the user agreed. The dialog tag picks the new type's number, and unknown
     * tags return before any request is made.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)

        when (tag) {
            "TAG_DIALOG_CONFIRM" -> {
                mNewCfmTyp = Status.Type.CONFIRM.no
            }
            "TAG_DIALOG_REVISE" -> {
                mNewCfmTyp = Status.Type.REVISE.no
            }
            "TAG_DIALOG_CANCEL" -> {
                mNewCfmTyp = Status.Type.CANCEL.no
            }
            "TAG_DIALOG_RETURN" -> {
                mNewCfmTyp = Status.Type.RETURN.no
            }
            else -> { return }
        }

        // The record is always reloaded before the command, so the command is built from current
        // server data.
        cmdGrp3 { command() }
    }

    /** Next Step ********************************************************************************/
    private fun clearSessionAndNextStep() {
        // The session is cleared for the loaded response; the next step runs only in
        // onClearSuccess.
        Session(requireContext()).clear(mCmdGrp3, object : Session.OnSessionListener {
            override fun onClearSuccess() {
                // isComplete records whether a listener was found. The sheet dismisses itself only
                // when none exists, and otherwise leaves closing to the listener.
                if (mNewCfmTyp == Status.Type.REVISE.no) {
                    var isComplete: Boolean = false

                    (onCommitClickListener ?: onConfirmClickListener)?.apply {
                        onGotoShipment(this@ShipmentListingBottomSheetFragment, pointId ?: -999)
                        isComplete = true
                    }

                    if(!isComplete) { dismiss() }

                    return
                }

                var isComplete: Boolean = false

                (onCommitClickListener ?: onConfirmClickListener)?.apply {
                    onRefresh(this@ShipmentListingBottomSheetFragment)
                    isComplete = true
                }

                if(!isComplete) { dismiss() }
            }
        }, "TAG_API_CLEAR_SESSION")
    }
}
