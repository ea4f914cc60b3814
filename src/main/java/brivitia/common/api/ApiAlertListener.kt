/*
 * Turns API responses into dialogs. onSuccess routes by numeric code, and a 200 goes to success,
 * which reads the response alerts and either calls the subclass's alertSuccess or shows a confirm,
 * message or error dialog. Non-200 codes by default funnel through errorNoDataBadRequest to one
 * error dialog carrying the server message, and onFailure shows a connection-lost dialog. Each of
 * these dialog paths also calls dismissLoadingProgress, so the loading indicator closes once a
 * dialog appears. Every open hook can be overridden per screen.
 */
package brivitia.common.api

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentManager
import com.android.volley.VolleyError
import org.json.JSONObject
import brivitia.common.R
import brivitia.common.api.dialog.ApiDialog2Fragment
import brivitia.common.api.dialog.ApiDialogFragment
import brivitia.common.api.dialog.showApiDialogConnectionLost
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress

@Suppress("MemberVisibilityCanBePrivate", "unused")
abstract class ApiAlertListener<T>(
    val context: Context,
    private val fragmentManager: FragmentManager,
    private val tag: String? = null
) : OnApiAlertHandlerListener<T>
{
    /**
     * The cast runs at construction, so a context that is not an Activity throws
     * ClassCastException right away.
     */
    private val activity = context as Activity

    /**
     * With a null tag, the string concatenation gives a dialog tag beginning with "null".
     */
    private fun showDialogServiceError(defaultMessage: String = "") {
        ApiDialogFragment.newInstance(
            context.getString(R.string.error), defaultMessage,
            context.getString(R.string.close), null, null, R.drawable.problem
        ).show(fragmentManager, tag + "_API_ALERT_LISTENER_SERVICE_ERROR")
        // The dialog is shown before the loading indicator is dismissed; every dialog path below
        // uses the same order.
        dismissLoadingProgress(activity, fragmentManager)
    }

    /**
     * The only required hook: it runs for a 200 with no alerts, or with any alert that has a
     * negative id.
     */
    abstract fun alertSuccess(oResponse: ServiceResponse, data: T?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?)

    open fun alertConfirm(oResponse: ServiceResponse, data: T?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        //--> Show dialog with 2 button [Cancel] [OK]
        val dialog = ApiDialog2Fragment.newInstance(
            title, message, context.getString(R.string.cancel), null, null, context.getString(R.string.ok), null, null, null, responseAlert, cmdGrp3
        )
        // Not cancelable, so the user must press Cancel or OK to close it.
        dialog.isCancelable = false
        dialog.show(fragmentManager, tag + "API_ALERT_LISTENER_ALERT_CONFIRM")
        dismissLoadingProgress(activity, fragmentManager)
    }

    open fun alertError(oResponse: ServiceResponse, data: T?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        //--> Show dialog with 1 button [Close]
        ApiDialogFragment.newInstance(
            if(title.isNullOrEmpty()) context.getString(R.string.error) else title, message, context.getString(R.string.close), null, null, R.drawable.problem, responseAlert, cmdGrp3
        ).show(fragmentManager, tag + "API_ALERT_LISTENER_ALERT_ERROR")
        dismissLoadingProgress(activity, fragmentManager)
    }

    open fun alertMessage(oResponse: ServiceResponse, data: T?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?, alertType: String?) {
        //--> Show dialog with 1 button [OK]
        val dialog = ApiDialogFragment.newInstance(
            title, message, context.getString(R.string.ok), null, null, null, responseAlert, cmdGrp3
        )

        when(alertType) {
            AlertCode.AlertType.Information -> {

            }
            AlertCode.AlertType.Warning -> {

            }
        }
        // Both alert types end up in the same non-cancelable OK dialog.
        dialog.isCancelable = false
        dialog.show(fragmentManager, tag + "API_ALERT_LISTENER_ALERT_MESSAGE")
        dismissLoadingProgress(activity, fragmentManager)
    }

    open fun badRequest(oResponse: ServiceResponse, data: T?) {
        errorNoDataBadRequest(oResponse, data)
    }

    open fun error(oResponse: ServiceResponse, data: T?) {
        errorNoDataBadRequest(oResponse, data)
    }

    /**
     * Shared default for noData, badRequest and error; a null message gives an error dialog with
     * an empty body.
     */
    open fun errorNoDataBadRequest(oResponse: ServiceResponse, data: T?) {
        showDialogServiceError(oResponse.message?:"")
    }

    /**
     * The url, params and exception are ignored; the same connection-lost dialog appears for any
     * failure.
     */
    open fun failure(url: String, params: JSONObject?, e: Exception) {
        context.showApiDialogConnectionLost(fragmentManager, tag + "_API_ALERT_CONNECTION_LOST")
        dismissLoadingProgress(activity, fragmentManager)
    }

    open fun noData(oResponse: ServiceResponse, data: T?) {
        errorNoDataBadRequest(oResponse, data)
    }

    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        failure(url, params, e)
    }

    /**
     * No dialog is shown and the loading indicator is not dismissed for these codes.
     */
    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        //--> Do nothing
    }

    /**
     * For example, 200 goes to success, 404 to noData, 400 to badRequest, and 500 or any other
     * code to error.
     */
    override fun onSuccess(oResponse: ServiceResponse, data: T?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        when(oResponse.code) {
            200 -> success(oResponse, data, responseAlert, cmdGrp3)
            404 -> noData(oResponse, data)
            400 -> badRequest(oResponse, data)
            else -> error(oResponse, data)
        }
    }

    /**
     * Example: alerts [{id 5, type "C", display "Pay?"}, {id 7, display null}] join to "Pay?\n",
     * no id is negative, so the first alert's "C" opens the confirm dialog. If any alert had id
     * -1, alertSuccess would run and no dialog would appear.
     */
    open fun success(oResponse: ServiceResponse, data: T?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        //--> Check Alerts
        val responseMessage = responseAlert?.alerts?.joinToString("\n" ) {
            it.alertDisplay?:""
        }?:""
        // A null alertId counts as 0, which is not negative.
        val negativeAlert = responseAlert?.alerts?.firstOrNull {
            (it.alertId?: 0) < 0
        }

        //--> Case no alerts or an alert with a negative id then call callBack success
        if(responseAlert?.alerts.isNullOrEmpty() || negativeAlert != null) {
            // The return keeps the alert dialogs below from also being shown.
            alertSuccess(oResponse, data, responseAlert, cmdGrp3)
            return
        }

        //--> Otherwise the first alert decides which dialog is shown
        val alert = responseAlert?.alerts?.first() ?: return

        //--> Check alertType
        when(alert.alertTyp) {
            AlertCode.AlertType.Confirm->{
                //--> Show dialog with 2 button [Cancel] [OK]
                alertConfirm(oResponse, data, alert.alertTitle, responseMessage, responseAlert, cmdGrp3)
            }
            AlertCode.AlertType.Information->{
                //--> Show dialog with 1 button [OK]
                alertMessage(oResponse, data, alert.alertTitle, responseMessage, responseAlert, cmdGrp3, AlertCode.AlertType.Information)
            }
            AlertCode.AlertType.Error->{
                //--> Show dialog with 1 button [Close]
                alertError(oResponse, data, alert.alertTitle, responseMessage, responseAlert, cmdGrp3)
            }
            AlertCode.AlertType.Warning->{
                //--> Show dialog with 1 button [OK]
                alertMessage(oResponse, data, alert.alertTitle, responseMessage, responseAlert, cmdGrp3, AlertCode.AlertType.Warning)
            }
        }
    }
}
