/*
 * Switches between a data view and an empty-state view.
 */
package brivitia.common.utility

import android.view.View

@Suppress("MemberVisibilityCanBePrivate")
class LayoutUtil {

    companion object {
        fun showHideViewEmptyData(viewSource: View?, viewDestination: View?, isEmpty: Boolean) {
            viewSource?.visibility = when (isEmpty) {
                true -> View.GONE
                false -> View.VISIBLE
            }

            // The destination takes the opposite of the source, so isEmpty true gives source GONE
            // and destination VISIBLE; with a null source the destination becomes VISIBLE.
            viewDestination?.visibility = when (viewSource?.visibility == View.VISIBLE) {
                true -> View.GONE
                false -> View.VISIBLE
            }
        }
    }
}
