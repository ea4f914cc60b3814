/*
 * Adapts the activity-bound alert listener for CommandModel responses into a callback. The
 * callback receives only the nullable response body.
 */
package brivitia.movednote

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.movednoteapi.CommandModel

class MovedNoteCommandActivityListener(
        private val onNext: (CommandModel.Response?) -> Unit,
        activity: AppCompatActivity,
        tagApi: String
): ApiAlertActivityListener<CommandModel.Response>(activity, tagApi) {
    /**
     * Only data is forwarded, and null is passed through unchanged. The other three arguments
     * supplied by the base class are ignored here.
     */
    override fun alertSuccess(
            oResponse: ServiceResponse,
            data: CommandModel.Response?,
            responseAlert: BaseResponseAlert?,
            cmdGrp3: BaseCmdGrp3?
    ) {
        onNext(data)
    }
}
