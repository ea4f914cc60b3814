/*
 * Base class for a one-button alert dialog whose content is carried in the fragment arguments. A
 * caller creates an instance and calls setNewInstance, which packs the header, message, button
 * text and colours, a top image, a BaseResponseAlert and a BaseCmdGrp3 into a Bundle under the arg
 * keys. The private getters read these values back. When the view is created, viewCreated fills
 * the dialog_alert_dialog_fragment layout from them and hides each part that is absent. A click on
 * the button area calls the subclass's onButtonClick, and onDismiss runs onDialogDismiss before
 * the base dismissal.
 */
package brivitia.common.dialog

import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible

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

abstract class BaseAlertDialogFragment: BaseDialogFragment() {
    @PublishedApi internal val argAlertHeader = "argAlertHeader"
    @PublishedApi internal val argAlertMessage = "argAlertMessage"
    @PublishedApi internal val argAlertButtonText = "argAlertButtonText"
    @PublishedApi internal val argAlertButtonTextColor = "argAlertButtonTextColor"
    @PublishedApi internal val argAlertButtonTextBackgroundColor = "argAlertButtonTextBackgroundColor"
    @PublishedApi internal val argAlertImageTop = "argAlertImageTop"
    @PublishedApi internal val argResponseAlert = "argResponseAlert"
    @PublishedApi internal val argCmdGrp3 = "argCmdGrp3"
    /**
     * Tries the theme's color12 first, then the plain color12 resource, and falls back to 0
     * (transparent) when the context is null or neither lookup gives a colour.
     */
    override fun getBackgroundColor(): Int {
        return getColorResourceTheme(context, R.color.color12) ?: context?.getColorX(R.color.color12) ?: 0
    }

    /**
     *
     * setWidgetEvent onButtonClick
     */
    abstract fun onButtonClick()

    private fun getHeader(): CharSequence? {
        return arguments?.getCharSequence(argAlertHeader)
    }

    private fun getMessage(): CharSequence? {
        return arguments?.getCharSequence(argAlertMessage)
    }

    private fun getButtonText(): CharSequence? {
        return arguments?.getCharSequence(argAlertButtonText)
    }

    /**
     * Int values are read through getIntOrNull, and viewCreated treats a null result as "not set".
     */
    private fun getButtonTextColor(): Int? {
        return arguments?.getIntOrNull(argAlertButtonTextColor)
    }

    private fun getButtonBackgroundColor(): Int? {
        return arguments?.getIntOrNull(argAlertButtonTextBackgroundColor)
    }

    private fun getImageTop(): Int? {
        return arguments?.getIntOrNull(argAlertImageTop)
    }

    /**
     * Public, unlike the other getters, so code outside this class can read the alert and command
     * group.
     */
    fun getResponseAlert(): BaseResponseAlert? {
        return arguments?.getParcelable(argResponseAlert)
    }

    fun getCmdGrp3(): BaseCmdGrp3? {
        return arguments?.getParcelable<BaseCmdGrp3?>(argCmdGrp3)
    }

    /**
     * Empty on purpose: this base class has no first-time setup of its own.
     */
    override fun initial() {
    }

    /**
     * Call this on a fresh instance before it is shown, because it replaces the whole arguments
     * Bundle. It returns the receiver cast to T, so creating and configuring a dialog fit in one
     * expression. header and massage default to an empty string, which viewCreated treats like
     * null and hides. A null buttonText keeps the label from the layout.
     */
    @Suppress("unchecked_cast")
    inline fun <reified T : BaseAlertDialogFragment> setNewInstance(
        header: CharSequence? = "",
        massage: CharSequence? = "",
        buttonText: CharSequence? = null,
        buttonTextColor: Int ? = null,
        buttonBackgroundColor: Int ? = null,
        imageTop: Int? = null,
        responseAlert: BaseResponseAlert? = null,
        cmdGrp3: BaseCmdGrp3? = null
    ) : T {
        val bundle = Bundle().apply {
            putCharSequence(argAlertHeader,header)
            putCharSequence(argAlertMessage,massage)
            putCharSequence(argAlertButtonText,buttonText)
            putInt(argAlertButtonTextColor,buttonTextColor)
            putInt(argAlertButtonTextBackgroundColor,buttonBackgroundColor)
            putInt(argAlertImageTop,imageTop)
            putParcelable(argResponseAlert,responseAlert)
            putParcelable(argCmdGrp3,cmdGrp3)
        }
        arguments = bundle
        return this as T
    }

