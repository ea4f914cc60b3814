/*
 * Handles a successful lookup that returns an array of LookupTWhMvProdPalletIdModel responses,
 * with alert handling inherited from ApiAlertActivityListener for the given host and tag, and
 * passes one response on to the caller's onNext callback.
 */
package brivitia.movednote

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.movednoteapi.lookup.LookupTWhMvProdPalletIdModel

class LookupTWhMvProdPalletIdListener(
    activity: MovedNoteScanActivity,
    private val onNext: (LookupTWhMvProdPalletIdModel.Response?) -> Unit,
    host: AppCompatActivity,
    tag: String
) : ApiAlertActivityListener<Array<LookupTWhMvProdPalletIdModel.Response>>(host, tag) {
    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: Array<LookupTWhMvProdPalletIdModel.Response>?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        // Only the first element is forwarded, so a null or empty array reaches onNext as null.
        onNext(data?.firstOrNull())
    }
}
