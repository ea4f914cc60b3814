/*
 * Handles the successful reply to the lookup sent by LookupTWhMvProdFromLocationIdAction. It
 * passes the result back through that action's onNext.
 */
package brivitia.movednote

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.movednoteapi.lookup.LookupTWhMvProdFromLocationIdModel

class LookupTWhMvProdFromLocationIdListener internal constructor(
    private val action: LookupTWhMvProdFromLocationIdAction,
    activity: AppCompatActivity, progressTag: String
) : ApiAlertActivityListener<Array<LookupTWhMvProdFromLocationIdModel.Response>>(
    activity,
    progressTag
) {
    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: Array<LookupTWhMvProdFromLocationIdModel.Response>?,
        responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?
    ) {
        // A null or empty array gives onNext null. onNext runs before the progress indicator is
        // dismissed.
        action.onNext.invoke(data?.firstOrNull())
        action.activity.dismissProgress()
    }
}
