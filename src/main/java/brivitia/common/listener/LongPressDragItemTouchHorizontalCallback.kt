package brivitia.common.listener

import androidx.recyclerview.widget.ItemTouchHelper

/**
 * The same as LongPressDragItemTouchCallback for a horizontal list: rows are dragged left or
 * right.
 */
open class LongPressDragItemTouchHorizontalCallback(listener: OnLongPressDragItemListener?) : LongPressDragItemTouchCallback(listener) {

    override val dragFlags: Int = ItemTouchHelper.START or ItemTouchHelper.END
}
