/*
 * Drag callbacks in which onClearView has an empty default, so overriding it is optional.
 */
package brivitia.common.listener

interface OnLongPressDragItemListener {
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
    fun onClearView(toPosition: Int){}
}
