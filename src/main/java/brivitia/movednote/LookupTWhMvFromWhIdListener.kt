/*
 * Handles a successful lookup that returns an array of LookupTWhMvFromWhIdModel responses, with
 * alert handling inherited from ApiAlertActivityListener for the given host and tag, and hands one
 * response to the caller's onNext callback.
 */
package brivitia.movednote

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.movednoteapi.lookup.LookupTWhMvFromWhIdModel

class LookupTWhMvFromWhIdListener(
    activity: MovedNoteScanActivity,
    private val onNext: (LookupTWhMvFromWhIdModel.Response?) -> Unit,
    host: AppCompatActivity,
    tag: String
) : ApiAlertActivityListener<Array<LookupTWhMvFromWhIdModel.Response>>(host, tag) {
    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: Array<LookupTWhMvFromWhIdModel.Response>?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        // Only the first element is forwarded, so a null or empty array reaches onNext as null.
        onNext(data?.firstOrNull())
    }
}
