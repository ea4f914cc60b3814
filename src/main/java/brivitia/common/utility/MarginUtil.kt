/*
 * Converts dp to px and px to sp from the display metrics, and sets margins given in dp on views.
 */
package brivitia.common.utility

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

fun Context.dpToPx(dp: Float): Int {
    val displayMetrics = resources.displayMetrics

    // The result is truncated, e.g. 10 dp at density 2.625 gives 26.25 and so 26 px.
    return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            displayMetrics
    ).toInt()
}

fun Context?.toPaddingPixel(dp: Int): Int {
    return try {
        // The density is cut to an Int before multiplying, so at density 2.625 a dp of 10 gives
        // 20; a null context gives 0.
        dp.times(this?.resources?.displayMetrics?.density?.toInt() ?: 0)
    } catch (e: Exception) {
        0
    }
}

fun Context.pxToSp(px: Float): Float {
    return px / resources.displayMetrics.scaledDensity
}

fun View.dpToPx(dp: Float): Int {
    return context.dpToPx(dp)
}

inline fun <reified T : ViewGroup.LayoutParams> View.layoutParams(block: T.() -> Unit) {
    if (layoutParams is T) block(layoutParams as T)
}

/**
 * Null sides keep their current margin, and nothing changes if the view's params are not
 * MarginLayoutParams.
 */
fun View.margin(left: Float? = null, top: Float? = null, right: Float? = null, bottom: Float? = null) {
    layoutParams<ViewGroup.MarginLayoutParams> {
        left?.run { leftMargin = dpToPx(this) }
        top?.run { topMargin = dpToPx(this) }
        right?.run { rightMargin = dpToPx(this) }
        bottom?.run { bottomMargin = dpToPx(this) }
    }
}
