/*
 * Builds a new rectangular GradientDrawable with the given colors and orientation; each call
 * returns a fresh drawable.
 */
package brivitia.common.utility

import android.graphics.drawable.GradientDrawable

object GradientDrawableUtil {

    fun create(colors: IntArray, orientation: GradientDrawable.Orientation): GradientDrawable{
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.orientation =  orientation
        drawable.colors = colors

        return drawable
    }
}
