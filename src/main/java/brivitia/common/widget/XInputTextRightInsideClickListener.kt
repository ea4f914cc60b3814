/*
 * Adapts a lambda to XInputText.OnXImageRightInsideClickListener, forwarding each clicked view to
 * it unchanged.
 */
package brivitia.common.widget

import android.view.View

class XInputTextRightInsideClickListener(private val callback: (View) -> Unit) :
    XInputText.OnXImageRightInsideClickListener {
    override fun onClick(view: View) {
        callback(view)
    }
}
