/*
 * Handles the pack-type lookup response for TripPackFragment. An error or message alert runs the
 * base handling and then calls enableSound(false). On success, the first element of a non-empty
 * result is stored in the fragment, the loading progress is dismissed, enableSound(true) runs and
 * onNext continues the flow. An empty or null array shows the not-found pack-type error instead.
 */
package brivitia.trippack.fragment

import android.app.Activity

import androidx.fragment.app.Fragment

import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.trippack.R
import brivitia.trippackapi.dao.LookupTTripPackPackTypPackTypIdDao

/**
 * Callback สำหรับ Api LookupTTripPackPackTypPackTypId
 */
class CallLookupTTripPackPackTypPackTypIdListener(
    private val tripPackFragment: TripPackFragment,
    private val onNext: () -> Unit,
    fragment: Fragment,
    tag: String
) : ApiAlertFragmentListener<Array<LookupTTripPackPackTypPackTypIdDao.Response>>(fragment, tag) {
    override fun alertError(
        oResponse: ServiceResponse,
        data: Array<LookupTTripPackPackTypPackTypIdDao.Response>?,
        title: String?,
        message: String?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.alertError(oResponse, data, title, message, responseAlert, cmdGrp3)
        tripPackFragment.enableSound(false)
    }

    override fun alertMessage(
        oResponse: ServiceResponse,
        data: Array<LookupTTripPackPackTypPackTypIdDao.Response>?,
        title: String?,
        message: String?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?,
        alertType: String?
    ) {
        super.alertMessage(oResponse, data, title, message, responseAlert, cmdGrp3, alertType)
        tripPackFragment.enableSound(false)
    }

    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: Array<LookupTTripPackPackTypPackTypIdDao.Response>?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        // Only the first element is kept. Progress dismissal, enabling sound and onNext happen
        // only on this branch; the else branch only shows the not-found message.
        if (data != null && data.isNotEmpty()) {

            this.tripPackFragment.mLookupTTripPackPackTypPackTypId = data.firstOrNull()

            // mActivity is cast to Activity, so it must be an Activity when this runs.
            dismissLoadingProgress(
                this.tripPackFragment.mActivity as Activity,
                this.tripPackFragment.childFragmentManager
            )

            this.tripPackFragment.enableSound(true)

            onNext()
        } else {
            val message = this.tripPackFragment.getString(R.string.notFoundPackType)
            this.tripPackFragment.alertMsgError(message)
        }
    }
}
