/*
 * Base for two-button dialogs: setDialogView puts the subclass content from getDialogView inside a
 * shared layout that also holds a left and a right button. BaseDialogFragment then shows that
 * combined view as the dialog. Once the fragment view exists, setWidgetEvent sends taps to
 * onButtonLeftClick and onButtonRightClick. viewCreated then styles each button from the open
 * getters. The click handlers do not dismiss the dialog themselves.
 */
package brivitia.common.dialog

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
abstract class BaseCustomDialog2Fragment : BaseDialogFragment() {

    abstract fun onButtonLeftClick()
    abstract fun onButtonRightClick()
    /**
     * The returned view must have no parent, because it is added as a child of frame_RootLayout.
     * container arrives as null because the fragment view is not built yet.
     */
    abstract fun getDialogView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    override fun getBackgroundColor(): Int = getColor(ColorsTheme.COLOR12)

    /**
     * If a text getter returns null, the text from the layout stays. If a text color getter
     * returns null, the layout's color stays. If a background getter returns null, viewCreated
     * falls back to the same theme color as the default.
     */
    open fun getButtonLeftText(): String? = getString(R.string.cancel)

    open fun getButtonRightText(): String? = getString(R.string.confirm)

    open fun getButtonLeftBackgroundColor(): Int? = getColor(ColorsTheme.COLOR6)

    open fun getButtonRightBackgroundColor(): Int? = getColor(ColorsTheme.COLOR3)

    open fun getButtonLeftTextColor(): Int? = getColor(ColorsTheme.COLOR12)

    open fun getButtonRightTextColor(): Int? = getColor(ColorsTheme.COLOR12)

    override fun initial() {

    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        // Called from onCreateDialog, before the fragment view exists
        val dialogView = inflater.inflate(
                R.layout.dialog_base_custom_dialog_2_fragment,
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
        // requireView works here because BaseDialogFragment calls setWidgetEvent from
        // onViewCreated, after onCreateView has returned the view built in setDialogView.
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
    }

    override fun viewCreated(savedInstanceState: Bundle?) {
        super.viewCreated(savedInstanceState)
        requireView().findViewById<XTextView>(R.id.textView_ButtonTextLeft).text = getButtonLeftText() ?: requireView().findViewById<XTextView>(R.id.textView_ButtonTextLeft).text
        val buttonLeftTextColor = getButtonLeftTextColor()
        if (buttonLeftTextColor != null) requireView().findViewById<XTextView>(R.id.textView_ButtonTextLeft).setTextColor(buttonLeftTextColor)
        requireView().findViewById<XTextView>(R.id.textView_ButtonTextRight).text = getButtonRightText() ?: requireView().findViewById<XTextView>(R.id.textView_ButtonTextRight).text
        val buttonRightTextColor = getButtonRightTextColor()
        if (buttonRightTextColor != null) requireView().findViewById<XTextView>(R.id.textView_ButtonTextRight).setTextColor(buttonRightTextColor)

        val shapeLeft = GradientDrawable()
        shapeLeft.setColor(getButtonLeftBackgroundColor() ?: getColor(ColorsTheme.COLOR6))
        shapeLeft.shape = GradientDrawable.RECTANGLE
        // cornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left. Only
        // the last pair is 10, so the left button rounds just its bottom-left corner, matching the
        // 10px dialog corners set in BaseDialogFragment.
        shapeLeft.cornerRadii = floatArrayOf(0F, 0F, 0F, 0F, 0F, 0F, 10F, 10F)
        // A stroke width of 0 draws no border.
        shapeLeft.setStroke(0, 0)
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft).background = shapeLeft

        val shapeRight = GradientDrawable()
        shapeRight.setColor(getButtonRightBackgroundColor() ?: getColor(ColorsTheme.COLOR3))
        shapeRight.shape = GradientDrawable.RECTANGLE
        // Here only the third pair, at indices 4 and 5, is 10, so just the bottom-right corner is
        // rounded.
        shapeRight.cornerRadii = floatArrayOf(0F, 0F, 0F, 0F, 10F, 10F, 0F, 0F)
        shapeRight.setStroke(0, 0)
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonRight).background = shapeRight
    }

}
