/*
 * Shared helpers for request APIs: tag strings that label calls, a mapping from status to view
 * mode, and conditional session clearing. getViewMode returns 1 only for the NEW or REVISE
 * statuses. clearSession acts only when a context is given together with a cmdGrp3 that is in view
 * mode 1 and has a first session request.
 */
package brivitia.authenticationapi

import android.content.Context
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.widget.status.Status

abstract class BaseRequestApi {

    val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"

    val TAG_API_COMMAND = "TAG_API_COMMAND"

    val TAG_API_CLEAR_SESSION = "TAG_API_CLEAR_SESSION"

    fun getViewMode(
        status: String? = null,
    ): Int {
        // The null-safe String? equals means a null status gives 0 rather than throwing.
        return if (status.equals(Status.Type.NEW.no) || status.equals(Status.Type.REVISE.no)) {
            1
        } else {
            0
        }
    }

    fun clearSession(context: Context? = null, cmdGrp3: BaseCmdGrp3? = null) {
        cmdGrp3?.let {
            // firstOrNull() != null rejects an empty list, a null list, and also a list whose
            // first element is null.
            if (context != null && cmdGrp3.viewMode == 1 && cmdGrp3.controlSessionRequest?.firstOrNull() != null) {
                Session(context).clear(
                    cmdGrp3,
                    object : Session.OnSessionListener {
                        override fun onClearSuccess() {
                            // Nothing to do once the session is cleared.
                        }
                    },
                    TAG_API_CLEAR_SESSION
                )
            }
        }
    }

}
