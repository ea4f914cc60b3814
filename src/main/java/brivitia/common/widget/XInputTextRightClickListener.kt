/*
 * Adapts a lambda to XInputText.OnXImageRightClickListener, passing the clicked view straight
 * through.
 */
package brivitia.common.widget

import android.view.View

class XInputTextRightClickListener(private val callback: (View) -> Unit) :
    XInputText.OnXImageRightClickListener {
    override fun onClick(view: View) {
        callback(view)
    }
}
