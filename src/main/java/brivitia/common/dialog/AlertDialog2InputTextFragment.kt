/*
 * Builds a two-button alert dialog that carries a text input, and routes its button and cancel
 * events. newInstance packs the header, message, button texts and colors, top image and the
 * input's initial text and hint into the arguments Bundle under keys inherited from
 * BaseAlertDialog2InputFragment, and stores null for the response and cmd-group entries. Each of
 * the three overrides receives the current input text. Each one looks for a host that implements
 * AlertDialog2InputText.Listener.OnButtonClick, trying the parent fragment first and the activity
 * otherwise. It then forwards the view, text, tag and dialog to that host.
 */
package brivitia.common.dialog

import android.content.DialogInterface
import android.os.Bundle

import brivitia.common.utility.putInt

class AlertDialog2InputTextFragment : BaseAlertDialog2InputFragment() {

    companion object {

        /**
         * Values go into the arguments Bundle, which survives fragment recreation, unlike fields.
         * String parameters default to empty text, while button texts, colors and the image
         * default to null. The Int? values go through the project's own putInt extension.
         */
        fun newInstance(
            header: String? = "",
            massage: String? = "",
            inputTextText: String? = "",
            inputTextHint: String? = "",
            buttonLeftText: String? = null,
            buttonLeftTextColor: Int? = null,
            buttonLeftBackgroundColor: Int? = null,
            buttonRightText: String? = null,
            buttonRightTextColor: Int? = null,
            buttonRightBackgroundColor: Int? = null,
            imageTop: Int? = null
        ): AlertDialog2InputTextFragment {
            val dialogFragment = AlertDialog2InputTextFragment()
            val args = Bundle()
            args.putString(dialogFragment.argAlertHeader, header)
            args.putString(dialogFragment.argAlertMessage, massage)
            args.putString(dialogFragment.argAlertButtonLeftText, buttonLeftText)
            args.putInt(dialogFragment.argAlertButtonLeftTextColor, buttonLeftTextColor)
            args.putInt(dialogFragment.argAlertButtonLeftTextBackgroundColor, buttonLeftBackgroundColor)
            args.putString(dialogFragment.argAlertButtonRightText, buttonRightText)
            args.putInt(dialogFragment.argAlertButtonRightTextColor, buttonRightTextColor)
            args.putInt(dialogFragment.argAlertButtonRightTextBackgroundColor, buttonRightBackgroundColor)
            args.putInt(dialogFragment.argAlertImageTop, imageTop)
            args.putParcelable(dialogFragment.argResponseAlert, null)
            args.putParcelable(dialogFragment.argCmdGrp3, null)
            args.putString(dialogFragment.argAlertInputTextText, inputTextText)
            args.putString(dialogFragment.argAlertInputTextHint, inputTextHint)
            dialogFragment.arguments = args
            return dialogFragment
        }
    }

    //////////////////////////////////////////////////
    //// CLICK LISTENER

    override fun onButtonLeftClick(text: String?) {
        var listener: AlertDialog2InputText.Listener.OnButtonClick? = null

        try {
            // The parent fragment wins when present, so a dialog shown from a child
            // FragmentManager reports to that fragment. A host without the interface throws
            // ClassCastException, which is caught so listener stays null and the dismiss branch
            // runs.
            listener = (parentFragment ?: activity) as AlertDialog2InputText.Listener.OnButtonClick
        } catch (e: ClassCastException) {}

        if (listener != null)
            listener.onAlertDialog2InputTextButtonLeftClick(view, text, tag, dialog)
        else dialog?.dismiss()
    }

    override fun onButtonRightClick(text: String?) {
        var listener: AlertDialog2InputText.Listener.OnButtonClick? = null

        try {
            listener = (parentFragment ?: activity) as AlertDialog2InputText.Listener.OnButtonClick
        } catch (e: ClassCastException) {}

        if (listener != null)
            listener.onAlertDialog2InputTextButtonRightClick(view, text, tag, dialog)
        else dialog?.dismiss()
    }

    override fun onCancel(text: String?, dialog: DialogInterface) {
        var listener: AlertDialog2InputText.Listener.OnButtonClick? = null

        try {
            listener = (parentFragment ?: activity) as AlertDialog2InputText.Listener.OnButtonClick
        } catch (e: ClassCastException) {}

        // Unlike the two button handlers, this one has no dismiss fallback when no listener is
        // found. It passes the fragment's own dialog rather than the DialogInterface parameter.
        listener?.onAlertDialog2InputTextCancel(view, text, tag, this.dialog)
    }
}
