/*
 * Concrete two-button alert fragment: it routes its button, close and cancel events to a host and
 * builds its own arguments. Each handler resolves the host as the parent fragment, or else the
 * activity, and calls the matching AlertDialog2.Listener.OnButtonClick method with the fragment's
 * tag. When the host does not implement the interface, the button and close handlers dismiss the
 * dialog themselves, so the dialog never stays stuck open. newInstance stores every display option
 * in an arguments Bundle under keys named by the base class.
 */
package brivitia.common.dialog

import android.content.DialogInterface
import android.os.Bundle
import brivitia.common.utility.putInt

class AlertDialog2Fragment : BaseAlertDialog2Fragment() {

    override fun onButtonCloseClick() {
        // The cast is to a nullable type, so a missing activity yields null instead of throwing,
        // and a host of the wrong type is turned into null by the catch.
        val listener = try {
            (parentFragment ?: activity) as AlertDialog2.Listener.OnButtonClick?
        } catch (e: ClassCastException) {
            null
        }

        // The fallback runs only when no listener was found, because the interface methods return
        // Unit, which is not null.
        listener?.onAlertDialog2Close(view, tag, dialog) ?: run {
            dialog?.dismiss()
        }
    }

    override fun onButtonLeftClick() {
        val listener = try {
            (parentFragment ?: activity) as AlertDialog2.Listener.OnButtonClick?
        } catch (e: ClassCastException) {
            null
        }

        listener?.onAlertDialog2ButtonLeftClick(view, tag, dialog) ?: run {
            dialog?.dismiss()
        }
    }

    override fun onButtonRightClick() {
        val listener = try {
            (parentFragment ?: activity) as AlertDialog2.Listener.OnButtonClick?
        } catch (e: ClassCastException) {
            null
        }

        listener?.onAlertDialog2ButtonRightClick(view, tag, dialog) ?: run {
            dialog?.dismiss()
        }
    }

    /**
     * Cancelling is already closing the dialog, so no dismiss fallback is needed here. The
     * listener receives this fragment's dialog, not the DialogInterface parameter.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        val listener = try {
            (parentFragment ?: activity) as AlertDialog2.Listener.OnButtonClick?
        } catch (e: ClassCastException) {
            null
        }

        listener?.onAlertDialog2Cancel(view, tag, this.dialog)
    }

    companion object {

        /**
         * The text defaults are empty strings here, but Builder passes its own values, which may
         * be null.
         */
        fun newInstance(
                header: CharSequence? = "",
                massage: CharSequence? = "",
                buttonLeftText: CharSequence? = null,
                buttonLeftTextColor: Int? = null,
                buttonLeftBackgroundColor: Int? = null,
                buttonRightText: CharSequence? = null,
                buttonRightTextColor: Int? = null,
                buttonRightBackgroundColor: Int? = null,
                imageTop: Int? = null,
                showCloseIcon : Boolean = false
        ): AlertDialog2Fragment {
            val fragment = AlertDialog2Fragment()
            with(Bundle()) {
                putCharSequence(fragment.argAlertHeader, header)
                putCharSequence(fragment.argAlertMessage, massage)
                putCharSequence(fragment.argAlertButtonLeftText, buttonLeftText)
                // The putInt used here takes a nullable Int through the project's utility
                // extension.
                putInt(fragment.argAlertButtonLeftTextColor, buttonLeftTextColor)
                putInt(fragment.argAlertButtonLeftTextBackgroundColor, buttonLeftBackgroundColor)
                putCharSequence(fragment.argAlertButtonRightText, buttonRightText)
                putInt(fragment.argAlertButtonRightTextColor, buttonRightTextColor)
                putInt(fragment.argAlertButtonRightTextBackgroundColor, buttonRightBackgroundColor)
                putInt(fragment.argAlertImageTop, imageTop)
                // Response alert and CmdGrp3 slots are always stored as null for a plain alert.
                putParcelable(fragment.argResponseAlert, null)
                putParcelable(fragment.argCmdGrp3, null)
                putBoolean(fragment.argShowCloseIcon,showCloseIcon)
                fragment.arguments = this
            }
            return fragment
        }

    }

}
