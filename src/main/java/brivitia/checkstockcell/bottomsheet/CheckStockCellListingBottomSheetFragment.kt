/*
 * Fills the hooks of the base document-listing bottom sheet for check-stock-cell work. newInstance
 * packs the point id, confirm type, confirm user id and a CmdGrp1 response into arguments. initial
 * copies that CmdGrp1 into mCmdGrp1, and save/restore keep it across recreation. cmdGrp3 fetches a
 * response and a new control session, which command and clearSession then use, so cmdGrp3 must
 * succeed before them.
 */
package brivitia.checkstockcell.bottomsheet

import android.os.Bundle

import brivitia.authenticationapi.Session
import brivitia.checkstockcell.CheckStockCellCommon
import brivitia.checkstockcellapi.CheckStockCellApi
import brivitia.checkstockcellapi.CmdGrp1Model
import brivitia.checkstockcellapi.CmdGrp3Model
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.bottomsheet.BaseBottomSheetDocumentListing
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.putInt
import brivitia.common.widget.status.Status

/**
 * Bundle key under which mCmdGrp1 is saved and restored.
 */
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"

class CheckStockCellListingBottomSheetFragment :
    BaseBottomSheetDocumentListing<CheckStockCellListingBottomSheetFragment>() {

    private var mCmdGrp1: CmdGrp1Model.Response? = null

    /**
     * Read fresh from arguments on each access; it is null when newInstance got no cmdGrp1.
     */
    private val cmdGrp1
        get() = arguments?.getParcelable<CmdGrp1Model.Response>("EXT_CMD_GRP_1")

    companion object {
        fun newInstance(
            pointId: Int? = null, cfmTyp: String? = null, cfmUsrId: Int? = null, cmdGrp1: CmdGrp1Model.Response? = null
        ) = CheckStockCellListingBottomSheetFragment().apply {
            arguments = Bundle().apply {
                putInt("EXT_POINT_ID", pointId)
                putString("EXT_CFM_TYP", cfmTyp)
                putInt("EXT_CFM_USR_ID", cfmUsrId)
                putParcelable("EXT_CMD_GRP_1", cmdGrp1)
            }
        }
    }

    override fun clearSession(onNext: () -> Unit) {
        // Clears using the last cmdGrp3 response, which is still null if no cmdGrp3 call has
        // succeeded.
        Session(context!!).clear(mCmdGrp3Retrieve)
        onNext()
    }

    internal var mCmdGrp3Retrieve: CmdGrp3Model.Response? = null
    override fun cmdGrp3(onNext: () -> Unit) {
        CmdGrp3Model.Request().apply {
            // Sends the currently held control session, or an empty list when none is held yet.
            controlSessionRequest = controlSession ?: arrayListOf()
        }.also {
            CheckStockCellApi(pointId).cmdGrp3(
                context!!,
                it,
                object :
                    ApiAlertFragmentListener<CmdGrp3Model.Response>(this, "TAG_API_CMD_GRP_3") {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: CmdGrp3Model.Response?,
                        responseAlert: BaseResponseAlert?,
                        grp: BaseCmdGrp3?
                    ) {
                        // Replaces the control session with the returned one, so the following
                        // command call sends it. onNext runs only on this success path, so a
                        // failed call stops the chain.
                        controlSession = data?.controlSessionRequest
                        mCmdGrp3Retrieve = data
                        onNext.invoke()
                    }
                })
        }
    }

    override fun command(onNext: () -> Unit) {
        // Turns mNewCfmTyp into a Status and hands the stored CmdGrp1, the last cmdGrp3 result and
        // the control session to the shared command helper.
        CheckStockCellCommon.command(this, Status.fromNo(mNewCfmTyp),
            mCmdGrp1, mCmdGrp3Retrieve, controlSession, "TAG_API_COMMAND"
        ) { onNext.invoke() }
    }

    override val bottomDialog get() = this

    override fun initial() {
        super.initial()
        // Starts from the copy in arguments; onRestoreState sets it from saved state instead.
        mCmdGrp1 = cmdGrp1
    }

    override fun onRestoreState(ss: Bundle?) {
        super.onRestoreState(ss)
        // A null bundle or a missing key leaves mCmdGrp1 null.
        mCmdGrp1 = ss?.getParcelable(SS_CMD_GRP_1)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            // Only mCmdGrp1 is saved here; mCmdGrp3Retrieve is not.
            putParcelable(SS_CMD_GRP_1, mCmdGrp1)
        }
    }
}
