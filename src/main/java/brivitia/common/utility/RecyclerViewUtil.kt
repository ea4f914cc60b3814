/*
 * Extension helpers that install layout managers on a RecyclerView and hide the keyboard while it
 * is dragged. The linear and staggered setups each build an anonymous layout manager whose
 * smoothScrollToPosition runs a LinearSmoothScroller that centers the target item and moves at a
 * fixed one second per inch; the horizontal and vertical variants only pick the orientation. Every
 * setup also writes isNestedScrollingEnabled, treating null as false, and the linear and staggered
 * ones return the manager they installed.
 */
package brivitia.common.utility

import android.content.Context
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.flexbox.FlexboxLayoutManager

/**
 * 设置布局方式 - Flexbox
 */
fun RecyclerView.setFlexboxLayout(context: Context?, isNestedScrollingEnabled: Boolean? = false) {
    layoutManager = FlexboxLayoutManager(context)
    this.isNestedScrollingEnabled = isNestedScrollingEnabled ?: false
}

/**
 * 滑动的时候隐藏键盘
 */
fun RecyclerView?.setHideKeyBoardOnScroll() {
    // Delegates to the callback form with an empty lambda, so only the keyboard hiding happens.
    this?.let {
        it.setHideKeyBoardOnScroll { }
    }
}

fun RecyclerView?.setHideKeyBoardOnScroll(onNext: () -> Unit) {
    this?.let {
        // Replaces any touch listener already set on the list; every ACTION_MOVE event, not just
        // the first, hides the keyboard and runs onNext.
        it.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_MOVE -> {
                        hideKeyboard(it)
                        onNext()
                    }
                }
                // Returning false leaves the event unconsumed, so the RecyclerView still scrolls.
                return false
            }
        })
    }
}

private fun RecyclerView.setLinear(
    context: Context?,
    orientation: Int? = null,
    isNestedScrollingEnabled: Boolean? = false
): LinearLayoutManager {
    val manager = object : LinearLayoutManager(context) {
        override fun smoothScrollToPosition(
            recyclerView: RecyclerView?,
            state: RecyclerView.State?,
            position: Int
        ) {
            val smoothScroller: LinearSmoothScroller = object : LinearSmoothScroller(context) {
                override fun calculateDtToFit(
                    viewStart: Int,
                    viewEnd: Int,
                    boxStart: Int,
                    boxEnd: Int,
                    snapPreference: Int
                ): Int {
                    // Returns box center minus item center, ignoring snapPreference; with a box of
                    // 0 to 1000 and an item at 1200 to 1400 this gives 500 - 1300 = -800, the
                    // shift that centers the item.
                    return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
                }

                override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                    // Milliseconds per pixel equal to 1000 per inch of screen; at 480 dpi that is
                    // about 2.08 ms, so a 960-pixel scroll takes about 2 seconds.
                    return 1000f / displayMetrics.densityDpi
                }
            }

            // The scroller needs the target position before startSmoothScroll hands it to the
            // layout manager.
            smoothScroller.targetPosition = position
            startSmoothScroll(smoothScroller)
        }
    }
    manager.orientation = orientation ?: LinearLayoutManager.VERTICAL
    layoutManager = manager
    this.isNestedScrollingEnabled = isNestedScrollingEnabled ?: false
    return manager
}

/**
 * 设置布局方式 - 水平方向直播
 */
fun RecyclerView.setLinearHorizontal(
    context: Context?,
    isNestedScrollingEnabled: Boolean? = false
): LinearLayoutManager {
    return setLinear(context, LinearLayoutManager.HORIZONTAL, isNestedScrollingEnabled)
}

/**
 * 设置布局方式 - 垂直方向直播
 */
fun RecyclerView.setLinearVertical(
    context: Context?,
    isNestedScrollingEnabled: Boolean? = false
): LinearLayoutManager {
    return setLinear(context, LinearLayoutManager.VERTICAL, isNestedScrollingEnabled)
}

fun RecyclerView.setStaggered(
    orientation: Int? = null,
    spanCount: Int? = null,
    isNestedScrollingEnabled: Boolean? = false
): StaggeredGridLayoutManager {
    // Null spanCount gives 2 spans and null orientation gives vertical.
    val manager = object : StaggeredGridLayoutManager(spanCount
        ?: 2, orientation ?: StaggeredGridLayoutManager.VERTICAL) {
        override fun smoothScrollToPosition(
            recyclerView: RecyclerView?,
            state: RecyclerView.State?,
            position: Int
        ) {
            // Uses the RecyclerView's own context, since this function takes no Context parameter;
            // centering and speed match the linear manager's scroller.
            val smoothScroller: LinearSmoothScroller =
                object : LinearSmoothScroller(this@setStaggered.context) {
                    override fun calculateDtToFit(
                        viewStart: Int,
                        viewEnd: Int,
                        boxStart: Int,
                        boxEnd: Int,
                        snapPreference: Int
                    ): Int {
                        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
                    }

                    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                        return 1000f / displayMetrics.densityDpi
                    }
                }

            smoothScroller.targetPosition = position
            startSmoothScroll(smoothScroller)
        }
    }
    // Unlike setLinear, orientation is fixed through the constructor rather than set afterwards.
    layoutManager = manager
    this.isNestedScrollingEnabled = isNestedScrollingEnabled ?: false
    return manager
}

/**
 * 设置布局方式 - 水平方向瀑布
 */
fun RecyclerView.setStaggeredGridHorizontal(
    spanCount: Int? = null,
    isNestedScrollingEnabled: Boolean? = false
): StaggeredGridLayoutManager {
    return setStaggered(StaggeredGridLayoutManager.HORIZONTAL, spanCount, isNestedScrollingEnabled)
}

/**
 * 设置布局方式 - 垂直方向瀑布
 */
fun RecyclerView.setStaggeredGridVertical(
    spanCount: Int? = null,
    isNestedScrollingEnabled: Boolean? = false
): StaggeredGridLayoutManager {
    return setStaggered(StaggeredGridLayoutManager.VERTICAL, spanCount, isNestedScrollingEnabled)
}

// Plain form setLinearVertical(recyclerView, context) used by several callers.
@JvmName("setLinearVerticalOf") fun setLinearVertical(recyclerView: RecyclerView, context: Context?, isNestedScrollingEnabled: Boolean? = false): LinearLayoutManager = recyclerView.setLinearVertical(context, isNestedScrollingEnabled)
