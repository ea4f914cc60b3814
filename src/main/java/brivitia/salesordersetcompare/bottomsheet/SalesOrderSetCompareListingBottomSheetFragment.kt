/*
 * Bottom-sheet listing that fetches a control-session response through SalesOrderSetCompareApi,
 * keeps it, and hands it to the shared SalesOrderSetCompareCommon.command routine together with
 * the first command group and a Status built from mNewCfmTyp. The first command group arrives in
 * the fragment arguments, is copied into mCmdGrp1 in initial(), and survives recreation through
 * the saved state bundle. command() reads mCmdGrp3Retrieve, which only cmdGrp3's success callback
 * fills, so it passes null until that call has succeeded.
 */
package brivitia.salesordersetcompare.bottomsheet

import android.os.Bundle
import brivitia.authenticationapi.Session
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.bottomsheet.BaseBottomSheetDocumentListing
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.putInt
import brivitia.common.widget.status.Status
import brivitia.salesorderapi.salesordersetcompare.CmdGrp1Model
import brivitia.salesorderapi.salesordersetcompare.CmdGrp3Model
import brivitia.salesorderapi.salesordersetcompare.SalesOrderSetCompareApi
import brivitia.salesordersetcompare.SalesOrderSetCompareCommon

private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"

class SalesOrderSetCompareListingBottomSheetFragment : BaseBottomSheetDocumentListing<SalesOrderSetCompareListingBottomSheetFragment>() {
    /**
     * Working copy of the first command group; it is set from the arguments in initial() and
     * replaced from saved state in onRestoreState, where a null bundle sets it to null.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null
        private set

    private val cmdGrp1: CmdGrp1Model.Response?
        get() = arguments?.getParcelable("EXT_CMD_GRP_1")

    companion object {
        fun newInstance(pointId: Int? = null, cfmTyp: String? = null, cfmUsrId: Int? = null, cmdGrp1: CmdGrp1Model.Response? = null) = SalesOrderSetCompareListingBottomSheetFragment().apply {
            arguments = Bundle().apply {
                putInt("EXT_POINT_ID", pointId)
                putString("EXT_CFM_TYP", cfmTyp)
                putInt("EXT_CFM_USR_ID", cfmUsrId)
                putParcelable("EXT_CMD_GRP_1", cmdGrp1)
            }
        }
    }

    public override fun clearSession(onNext: () -> Unit) {
        // Passes the stored control-session response to Session.clear before continuing.
        Session(context!!).clear(mCmdGrp3Retrieve)
        onNext()
    }

    public override fun cmdGrp3(onNext: () -> Unit) {
        val request = CmdGrp3Model.Request()
        // Sends the current control session, or an empty list when there is none; on success both
        // the control session and the stored response are replaced with what the server returned.
        request.controlSessionRequest = this.controlSession ?: arrayListOf()
        SalesOrderSetCompareApi(pointId).cmdGrp3(context!!, request, object : ApiAlertFragmentListener<CmdGrp3Model.Response>(this, "TAG_API_CMD_GRP_3") {
            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
                controlSession = data?.controlSessionRequest
                mCmdGrp3Retrieve = data
                onNext()
            }
        })
    }

    public override val bottomDialog: SalesOrderSetCompareListingBottomSheetFragment
        get() = this

    private var mCmdGrp3Retrieve: CmdGrp3Model.Response? = null

    public override fun command(onNext: () -> Unit) {
        SalesOrderSetCompareCommon.command(this, Status.fromNo(mNewCfmTyp), mCmdGrp1, mCmdGrp3Retrieve, this.controlSession, "TAG_API_COMMAND") { onNext() }
    }

    override fun initial() {
        super.initial()
        mCmdGrp1 = cmdGrp1
    }

    override fun onRestoreState(ss: Bundle?) {
        super.onRestoreState(ss)
        mCmdGrp1 = ss?.getParcelable(SS_CMD_GRP_1)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(SS_CMD_GRP_1, mCmdGrp1)
    }
}
