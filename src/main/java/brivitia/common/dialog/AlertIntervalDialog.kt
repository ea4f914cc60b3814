/*
 * Provides a builder and a dismiss callback for an alert that holds an interval value alongside a
 * header, message, footer and top image. Setters store values and return the builder. build passes
 * them to AlertIntervalDialogFragment.newInstance and sets the cancelable flag on the result. show
 * adds that fragment under a tag and commits right away. The Listener interface's default body
 * dismisses the given Dialog, so a host can implement it without overriding anything.
 */
package brivitia.common.dialog

import android.app.Dialog
import android.view.View

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

// ---------------------------------------------------------------------------------------------
// Private property
// ---------------------------------------------------------------------------------------------

internal const val TAG_ALERT_INTERVAL_DIALOG = "TAG_ALERT_INTERVAL_DIALOG"

class AlertIntervalDialog {

    class Listener {

        interface OnDialogDismiss {
            fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
                dialog?.dismiss()
            }
        }
    }

    class Builder {

        private var header: String? = ""
        private var message: String? = ""
        private var footer: String? = ""
        private var imageTop: Int? = null
        private var isCancelable: Boolean = true
        private var interval: Int? = null

        //////////////////////////////////////////////////
        //// CONSTRUCTOR

        constructor()
        /**
         * This form leaves footer at its initial empty string, while the four-argument form below
         * always sets it, to null when omitted.
         */
        constructor(
            header: String? = null,
            message: String? = null,
            interval: Int? = null
        ) : this() {
            this.header = header
            this.message = message
            this.interval = interval
        }
        constructor(
            header: String? = null,
            message: String? = null,
            footer: String? = null,
            interval: Int? = null
        ) : this() {
            this.header = header
            this.message = message
            this.footer = footer
            this.interval = interval
        }

        //////////////////////////////////////////////////
        //// FUNCTION

        fun build() = AlertIntervalDialogFragment.newInstance(
            header, message,
            footer, interval, imageTop
        ).apply {
            // Copied after newInstance, so every fragment built carries the builder's current
            // flag. After setIsCancelable(null), the flag is true.
            this.isCancelable = this@Builder.isCancelable
        }

        fun setFooter(text: String?): Builder {
            this.footer = text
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

        fun setInterval(value: Int?): Builder {
            this.interval = value
            return this
        }

        fun setIsCancelable(cancelable: Boolean?): Builder {
            this.isCancelable = cancelable ?: true
            return this
        }

        fun setMessage(text: String?): Builder {
            this.message = text
            return this
        }

        fun show(manager: FragmentManager, tag: String? = null) {
            val transaction: FragmentTransaction = manager.beginTransaction()
            // When no tag is passed, this falls back to the same text as
            // TAG_ALERT_INTERVAL_DIALOG. commitNowAllowingStateLoss adds the dialog synchronously,
            // even after the host has saved its state.
            transaction.add(this.build(), tag ?: "TAG_ALERT_INTERVAL_DIALOG")
            transaction.commitNowAllowingStateLoss()
        }
    }
}
