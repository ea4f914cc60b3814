/*
 * Extends MaterialCardView so that the card background and stroke colors set in XML are resolved
 * through the app theme by resource entry name. The two-argument constructor falls back to the
 * Material card style attribute. Every constructor ends in the three-argument one. That
 * constructor reads the XMaterialCardView styleable once, turns each color attribute's resource id
 * into its entry name, and asks the theme for the matching color.
 */
package brivitia.common.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.card.MaterialCardView
import brivitia.common.R
import brivitia.common.theme.getColorResourceNameTheme
import brivitia.common.utility.getResourceEntryName

class XMaterialCardView : MaterialCardView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        com.google.android.material.R.attr.materialCardViewStyle
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.XMaterialCardView)
        val cardBackgroundColor =
            getColorResourceNameTheme(
                context.getResourceEntryName(
                    typedArray.getResourceId(
                        R.styleable.XMaterialCardView_cardBackgroundColor,
                        -1
                    )
                )
            )
        // When the theme lookup returns null, the color from the style or XML stays as it is.
        cardBackgroundColor?.let { setCardBackgroundColor(it) }
        val strokeColor =
            getColorResourceNameTheme(
                context.getResourceEntryName(
                    typedArray.getResourceId(
                        R.styleable.XMaterialCardView_strokeColor,
                        -1
                    )
                )
            )
        strokeColor?.let { setStrokeColor(it) }
        // Recycled only after both colors are read, because each lookup reads from this typed
        // array.
        typedArray.recycle()
    }
}
