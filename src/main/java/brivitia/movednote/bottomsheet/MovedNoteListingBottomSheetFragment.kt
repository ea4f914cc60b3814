/*
 * Runs a bottom-sheet document listing for moved notes, driving its steps through the base class's
 * hooks. The step list comes from arguments set by newInstance and is kept across state saves.
 * cmdGrp3 sends the current control session, stores the returned session and response, then
 * continues. command and clearSession use that stored response, so they see null unless cmdGrp3
 * succeeded first.
 */
package brivitia.movednote.bottomsheet

import android.os.Bundle
import brivitia.authenticationapi.Session
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.bottomsheet.BaseBottomSheetDocumentListing
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.putInt
import brivitia.common.widget.status.Status
import brivitia.movednote.MovedNoteCommon
import brivitia.movednoteapi.CmdGrp1Model
import brivitia.movednoteapi.CmdGrp3Model
import brivitia.movednoteapi.MovedNoteApi

private val SS_CMD_GRP_1 = "SS_CMD_GRP_1"

class MovedNoteListingBottomSheetFragment : BaseBottomSheetDocumentListing<MovedNoteListingBottomSheetFragment>() {
    /**
     * Filled from arguments in initial and from saved state in onRestoreState, then passed to
     * MovedNoteCommon.command.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * Null until a cmdGrp3 call succeeds; command and clearSession both read it.
     */
    private var mCmdGrp3Retrieve: CmdGrp3Model.Response? = null

    private val cmdGrp1: CmdGrp1Model.Response?
        get() = arguments?.getParcelable("EXT_CMD_GRP_1")

    override val bottomDialog: MovedNoteListingBottomSheetFragment
        get() = this

    override fun initial() {
        super.initial()

        mCmdGrp1 = cmdGrp1
    }

    override fun cmdGrp3(onNext : () -> Unit) {
        val oRequest = CmdGrp3Model.Request()
        // A null session is sent as an empty list, so the request never carries null.
        oRequest.controlSessionRequest = controlSession ?: arrayListOf()

        // context!! throws if the fragment is not attached when the request starts.
        MovedNoteApi(pointId).cmdGrp3(context!!, oRequest, object : ApiAlertFragmentListener<CmdGrp3Model.Response>(this, "TAG_API_CMD_GRP_3") {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: CmdGrp3Model.Response?,
                responseAlert: BaseResponseAlert?,
                grp: BaseCmdGrp3?
            ) {
                // Replaces the stored session with the server's copy, which command then sends.
                controlSession = data?.controlSessionRequest
                mCmdGrp3Retrieve = data
                // onNext runs only from the success callback.
                onNext()
            }
        })
    }

    override fun command(onNext : () -> Unit) {
        MovedNoteCommon.command(this, Status.fromNo(mNewCfmTyp), mCmdGrp1, mCmdGrp3Retrieve, controlSession, "TAG_API_COMMAND") {
            onNext()
        }
    }

    override fun clearSession(onNext : () -> Unit) {
        Session(context!!).clear(mCmdGrp3Retrieve)
        onNext()
    }

    override fun onRestoreState(ss : Bundle?) {
        super.onRestoreState(ss)
        // A null bundle sets mCmdGrp1 to null.
        mCmdGrp1 = ss?.getParcelable(SS_CMD_GRP_1)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(SS_CMD_GRP_1, mCmdGrp1)
    }

    companion object {
        fun newInstance(
            pointId: Int? = null,
            cfmTyp: String? = null,
            cfmUsrId: Int? = null,
            cmdGrp1: CmdGrp1Model.Response? = null
        ) = MovedNoteListingBottomSheetFragment().apply {
            // The EXT_CMD_GRP_1 key must match the one the cmdGrp1 getter reads.
            arguments = Bundle().also { bnd ->
                bnd.putInt("EXT_POINT_ID", pointId)
                bnd.putString("EXT_CFM_TYP", cfmTyp)
                bnd.putInt("EXT_CFM_USR_ID", cfmUsrId)
                bnd.putParcelable("EXT_CMD_GRP_1", cmdGrp1)
            }
        }
    }
}
