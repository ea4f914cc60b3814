/*
 * Wraps a lambda as an XInputText.OnXEditorActionListener, passing the view, action id and key
 * event through and returning the lambda's Boolean unchanged.
 */
package brivitia.common.widget

import android.view.KeyEvent
import android.view.View

class XEditorActionAdapter(private val callback: (View?, Int?, KeyEvent?) -> Boolean) : XInputText.OnXEditorActionListener {
    override fun onEditorAction(v: View?, actionId: Int?, event: KeyEvent?): Boolean {
        return callback(v, actionId, event)
    }
}
