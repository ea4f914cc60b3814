/*
 * Wraps a lambda as an XInputText.OnXButtonRightInsideClickListener and forwards each clicked view
 * to it.
 */
package brivitia.common.widget

import android.view.View

class XButtonRightInsideClickAdapter(private val callback: (View) -> Unit) : XInputText.OnXButtonRightInsideClickListener {
    override fun onClick(view: View) {
        callback(view)
    }
}
