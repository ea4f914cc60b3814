/*
 * Resolves a drawable resource for the receiver context through ContextCompat; the result may be
 * null.
 */
package brivitia.common.utility

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

fun Context.getDrawableX(drawableRes: Int): Drawable? {
    return ContextCompat.getDrawable(this, drawableRes)
}
