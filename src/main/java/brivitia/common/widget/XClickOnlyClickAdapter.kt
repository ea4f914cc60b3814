/*
 * Wraps a lambda as an XInputText.OnXClickOnlyClickListener and forwards each clicked view to it.
 */
package brivitia.common.widget

import android.view.View

class XClickOnlyClickAdapter(private val callback: (View) -> Unit) : XInputText.OnXClickOnlyClickListener {
    override fun onClick(view: View) {
        callback(view)
    }
}
