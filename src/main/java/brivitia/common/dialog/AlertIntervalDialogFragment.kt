/*
 * Shows a short alert dialog and then dismisses it on its own after a set time. The factory
 * methods store the header, message, footer, interval and top-image resource in the arguments
 * bundle, and the private properties read them back from that bundle each time they are used.
 * viewCreated fills the views, hides each part that has no value, and starts the dismiss timer.
 * When the dialog is dismissed, onDismiss notifies the parent fragment or activity if it
 * implements AlertIntervalDialog.Listener.OnDialogDismiss.
 */
package brivitia.common.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import brivitia.common.R
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.getColorX
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView

// ---------------------------------------------------------------------------------------------
// Private property
// ---------------------------------------------------------------------------------------------

internal const val ARG_ALERT_HEADER: String = "ARG_ALERT_HEADER"

internal const val ARG_ALERT_MESSAGE: String = "ARG_ALERT_MESSAGE"

internal const val ARG_ALERT_FOOTER: String = "ARG_ALERT_FOOTER"

internal const val ARG_ALERT_IMAGE_TOP: String = "ARG_ALERT_IMAGE_TOP"

internal const val ARG_ALERT_INTERVAL: String = "ARG_ALERT_INTERVAL"

class AlertIntervalDialogFragment : BaseDialogFragment() {

    companion object {
        // ----------------------------------------------------------------
        // Public Methods
        // ----------------------------------------------------------------

        fun newInstance(
            header: String? = "",
            massage: String? = "",
            interval: Int? = null,
            @DrawableRes imageTop: Int? = null
        ): AlertIntervalDialogFragment {
            // Passes a null footer, so the footer view is always hidden for dialogs built through
            // this overload.
            return newInstance(header, massage, null, interval, imageTop)
        }

        fun newInstance(
            header: String? = "",
            massage: String? = "",
            footer: String? = "",
            interval: Int? = null,
            @DrawableRes imageTop: Int? = null
        ): AlertIntervalDialogFragment {
            val fragment = AlertIntervalDialogFragment()
            // The bundle is set before the puts because each put goes through the safe call on
            // arguments; without it, every value would be dropped.
            fragment.arguments = Bundle()
            fragment.arguments?.putString(ARG_ALERT_HEADER, header)
            fragment.arguments?.putString(ARG_ALERT_MESSAGE, massage)
            fragment.arguments?.putString(ARG_ALERT_FOOTER, footer)
            fragment.arguments?.putInt(ARG_ALERT_INTERVAL, interval)
            fragment.arguments?.putInt(ARG_ALERT_IMAGE_TOP, imageTop)
            return fragment
        }
    }

    // ----------------------------------------------------------------
    // Internal / Private Properties
    // ----------------------------------------------------------------

    private val header: String?
        get() = arguments?.getString(ARG_ALERT_HEADER)

    private val message: String?
        get() = arguments?.getString(ARG_ALERT_MESSAGE)

    private val footer: String?
        get() = arguments?.getString(ARG_ALERT_FOOTER)

    @get:DrawableRes
    private val imageTop: Int?
        get() = arguments?.getIntOrNull(ARG_ALERT_IMAGE_TOP)

    /**
     * A null interval makes the dismiss timer in viewCreated fall back to 1500 ms.
     */
    private val interval: Int?
        get() = arguments?.getIntOrNull(ARG_ALERT_INTERVAL)

    // ---------------------------------------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------------------------------------

    override fun setWidgetEvent() {

    }

    // ---------------------------------------------------------------------------------------------
    // BaseDialogFragment override methods
    // ---------------------------------------------------------------------------------------------

    override fun getBackgroundColor(): Int {
        // Tries the themed colour first, then the plain resource colour, then transparent, so a
        // missing theme or a null context still yields a colour.
        return context.getColorResourceTheme(R.color.color12) ?: context?.getColorX(R.color.color12) ?: Color.TRANSPARENT
    }

    override fun initial() {

    }

    override fun onDismiss(dialog: DialogInterface) {
        var listener: AlertIntervalDialog.Listener.OnDialogDismiss? = null
        try {
            // The parent fragment takes priority over the activity. If the chosen host does not
            // implement the listener, the safe cast gives null and no callback is made.
            listener = (parentFragment ?: activity) as? AlertIntervalDialog.Listener.OnDialogDismiss
        } catch (exception: ClassCastException) {
        }
        // This passes the fragment's own dialog, not the dialog parameter. It runs before
        // super.onDismiss, so the host is notified while the fragment is still in its dismiss
        // step.
        listener?.onAlertIntervalDialogDismissClick(view, tag, this.dialog)
        super.onDismiss(dialog)
    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        // The root is looked up in the fragment's current view. When that lookup gives null, the
        // layout is inflated with no parent.
        return inflater.inflate(
            R.layout.dialog_alert_interval_dialog_fragment,
            view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout)
        )
    }

    override fun viewCreated(savedInstanceState: Bundle?) {
        super.viewCreated(savedInstanceState)

        val header = header
        view?.findViewById<XTextView?>(R.id.textView_Header)?.apply {
            this.text = header
            // Null and the empty default "" are treated the same, so a header left at its default
            // takes no space in the layout.
            this.visibility = if (header.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        val message = message
        view?.findViewById<XTextView?>(R.id.textView_Message)?.apply {
            this.text = message
            this.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        imageTop?.let {
            view?.findViewById<XImageView?>(R.id.imageView_Top)?.setImageResourceTheme(it)
        }
        // This is set outside the let block, so a missing image resource hides the view and a
        // present one shows it.
        view?.findViewById<XImageView?>(R.id.imageView_Top)?.visibility = if (imageTop == null) View.GONE else View.VISIBLE

        val footer = footer
        view?.findViewById<XTextView?>(R.id.textView_Footer)?.apply {
            this.text = footer
            this.visibility = if (footer.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        // CountDownTimer to dismiss.
        object : CountDownTimer(interval?.toLong() ?: 1500, 1000) {
            // This is called after the interval is over
            override fun onFinish() {
                // This fires once the full interval has passed, for example after 3000 ms when
                // interval is 3000, or after 1500 ms when no interval was given. The 1000 ms ticks
                // do nothing. If the fragment no longer has a dialog, nothing is dismissed.
                dialog?.dismiss()
            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }.start()
    }
}