    override fun setDialogView(
        inflater: LayoutInflater,
        savedInstanceState: Bundle?
    ): View{
        // Inflated with a null parent, so no container layout params are applied to the root.
        return inflater.inflate(R.layout.dialog_alert_dialog_fragment,null)
    }

    open fun onDialogDismiss() {}

    /**
     *
     * onDismissListener for set Dismiss handle to extend class
     */
    override fun onDismiss(dialog: DialogInterface) {
        // The subclass hook runs before the base dismissal handling.
        onDialogDismiss()
        super.onDismiss(dialog)
    }

    override fun setWidgetEvent() {
        // Only the button container gets a listener, and it forwards clicks to onButtonClick.
        // requireView means this must run after the view exists.
        requireView().findViewById<ConstraintLayout>(R.id.constraint_Button).setOnClickListener(object : OnSingleClickListener(){
            override fun onSingleClick(v: View) {
                onButtonClick()
            }
        })
    }

    override fun viewCreated(savedInstanceState: Bundle?) {
        super.viewCreated(savedInstanceState)

        val header = getHeader()
        requireView().findViewById<XTextView>(R.id.textView_Header).text = header
        requireView().findViewById<XTextView>(R.id.textView_Header).isVisible = !header.isNullOrEmpty()

        val message = getMessage()
        requireView().findViewById<XTextView>(R.id.textView_Message).text = message
        requireView().findViewById<XTextView>(R.id.textView_Message).isVisible = !message.isNullOrEmpty()

        // With no button text argument, the label is assigned to itself, so the layout's default
        // text stays.
        requireView().findViewById<XTextView>(R.id.textView_ButtonText).text = getButtonText() ?: requireView().findViewById<XTextView>(R.id.textView_ButtonText).text
        getButtonTextColor()?.let {
            requireView().findViewById<XTextView>(R.id.textView_ButtonText).setTextColor(it)
        }

        val buttonBackground = GradientDrawable()
        // The colour comes from the argument first, then the theme's color3, then the plain
        // color3. If none of these gives a value, setColor below uses 0 (transparent).
        val buttonBackgroundColor = (getButtonBackgroundColor() ?: context?.let { getColorResourceTheme(it, R.color.color3) }) ?: context?.getColorX(R.color.color3)
        buttonBackground.setColor(buttonBackgroundColor ?: 0)
        buttonBackground.shape = GradientDrawable.RECTANGLE
        // The radii are x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the two bottom corners are rounded, by 10 pixels.
        buttonBackground.cornerRadii = floatArrayOf(0F,0F,0F,0F,10F,10F,10F,10F)
        // A stroke width of zero draws no border.
        buttonBackground.setStroke(0,0)
        requireView().findViewById<ConstraintLayout>(R.id.constraint_Button).background = buttonBackground

        val imageTop = getImageTop()
        // The image id is applied only when one was passed, and the view is hidden otherwise.
        imageTop?.let { requireView().findViewById<XImageView>(R.id.imageView_Top).setImageResourceTheme(it) }
        requireView().findViewById<XImageView>(R.id.imageView_Top).isVisible = imageTop != null

        // With both the header and the image hidden, the message is the top element, so it gets a
        // top margin of 26. For example, a call that passes only a message takes this branch.
        if(requireView().findViewById<XTextView>(R.id.textView_Header).isGone && requireView().findViewById<XImageView>(R.id.imageView_Top).isGone) {
            requireView().findViewById<XTextView>(R.id.textView_Message).margin(top = 26F)
        }

    }
}
