/*
 * Adapts the base alert listener for CmdGrp3Model responses into a single callback. Only the
 * response body is passed on.
 */
package brivitia.movednote

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.movednoteapi.CmdGrp3Model

class MovedNoteCmdGrp3Listener(
        private val onNext: (CmdGrp3Model.Response?) -> Unit,
        activity: AppCompatActivity,
        tagApi: String
): ApiAlertActivityListener<CmdGrp3Model.Response>(activity, tagApi) {
    /**
     * The hook discards everything but data, and a null data reaches onNext unchanged. Callers
     * that need the alert or grp value cannot get it through this class.
     */
    override fun alertSuccess(
            oResponse: ServiceResponse,
            data: CmdGrp3Model.Response?,
            responseAlert: BaseResponseAlert?,
            grp: BaseCmdGrp3?
    ) {
        onNext(data)
    }
}
