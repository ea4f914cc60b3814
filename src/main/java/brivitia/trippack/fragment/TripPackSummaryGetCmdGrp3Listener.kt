/*
 * Handles a successful CmdGrp3 API call. The response, which may be null, goes to the trip pack
 * model's generateModelFromPoint. The loading progress on the fragment's activity is then
 * dismissed, and only after that does the onNext continuation run. Every other callback keeps the
 * base listener's behaviour, because only alertSuccess is overridden.
 */
package brivitia.trippack.fragment

import androidx.fragment.app.Fragment
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.trippack.model.TripPackModel
import brivitia.trippackapi.dao.CmdGrp3Dao

class TripPackSummaryGetCmdGrp3Listener(
    private val tripPackSummaryFragment: TripPackSummaryFragment,
    private val onNext: () -> Unit,
    alertFragment: Fragment,
    tagApi: String
) : ApiAlertFragmentListener<CmdGrp3Dao.Response>(alertFragment, tagApi) {

    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: CmdGrp3Dao.Response?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {

        TripPackModel.newInstance().generateModelFromPoint(data)
        tripPackSummaryFragment.mActivity.dismissLoadingProgress(tripPackSummaryFragment.childFragmentManager)
        onNext()
    }
}
