/*
 * Builds a two-button alert dialog whose content is read wholly from the fragment arguments. A
 * caller configures an instance through setNewInstance, which packs the following into a Bundle
 * under the key strings below: header, message, button texts and colours, a top image id, two
 * parcelables and a close-icon flag. viewCreated later reads each value back through the private
 * getters and applies it to the inflated layout. Clicks are wired in setWidgetEvent to three
 * abstract handlers that subclasses implement. Arguments have to be set before the view is
 * created, because viewCreated applies only what they hold at that point.
 */
package brivitia.common.dialog

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import brivitia.common.R
import brivitia.common.api.BaseResponseAlert
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.getColorX
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.margin
import brivitia.common.utility.putInt
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView

/**
 * Base Popup Dialog2
 *
 * */
abstract class BaseAlertDialog2Fragment : BaseDialogFragment() {
    @PublishedApi internal val argAlertHeader = "argAlertHeader"
    @PublishedApi internal val argAlertMessage = "argAlertMessage"
    @PublishedApi internal val argAlertButtonLeftText = "argAlertButtonLeftText"
    @PublishedApi internal val argAlertButtonLeftTextColor = "argAlertButtonLeftTextColor"
    /**
     * Despite its name, this key holds the left button's background colour, not a text colour; the
     * right-button counterpart below works the same way.
     */
    @PublishedApi internal val argAlertButtonLeftTextBackgroundColor = "argAlertButtonLeftTextBackgroundColor"
    @PublishedApi internal val argAlertButtonRightText = "argAlertButtonRightText"
    @PublishedApi internal val argAlertButtonRightTextColor = "argAlertButtonRightTextColor"
    @PublishedApi internal val argAlertButtonRightTextBackgroundColor = "argAlertButtonRightTextBackgroundColor"
    @PublishedApi internal val argAlertImageTop = "argAlertImageTop"
    @PublishedApi internal val argResponseAlert = "argResponseAlert"
    @PublishedApi internal val argCmdGrp3 = "argCmdGrp3"
    @PublishedApi internal val argShowCloseIcon = "argShowCloseIcon"

    override fun initial() {}

