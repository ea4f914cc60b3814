/*
 * Debounces view clicks: onClick stores each click's uptime and skips onSingleClick when the gap
 * from the previous click is 600 ms or less.
 */
package brivitia.common.listener

import android.os.SystemClock
import android.view.View

abstract class OnSingleClickListener : View.OnClickListener {
    companion object {
        private const val MIN_CLICK_INTERVAL = 600L
    }

    private var mLastClickTime: Long = 0

    override fun onClick(v: View) {
        val currentClickTime = SystemClock.uptimeMillis()
        val elapsedTime = currentClickTime - mLastClickTime
        // The time is set before the check, so ignored clicks also restart the window.
        mLastClickTime = currentClickTime

        if (elapsedTime <= MIN_CLICK_INTERVAL)
            return

        onSingleClick(v)
    }

    abstract fun onSingleClick(view: View)

}
