/*
 * Builds and shows a single-button alert dialog fragment. Builder collects the header, message,
 * button text, colours, top image and cancelability, then build hands them to
 * AlertDialogFragment.newInstance and applies isCancelable to the fragment. show adds that
 * fragment to a FragmentManager under a tag, which a host can compare in its OnButtonClick
 * callback to tell dialogs apart.
 */
package brivitia.common.dialog

import android.app.Dialog
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentManager

//////////////////////////////////////////////////
//// CONST

private const val TAG_ALERT_DIALOG = "TAG_ALERT_DIALOG"

class AlertDialog {

    /**
     * Listener
     */
    class Listener {
        /**
         * Default implementation only dismisses the dialog, so implementers override it just to
         * add behaviour.
         */
        interface OnButtonClick {
            fun onAlertDialogButtonClick(v: View?, tag: String?, dialog: Dialog?) {
                dialog?.dismiss()
            }
        }
    }

    /**
     * Builder
     */
    class Builder() {

        /**
         * These empty defaults apply only with the no-argument constructor; the secondary
         * constructor overwrites them with null for omitted arguments.
         */
        private var header: CharSequence? = ""
        private var message: CharSequence? = ""
        private var buttonText: CharSequence? = ""

        private var imageTop: Int? = null
        private var buttonTextColor: Int? = null
        private var buttonBackgroundColor: Int? = null
        private var isCancelable = true

        constructor(
                header: CharSequence? = null,
                message: CharSequence? = null,
                buttonText: CharSequence? = null) : this() {
            this.header = header
            this.message = message
            this.buttonText = buttonText
        }

        fun setButtonBackgroundColor(@ColorRes buttonBackgroundColor: Int?): Builder {
            this.buttonBackgroundColor = buttonBackgroundColor
            return this
        }

        fun setButtonText(buttonText: CharSequence?): Builder {
            this.buttonText = buttonText
            return this
        }

        fun setButtonTextColor(@ColorRes buttonTextColor: Int?): Builder {
            this.buttonTextColor = buttonTextColor
            return this
        }

        fun setHeader(header: CharSequence?): Builder {
            this.header = header
            return this
        }

        fun setImageTop(@DrawableRes imageTop: Int?): Builder {
            this.imageTop = imageTop
            return this
        }

        /**
         * A null argument falls back to true, so the dialog stays cancelable unless false is
         * passed explicitly.
         */
        fun setIsCancelable(isCancelable: Boolean?): Builder {
            this.isCancelable = isCancelable ?: true
            return this
        }

        fun setMessage(message: CharSequence?): Builder {
            this.message = message
            return this
        }

        // Build
        fun build(): AlertDialogFragment {
            // Colours and image are resource ids, or null when they were never set.
            val fragment = AlertDialogFragment.newInstance(header, message, buttonText,
                    buttonTextColor, buttonBackgroundColor, imageTop)
            fragment.isCancelable = this.isCancelable
            return fragment
        }

        /**
         * With no tag, "TAG_ALERT_DIALOG" is used. The transaction runs synchronously and does not
         * throw when the manager's state is already saved, so the dialog may be lost if the host
         * is recreated.
         */
        fun show(manager: FragmentManager, tag: String? = null) {
            val fragmentTransaction = manager.beginTransaction()
            fragmentTransaction.add(build(), tag ?: "TAG_ALERT_DIALOG")
            fragmentTransaction.commitNowAllowingStateLoss()
        }
    }
}
