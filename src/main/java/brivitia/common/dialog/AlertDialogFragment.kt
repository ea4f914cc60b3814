/*
 * Creates a one-button alert dialog fragment and forwards its single click. newInstance writes the
 * header, message, button text and colors and the top image into the arguments under keys from
 * BaseAlertDialogFragment, with the response and cmd-group entries explicitly null. On click, the
 * parent fragment, or else the activity, is cast to AlertDialog.Listener.OnButtonClick. If that
 * cast fails, the dialog is simply dismissed.
 */
package brivitia.common.dialog

import android.os.Bundle

import brivitia.common.utility.putInt

class AlertDialogFragment : BaseAlertDialogFragment() {

    companion object {

        fun newInstance(
            header: CharSequence? = "",
            massage: CharSequence? = "",
            buttonText: CharSequence? = null,
            buttonTextColor: Int? = null,
            buttonBackgroundColor: Int? = null,
            imageTop: Int? = null
        ): AlertDialogFragment {
            val dialogFragment = AlertDialogFragment()
            val args = Bundle()
            args.putCharSequence(dialogFragment.argAlertHeader, header)
            args.putCharSequence(dialogFragment.argAlertMessage, massage)
            args.putCharSequence(dialogFragment.argAlertButtonText, buttonText)
            args.putInt(dialogFragment.argAlertButtonTextColor, buttonTextColor)
            args.putInt(dialogFragment.argAlertButtonTextBackgroundColor, buttonBackgroundColor)
            args.putInt(dialogFragment.argAlertImageTop, imageTop)
            args.putParcelable(dialogFragment.argResponseAlert, null)
            args.putParcelable(dialogFragment.argCmdGrp3, null)
            dialogFragment.arguments = args
            return dialogFragment
        }
    }

    //////////////////////////////////////////////////
    //// CLICK LISTENER

    override fun onButtonClick() {
        var listener: AlertDialog.Listener.OnButtonClick? = null

        try {
            listener = (parentFragment ?: activity) as AlertDialog.Listener.OnButtonClick
        } catch (e: ClassCastException) {}

        // The tag is the one given when the fragment was added, which lets one host tell several
        // alerts apart.
        if (listener != null) listener.onAlertDialogButtonClick(view, tag, dialog)
        else dialog?.dismiss()
    }
}
