/*
 * Decides what a tap on an XInputText does, with three outcomes. If the field is click-only and
 * modeDialog is 1, it opens a keypad dialog. In that dialog, each key appends its label through
 * inputText.keyValue to a preview text, delete trims the preview through removeLastChar, and OK
 * copies the preview into the inner editText_Text. A click-only field in any other mode hands the
 * tap to onXClickOnlyClickListener. An editable field focuses its inner EditText and asks for the
 * soft keyboard.
 */
package brivitia.common.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import brivitia.common.R
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.getColorX

class XInputTextReadOnlyClickListener(private val inputText: XInputText) : View.OnClickListener {
    override fun onClick(view: View) {
        // clickOnly picks between typing straight into the field and some other way of entering
        // input; only the false branch touches the soft keyboard.
        if (inputText.clickOnly) {
            // Only modeDialog 1 opens the built-in keypad; any other value falls through to the
            // external listener.
            if (inputText.modeDialog == 1) {
                val inflater = LayoutInflater.from(inputText.context)
                // This local shadows the clicked view parameter, so every later view.findViewById
                // searches the inflated dialog layout, not the tapped widget.
                val view = inflater.inflate(R.layout.dialog_keyboard, null)

                val dialog = AlertDialog.Builder(inputText.context)
                    .setView(view)
                    .show()

                // Replaces the dialog window background with a rounded rectangle of 10 px radius
                // and a zero-width stroke.
                val background = GradientDrawable().apply {
                    // Tries the theme colour first, then the plain resource colour, and uses 0
                    // (fully transparent) only if both lookups return null.
                    setColor(inputText.context.getColorResourceTheme(R.color.color9) ?: inputText.context.getColorX(R.color.color9) ?: 0)
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = 10F
                    setStroke(0, Color.TRANSPARENT)
                }
                dialog.window?.setBackgroundDrawable(background)

                // textShow is the working buffer. It starts with the field's hint and current
                // value, and key presses edit it rather than the field until OK is pressed.
                val textView = view.findViewById<XTextView>(R.id.textShow)
                textView.hint = inputText.hint
                textView.text = inputText.value
                val layoutText1 = view.findViewById<XMaterialCardView>(R.id.layout_text1)
                // Each key passes the text of its own label view to keyValue, so what a key types
                // is whatever the layout shows on it.
                layoutText1.setOnClickListener { inputText.keyValue(textView, view.findViewById<XTextView>(R.id.text1).text.toString()) }
                val layoutText2 = view.findViewById<XMaterialCardView>(R.id.layout_text2)
                layoutText2.setOnClickListener { inputText.keyValue(textView, view.findViewById<XTextView>(R.id.text2).text.toString()) }
                val layoutText3 = view.findViewById<XMaterialCardView>(R.id.layout_text3)
                layoutText3.setOnClickListener { inputText.keyValue(textView, view.findViewById<XTextView>(R.id.text3).text.toString()) }
                val layoutText4 = view.findViewById<XMaterialCardView>(R.id.layout_text4)
                layoutText4.setOnClickListener { inputText.keyValue(textView, view.findViewById<XTextView>(R.id.text4).text.toString()) }
                val layoutText5 = view.findViewById<XMaterialCardView>(R.id.layout_text5)
                layoutText5.setOnClickListener { inputText.keyValue(textView, view.findViewById<XTextView>(R.id.text5).text.toString()) }
                val layoutText6 = view.findViewById<XMaterialCardView>(R.id.layout_text6)
                layoutText6.setOnClickListener { inputText.keyValue(textView, view.findViewById<XTextView>(R.id.text6).text.toString()) }
                val layoutText7 = view.findViewById<XMaterialCardView>(R.id.layout_text7)
                layoutText7.setOnClickListener { inputText.keyValue(textView, view.findViewById<XTextView>(R.id.text7).text.toString()) }
                val layoutText8 = view.findViewById<XMaterialCardView>(R.id.layout_text8)
                layoutText8.setOnClickListener { inputText.keyValue(textView, view.findViewById<XTextView>(R.id.text8).text.toString()) }
                val layoutText9 = view.findViewById<XMaterialCardView>(R.id.layout_text9)
                layoutText9.setOnClickListener { inputText.keyValue(textView, view.findViewById<XTextView>(R.id.text9).text.toString()) }
                val layoutText0 = view.findViewById<XMaterialCardView>(R.id.layout_text0)
                layoutText0.setOnClickListener { inputText.keyValue(textView, view.findViewById<XTextView>(R.id.text0).text.toString()) }
                val layoutDot = view.findViewById<XMaterialCardView>(R.id.layout_Dot)
                layoutDot.setOnClickListener { inputText.keyValue(textView, view.findViewById<XTextView>(R.id.textDot).text.toString()) }
                val textDelete = view.findViewById<XImageView>(R.id.textDelete)
                textDelete.setOnClickListener {
                    // removeLastChar runs only on non-empty text; it looks up textShow again,
                    // which is the same view as textView.
                    if (textView.text.length > 0) {
                        inputText.removeLastChar(view.findViewById<XTextView>(R.id.textShow))
                    }
                }
                // OK and close are looked up as nullable and wired only when the layout contains
                // them.
                val buttonOk: XButton? = view.findViewById<XButton>(R.id.button_Ok)
                if (buttonOk != null) {
                    buttonOk.setOnXClickListener {
                        // This is the only point where keypad input reaches the field; closing the
                        // dialog any other way drops the buffer.
                        inputText.findViewById<EditText>(R.id.editText_Text).setText(view.findViewById<XTextView>(R.id.textShow).text.toString())
                        dialog.dismiss()
                    }
                }
                val close: XImageView? = view.findViewById<XImageView>(R.id.imageViewClose)
                if (close != null) {
                    close.setOnClickListener { dialog.dismiss() }
                }
            } else {
                // With no listener set, the tap is ignored.
                inputText.onXClickOnlyClickListener?.onClick(inputText)
            }
        } else {
            // Focus is requested before showSoftInput because that call acts on the focused view;
            // SHOW_IMPLICIT makes the request non-forced.
            inputText.findViewById<EditText>(R.id.editText_Text).requestFocus()
            val inputMethodManager = inputText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(inputText.findViewById<EditText>(R.id.editText_Text), InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
