/*
 * Supplies a document-listing bottom sheet with its stock-count steps. It keeps the CmdGrp1
 * response it received through arguments and fetches a CmdGrp3 response from StockCountApi. It
 * then hands both, with the control session, to StockCountCommon.command. cmdGrp3Retrieve is set
 * only by cmdGrp3's success callback, so clearSession and command receive null for it until that
 * call has succeeded. Only cmdGrp1 goes into the saved state; cmdGrp3Retrieve is lost when the
 * fragment is recreated.
 */
package brivitia.stockcount.bottomsheet

import android.os.Bundle
import brivitia.authenticationapi.Session
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.bottomsheet.BaseBottomSheetDocumentListing
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.putInt
import brivitia.common.widget.status.Status
import brivitia.stockcount.StockCountCommon
import brivitia.stockcountapi.CmdGrp1Model
import brivitia.stockcountapi.CmdGrp3Model
import brivitia.stockcountapi.StockCountApi

/**
 * Bundle key for cmdGrp1 in the saved state; it is separate from the "EXT_CMD_GRP_1" argument key.
 */
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"

class StockCountListingBottomSheetFragment : BaseBottomSheetDocumentListing<StockCountListingBottomSheetFragment>() {

    override val bottomDialog : StockCountListingBottomSheetFragment
        get() = this

    /**
     * Read from arguments in initial and overwritten by onRestoreState.
     */
    private var cmdGrp1 : CmdGrp1Model.Response? = null
    /**
     * Last successful group-3 response, used by both clearSession and command.
     */
    private var cmdGrp3Retrieve : CmdGrp3Model.Response? = null

    override fun initial() {
        super.initial()
        cmdGrp1 = getCmdGrp1FromArguments()
    }

    override fun onRestoreState(ss: Bundle?) {
        super.onRestoreState(ss)
        // A null bundle sets cmdGrp1 to null, replacing whatever initial read from arguments, so
        // the value depends on which of the two runs last.
        cmdGrp1 = ss?.getParcelable(SS_CMD_GRP_1)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(SS_CMD_GRP_1, cmdGrp1)
    }

    override fun clearSession(onNext: () -> Unit) {
        // Clears the session using the last group-3 response, which is null if cmdGrp3 has not
        // succeeded yet.
        Session(context!!).clear(this.cmdGrp3Retrieve)
        onNext()
    }

    override fun cmdGrp3(onNext: () -> Unit) {
        val request = CmdGrp3Model.Request()
        // Sends the current control session, or an empty list when there is none.
        request.controlSessionRequest = controlSession ?: arrayListOf()
        val api = StockCountApi(pointId = pointId)
        api.cmdGrp3(context!!, request, object :
            ApiAlertFragmentListener<CmdGrp3Model.Response>(this, "TAG_API_CMD_GRP_3") {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: CmdGrp3Model.Response?,
                responseAlert: BaseResponseAlert?,
                grp: BaseCmdGrp3?
            ) {
                // Stores the returned control session for the following command call; a null
                // response sets it to null.
                controlSession = data?.controlSessionRequest
                cmdGrp3Retrieve = data
                // onNext is called only from this success callback, so the next step waits for a
                // successful group-3 response.
                onNext()
            }
        })
    }

    override fun command(onNext: () -> Unit) {
        StockCountCommon.command(
            fragment = this,
            statusType = Status.fromNo(mNewCfmTyp),
            cmdGrp1 = cmdGrp1,
            cmgGrp3Retrieve = cmdGrp3Retrieve,
            controlSession = controlSession,
            tagApi = "TAG_API_COMMAND",
            onNext = {
                onNext()
            }
        )
    }

    private fun getCmdGrp1FromArguments() : CmdGrp1Model.Response? {
        // Key must match the one written by newInstance.
        return arguments?.getParcelable("EXT_CMD_GRP_1")
    }

    companion object {
        fun newInstance(
            pointId: Int? = null,
            cfmTyp: String? = null,
            cfmUsrId: Int? = null,
            cmdGrp1: CmdGrp1Model.Response? = null
        ): StockCountListingBottomSheetFragment {
            val fragment = StockCountListingBottomSheetFragment()
            val bundle = Bundle()
            // The bundle is attached before it is filled; the puts below still land because it is
            // the same object.
            fragment.arguments = bundle
            bundle.putInt("EXT_POINT_ID", pointId)
            bundle.putString("EXT_CFM_TYP", cfmTyp)
            bundle.putInt("EXT_CFM_USR_ID", cfmUsrId)
            bundle.putParcelable("EXT_CMD_GRP_1", cmdGrp1)
            return fragment
        }
    }
}
