/*
 * Builds an alert dialog with a header, a message, an optional top image, one text input and two
 * buttons, and leaves the button and cancel actions to subclasses. A caller first runs
 * setNewInstance on a new instance, which packs every setting into the fragment's arguments Bundle
 * under the string keys below; the private getters read those keys back later. When the view is
 * created, viewCreated applies each value to the inflated layout, hiding views or keeping layout
 * defaults where a value is absent. setWidgetEvent then wires both buttons. Each button click and
 * each cancel passes the input's current text to the matching abstract callback.
 */
package brivitia.common.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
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
import brivitia.common.widget.XInputText
import brivitia.common.widget.XTextView

/**
 * Subclasses supply the three callbacks, and all dialog content comes from arguments, so
 * setNewInstance must run before the fragment is shown.
 */
abstract class BaseAlertDialog2InputFragment : BaseDialogFragment() {

    //<editor-fold desc="Arguments">
    @PublishedApi
    internal val argAlertHeader = "argAlertHeader"
    @PublishedApi
    internal val argAlertMessage = "argAlertMessage"
    @PublishedApi
    internal val argAlertButtonLeftText = "argAlertButtonLeftText"
    @PublishedApi
    internal val argAlertButtonLeftTextColor = "argAlertButtonLeftTextColor"
    @PublishedApi
    internal val argAlertButtonLeftTextBackgroundColor = "argAlertButtonLeftTextBackgroundColor"
    @PublishedApi
    internal val argAlertButtonRightText = "argAlertButtonRightText"
    @PublishedApi
    internal val argAlertButtonRightTextColor = "argAlertButtonRightTextColor"
    @PublishedApi
    internal val argAlertButtonRightTextBackgroundColor = "argAlertButtonRightTextBackgroundColor"
    @PublishedApi
    internal val argAlertImageTop = "argAlertImageTop"
    @PublishedApi
    internal val argResponseAlert = "argResponseAlert"
    @PublishedApi
    internal val argCmdGrp3 = "argCmdGrp3"
    @PublishedApi
    internal val argAlertInputTextText = "argAlertInputTextText"
    @PublishedApi
    internal val argAlertInputTextHint = "argAlertInputTextHint"
    //</editor-fold>

    //<editor-fold desc="Function">
    override fun getBackgroundColor(): Int {
        // Tries the themed value of color12 first, then the plain resource lookup, and ends at 0
        // only if both give null, for example when context is null.
        return context.getColorResourceTheme(R.color.color12) ?: context?.getColorX(R.color.color12) ?: 0
    }

    override fun initial() {

    }
    //</editor-fold>

    //<editor-fold desc="Setter">
    inline fun <reified T : BaseAlertDialog2InputFragment> setNewInstance(
        header: String? = "",
        massage: String? = "",
        inputTextText: String? = "",
        inputTextHint: String? = "",
        buttonLeftText: String? = null,
        buttonLeftTextColor: Int? = null,
        buttonLeftBackgroundColor: Int? = null,
        buttonRightText: String? = null,
        buttonRightTextColor: Int? = null,
        buttonRightBackgroundColor: Int? = null,
        imageTop: Int? = null,
        responseAlert: BaseResponseAlert? = null,
        cmdGrp3: BaseCmdGrp3? = null
    ): T {
        // A fresh Bundle replaces any earlier arguments, so calling this twice keeps only the
        // second call's values. Header, message, input text and hint default to empty strings,
        // while button texts, colors and the image default to null, which viewCreated treats as
        // keeping the layout's own value.
        val bundle = Bundle()
        bundle.putString(argAlertHeader, header)
        bundle.putString(argAlertMessage, massage)
        bundle.putString(argAlertButtonLeftText, buttonLeftText)
        // Colors and the image id are nullable and stored through the putInt helper, then read
        // back with getIntOrNull, and viewCreated treats a null result as not set.
        bundle.putInt(argAlertButtonLeftTextColor, buttonLeftTextColor)
        bundle.putInt(argAlertButtonLeftTextBackgroundColor, buttonLeftBackgroundColor)
        bundle.putString(argAlertButtonRightText, buttonRightText)
        bundle.putInt(argAlertButtonRightTextColor, buttonRightTextColor)
        bundle.putInt(
            argAlertButtonRightTextBackgroundColor,
            buttonRightBackgroundColor
        )
        bundle.putInt(argAlertImageTop, imageTop)
        // Nothing in this class reads these two back except the public getters getResponseAlert
        // and getCmdGrp3.
        bundle.putParcelable(argResponseAlert, responseAlert)
        bundle.putParcelable(argCmdGrp3, cmdGrp3)
        bundle.putString(argAlertInputTextText, inputTextText)
        bundle.putString(argAlertInputTextHint, inputTextHint)
        arguments = bundle
        // Unchecked cast: T must match the runtime class of this instance or the cast fails, as in
        // MyDialog().setNewInstance<MyDialog>(header = "Title").
        return this as T
    }
    //</editor-fold>

