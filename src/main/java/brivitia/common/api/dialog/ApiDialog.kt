/*
 * Defines the tag suffixes that route clicks from the API alert dialogs, the listener interface
 * those dialogs call, and a helper that shows the connection-lost dialog. A dialog's fragment tag
 * ends with one of the suffixes. ApiDialog2Fragment and ApiDialogFragment test that ending to pick
 * a listener method, and they pass the tag on with the suffix removed. Every listener method has a
 * default body that only dismisses the dialog, so a host overrides just the callbacks it needs.
 */
package brivitia.common.api.dialog

import android.app.Dialog
import android.view.View
import brivitia.common.api.BaseResponseAlert
import brivitia.common.model.BaseCmdGrp3
import android.content.Context
import androidx.fragment.app.FragmentManager
import brivitia.common.R
import brivitia.common.utility.checkInternet

class ApiDialog {

    /**
     * Dialogs match these with endsWith, so a tag must end with the exact string. Two of them
     * begin with an underscore and three do not.
     */
    object TAG {
        const val API_ALERT_LISTENER_SERVICE_ERROR = "_API_ALERT_LISTENER_SERVICE_ERROR"
        const val API_ALERT_LISTENER_ALERT_MESSAGE = "API_ALERT_LISTENER_ALERT_MESSAGE"
        const val API_ALERT_LISTENER_ALERT_ERROR = "API_ALERT_LISTENER_ALERT_ERROR"
        const val API_ALERT_LISTENER_ALERT_CONFIRM = "API_ALERT_LISTENER_ALERT_CONFIRM"
        const val API_ALERT_CONNECTION_LOST = "_API_ALERT_CONNECTION_LOST"
    }

    /**
     * Implemented by the dialog's parent fragment or, when there is none, by its activity.
     */
    interface OnApiAlertListener {
        fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert? = null, cmdGrp3: BaseCmdGrp3? = null) {
            dialog?.dismiss()
        }

        fun onApiAlertDialogAlertConfirmLeftClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert? = null, cmdGrp3: BaseCmdGrp3? = null) {
            dialog?.dismiss()
        }

        fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert? = null, cmdGrp3: BaseCmdGrp3? = null) {
            dialog?.dismiss()
        }

        fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert? = null, cmdGrp3: BaseCmdGrp3? = null) {
            dialog?.dismiss()
        }

        fun onApiAlertDialogErrorDismiss(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert? = null, cmdGrp3: BaseCmdGrp3? = null) {
            dialog?.dismiss()
        }

        fun onApiAlertDialogAlertMessageClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert? = null, cmdGrp3: BaseCmdGrp3? = null) {
            dialog?.dismiss()
        }

        /**
         * Connection-lost callbacks get no responseAlert or cmdGrp3, because
         * showApiDialogConnectionLost never puts them into the dialog.
         */
        fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
            dialog?.dismiss()
        }

        fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
            dialog?.dismiss()
        }

    }


}

fun Context.showApiDialogConnectionLost(
        fragmentManager: FragmentManager,
        tag: String? = null
) {
    // When checkInternet() is true, the network is up, so the text blames the server. Otherwise it
    // reports that there is no internet connection.
    val message = getString(if (checkInternet()) R.string.cannot_connect_server else R.string.error_cannot_connect_internet)

    val fragment = ApiDialog2Fragment.newInstance(
            buttonLeftText = getString(R.string.cancel),
            buttonRightText = getString(R.string.try_again),
            imageTop = R.drawable.network_fail,
            header = "",
            massage = message)

    // Back press and outside taps cannot close it, so the user must choose cancel or try again.
    fragment.isCancelable = false
    val fragmentTransaction = fragmentManager.beginTransaction()
    val suffix = ApiDialog.TAG.API_ALERT_CONNECTION_LOST
    // The suffix is added only once. For example, "login" becomes
    // "login_API_ALERT_CONNECTION_LOST", and null becomes the bare suffix. A tag that already ends
    // with the suffix is kept as it is.
    val fullTag = tag.orEmpty().let { if (it.endsWith(suffix)) it else it + suffix }
    fragmentTransaction.add(fragment, fullTag)
    // Runs the transaction at once, and is allowed even after the host has saved its state.
    fragmentTransaction.commitNowAllowingStateLoss()
}
