/*
 * Builds two-state StateListDrawables that fade out over exitFadeDuration milliseconds, or 300
 * when null. The enabled variant shows defaultDrawable while enabled and drawable otherwise. The
 * pressed variant shows drawable while pressed and defaultDrawable otherwise.
 */
package brivitia.common.utility

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

fun Context?.createStateListEnabledDrawable (defaultDrawable : Drawable?, drawable : Drawable?, exitFadeDuration : Int? = null) : Drawable {
    val stateListDrawable = StateListDrawable()
    stateListDrawable.setExitFadeDuration(exitFadeDuration ?: 300)

    stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled), defaultDrawable)
    // An empty state set matches every state, so it must come after the specific state, which is
    // checked first.
    stateListDrawable.addState(intArrayOf(), drawable)

    return stateListDrawable
}

fun Context?.createStateListPressedDrawable (defaultDrawable : Drawable?, drawable : Drawable?, exitFadeDuration : Int? = null) : Drawable {
    val stateListDrawable = StateListDrawable()
    stateListDrawable.setExitFadeDuration(exitFadeDuration ?: 300)

    stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), drawable)
    stateListDrawable.addState(intArrayOf(), defaultDrawable)

    return stateListDrawable
}
