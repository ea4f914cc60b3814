/*
 * A single-button alert dialog for API results, built by newInstance with one button's text and
 * colours. The button click and the dismissal each dispatch on the tag ending. Service-error,
 * alert-message and alert-error suffixes map to their own click callbacks, while dismissal reports
 * only service-error and alert-error, both through onApiAlertDialogErrorDismiss. The listener is
 * the parent fragment if present, otherwise the activity. If it is missing or does not implement
 * OnApiAlertListener, the Dialog is dismissed directly.
 */
package brivitia.common.api.dialog

import android.os.Bundle
import brivitia.common.api.BaseResponseAlert
import brivitia.common.dialog.BaseAlertDialogFragment
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.putInt

class ApiDialogFragment : BaseAlertDialogFragment() {
    companion object {
        fun newInstance(
                header: String? = "",
                massage: String? = "",
                buttonText: String? = null,
                buttonTextColor: Int? = null,
                buttonBackgroundColor: Int? = null,
                imageTop: Int? = null,
                responseAlert: BaseResponseAlert? = null,
                cmdGrp3: BaseCmdGrp3? = null
        ): ApiDialogFragment {
            // Created first because the argument key names are read from this instance.
            val fragment = ApiDialogFragment()
            val bundle = Bundle()
            bundle.putCharSequence(fragment.argAlertHeader, header)
            bundle.putCharSequence(fragment.argAlertMessage, massage)
            bundle.putCharSequence(fragment.argAlertButtonText, buttonText)
            bundle.putInt(fragment.argAlertButtonTextColor, buttonTextColor)
            bundle.putInt(fragment.argAlertButtonTextBackgroundColor, buttonBackgroundColor)


            bundle.putInt(fragment.argAlertImageTop, imageTop)
            // Parcelables that getResponseAlert() and getCmdGrp3() later return to each callback.
            bundle.putParcelable(fragment.argResponseAlert, responseAlert)
            bundle.putParcelable(fragment.argCmdGrp3, cmdGrp3)



            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * A tag with none of the three suffixes matches no branch, so the button press does nothing.
     */
    override fun onButtonClick() {
        when {
            tag?.endsWith(ApiDialog.TAG.API_ALERT_LISTENER_SERVICE_ERROR) == true -> {
                val listener: ApiDialog.OnApiAlertListener?
                listener = try {
                    (if (parentFragment == null) activity else parentFragment) as ApiDialog.OnApiAlertListener?
                } catch (ignore: ClassCastException) {
                    null
                }
                if (listener != null) {
                    listener.onApiAlertDialogServiceErrorClick(view, tag?.removeSuffix(ApiDialog.TAG.API_ALERT_LISTENER_SERVICE_ERROR), dialog, getResponseAlert(), getCmdGrp3())
                } else {
                    // Closes the Dialog object itself, whereas the two-button dialog's fallback
                    // calls the fragment's dismiss().
                    dialog?.dismiss()
                }
            }
            tag?.endsWith(ApiDialog.TAG.API_ALERT_LISTENER_ALERT_MESSAGE) == true -> {
                val listener: ApiDialog.OnApiAlertListener?
                listener = try {
                    (if (parentFragment == null) activity else parentFragment) as ApiDialog.OnApiAlertListener?
                } catch (ignore: ClassCastException) {
                    null
                }
                if (listener != null) {
                    listener.onApiAlertDialogAlertMessageClick(view, tag?.removeSuffix(ApiDialog.TAG.API_ALERT_LISTENER_ALERT_MESSAGE), dialog, getResponseAlert(), getCmdGrp3())
                } else {
                    dialog?.dismiss()
                }
            }
            tag?.endsWith(ApiDialog.TAG.API_ALERT_LISTENER_ALERT_ERROR) == true -> {
                val listener: ApiDialog.OnApiAlertListener?
                listener = try {
                    (if (parentFragment == null) activity else parentFragment) as ApiDialog.OnApiAlertListener?
                } catch (ignore: ClassCastException) {
                    null
                }
                if (listener != null) {
                    listener.onApiAlertDialogAlertErrorClick(view, tag?.removeSuffix(ApiDialog.TAG.API_ALERT_LISTENER_ALERT_ERROR), dialog, getResponseAlert(), getCmdGrp3())
                } else {
                    dialog?.dismiss()
                }
            }
        }
    }

    /**
     * The base class handles dismissal first, then the listener is told. Alert-message dialogs get
     * no dismiss callback.
     */
    override fun onDialogDismiss() {
        super.onDialogDismiss()
        when {
            tag?.endsWith(ApiDialog.TAG.API_ALERT_LISTENER_SERVICE_ERROR) == true -> {
                val listener: ApiDialog.OnApiAlertListener?
                listener = try {
                    (if (parentFragment == null) activity else parentFragment) as ApiDialog.OnApiAlertListener?
                } catch (ignore: ClassCastException) {
                    null
                }
                if (listener != null) {
                    // Both error suffixes reach the same callback with the suffix removed, so the
                    // callback cannot tell which suffix the tag had.
                    listener.onApiAlertDialogErrorDismiss(view, tag?.removeSuffix(ApiDialog.TAG.API_ALERT_LISTENER_SERVICE_ERROR), dialog, getResponseAlert(), getCmdGrp3())
                } else {
                    dialog?.dismiss()
                }
            }
            tag?.endsWith(ApiDialog.TAG.API_ALERT_LISTENER_ALERT_ERROR) == true -> {
                val listener: ApiDialog.OnApiAlertListener?
                listener = try {
                    (if (parentFragment == null) activity else parentFragment) as ApiDialog.OnApiAlertListener?
                } catch (ignore: ClassCastException) {
                    null
                }
                if (listener != null) {
                    listener.onApiAlertDialogErrorDismiss(view, tag?.removeSuffix(ApiDialog.TAG.API_ALERT_LISTENER_ALERT_ERROR), dialog, getResponseAlert(), getCmdGrp3())
                } else {
                    dialog?.dismiss()
                }
            }
        }

    }


}
