package brivitia.common.dialog

import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import brivitia.common.utility.putInt

class SystemDialogFragment : BaseAlertDialogFragment() {

    companion object {

        /**
         * Creates a new instance of this fragment.
         *
         * @param header The header text of the message.
         * @param massage The text of the alert message.
         * @param buttonText The text of the alert button.
         *
         * @param buttonTextColor Resource ID of the alert button's text color.
         *
         * @param buttonBackgroundColor Resource ID of the alert button's
         * background color.
         *
         * @param imageTop Resource ID of the optional image that's displayed
         * above the message's header text.
         */
        fun newInstance(
            header: String? = "",
            massage: String? = "",
            buttonText: String? = null,
            @ColorRes buttonTextColor: Int? = null,
            @ColorRes buttonBackgroundColor: Int? = null,
            @DrawableRes imageTop: Int? = null,
        ): SystemDialogFragment {
            // Values go into the arguments Bundle so the fragment can read them again after it is
            // recreated.
            val fragment = SystemDialogFragment()
            val args = Bundle()
            /* Message Header */
            args.putCharSequence(fragment.argAlertHeader, header)
            /* Message */
            args.putCharSequence(fragment.argAlertMessage, massage)
            /* Message Button */
            args.putCharSequence(fragment.argAlertButtonText, buttonText)
            // The colour and image IDs are nullable, so these calls use the imported putInt
            // extension rather than Bundle's own putInt, which takes a non-null Int.
            args.putInt(fragment.argAlertButtonTextColor, buttonTextColor)
            args.putInt(fragment.argAlertButtonTextBackgroundColor, buttonBackgroundColor)
            /* Misc */
            args.putInt(fragment.argAlertImageTop, imageTop)
            /* Response Alert */
            args.putParcelable(fragment.argResponseAlert, null)
            /* Commands */
            args.putParcelable(fragment.argCmdGrp3, null)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onButtonClick() {
        // The parent fragment is checked first and the activity only when there is no parent. A
        // parent that does not implement the interface yields null here, and the activity is not
        // tried.
        val listener = try {
            (parentFragment ?: activity) as SystemDialog.Listener.OnButtonClick?
        } catch (e: ClassCastException) {
            null
        }

        /* Listener interface for [SystemDialog]. Implemented by the host
         * to get notified of button click events. */
        if (listener != null) {
            listener.onSystemDialogButtonClick(this.view, this.tag, this.dialog)
        } else {
            // With no listener the click just closes the dialog.
            dialog?.dismiss()
        }
    }
}
