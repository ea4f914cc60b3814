/*
 * Debounces menu clicks: a click within 600 ms of the previous one returns false without calling
 * onMenuSingleClick; otherwise that method's result is returned.
 */
package brivitia.common.listener

import android.os.SystemClock
import android.view.MenuItem

abstract class OnMenuItemSingleClickListener : MenuItem.OnMenuItemClickListener {
    companion object {
        private const val MIN_CLICK_INTERVAL = 600L
    }

    private var mLastClickTime: Long = 0

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val currentClickTime = SystemClock.uptimeMillis()
        val elapsedTime = currentClickTime - mLastClickTime
        mLastClickTime = currentClickTime

        // Unlike the key listener, this returns false, so the click is left unhandled.
        if (elapsedTime <= MIN_CLICK_INTERVAL)
            return false

        return onMenuSingleClick(item)
    }

    abstract fun onMenuSingleClick(item: MenuItem?): Boolean

}
