/*
 * Fragment-scoped listener for the control-session update response. It ignores the response
 * content and, on success, only forwards the event to the listener's onClearSuccess.
 */
package brivitia.authenticationapi

import androidx.fragment.app.Fragment
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3

class ClearTagFragmentListener(
    private val session: Session,
    private val listener: Session.OnSessionListener,
    tag: String,
    fragment: Fragment,
    apiTag: String
) : ApiAlertFragmentListener<UpdControlSessionModel.Response>(fragment, apiTag) {

    /**
     * Nothing from the response is checked or stored; only the success callback is forwarded.
     */
    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: UpdControlSessionModel.Response?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        listener.onClearSuccess()
    }

}
