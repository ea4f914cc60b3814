/*
 * Tints an EditText's cursor through reflection: it reads TextView's private cursor resource id
 * and Editor object, loads that drawable, colours it with an SRC_IN filter and writes it into the
 * Editor. From API 28 the Editor holds one drawable in mDrawableForCursor; below that, a two-slot
 * array in mCursorDrawable gets the same drawable in both slots. Any failure before the final
 * write, such as a missing field or a null receiver, is swallowed and leaves the cursor as it was.
 */
package brivitia.common.utility

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat

fun EditText?.setEditTextCursorColor(color: Int) {
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // These are private framework fields; if one is absent, the NoSuchFieldException ends
            // in the empty catch.
            val fCursorDrawableRes = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            fCursorDrawableRes.isAccessible = true
            val mCursorDrawableRes = fCursorDrawableRes.getInt(this)
            val fEditor = TextView::class.java.getDeclaredField("mEditor")
            fEditor.isAccessible = true
            val editor = fEditor[this]
            val drawable: Drawable? =
                if (this != null) ContextCompat.getDrawable(
                    this.context,
                    mCursorDrawableRes
                )!!.apply {
                    // SRC_IN keeps the drawable's alpha shape and replaces its colours with color.
                    setColorFilter(
                        color,
                        PorterDuff.Mode.SRC_IN
                    )
                } else null
            val fCursorDrawable = editor.javaClass.getDeclaredField("mDrawableForCursor")
            fCursorDrawable.isAccessible = true
            fCursorDrawable[editor] = drawable
        } else {
            val fCursorDrawableRes = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            fCursorDrawableRes.isAccessible = true
            val mCursorDrawableRes = fCursorDrawableRes.getInt(this)
            val fEditor = TextView::class.java.getDeclaredField("mEditor")
            fEditor.isAccessible = true
            val editor = fEditor[this]
            val drawable: Drawable? =
                if (this != null) ContextCompat.getDrawable(
                    this.context,
                    mCursorDrawableRes
                )!!.apply {
                    setColorFilter(
                        color,
                        PorterDuff.Mode.SRC_IN
                    )
                } else null
            val drawables: Array<Drawable?> = arrayOfNulls(2)
            drawables[0] = drawable
            drawables[1] = drawable
            val fCursorDrawable = editor.javaClass.getDeclaredField("mCursorDrawable")
            fCursorDrawable.isAccessible = true
            fCursorDrawable[editor] = drawables
        }
    } catch (e: Exception) {
    }
}
