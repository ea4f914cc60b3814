/*
 * Handles the cmdGrp3 response for TripPackFragment. On success it initialises the TripPackModel
 * from newInstance() with the data, dismisses the loading progress only when the caller asked for
 * it through dismissProgress, and then runs onNext. Errors and messages keep the base listener's
 * handling.
 */
package brivitia.trippack.fragment

import android.app.Activity

import androidx.fragment.app.Fragment

import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.trippack.model.TripPackModel
import brivitia.trippackapi.dao.CmdGrp3Dao

/**
 * Callback สำหรับ Api cmdGrp3
 */
class GetCmdGrp3Listener(
    private val tripPackFragment: TripPackFragment,
    private val dismissProgress: Boolean,
    private val onNext: () -> Unit,
    fragment: Fragment,
    tag: String
) : ApiAlertFragmentListener<CmdGrp3Dao.Response>(fragment, tag) {
    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: CmdGrp3Dao.Response?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        // init runs even when data is null, and it runs before onNext, so the next step sees the
        // updated model.
        TripPackModel.newInstance().init(data)

        if (dismissProgress) {
            dismissLoadingProgress(
                this.tripPackFragment.mActivity as Activity,
                tripPackFragment.childFragmentManager
            )
        }

        onNext()
    }
}
