/*
 * Handles the on-hand trip-pack lookup response for TripPackFragment. Error and message alerts
 * keep the base behaviour and then call enableSound(false). A non-null result is stored in the
 * TripPackModel from newInstance(), updateTTripPack is called, sound is enabled and onNext runs. A
 * null result shows the not-found trip-plan error instead.
 */
package brivitia.trippack.fragment

import androidx.fragment.app.Fragment

import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.trippack.R
import brivitia.trippack.model.TripPackModel
import brivitia.trippackapi.dao.X496101VLookupOnhandAllTripPackDao

/**
 * Callback สำหรับ Api X496101VLookupOnhandAllTripPack
 */
class CallX496101VLookupOnhandAllTripPackListener(
    private val tripPackFragment: TripPackFragment,
    private val onNext: () -> Unit,
    fragment: Fragment,
    tag: String
) : ApiAlertFragmentListener<X496101VLookupOnhandAllTripPackDao.Response>(fragment, tag) {
    override fun alertError(
        oResponse: ServiceResponse,
        data: X496101VLookupOnhandAllTripPackDao.Response?,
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
        data: X496101VLookupOnhandAllTripPackDao.Response?,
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
        data: X496101VLookupOnhandAllTripPackDao.Response?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        // Only null counts as not found; any non-null response continues, whatever it contains.
        if (data != null) {
            // The response is set before updateTTripPack runs on the model from newInstance().
            // Unlike the pack-type listener, this path does not dismiss the loading progress.
            TripPackModel.newInstance().x496101VLookupOnhandAllTripPack = data
            TripPackModel.newInstance().updateTTripPack()
            tripPackFragment.enableSound(true)
            onNext()
        } else {
            val message = this.tripPackFragment.getString(R.string.notFoundTripPlanNo)
            this.tripPackFragment.alertMsgError(message)
        }
    }
}
