package brivitia.common.utility

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat

fun String?.getColorHex(): Int? {
    try {
        return Color.parseColor(this)
    } catch (ex: Exception) {
        return null
    }
}

fun Context.getColorX(colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}

fun Context.getHexColor(colorRes: Int): String? {
    try {
        // Masking drops the alpha byte, so 0xFF336699 gives "#336699"; leading zeros are
        // padded to six digits.
        return "#" + Integer.toHexString(ContextCompat.getColor(this, colorRes) and 0x00ffffff).padStart(6, '0')
    } catch (ex: Exception) {
        return null
    }
}

// Plain form getColorX(context, colorRes) used by many callers.
@JvmName("getColorXOf") fun getColorX(context: Context, colorRes: Int): Int = context.getColorX(colorRes)
