package brivitia.common.dialog

import android.app.Dialog
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentManager

private const val TAG_SYSTEM_DIALOG = "TAG_SYSTEM_DIALOG"

/** Creates [SystemDialogFragment] instances and shows them. */
class SystemDialog {

    /** Listener interface for [SystemDialog]. */
    class Listener {
        /** Implemented by the host to get notified of button clicks. */
        interface OnButtonClick {
            /**
             * A callback to inform the host that the system alert's button was clicked.
             *
             * @param v The dialog fragment's view, if any.
             * @param tag The alert dialog's fragment tag.
             * @param dialog The alert dialog that was created.
             */
            fun onSystemDialogButtonClick(v: View?, tag: String?, dialog: Dialog?) {
                // The default implementation only dismisses the dialog, so a host that overrides
                // it must dismiss the dialog itself if it should close.
                dialog?.dismiss()
            }
        }
    }

    /** Builder to create [SystemDialogFragment] instances. */
    class Builder() {

        private var buttonBackgroundColor: Int? = null
        private var buttonTextColor: Int? = null
        private var imageTop: Int? = null
        /**
         * Builder() with no arguments keeps these initial values, while the secondary constructor
         * replaces all three and stores null for any omitted argument.
         */
        private var header: String? = ""
        private var message: String? = ""
        private var buttonText: String? = ""
        private var isCancelable: Boolean = true

        /**
         * @param header The alert message's header text.
         * @param message The alert message.
         * @param buttonText The alert button's text.
         */
        constructor(
            header: String? = null,
            message: String? = null,
            buttonText: String? = null,
        ) : this() {
            this.header = header
            this.message = message
            this.buttonText = buttonText
        }

        /**
         * @param color The alert button's background color resource.
         */
        fun setButtonBackgroundColor(
            @ColorRes color: Int?,
        ) = apply {
            this.buttonBackgroundColor = color
        }

        /**
         * @param text The alert button text.
         */
        fun setButtonText(
            text: String?,
        ) = apply {
            this.buttonText = text
        }

        /**
         * @param color The alert button's text color resource.
         */
        fun setButtonTextColor(
            @ColorRes color: Int?,
        ) = apply {
            this.buttonTextColor = color
        }

        /**
         * @param text The alert message's header text.
         */
        fun setHeader(
            text: String?,
        ) = apply {
            this.header = text
        }

        /**
         * @param drawableRes The alert message's image drawable to be
         * displayed above the header text.
         */
        fun setImageTop(
            @DrawableRes drawableRes: Int?,
        ) = apply {
            this.imageTop = drawableRes
        }

        /**
         * @param b System alert dialogs are cancelable (dismissed when the
         * user presses the back button) by default. You can override this
         * behavior by setting this parameter; `null` keeps the default.
         * @return This builder.
         */
        fun setIsCancelable(
            b: Boolean?
        ) = apply {
            // Passing null restores the default, so the dialog stays cancelable.
            this.isCancelable = b ?: true
        }

        /**
         * @param text The alert message's text.
         */
        fun setMessage(
            text: String?,
        ) = apply {
            this.message = text
        }

        /**
         * Shows the alert dialog.
         *
         * @param manager [FragmentManager] used to create and show the [DialogFragment].
         * @param tag Specifies the tag used to retrieve the fragment using
         * [FragmentManager.findFragmentByTag].
         */
        fun show(manager: FragmentManager, tag: String? = null) {
            val fragment = build()
            val transaction = manager.beginTransaction()
            // Without a tag every dialog uses the shared TAG_SYSTEM_DIALOG, so two untagged
            // dialogs cannot be told apart with findFragmentByTag.
            val fragmentTag = if (tag != null) {
                tag
            } else {
                TAG_SYSTEM_DIALOG
            }
            transaction.add(fragment, fragmentTag)
            // The commit runs synchronously, so the fragment can be found by tag as soon as show
            // returns. Allowing state loss lets it run after the host saved its state, but the
            // dialog may then be missing after recreation.
            transaction.commitNowAllowingStateLoss()
        }

        fun build(): SystemDialogFragment {
            val fragment = SystemDialogFragment.newInstance(
                header,
                message,
                buttonText,
                buttonTextColor,
                buttonBackgroundColor,
                imageTop,
            )
            // This is set on the fragment rather than in its arguments, and DialogFragment applies
            // it to the dialog it creates.
            fragment.isCancelable = isCancelable
            return fragment
        }
    }
}
