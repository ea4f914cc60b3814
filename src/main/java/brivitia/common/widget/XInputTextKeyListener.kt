/*
 * Adapts a Kotlin lambda to XInputText.OnXKeyListener, forwarding each key event and returning the
 * lambda's result.
 */
package brivitia.common.widget

import android.view.KeyEvent
import android.view.View

class XInputTextKeyListener(private val callback: (View?, Int?, KeyEvent?) -> Boolean) :
    XInputText.OnXKeyListener {
    override fun onKey(v: View?, keyCode: Int?, event: KeyEvent?): Boolean {
        return callback(v, keyCode, event)
    }
}
