/*
 * Builds and shows a two-button alert dialog fragment with an optional close icon. Builder holds
 * header, message, left and right button texts and colours, top image, close-icon flag and
 * cancelability. build passes them positionally to AlertDialog2Fragment.newInstance and sets
 * isCancelable. show adds the fragment under a tag that is handed back to the host's OnButtonClick
 * callbacks, letting one host tell several dialogs apart.
 */
package brivitia.common.dialog

import android.app.Dialog
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentManager

//////////////////////////////////////////////////
//// CONST

private const val TAG_ALERT_DIALOG_2 = "TAG_ALERT_DIALOG_2"

class AlertDialog2 {

    /**
     * Listener
     */
    class Listener {
        /**
         * Left, right and close default to dismissing the dialog. Cancel does nothing by default,
         * because it is reported when the dialog is already being cancelled.
         */
        interface OnButtonClick {
            fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
                dialog?.dismiss()
            }

            fun onAlertDialog2Cancel(v: View?, tag: String?, dialog: Dialog?) {
            }

            fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
                dialog?.dismiss()
            }

            fun onAlertDialog2Close(v: View?, tag: String?, dialog: Dialog?) {
                dialog?.dismiss()
            }
        }
    }

    /**
     * Builder
     */
    class Builder() {

        /**
         * The no-argument constructor keeps these empty texts, while the secondary constructor
         * replaces omitted texts with null and showCloseIcon with false.
         */
        private var header: CharSequence? = ""
        private var message: CharSequence? = ""
        private var buttonLeftText: CharSequence? = ""
        private var buttonRightText: CharSequence? = ""
        private var showCloseIcon: Boolean = false

        private var imageTop: Int? = null
        private var buttonLeftTextColor: Int? = null
        private var buttonLeftBackgroundColor: Int? = null
        private var buttonRightTextColor: Int? = null
        private var buttonRightBackgroundColor: Int? = null
        private var isCancelable = true

        /**
         * Header and message can be given positionally, as in Builder("", message); colours and
         * image must be set through the setters.
         */
        constructor(
                header: CharSequence? = null,
                message: CharSequence? = null,
                buttonLeftText: CharSequence? = null,
                buttonRightText: CharSequence? = null,
                showCloseIcon : Boolean = false) : this() {
            this.header = header
            this.message = message
            this.buttonLeftText = buttonLeftText
            this.buttonRightText = buttonRightText
            this.showCloseIcon = showCloseIcon
        }

        fun setButtonLeftBackgroundColor(@ColorRes buttonLeftBackgroundColor: Int?): Builder {
            this.buttonLeftBackgroundColor = buttonLeftBackgroundColor
            return this
        }

        fun setButtonLeftText(buttonLeftText: CharSequence?): Builder {
            this.buttonLeftText = buttonLeftText
            return this
        }

        fun setButtonLeftTextColor(@ColorRes buttonLeftTextColor: Int?): Builder {
            this.buttonLeftTextColor = buttonLeftTextColor
            return this
        }

        fun setButtonRightBackgroundColor(@ColorRes buttonRightBackgroundColor: Int?): Builder {
            this.buttonRightBackgroundColor = buttonRightBackgroundColor
            return this
        }

        fun setButtonRightText(buttonRightText: CharSequence?): Builder {
            this.buttonRightText = buttonRightText
            return this
        }

        fun setButtonRightTextColor(@ColorRes buttonRightTextColor: Int?): Builder {
            this.buttonRightTextColor = buttonRightTextColor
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
         * A null argument falls back to true.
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
        fun build(): AlertDialog2Fragment {
            // The arguments are positional, so their order must match the newInstance parameter
            // list exactly: left text, colour and background, then the same for the right button,
            // then image and close icon.
            val fragment = AlertDialog2Fragment.newInstance(header, message,
                    buttonLeftText, buttonLeftTextColor, buttonLeftBackgroundColor,
                    buttonRightText, buttonRightTextColor, buttonRightBackgroundColor,
                    imageTop, showCloseIcon)
            fragment.isCancelable = this.isCancelable
            return fragment
        }

        /**
         * Without a tag, "TAG_ALERT_DIALOG_2" is used. Hosts that tell dialogs apart by tag, as
         * the document listing sheet does, must always pass one. The commit is synchronous and
         * tolerates an already-saved state, at the risk of losing the dialog on recreation.
         */
        fun show(manager: FragmentManager, tag: String? = null) {
            val fragmentTransaction = manager.beginTransaction()
            fragmentTransaction.add(build(), tag ?: "TAG_ALERT_DIALOG_2")
            fragmentTransaction.commitNowAllowingStateLoss()
        }
    }
}
