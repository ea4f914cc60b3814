/*
 * Debounces key input: each event's uptime is stored, and an event that arrives within 600 ms of
 * the previous one is consumed by returning true without reaching onKeySingleClick.
 */
package brivitia.common.listener

import android.os.SystemClock
import android.view.KeyEvent
import android.view.View

abstract class OnKeySingleClickListener : View.OnKeyListener {
    companion object {
        private const val MIN_CLICK_INTERVAL = 600L
    }

    private var mLastClickTime: Long = 0

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        val currentClickTime = SystemClock.uptimeMillis()
        val elapsedTime = currentClickTime - mLastClickTime
        // The time is updated even for dropped events, so rapid repeats stay blocked.
        mLastClickTime = currentClickTime

        if (elapsedTime <= MIN_CLICK_INTERVAL)
            return true

        return onKeySingleClick(v,keyCode,event)
    }

    abstract fun onKeySingleClick(v: View?, keyCode: Int, event: KeyEvent?): Boolean

}
