/*
 * Trip document listing bottom sheet whose base class drives the work; it supplies the cmdGrp3,
 * command and clearSession steps, each of which continues by calling its onNext. cmdGrp3 sends the
 * current control session to TripApi for the point id and, on success, stores the returned control
 * session and response. command hands the new confirmation status, the CmdGrp1 response, that
 * stored response and the control session to TripCommon, and clearSession clears the Session with
 * the stored response. The CmdGrp1 response comes from the arguments in initial and from saved
 * state on restore.
 */
package brivitia.trip.bottomsheet

import android.os.Bundle
import brivitia.authenticationapi.Session
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.bottomsheet.BaseBottomSheetDocumentListing
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.putInt
import brivitia.common.widget.status.Status
import brivitia.trip.TripCommon
import brivitia.tripapi.CmdGrp1Model
import brivitia.tripapi.CmdGrp3Model
import brivitia.tripapi.TripApi

private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"

class TripListingBottomSheetFragment : BaseBottomSheetDocumentListing<TripListingBottomSheetFragment>() {
    companion object {
        /**
         * All parameters are optional; the Int values go through the imported putInt Bundle
         * extension, which takes a nullable Int.
         */
        fun newInstance(pointId: Int? = null, cfmTyp: String? = null, cfmUsrId: Int? = null, cmdGrp1: CmdGrp1Model.Response? = null): TripListingBottomSheetFragment {
            return TripListingBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putInt("EXT_POINT_ID", pointId)
                    putString("EXT_CFM_TYP", cfmTyp)
                    putInt("EXT_CFM_USR_ID", cfmUsrId)
                    putParcelable("EXT_CMD_GRP_1", cmdGrp1)
                }
            }
        }
    }

    /**
     * Read from the arguments on every access, so it is null whenever newInstance was given no
     * cmdGrp1.
     */
    private val cmdGrp1: CmdGrp1Model.Response? get() = arguments?.getParcelable("EXT_CMD_GRP_1")

    /**
     * Set only when cmdGrp3 succeeds, so command and clearSession called before that pass null.
     */
    private var mCmdGrp3Retrieve: CmdGrp3Model.Response? = null
    private var mCmdGrp1: CmdGrp1Model.Response? = null

    override val bottomDialog: TripListingBottomSheetFragment get() = this

    override fun initial() {
        super.initial()
        mCmdGrp1 = cmdGrp1
    }

    override fun onRestoreState(ss: Bundle?) {
        super.onRestoreState(ss)
        // A null ss also resets mCmdGrp1 to null, replacing whatever initial copied from the
        // arguments.
        mCmdGrp1 = ss?.getParcelable(SS_CMD_GRP_1)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only mCmdGrp1 is saved; mCmdGrp3Retrieve is null again after recreation until cmdGrp3
        // succeeds.
        outState.putParcelable(SS_CMD_GRP_1, mCmdGrp1)
    }

    override fun clearSession(onNext: () -> Unit) {
        // context!! throws if the fragment is detached when this step runs.
        Session(context!!).clear(mCmdGrp3Retrieve)
        onNext()
    }

    override fun cmdGrp3(onNext: () -> Unit) {
        // Before any response has supplied a control session, an empty list is sent.
        TripApi(pointId).cmdGrp3(context!!, CmdGrp3Model.Request().apply { controlSessionRequest = controlSession ?: arrayListOf() },
                object : ApiAlertFragmentListener<CmdGrp3Model.Response>(this@TripListingBottomSheetFragment, "TAG_API_CMD_GRP_3") {
                    override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
                        // In this listener onNext is called only from alertSuccess, so the next
                        // step runs only after a successful response.
                        controlSession = data?.controlSessionRequest
                        mCmdGrp3Retrieve = data
                        onNext()
                    }
                })
    }

    override fun command(onNext: () -> Unit) {
        TripCommon.command(this, Status.fromNo(mNewCfmTyp), mCmdGrp1, mCmdGrp3Retrieve, controlSession, "TAG_API_COMMAND") {
            onNext()
        }
    }
}