    //<editor-fold desc="Getter">
    fun getCmdGrp3(): BaseCmdGrp3? {
        // Gives null when arguments were never set or no value is stored under the key.
        return arguments?.getParcelable(argCmdGrp3)
    }

    fun getResponseAlert(): BaseResponseAlert? {
        return arguments?.getParcelable(argResponseAlert)
    }

    private fun getHeader(): String? {
        return arguments?.getString(argAlertHeader)
    }

    private fun getMessage(): String? {
        return arguments?.getString(argAlertMessage)
    }

    private fun getButtonLeftText(): String? {
        return arguments?.getString(argAlertButtonLeftText)
    }

    private fun getButtonLeftTextColor(): Int? {
        return arguments?.getIntOrNull(argAlertButtonLeftTextColor)
    }

    private fun getButtonLeftBackgroundColor(): Int? {
        return arguments?.getIntOrNull(argAlertButtonLeftTextBackgroundColor)
    }

    private fun getButtonRightText(): String? {
        return arguments?.getString(argAlertButtonRightText)
    }

    private fun getButtonRightTextColor(): Int? {
        return arguments?.getIntOrNull(argAlertButtonRightTextColor)
    }

    private fun getButtonRightBackgroundColor(): Int? {
        return arguments?.getIntOrNull(argAlertButtonRightTextBackgroundColor)
    }

    private fun getImageTop(): Int? {
        return arguments?.getIntOrNull(argAlertImageTop)
    }

    private fun getInputTextText(): String? {
        return arguments?.getString(argAlertInputTextText)
    }

    private fun getInputTextHint(): String? {
        return arguments?.getString(argAlertInputTextHint)
    }
    //</editor-fold>

