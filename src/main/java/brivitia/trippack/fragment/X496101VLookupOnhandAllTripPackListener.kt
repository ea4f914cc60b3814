/*
 * Receives the on-hand trip pack lookup result, stores the response in the trip pack model, calls
 * updateTTripPack and then runs onNext. On success, this happens only when the data is non-null.
 * On an alert message, it happens only when the model's cfmType is the CONFIRM or CANCEL status
 * number; in every other case the base listener handles the alert and onNext is not called here.
 */
package brivitia.trippack.fragment

import androidx.fragment.app.Fragment
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.widget.status.Status
import brivitia.trippack.model.TripPackModel
import brivitia.trippackapi.dao.X496101VLookupOnhandAllTripPackDao

class X496101VLookupOnhandAllTripPackListener(
    private val summaryFragment: TripPackSummaryFragment,
    private val onNext: () -> Unit,
    alertFragment: Fragment,
    tagApi: String
) : ApiAlertFragmentListener<X496101VLookupOnhandAllTripPackDao.Response>(alertFragment, tagApi) {

    override fun alertMessage(
        oResponse: ServiceResponse,
        data: X496101VLookupOnhandAllTripPackDao.Response?,
        title: String?,
        message: String?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?,
        alertType: String?
    ) {

        // With CONFIRM or CANCEL, the alert is treated as a usable result: the data, possibly
        // null, is stored and the flow continues without calling the base alert handling.
        if (TripPackModel.newInstance().cfmType == Status.Type.CONFIRM.no || TripPackModel.newInstance().cfmType == Status.Type.CANCEL.no) {
            TripPackModel.newInstance().x496101VLookupOnhandAllTripPack = data
            TripPackModel.newInstance().updateTTripPack()
            onNext()
        } else {
            super.alertMessage(oResponse, data, title, message, responseAlert, cmdGrp3, alertType)
        }
    }

    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: X496101VLookupOnhandAllTripPackDao.Response?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {

        // A null response on success stores nothing and skips onNext, so the chain stops here.
        data?.let {
            TripPackModel.newInstance().x496101VLookupOnhandAllTripPack = it
            TripPackModel.newInstance().updateTTripPack()
            onNext()
        }
    }
}
