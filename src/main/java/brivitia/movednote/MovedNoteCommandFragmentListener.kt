/*
 * Plays the same role as the activity command listener but is bound to a Fragment through
 * ApiAlertFragmentListener. The nullable CommandModel response goes to a callback.
 */
package brivitia.movednote

import androidx.fragment.app.Fragment
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.movednoteapi.CommandModel

class MovedNoteCommandFragmentListener(
        private val onNext: (CommandModel.Response?) -> Unit,
        fragment: Fragment,
        tagApi: String
) : ApiAlertFragmentListener<CommandModel.Response>(fragment, tagApi) {
    /**
     * Passes data straight to onNext, including null. The oResponse, responseAlert and cmdGrp3
     * values are dropped.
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
