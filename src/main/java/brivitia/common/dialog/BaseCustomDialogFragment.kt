/*
 * Base for single-button dialogs: the subclass content from getDialogView goes into
 * frame_RootLayout of a shared layout that also holds one button, and BaseDialogFragment shows
 * that view as the dialog. After the view exists, setWidgetEvent sends button taps to
 * onButtonClick, and viewCreated styles the button's text, text color and background from the open
 * getters. Dismissal goes through onDialogDismiss first.
 */
package brivitia.common.dialog

import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import brivitia.common.R
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.widget.XTextView

@Suppress("unused")
abstract class BaseCustomDialogFragment : BaseDialogFragment() {

    abstract fun onButtonClick()
    abstract fun getDialogView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    /**
     * A null text keeps the layout's text, a null text color keeps the layout's color, and a null
     * background color falls back to COLOR3.
     */
    open fun getButtonText(): String? = getString(R.string.confirm)
    override fun getBackgroundColor(): Int = getColor(ColorsTheme.COLOR12)
    open fun getButtonBackgroundColor(): Int? = getColor(ColorsTheme.COLOR3)
    open fun getButtonTextColor(): Int? = getColor(ColorsTheme.COLOR12)

    open fun onDialogDismiss() {}

    /**
     * The subclass hook runs before super.onDismiss, so it runs before BaseDialogFragment hides
     * the keyboard.
     */
    override fun onDismiss(dialog: DialogInterface) {
        onDialogDismiss()
        super.onDismiss(dialog)
    }

    override fun initial() {

    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        // Called from onCreateDialog, before the fragment view exists
        val dialogView = inflater.inflate(
                R.layout.dialog_base_custom_dialog_fragment,
                view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout),
                false
        )
        dialogView.findViewById<FrameLayout>(R.id.frame_RootLayout).addView(
                getDialogView(
                        inflater,
                        view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout),
                        savedInstanceState)
        )
        return dialogView
    }

    override fun setWidgetEvent() {
        // A tap does not close the dialog; onButtonClick has to call dismiss if the dialog should
        // close.
        requireView().findViewById<ConstraintLayout>(R.id.constraint_Button).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onButtonClick()
            }
        })
    }

    override fun viewCreated(savedInstanceState: Bundle?) {
        super.viewCreated(savedInstanceState)
        requireView().findViewById<XTextView>(R.id.textView_ButtonText).text = getButtonText() ?: requireView().findViewById<XTextView>(R.id.textView_ButtonText).text
        val buttonTextColor = getButtonTextColor()
        if (buttonTextColor != null) requireView().findViewById<XTextView>(R.id.textView_ButtonText).setTextColor(buttonTextColor)
        val shape = GradientDrawable()
        shape.setColor(getButtonBackgroundColor() ?: getColor(ColorsTheme.COLOR3))
        shape.shape = GradientDrawable.RECTANGLE
        // The radii pairs run top-left, top-right, bottom-right, bottom-left. Both bottom pairs
        // are 10, so the single button rounds both lower corners to match the 10px dialog corners.
        shape.cornerRadii = floatArrayOf(0F, 0F, 0F, 0F, 10F, 10F, 10F, 10F)
        shape.setStroke(0, 0)
        requireView().findViewById<ConstraintLayout>(R.id.constraint_Button).background = shape
    }

}
