/*
 * Adapts the base alert listener for CmdGrp1Model responses into a plain callback. Only the
 * response body is handed on.
 */
package brivitia.movednote

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.movednoteapi.CmdGrp1Model

class MovedNoteCmdGrp1Listener(
        private val onNext: (CmdGrp1Model.Response?) -> Unit,
        activity: AppCompatActivity,
        tagApi: String
): ApiAlertActivityListener<CmdGrp1Model.Response>(activity, tagApi) {
    /**
     * Overrides the base class hook and drops oResponse, responseAlert and cmdGrp3. A null data is
     * passed to onNext as it is, so the callback must accept null.
     */
    override fun alertSuccess(
            oResponse: ServiceResponse,
            data: CmdGrp1Model.Response?,
            responseAlert: BaseResponseAlert?,
            cmdGrp3: BaseCmdGrp3?
    ) {
        onNext(data)
    }
}
