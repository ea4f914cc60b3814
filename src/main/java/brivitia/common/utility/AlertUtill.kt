/*
 * Extension helpers that show dialogs: a non-cancelable connection-lost dialog, and single-button
 * alerts built from plain text, from a response's alert list or from a service response. Null
 * texts are shown as empty.
 */
package brivitia.common.utility

import android.content.Context

import androidx.fragment.app.FragmentManager

import brivitia.common.R
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.dialog.AlertDialog
import brivitia.common.dialog.AlertDialogConnectionLost

fun Context.showConnectionLost(fragmentManager: FragmentManager, tag: String? = null) {
    AlertDialogConnectionLost.Builder(
        "",
        getString(
            if (checkInternet()) {
                // When checkInternet() returns true the server message is used; otherwise the
                // no-internet message is shown.
                R.string.cannot_connect_server
            } else {
                R.string.error_cannot_connect_internet
            }
        ),
        getString(R.string.cancel),
        getString(R.string.try_again)
    )
        .setImageTop(R.drawable.network_fail)
        .setIsCancelable(false)
        .show(fragmentManager, tag)
}

/**
 * showError
 */
fun FragmentManager.showError(msg: String?, title: String = "") {
    AlertDialog.Builder(title, msg ?: "", "ตกลง").show(this)
}

/**
 * showInformation
 */
fun FragmentManager.showInformation(msg: String?, title: String = "") {
    AlertDialog.Builder(title, msg ?: "", "ตกลง").show(this)
}

/**
 * showMassage
 */
fun FragmentManager.showMassage(responseAlert: BaseResponseAlert?) {
    // The title comes from the first alert only, while the body joins every alert's alertDisplay
    // with new lines. For displays "A" and null the body is "A\n".
    AlertDialog.Builder(
        responseAlert?.alerts?.firstOrNull()?.alertTitle ?: "",
        responseAlert?.alerts?.joinToString(separator = "\n") { it.alertDisplay ?: "" } ?: "",
        "ตกลง"
    ).show(this)
}

fun FragmentManager.showMassage(oResponse: ServiceResponse) {
    AlertDialog.Builder(oResponse.titleMessage, oResponse.message ?: "", "ตกลง").show(this)
}
