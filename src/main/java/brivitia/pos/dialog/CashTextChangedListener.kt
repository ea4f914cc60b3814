package brivitia.pos.dialog

import android.text.Editable
import brivitia.common.widget.XInputText

/**
 * Text listener of the cash field. The amount is read when paying, so typing changes nothing here.
 */
internal class CashTextChangedListener : XInputText.XTextChangedListener {
    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
