/*
 * Offers a fluent builder for the connection-lost alert, together with the callback interface its
 * buttons report to. Setters fill the builder's fields and return the builder for chaining. build
 * turns those fields into an AlertDialogConnectionLostFragment through its newInstance and copies
 * the cancelable flag onto it. show adds a freshly built fragment to a FragmentManager and commits
 * at once. The fragment then looks for a host implementing Listener.OnButtonClick, whose default
 * bodies dismiss the dialog, so a host overrides only the clicks it cares about.
 */
package brivitia.common.dialog

import android.view.View

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

//////////////////////////////////////////////////
//// CONST

private const val TAG_ALERT_DIALOG_CONNECTION_LOST = "TAG_ALERT_DIALOG_CONNECTION_LOST"

class AlertDialogConnectionLost {

    class Builder {

        private var header: String? = ""
        private var message: String? = ""
        private var buttonLeftText: String? = ""
        private var buttonLeftTextColor: Int? = null
        private var buttonLeftBackgroundColor: Int? = null
        private var buttonRightText: String? = ""
        private var buttonRightTextColor: Int? = null
        private var buttonRightBackgroundColor: Int? = null
        private var imageTop: Int? = null
        private var isCancelable: Boolean = true

        //////////////////////////////////////////////////
        //// CONSTRUCTOR

        constructor()
        /**
         * Builder() with no arguments resolves to the empty constructor and keeps the empty-string
         * defaults. This constructor, even with arguments left out, sets each omitted text to
         * null.
         */
        constructor(
            header: String? = null,
            message: String? = null,
            buttonLeftText: String? = null,
            buttonRightText: String? = null
        ) : this() {
            this.header = header
            this.message = message
            this.buttonLeftText = buttonLeftText
            this.buttonRightText = buttonRightText
        }

        //////////////////////////////////////////////////
        //// FUNCTION

        fun build() = AlertDialogConnectionLostFragment.newInstance(
            header, message,
            buttonLeftText, buttonLeftTextColor, buttonLeftBackgroundColor,
            buttonRightText, buttonRightTextColor, buttonRightBackgroundColor, imageTop
        ).apply {
            // Cancelability is a DialogFragment property rather than a Bundle argument, so it is
            // applied after newInstance to each newly built fragment.
            this.isCancelable = this@Builder.isCancelable
        }

        fun setButtonLeftBackgroundColor(color: Int?): Builder {
            this.buttonLeftBackgroundColor = color
            return this
        }

        fun setButtonLeftText(text: String?): Builder {
            this.buttonLeftText = text
            return this
        }

        fun setButtonLeftTextColor(color: Int?): Builder {
            this.buttonLeftTextColor = color
            return this
        }

        fun setButtonRightBackgroundColor(color: Int?): Builder {
            this.buttonRightBackgroundColor = color
            return this
        }

        fun setButtonRightText(text: String?): Builder {
            this.buttonRightText = text
            return this
        }

        fun setButtonRightTextColor(color: Int?): Builder {
            this.buttonRightTextColor = color
            return this
        }

        fun setHeader(text: String?): Builder {
            this.header = text
            return this
        }

        fun setImageTop(drawableRes: Int?): Builder {
            this.imageTop = drawableRes
            return this
        }

        /**
         * Null falls back to true, the same as the initial value, so passing null never makes the
         * dialog non-cancelable.
         */
        fun setIsCancelable(cancelable: Boolean?): Builder {
            this.isCancelable = cancelable ?: true
            return this
        }

        fun setMessage(text: String?): Builder {
            this.message = text
            return this
        }

        /**
         * Each call builds a new fragment, so calling show twice adds two dialogs.
         * commitNowAllowingStateLoss runs the transaction synchronously and does not throw if the
         * host's state is already saved, but then the addition can be lost on restore.
         */
        fun show(manager: FragmentManager, tag: String? = null) {
            val transaction: FragmentTransaction = manager.beginTransaction()
            // Lookups by tag must use this same literal when no tag is given. The matching
            // constant TAG_ALERT_DIALOG_CONNECTION_LOST above holds the same text.
            transaction.add(this.build(), tag ?: "TAG_ALERT_DIALOG_CONNECTION_LOST")
            transaction.commitNowAllowingStateLoss()
        }
    }

    class Listener {

        interface OnButtonClick {
            /**
             * Because the default bodies dismiss, a host that implements the interface without
             * overriding a method keeps plain close behavior. The left callback receives the
             * concrete fragment type, while the right one receives only DialogFragment.
             */
            fun onConnectionLostLeftClick(v: View?, tag: String?, dialog: AlertDialogConnectionLostFragment?) { dialog?.dismiss() }
            fun onConnectionLostRightClick(v: View?, tag: String?, dialog: DialogFragment?) { dialog?.dismiss() }
        }
    }
}
