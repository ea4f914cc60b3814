/*
 * Installs a ScrollView touch listener that calls hideKeyboard with the given activity on every
 * move event.
 */
package brivitia.common.utility

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView

fun ScrollView?.setOnTouchHideKeyboardListener(activity: Activity) {
    this?.let {
        it.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_MOVE -> {
                        hideKeyboard(activity)
                    }
                }
                // Returning false lets the ScrollView still handle the drag and scroll.
                return false
            }
        })
    }
}
