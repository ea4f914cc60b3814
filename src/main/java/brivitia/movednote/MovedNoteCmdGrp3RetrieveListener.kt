/*
 * Turns the alert listener for a CmdGrp3Model response into a callback. It has the same shape as
 * the non-retrieve CmdGrp3 listener but is a separate type.
 */
package brivitia.movednote

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.movednoteapi.CmdGrp3Model

class MovedNoteCmdGrp3RetrieveListener(
        private val onNext: (CmdGrp3Model.Response?) -> Unit,
        activity: AppCompatActivity,
        tagApi: String
): ApiAlertActivityListener<CmdGrp3Model.Response>(activity, tagApi) {
    /**
     * Forwards data, possibly null, to onNext. The ServiceResponse, the alert and the cmdGrp3
     * argument are not used.
     */
    override fun alertSuccess(
            oResponse: ServiceResponse,
            data: CmdGrp3Model.Response?,
            responseAlert: BaseResponseAlert?,
            cmdGrp3: BaseCmdGrp3?
    ) {
        onNext(data)
    }
}
