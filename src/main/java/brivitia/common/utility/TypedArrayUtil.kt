package brivitia.common.utility

import android.content.Context
import android.content.res.TypedArray
import brivitia.common.theme.getColorResourceNameTheme

/**
 * Returns -1 if anything throws; a theme color found by entry name wins over the resource color.
 */
fun TypedArray.getTypedArrayResourceColorTheme(context: Context, index: Int, defaultResColor: Int): Int {
    var result = -1

    try {
        val resId = getResourceId(index, -1)

        result = if (resId != -1) {
            val resName = getResourceEntryName(context, resId)
            getColorResourceNameTheme(resName) ?: getColorX(context, resId)
        } else {
            val resName = getResourceEntryName(context, defaultResColor)
            // Without a resource id, uses the attribute's own color, then the theme color for
            // defaultResColor's entry name, then defaultResColor.
            (if (hasValue(index)) null else getColorResourceNameTheme(resName)) ?: getColor(index, getColorX(context, defaultResColor))
        }
    }catch (e : Exception){ }

    return result
}
