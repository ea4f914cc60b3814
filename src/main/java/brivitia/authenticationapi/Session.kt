/*
 * Sends control-session update requests built from the control sessions carried by a command
 * group, and reports completion through OnSessionListener. Each clear overload copies the list
 * into an UpdControlSessionModel.Request and passes it to AuthenticationApi.updControlSession; the
 * overload without a listener sends and forgets. The listener overloads call onClearSuccess at
 * once when there is nothing to send, and otherwise only from the API callback's alertSuccess. For
 * those overloads the request goes out only when the held context is an AppCompatActivity, and its
 * alert tag is either tagApiUpdControlSession or the caller's tag.
 */
package brivitia.authenticationapi

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.ControlSessionModel

class Session(val context: Context) {

    /**
     * Alert tag used by the two-argument listener overload; the tagged overloads take the caller's
     * tag instead.
     */
    val tagApiUpdControlSession = "tagApiUpdControlSession"

    /**
     * Callback for the listener overloads; it fires either at once when there is nothing to clear
     * or after a successful update.
     */
    interface OnSessionListener {
        fun onClearSuccess()
    }

    /**
     * A null or empty list sends nothing. There is no callback, so callers of this form cannot
     * learn when the update finishes.
     */
    fun clear(controlSessions: ArrayList<ControlSessionModel>?) {

        if (controlSessions == null || controlSessions.isEmpty()) return

        val request = UpdControlSessionModel.Request().apply {
            this.controlSessionRequest = controlSessions
        }

        AuthenticationApi().updControlSession(context, request)
    }

    /**
     * Takes a possibly null command group; a null group gives a null list and so becomes a no-op
     * in the overload above.
     */
    fun clear(cmdGrp3: BaseCmdGrp3?) {
        clear(cmdGrp3?.controlSessionRequest)
    }

    /**
     * Empty input counts as success: onClearSuccess runs synchronously, before this method
     * returns, and no request is made.
     */
    fun clear(cmdGrp3: BaseCmdGrp3?, listener: OnSessionListener) {

        val controlSessions = cmdGrp3?.controlSessionRequest

        if (controlSessions == null || controlSessions.isEmpty()) {
            listener.onClearSuccess()
            return
        }

        val request = UpdControlSessionModel.Request().apply {
            this.controlSessionRequest = cmdGrp3?.controlSessionRequest
        }

        // The alert listener is built on an activity; for any other context nothing is sent and
        // the listener is never called.
        if (context is AppCompatActivity) {
            AuthenticationApi().updControlSession(
                context,
                request,
                object : ApiAlertActivityListener<UpdControlSessionModel.Response>(
                    context, tagApiUpdControlSession
                ) {

                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: UpdControlSessionModel.Response?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        listener.onClearSuccess()
                    }
                }
            )
        }
    }

    /**
     * Same flow as the two-argument form, but the caller picks the alert tag, so its alert dialog
     * callbacks can tell this clear apart from others.
     */
    fun clear(cmdGrp3: BaseCmdGrp3?, listener: OnSessionListener, tag: String) {

        val controlSessions = cmdGrp3?.controlSessionRequest

        if (controlSessions == null || controlSessions.isEmpty()) {
            listener.onClearSuccess()
            return
        }

        val request = UpdControlSessionModel.Request().apply {
            this.controlSessionRequest = cmdGrp3?.controlSessionRequest
        }

        if (context is AppCompatActivity) {

            AuthenticationApi().updControlSession(
                context,
                request,
                object : ApiAlertActivityListener<UpdControlSessionModel.Response>(
                    context, tag
                ) {

                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: UpdControlSessionModel.Response?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        listener.onClearSuccess()
                    }
                }
            )
        }
    }

    /**
     * Variant for BaseCmdGrp, which also carries controlSessionRequest; the response listener is
     * still typed with BaseCmdGrp3.
     */
    fun clear(cmdGrp3: BaseCmdGrp?, listener: OnSessionListener, tag: String) {

        val controlSessions = cmdGrp3?.controlSessionRequest

        if (controlSessions == null || controlSessions.isEmpty()) {
            listener.onClearSuccess()
            return
        }

        val request = UpdControlSessionModel.Request().apply {
            this.controlSessionRequest = cmdGrp3?.controlSessionRequest
        }

        // Without braces, this if guards only the single updControlSession call below; the
        // empty-input shortcut above has already run.
        if (context is AppCompatActivity)

            AuthenticationApi().updControlSession(
                context,
                request,
                object : ApiAlertActivityListener<UpdControlSessionModel.Response>(
                    context, tag
                ) {

                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: UpdControlSessionModel.Response?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {

                        listener.onClearSuccess()
                    }
                }
            )
    }
}
