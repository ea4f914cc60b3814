/*
 * Shows the connection-lost alert as a two-button dialog fragment and routes its clicks.
 * newInstance stores every display value in the arguments Bundle under keys from
 * BaseAlertDialog2Fragment, putting texts as CharSequence, and switches the close icon off. Left
 * and right clicks look for a host implementing AlertDialogConnectionLost.Listener.OnButtonClick,
 * parent fragment before activity, and hand this fragment to it. With no such host, the fragment
 * dismisses itself.
 */
package brivitia.common.dialog

import android.os.Bundle

import androidx.fragment.app.DialogFragment

import brivitia.common.utility.putInt

class AlertDialogConnectionLostFragment : BaseAlertDialog2Fragment() {

    companion object {

        fun newInstance(
            header: String? = "",
            massage: String? = "",
            buttonLeftText: String? = null,
            buttonLeftTextColor: Int? = null,
            buttonLeftBackgroundColor: Int? = null,
            buttonRightText: String? = null,
            buttonRightTextColor: Int? = null,
            buttonRightBackgroundColor: Int? = null,
            imageTop: Int? = null
        ): AlertDialogConnectionLostFragment {
            val dialogFragment = AlertDialogConnectionLostFragment()
            val args = Bundle()
            args.putCharSequence(dialogFragment.argAlertHeader, header)
            args.putCharSequence(dialogFragment.argAlertMessage, massage)
            args.putCharSequence(dialogFragment.argAlertButtonLeftText, buttonLeftText)
            args.putInt(dialogFragment.argAlertButtonLeftTextColor, buttonLeftTextColor)
            args.putInt(dialogFragment.argAlertButtonLeftTextBackgroundColor, buttonLeftBackgroundColor)
            args.putCharSequence(dialogFragment.argAlertButtonRightText, buttonRightText)
            args.putInt(dialogFragment.argAlertButtonRightTextColor, buttonRightTextColor)
            args.putInt(dialogFragment.argAlertButtonRightTextBackgroundColor, buttonRightBackgroundColor)
            args.putInt(dialogFragment.argAlertImageTop, imageTop)
            args.putParcelable(dialogFragment.argResponseAlert, null)
            args.putParcelable(dialogFragment.argCmdGrp3, null)
            // The close icon is switched off for this dialog, and onButtonCloseClick below does
            // nothing.
            args.putBoolean(dialogFragment.argShowCloseIcon, false)
            dialogFragment.arguments = args
            return dialogFragment
        }
    }

    //////////////////////////////////////////////////
    //// CLICK LISTENER

    override fun onButtonCloseClick() {}

    override fun onButtonLeftClick() {
        var listener: AlertDialogConnectionLost.Listener.OnButtonClick? = null

        try {
            // A host lacking the interface raises ClassCastException, which is caught so the
            // fallback dismiss runs instead.
            listener = (parentFragment ?: activity) as AlertDialogConnectionLost.Listener.OnButtonClick
        } catch (e: ClassCastException) {}

        if (listener != null) listener.onConnectionLostLeftClick(view, tag, this)
        else dismiss()
    }

    override fun onButtonRightClick() {
        var listener: AlertDialogConnectionLost.Listener.OnButtonClick? = null

        try {
            listener = (parentFragment ?: activity) as AlertDialogConnectionLost.Listener.OnButtonClick
        } catch (e: ClassCastException) {}

        // The upcast matches the right callback's DialogFragment parameter, while the left
        // callback receives this fragment as its own type.
        if (listener != null) listener.onConnectionLostRightClick(view, tag, this as DialogFragment)
        else dismiss()
    }
}
