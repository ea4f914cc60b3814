package brivitia.common.utility

import brivitia.common.api.BaseResponseAlert

/**
 * Only the first alert's id counts. The result is null when the response or its alerts are null or
 * empty.
 */
val BaseResponseAlert?.alertCase: Int?
    get() = this?.alerts?.firstOrNull()?.alertId

fun BaseResponseAlert?.onAlertCase(listener: AlertCaseListener) {
    alertCase?.let {
        when (it) {
            // alert id 1581 is reported to the listener as a session case
            1581 -> listener.onSession()
        }
    }
}

// Plain form with the alert first, used by several callers.
@JvmName("onAlertCaseOf") fun onAlertCase(responseAlert: BaseResponseAlert?, listener: AlertCaseListener) = responseAlert.onAlertCase(listener)
