/*
 * Handles a successful product lookup reply by giving its first row to the action's onNext
 * callback, or null when the array is null or empty.
 */
package brivitia.movednote

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.movednoteapi.lookup.LookupTWhMvProdProdIdModel

class LookupTWhMvProdProdIdListener internal constructor(
    private val action: LookupTWhMvProdProdIdAction,
    activity: AppCompatActivity,
    tag: String
) : ApiAlertActivityListener<Array<LookupTWhMvProdProdIdModel.Response>>(activity, tag) {
    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: Array<LookupTWhMvProdProdIdModel.Response>?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        action.onNext(data?.firstOrNull())
        // Progress is dismissed only after onNext returns, so any synchronous work in the callback
        // runs while the indicator is still shown.
        action.activity.dismissProgress()
    }
}
