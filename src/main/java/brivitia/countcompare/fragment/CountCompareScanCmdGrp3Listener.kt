/*
 * Handles a successful response for the scan fragment's API call. It initializes the count-compare
 * model from the returned data, dismisses the fragment's loading progress, and then runs the
 * supplied continuation.
 */
package brivitia.countcompare.fragment

import androidx.fragment.app.Fragment

import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.countcompare.model.CountCompareModel
import brivitia.countcompareapi.dao.CmdGrp3Dao.Response

internal class CountCompareScanCmdGrp3Listener constructor(
    private val scanFragment: CountCompareScanFragment,
    private val onNext: () -> Unit,
    fragment: Fragment,
    tag: String
) : ApiAlertFragmentListener<Response>(fragment, tag) {

    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: Response?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        // The model is filled before onNext runs, so the continuation can rely on the model
        // already holding this response.
        CountCompareModel.newInstance().init(data)
        scanFragment.run {
            mActivity.dismissLoadingProgress(childFragmentManager)
            onNext()
        }
    }
}
