/*
 * Handles the successful reply to the lot lookup sent by LookupTWhMvProdLotProdLotIdAction. It
 * returns the result through that action's onNext.
 */
package brivitia.movednote

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.movednoteapi.lookup.LookupTWhMvProdLotProdLotIdModel

class LookupTWhMvProdLotProdLotIdListener internal constructor(
    private val action: LookupTWhMvProdLotProdLotIdAction,
    activity: AppCompatActivity, progressTag: String
) : ApiAlertActivityListener<Array<LookupTWhMvProdLotProdLotIdModel.Response>>(
    activity,
    progressTag
) {
    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: Array<LookupTWhMvProdLotProdLotIdModel.Response>?,
        responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?
    ) {
        // A null or empty array reaches onNext as null. The callback runs before the progress
        // indicator is dismissed.
        action.onNext.invoke(data?.firstOrNull())
        action.activity.dismissProgress()
    }
}