    //<editor-fold desc="View">
    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        return inflater.inflate(
            R.layout.dialog_alert_dialog_2_input_text_fragment,
            null,
        )
    }

    override fun viewCreated(savedInstanceState: Bundle?) {
        super.viewCreated(savedInstanceState)

        // A null or empty header hides the view, so the default "" from setNewInstance also hides
        // it; the message below follows the same rule.
        val header = getHeader()
        requireView().findViewById<XTextView>(R.id.textView_Header)
            .text = header
        requireView().findViewById<XTextView>(R.id.textView_Header)
            .visibility =
            if (header.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }

        val message = getMessage()
        requireView().findViewById<XTextView>(R.id.textView_Message)
            .text = message
        requireView().findViewById<XTextView>(R.id.textView_Message)
            .visibility =
            if (message.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }

        // When no text was passed, the view's current text is assigned back to itself, which keeps
        // the text from the layout.
        requireView().findViewById<XTextView>(R.id.textView_ButtonTextLeft)
            .text = getButtonLeftText()
            ?: requireView().findViewById<XTextView>(R.id.textView_ButtonTextLeft).text

        // The text color changes only when a color was passed; otherwise the layout color stays.
        getButtonLeftTextColor()
            ?.let { requireView().findViewById<XTextView>(R.id.textView_ButtonTextLeft).setTextColor(it) }

        requireView().findViewById<XTextView>(R.id.textView_ButtonTextRight)
            .text = getButtonRightText()
            ?: requireView().findViewById<XTextView>(R.id.textView_ButtonTextRight).text

        getButtonRightTextColor()
            ?.let { requireView().findViewById<XTextView>(R.id.textView_ButtonTextRight).setTextColor(it) }

        // The fill falls back from the passed color to the themed color6, then the plain color6,
        // then 0. cornerRadii lists x,y pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the bottom-left corner is rounded, by 10 pixels.
        GradientDrawable().apply {
            setColor(
                getButtonLeftBackgroundColor()
                    ?: context?.getColorResourceTheme(R.color.color6)
                    ?: context?.getColorX(R.color.color6) ?: 0
            )
            shape = GradientDrawable.RECTANGLE
            cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 10f, 10f)
            setStroke(0, Color.TRANSPARENT)
        }.also {
            requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft)
                .background = it
        }

        // This is built the same way as the left button, but with color3 as the fallback and the
        // 10f values in the third pair, so only the bottom-right corner is rounded.
        GradientDrawable().apply {
            setColor(
                getButtonRightBackgroundColor()
                    ?: context?.getColorResourceTheme(R.color.color3)
                    ?: context?.getColorX(R.color.color3) ?: 0
            )
            shape = GradientDrawable.RECTANGLE
            cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 10f, 10f, 0f, 0f)
            setStroke(0, Color.TRANSPARENT)
        }.also {
            requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonRight)
                .background = it
        }

        // The image is set only when an id was passed, and visibility follows the same null test,
        // so a null id leaves the view hidden.
        val imageTop = getImageTop()
        imageTop?.let {
            requireView().findViewById<XImageView>(R.id.imageView_Top)
                .setImageResourceTheme(it)
        }

        requireView().findViewById<XImageView>(R.id.imageView_Top)
            .visibility =
            if (imageTop == null) {
                View.GONE
            } else {
                View.VISIBLE
            }

        //ถ้าไม่มีรูป และไม่มี Header ให้เว้น Margin Top ไว้
        if (requireView().findViewById<XTextView>(R.id.textView_Header).visibility == View.GONE &&
            requireView().findViewById<XImageView>(R.id.imageView_Top).visibility == View.GONE
        ) {
            // This check reads the visibilities set just above, so it must come after them. The
            // margin is applied only on this path and is not reset anywhere here.
            requireView().findViewById<XTextView>(R.id.textView_Message)
                .margin(top = 26f)
        }

        // The input starts with the argument text and hint, while the buttons and cancel later
        // read whatever the user has typed.
        requireView().findViewById<XInputText>(R.id.inputText_Text)
            .setText(getInputTextText())
        requireView().findViewById<XInputText>(R.id.inputText_Text)
            .setHint(getInputTextHint())
    }

    override fun setWidgetEvent() {
        // Each click reads the input's text at click time, so the callback gets the user's edits
        // rather than the argument text.
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft)
            .setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onButtonLeftClick(requireView().findViewById<XInputText>(R.id.inputText_Text)
                        ?.getText())
                }
            })

        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonRight)
            .setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onButtonRightClick(requireView().findViewById<XInputText>(R.id.inputText_Text)
                        ?.getText())
                }
            })
    }
    //</editor-fold>

    //<editor-fold desc="Close">
    override fun onCancel(dialog: DialogInterface) {
        // super.onCancel runs first, then the abstract overload receives the current input text
        // together with the same dialog, and requireView throws if no view exists at that moment.
        super.onCancel(dialog)
        onCancel(
            requireView().findViewById<XInputText>(R.id.inputText_Text)
                .getText(),
            dialog
        )
    }
    //</editor-fold>

    //<editor-fold desc="Click">
    abstract fun onButtonLeftClick(text: String?)

    /**
     * Receives the input text as read when the right button is clicked.
     */
    abstract fun onButtonRightClick(text: String?)

    /**
     * Called only from onCancel(dialog), with the text the input held at that moment.
     */
    abstract fun onCancel(text: String?, dialog: DialogInterface)
    //</editor-fold>
}
