/*
 * Receives the reply of the from-location lookup and hands the caller at most one row through
 * onNext.
 */
package brivitia.movednote

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.movednoteapi.lookup.LookupTWhMvProdFromLocationIdModel

class LookupTWhMvProdFromLocationIdHandler(
    activity: MovedNoteScanActivity,
    private val onNext: (LookupTWhMvProdFromLocationIdModel.Response?) -> Unit,
    host: AppCompatActivity,
    tag: String
) : ApiAlertActivityListener<Array<LookupTWhMvProdFromLocationIdModel.Response>>(host, tag) {
    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: Array<LookupTWhMvProdFromLocationIdModel.Response>?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        // onNext runs only from here, on success. A null or empty array passes null, so callers
        // must accept null, and rows after the first are dropped.
        onNext(data?.firstOrNull())
    }
}
