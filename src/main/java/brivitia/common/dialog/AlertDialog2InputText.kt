/*
 * Builds and shows a two-button alert dialog fragment that also holds a text input with initial
 * text and hint. Builder keeps header, message, input text, hint, left and right button texts and
 * colours, top image and cancelability. build passes them positionally to
 * AlertDialog2InputTextFragment.newInstance and sets isCancelable on the result. show adds the
 * fragment under a tag, and the host's listener receives that tag together with the entered text
 * when a button is pressed or the dialog is cancelled.
 */
package brivitia.common.dialog

import android.app.Dialog
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentManager

//////////////////////////////////////////////////
//// CONST

private const val TAG_ALERT_DIALOG_2_INPUT_TEXT = "TAG_ALERT_DIALOG_2_INPUT_TEXT"

@Suppress("SameParameterValue")
class AlertDialog2InputText {

    /**
     * Listener
     */
    class Listener {
        /**
         * Each callback carries the current input as text alongside the tag. Left and right
         * default to dismissing the dialog, while cancel does nothing because the dialog is
         * already closing.
         */
        interface OnButtonClick {
            fun onAlertDialog2InputTextButtonLeftClick(v: View?, text: String?, tag: String?, dialog: Dialog?) {
                dialog?.dismiss()
            }

            fun onAlertDialog2InputTextCancel(v: View?, text: String?, tag: String?, dialog: Dialog?) {
            }

            fun onAlertDialog2InputTextButtonRightClick(v: View?, text: String?, tag: String?, dialog: Dialog?) {
                dialog?.dismiss()
            }
        }
    }

    /**
     * Builder
     */
    class Builder() {

        /**
         * Unlike AlertDialog2, every text here is a String, so Spanned or other CharSequence text
         * cannot be passed.
         */
        private var header: String? = ""
        private var message: String? = ""
        private var inputTextText: String? = ""
        private var inputTextHint: String? = ""
        private var buttonLeftText: String? = ""
        private var buttonRightText: String? = ""

        private var imageTop: Int? = null
        private var buttonLeftTextColor: Int? = null
        private var buttonLeftBackgroundColor: Int? = null
        private var buttonRightTextColor: Int? = null
        private var buttonRightBackgroundColor: Int? = null
        private var isCancelable = true

        /**
         * Omitted arguments become null and replace the empty defaults above. inputTextText is the
         * text the field starts with, inputTextHint the hint shown while it is empty.
         */
        constructor(
                header: String? = null,
                message: String? = null,
                inputTextText: String? = null,
                inputTextHint: String? = null,
                buttonLeftText: String? = null,
                buttonRightText: String? = null) : this() {
            this.header = header
            this.message = message
            this.inputTextText = inputTextText
            this.inputTextHint = inputTextHint
            this.buttonLeftText = buttonLeftText
            this.buttonRightText = buttonRightText
        }

        fun setButtonLeftBackgroundColor(@ColorRes buttonLeftBackgroundColor: Int?): Builder {
            this.buttonLeftBackgroundColor = buttonLeftBackgroundColor
            return this
        }

        fun setButtonLeftText(buttonLeftText: String?): Builder {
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

        fun setButtonRightText(buttonRightText: String?): Builder {
            this.buttonRightText = buttonRightText
            return this
        }

        fun setButtonRightTextColor(@ColorRes buttonRightTextColor: Int?): Builder {
            this.buttonRightTextColor = buttonRightTextColor
            return this
        }

        fun setHeader(header: String?): Builder {
            this.header = header
            return this
        }

        fun setImageTop(@DrawableRes imageTop: Int?): Builder {
            this.imageTop = imageTop
            return this
        }

        /**
         * Sets only the hint; the field's starting content comes from setInputTextText.
         */
        fun setInputTextHint(inputTextHint: String?): Builder {
            this.inputTextHint = inputTextHint
            return this
        }

        fun setInputTextText(inputTextText: String?): Builder {
            this.inputTextText = inputTextText
            return this
        }

        /**
         * A null argument falls back to true, so cancelling with back or an outside tap stays
         * allowed unless false is passed.
         */
        fun setIsCancelable(isCancelable: Boolean?): Builder {
            this.isCancelable = isCancelable ?: true
            return this
        }

        fun setMessage(message: String?): Builder {
            this.message = message
            return this
        }

        // Build
        fun build(): AlertDialog2InputTextFragment {
            // The arguments are positional and must match the newInstance order: header, message,
            // input text and hint, left button group, right button group, image. There is no close
            // icon option for this dialog.
            val fragment = AlertDialog2InputTextFragment.newInstance(header, message,
                    inputTextText, inputTextHint,
                    buttonLeftText, buttonLeftTextColor, buttonLeftBackgroundColor,
                    buttonRightText, buttonRightTextColor, buttonRightBackgroundColor,
                    imageTop)
            fragment.isCancelable = this.isCancelable
            return fragment
        }

        /**
         * With no tag, "TAG_ALERT_DIALOG_2_INPUT_TEXT" is used, so a host showing several input
         * dialogs must pass distinct tags to tell their callbacks apart. The commit runs
         * synchronously and allows state loss, so a dialog shown after the host saved its state
         * may not survive recreation.
         */
        fun show(manager: FragmentManager, tag: String? = null) {
            val fragmentTransaction = manager.beginTransaction()
            fragmentTransaction.add(build(), tag ?: "TAG_ALERT_DIALOG_2_INPUT_TEXT")
            fragmentTransaction.commitNowAllowingStateLoss()
        }
    }
}
