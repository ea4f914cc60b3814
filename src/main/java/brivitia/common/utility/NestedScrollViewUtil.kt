/*
 * Smoothly scrolls a NestedScrollView down to the end of its last child.
 */
package brivitia.common.utility

import androidx.core.widget.NestedScrollView

fun NestedScrollView.scrollToBottom() {
    val lastChild = getChildAt(childCount - 1)
    val diff = lastChild.bottom + paddingBottom - (scrollY + height)
    smoothScrollBy(0, diff)
}
