/*
 * A two-button alert dialog for API results. newInstance writes the texts, colours, image,
 * responseAlert and cmdGrp3 into the fragment arguments under keys from BaseAlertDialog2Fragment.
 * The button handlers look at how the fragment tag ends. For a connection-lost or confirm suffix,
 * they find the listener and call the matching method with the suffix stripped from the tag. Left
 * and right clicks under any other tag do nothing, and the close button dismisses the dialog only
 * for such other tags.
 */
package brivitia.common.api.dialog

import android.os.Bundle
import brivitia.common.api.BaseResponseAlert
import brivitia.common.dialog.BaseAlertDialog2Fragment
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.putInt

class ApiDialog2Fragment : BaseAlertDialog2Fragment() {
    companion object {
        /**
         * header and massage default to empty strings. Button texts, colours and the image id
         * default to null, and the nullable Ints are written through the imported putInt helper.
         */
        fun newInstance(
                header: String? = "",
                massage: String? = "",
                buttonLeftText: String? = null,
                buttonLeftTextColor: Int? = null,
                buttonLeftBackgroundColor: Int? = null,
                buttonRightText: String? = null,
                buttonRightTextColor: Int? = null,
                buttonRightBackgroundColor: Int? = null,
                imageTop: Int? = null,
                responseAlert: BaseResponseAlert? = null,
                cmdGrp3: BaseCmdGrp3? = null) :
                ApiDialog2Fragment {
            // Built before the Bundle because the argument keys are properties of the fragment
            // instance.
            val fragment = ApiDialog2Fragment()
            val bundle = Bundle()
            bundle.putCharSequence(fragment.argAlertHeader, header)
            bundle.putCharSequence(fragment.argAlertMessage, massage)

            bundle.putCharSequence(fragment.argAlertButtonLeftText, buttonLeftText)
            bundle.putInt(fragment.argAlertButtonLeftTextColor, buttonLeftTextColor)
            bundle.putInt(fragment.argAlertButtonLeftTextBackgroundColor, buttonLeftBackgroundColor)

            bundle.putCharSequence(fragment.argAlertButtonRightText, buttonRightText)
            bundle.putInt(fragment.argAlertButtonRightTextColor, buttonRightTextColor)
            bundle.putInt(fragment.argAlertButtonRightTextBackgroundColor, buttonRightBackgroundColor)

            bundle.putInt(fragment.argAlertImageTop, imageTop)
            // Read back by getResponseAlert() and getCmdGrp3() and handed to the confirm
            // callbacks.
            bundle.putParcelable(fragment.argResponseAlert, responseAlert)
            bundle.putParcelable(fragment.argCmdGrp3, cmdGrp3)
            // The close icon is always turned off for this dialog.
            bundle.putBoolean(fragment.argShowCloseIcon, false)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Connection-lost and confirm dialogs ignore the close button, so they close only through a
     * button callback or the fallback dismiss().
     */
    override fun onButtonCloseClick() {
        when {
            tag?.endsWith(ApiDialog.TAG.API_ALERT_CONNECTION_LOST) == true -> {
            }
            tag?.endsWith(ApiDialog.TAG.API_ALERT_LISTENER_ALERT_CONFIRM) == true -> {
            }
            else -> {
                dismiss()
            }
        }
    }

    override fun onButtonLeftClick() {
        when {
            tag?.endsWith(ApiDialog.TAG.API_ALERT_CONNECTION_LOST) == true -> {
                // The listener is the parent fragment if there is one, else the activity. A host
                // that does not implement the interface makes the cast throw, which yields null,
                // and the dialog then dismisses itself.
                val listener: ApiDialog.OnApiAlertListener?
                listener = try {
                    (if (parentFragment == null) activity else parentFragment) as ApiDialog.OnApiAlertListener?
                } catch (ignore: ClassCastException) {
                    null
                }
                if (listener != null) {
                    // Strips the suffix, so "login_API_ALERT_CONNECTION_LOST" arrives as "login".
                    // The default callback just dismisses the passed dialog.
                    listener.onApiAlertDialogConnectionLostLeftClick(view, tag?.removeSuffix(ApiDialog.TAG.API_ALERT_CONNECTION_LOST), dialog)
                } else {
                    dismiss()
                }
            }
            tag?.endsWith(ApiDialog.TAG.API_ALERT_LISTENER_ALERT_CONFIRM) == true -> {
                val listener: ApiDialog.OnApiAlertListener?
                listener = try {
                    (if (parentFragment == null) activity else parentFragment) as ApiDialog.OnApiAlertListener?
                } catch (ignore: ClassCastException) {
                    null
                }
                if (listener != null) {
                    // Confirm callbacks also receive the responseAlert and cmdGrp3 stored by
                    // newInstance, or null if none were given.
                    listener.onApiAlertDialogAlertConfirmLeftClick(view, tag?.removeSuffix(ApiDialog.TAG.API_ALERT_LISTENER_ALERT_CONFIRM), dialog, getResponseAlert(), getCmdGrp3())
                } else {
                    dismiss()
                }
            }
        }
    }

    /**
     * Mirrors onButtonLeftClick, routing the same two suffixes to the right-button callbacks.
     */
    override fun onButtonRightClick() {
        when {
            tag?.endsWith(ApiDialog.TAG.API_ALERT_CONNECTION_LOST) == true -> {
                val listener: ApiDialog.OnApiAlertListener?
                listener = try {
                    (if (parentFragment == null) activity else parentFragment) as ApiDialog.OnApiAlertListener?
                } catch (ignore: ClassCastException) {
                    null
                }
                if (listener != null) {
                    listener.onApiAlertDialogConnectionLostRightClick(view, tag?.removeSuffix(ApiDialog.TAG.API_ALERT_CONNECTION_LOST), dialog)
                } else {
                    dismiss()
                }
            }
            tag?.endsWith(ApiDialog.TAG.API_ALERT_LISTENER_ALERT_CONFIRM) == true -> {
                val listener: ApiDialog.OnApiAlertListener?
                listener = try {
                    (if (parentFragment == null) activity else parentFragment) as ApiDialog.OnApiAlertListener?
                } catch (ignore: ClassCastException) {
                    null
                }
                if (listener != null) {
                    listener.onApiAlertDialogAlertConfirmRightClick(view, tag?.removeSuffix(ApiDialog.TAG.API_ALERT_LISTENER_ALERT_CONFIRM), dialog, getResponseAlert(), getCmdGrp3())
                } else {
                    dismiss()
                }
            }
        }
    }
}
