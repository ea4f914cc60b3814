/*
 * A bottom sheet listing fragment that keeps a CmdGrp1Model.Response from its arguments across
 * state saves and fills in three steps that each end by calling onNext. cmdGrp3 posts the current
 * controlSession through TripPlanCompareApi and, on success, stores both the returned control
 * session and the whole response. clearSession passes that stored response to Session.clear.
 * command hands mCmdGrp1, the stored response and controlSession to TripPlanCompareCommon.command.
 * Because clearSession and command read mCmdGrp3Retrieve, they pass null unless cmdGrp3 has
 * succeeded before them.
 */
package brivitia.tripplancompare.bottomsheet

import android.os.Bundle
import brivitia.authenticationapi.Session
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.bottomsheet.BaseBottomSheetDocumentListing
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.putInt
import brivitia.common.widget.status.Status
import brivitia.tripplancompare.TripPlanCompareCommon
import brivitia.tripplancompareapi.CmdGrp1Model
import brivitia.tripplancompareapi.CmdGrp3Model
import brivitia.tripplancompareapi.TripPlanCompareApi

private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"

class TripPlanCompareListingBottomSheetFragment :
    BaseBottomSheetDocumentListing<TripPlanCompareListingBottomSheetFragment>() {

    /**
     * Working copy of the arguments value; after a restore it is replaced by the saved one.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * Set only in cmdGrp3's success callback and read by clearSession and command.
     */
    private var mCmdGrp3Retrieve: CmdGrp3Model.Response? = null

    //#region "getter & setter from argument"
    private val cmdGrp1: CmdGrp1Model.Response?
        get() {
            return arguments?.getParcelable(EXT_CMD_GRP_1)
        }
    //#endregion

    //#region "[FUNC] Life Cycle Override"
    override fun initial() {
        super.initial()

        // Copies the argument once so later reads use the field, which is also what gets saved.
        mCmdGrp1 = cmdGrp1
    }

    override fun onRestoreState(ss: Bundle?) {
        super.onRestoreState(ss)

        // A null bundle or a missing key leaves mCmdGrp1 null and discards the value read in
        // initial.
        mCmdGrp1 = ss?.getParcelable(SS_CMD_GRP_1)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelable(SS_CMD_GRP_1,  mCmdGrp1)
    }
    //#endregion

    companion object {
        fun newInstance(
            pointId: Int? = null,
            cfmTyp: String? = null,
            cfmUsrId: Int? = null,
            cmdGrp1: CmdGrp1Model.Response? = null
        ): TripPlanCompareListingBottomSheetFragment = TripPlanCompareListingBottomSheetFragment().apply {
            arguments = Bundle().apply {
                putInt(EXT_POINT_ID, pointId)
                putString(EXT_CFM_TYP, cfmTyp)
                putInt(EXT_CFM_USR_ID, cfmUsrId)
                putParcelable(EXT_CMD_GRP_1, cmdGrp1)
            }
        }
    }

    override val bottomDialog get() = this

    override fun cmdGrp3(onNext: () -> Unit) {
        CmdGrp3Model.Request().apply {
            // A null controlSession is sent as an empty list.
            controlSessionRequest = controlSession ?: arrayListOf()
        }.also { request ->
            TripPlanCompareApi(pointId).cmdGrp3(context!!, request, object : ApiAlertFragmentListener<CmdGrp3Model.Response>(
                this,
                TAG_API_CMD_GRP_3
            ) {
                // onNext is called only from this success path, so a failed request does not move
                // on to the next step.
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Model.Response?,
                    responseAlert: BaseResponseAlert?,
                    grp: BaseCmdGrp3?
                ) {
                    // This overwrites the session, and a null data sets it to null.
                    controlSession = data?.controlSessionRequest
                    mCmdGrp3Retrieve = data
                    onNext.invoke()
                }
            })
        }
    }

    override fun clearSession(onNext: () -> Unit) {
        Session(context!!).clear(mCmdGrp3Retrieve)

        onNext.invoke()
    }

    override fun command(onNext: () -> Unit) {
        // The status is built from mNewCfmTyp, and the callback simply forwards completion to
        // onNext.
        TripPlanCompareCommon.command(
            this,
            Status.fromNo(mNewCfmTyp),
            mCmdGrp1,
            mCmdGrp3Retrieve,
            controlSession,
            TAG_API_COMMAND
        ) {
            onNext.invoke()
        }
    }
}
