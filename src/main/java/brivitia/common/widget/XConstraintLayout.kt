/*
 * Looks up the entry name of the resource given as the background attribute and, when the theme
 * maps that name to a color, uses it as a plain background color.
 */
package brivitia.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import brivitia.common.R
import brivitia.common.theme.getColorResourceNameTheme
import brivitia.common.utility.getResourceEntryName

/**
 * Widget is constraint layout theme.
 *
 *@see [ConstraintLayout]
 *@see [getColorResourceNameTheme]
 */
class XConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.XConstraintLayout)
        // The id is -1 when the background attribute is absent.
        val resId = typedArray.getResourceId(R.styleable.XConstraintLayout_android_background, -1)
        val id = getResourceEntryName(context, resId)
        val colorId = getColorResourceNameTheme(id)
        // A null color leaves the background set by the superclass unchanged.
        colorId?.let { setBackgroundColor(it) }
        typedArray.recycle()
    }

}
