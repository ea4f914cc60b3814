package brivitia.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import brivitia.common.R
import brivitia.common.theme.getColorResourceTheme

/**
 * FrameLayout that can take its background from the theme colours.
 */
class XFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Paints the background with the theme's base colour (color1), as used for screen headers.
     * Without a loaded theme the background from the layout stays.
     */
    fun setSimpleBaseTheme() {
        context.getColorResourceTheme(R.color.color1)?.let { setBackgroundColor(it) }
    }
}