    override fun getBackgroundColor(): Int {
        // Tries the themed colour first, then the plain resource colour, and ends at 0 (fully
        // transparent) when there is no context.
        return getColorResourceTheme(context, R.color.color12) ?: context?.getColorX(R.color.color12) ?: 0
    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_alert_dialog_2_fragment, null)
    }

    override fun setWidgetEvent() {
        // Each of the three views forwards its click to an abstract handler, so what a click does
        // is entirely up to the subclass.
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onButtonLeftClick()
            }
        })
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonRight).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onButtonRightClick()
            }
        })
        requireView().findViewById<XImageView>(R.id.imageView_Button_Close).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onButtonCloseClick()
            }
        })
    }

    override fun viewCreated(savedInstanceState: Bundle?) {
        super.viewCreated(savedInstanceState)
        // Header and message are hidden when absent or empty. setNewInstance defaults both to an
        // empty string, so they appear only when a caller passes text.
        val header = getHeader()
        requireView().findViewById<XTextView>(R.id.textView_Header).text = header
        requireView().findViewById<XTextView>(R.id.textView_Header).visibility = if (header.isNullOrEmpty()) View.GONE else View.VISIBLE

        val message = getMessage()
        requireView().findViewById<XTextView>(R.id.textView_Message).text = message
        requireView().findViewById<XTextView>(R.id.textView_Message).visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE

        val buttonLeftText = getButtonLeftText()
        // A null button text keeps whatever text the layout already gives this view. The following
        // auto-size call then scales the label uniformly to fit.
        requireView().findViewById<XTextView>(R.id.textView_ButtonTextLeft).text = buttonLeftText ?: requireView().findViewById<XTextView>(R.id.textView_ButtonTextLeft).text
        TextViewCompat.setAutoSizeTextTypeWithDefaults(requireView().findViewById<XTextView>(R.id.textView_ButtonTextLeft), TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)

        val buttonLeftTextColor = getButtonLeftTextColor()
        // The text colour is overridden only when one was stored; otherwise the layout's colour
        // stays.
        if (buttonLeftTextColor != null) {
            requireView().findViewById<XTextView>(R.id.textView_ButtonTextLeft).setTextColor(buttonLeftTextColor)
        }

        val buttonRightText = getButtonRightText()
        requireView().findViewById<XTextView>(R.id.textView_ButtonTextRight).text = buttonRightText ?: requireView().findViewById<XTextView>(R.id.textView_ButtonTextRight).text
        TextViewCompat.setAutoSizeTextTypeWithDefaults(requireView().findViewById<XTextView>(R.id.textView_ButtonTextRight), TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
        // The close icon shows only when the stored flag is true. getShowCloseIcon yields false
        // when there are no arguments.
        requireView().findViewById<XImageView>(R.id.imageView_Button_Close).visibility = if (getShowCloseIcon()) View.VISIBLE else View.GONE

        val buttonRightTextColor = getButtonRightTextColor()
        if (buttonRightTextColor != null) {
            requireView().findViewById<XTextView>(R.id.textView_ButtonTextRight).setTextColor(buttonRightTextColor)
        }

        val shapeDawableLeftButton = GradientDrawable()
        // The fill colour resolves in order: the caller's colour, then themed color6, then plain
        // color6, then 0.
        shapeDawableLeftButton.setColor(getButtonLeftBackgroundColor() ?: context?.let { getColorResourceTheme(it, R.color.color6) } ?: context?.getColorX(R.color.color6) ?: 0)
        shapeDawableLeftButton.shape = GradientDrawable.RECTANGLE
        // GradientDrawable reads radii as x/y pairs for top-left, top-right, bottom-right and
        // bottom-left. Only indices 6 and 7 are set, so only the bottom-left corner is rounded, by
        // 10 pixels.
        shapeDawableLeftButton.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 10f, 10f)
        // A zero-width stroke draws no outline.
        shapeDawableLeftButton.setStroke(0, 0)
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft).background = shapeDawableLeftButton

        val shapeDawableRightButton = GradientDrawable()
        shapeDawableRightButton.setColor(getButtonRightBackgroundColor() ?: context?.let { getColorResourceTheme(it, R.color.color3) } ?: context?.getColorX(R.color.color3) ?: 0)
        shapeDawableRightButton.shape = GradientDrawable.RECTANGLE
        // Here indices 4 and 5 round only the bottom-right corner, mirroring the left button.
        shapeDawableRightButton.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 10f, 10f, 0f, 0f)
        shapeDawableRightButton.setStroke(0, 0)
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonRight).background = shapeDawableRightButton

        // The top image is set and shown only when a resource id was stored; otherwise the view is
        // hidden.
        val imageTop = getImageTop()
        if (imageTop != null) {
            requireView().findViewById<XImageView>(R.id.imageView_Top).setImageResourceTheme(imageTop)
        }

        requireView().findViewById<XImageView>(R.id.imageView_Top).visibility = if (imageTop == null) View.GONE else View.VISIBLE

        // When neither the header nor the top image is visible, the message is the first content,
        // so it gets a top margin of 26 through the margin helper.
        if (requireView().findViewById<XTextView>(R.id.textView_Header).visibility == View.GONE && requireView().findViewById<XImageView>(R.id.imageView_Top).visibility == View.GONE) {
            requireView().findViewById<XTextView>(R.id.textView_Message).margin(top = 26f)
        }
    }

    /**
     * Stores every option in a fresh Bundle and assigns it as arguments, replacing any earlier
     * ones, then returns this cast to T for chaining. Because T is reified, the cast is checked
     * and throws ClassCastException if this instance is not a T. The massage parameter fills the
     * message key. Nullable ints go through the putInt extension and are read back with
     * getIntOrNull.
     */
    inline fun <reified T : BaseAlertDialog2Fragment> setNewInstance(
        header: CharSequence = "",
        massage: CharSequence = "",
        buttonLeftText: CharSequence? = null,
        buttonLeftTextColor: Int? = null,
        buttonLeftBackgroundColor: Int? = null,
        buttonRightText: CharSequence? = null,
        buttonRightTextColor: Int? = null,
        buttonRightBackgroundColor: Int? = null,
        imageTop: Int? = null,
        responseAlert: BaseResponseAlert? = null,
        cmdGrp3: BaseCmdGrp3? = null,
        showCloseIcon: Boolean = false
    ):T{
        val bundle = Bundle()
        bundle.putCharSequence(argAlertHeader, header)
        bundle.putCharSequence(argAlertMessage, massage)
        bundle.putCharSequence(argAlertButtonLeftText, buttonLeftText)
        bundle.putInt(argAlertButtonLeftTextColor, buttonLeftTextColor)
        bundle.putInt(argAlertButtonLeftTextBackgroundColor, buttonLeftBackgroundColor)
        bundle.putCharSequence(argAlertButtonRightText, buttonRightText)
        bundle.putInt(argAlertButtonRightTextColor, buttonRightTextColor)
        bundle.putInt(argAlertButtonRightTextBackgroundColor, buttonRightBackgroundColor)
        bundle.putInt(argAlertImageTop, imageTop)
        bundle.putParcelable(argResponseAlert, responseAlert)
        bundle.putParcelable(argCmdGrp3, cmdGrp3)
        bundle.putBoolean(argShowCloseIcon,showCloseIcon)
        arguments = bundle

        return this as T
    }

    /**
     * Invoked from the listeners set in setWidgetEvent; each subclass supplies the action for its
     * button.
     */
    abstract fun onButtonLeftClick()
    abstract fun onButtonRightClick()
    abstract fun onButtonCloseClick()

    /**
     * Each getter returns null when no arguments were set, and viewCreated treats that like an
     * unset option.
     */
    private fun getHeader() = arguments?.getCharSequence(argAlertHeader)
    private fun getMessage() = arguments?.getCharSequence(argAlertMessage)
    private fun getButtonLeftText() = arguments?.getCharSequence(argAlertButtonLeftText)
    private fun getButtonLeftBackgroundColor() = arguments?.getIntOrNull(argAlertButtonLeftTextBackgroundColor)
    private fun getButtonLeftTextColor() = arguments?.getIntOrNull(argAlertButtonLeftTextColor)
    private fun getButtonRightText() = arguments?.getCharSequence(argAlertButtonRightText)
    private fun getButtonRightTextColor() = arguments?.getIntOrNull(argAlertButtonRightTextColor)
    private fun getButtonRightBackgroundColor() = arguments?.getIntOrNull(argAlertButtonRightTextBackgroundColor)
    private fun getImageTop() = arguments?.getIntOrNull(argAlertImageTop)
    /**
     * These return null when arguments are missing or nothing was stored under the key.
     * viewCreated does not read them.
     */
    fun getResponseAlert() = arguments?.getParcelable<BaseResponseAlert>(argResponseAlert)
    fun getCmdGrp3() = arguments?.getParcelable<BaseCmdGrp3>(argCmdGrp3)
    fun getShowCloseIcon() = arguments?.getBoolean(argShowCloseIcon)?:false

}
