/*
 * Keeps the parent callback's listener handling but turns off drag on long press.
 */
package brivitia.common.listener

class DragItemTouchCallback(val listener: OnLongPressDragItemListener?) : LongPressDragItemTouchCallback(listener) {

    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

}
