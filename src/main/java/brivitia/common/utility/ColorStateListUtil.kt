/*
 * Builds a ColorStateList showing colorPressed while pressed and defaultColor otherwise.
 */
package brivitia.common.utility

import android.content.Context
import android.content.res.ColorStateList

fun Context?.createColorStateListPressed(defaultColor: Int, colorPressed: Int): ColorStateList? {
    // The first matching state set wins, so the empty catch-all set must stay last.
    val states = arrayOf(
        intArrayOf(android.R.attr.state_pressed),
        intArrayOf(android.R.attr.state_focused),
        intArrayOf()
    )
    val colors = intArrayOf(
        colorPressed,
        defaultColor,
        defaultColor
    )
    return ColorStateList(states, colors)
}
