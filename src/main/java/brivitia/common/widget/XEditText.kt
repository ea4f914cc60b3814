/*
 * An AppCompatEditText that takes a text color, a hint color and a font text appearance from XML
 * attributes and offers setters to change them later. Colors go through getColorTheme, and a null
 * result keeps the current color.
 */
package brivitia.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.TextViewCompat
import brivitia.common.R
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColorTheme
import brivitia.common.utility.getFontsStyle

class XEditText : AppCompatEditText {

	/**
	 * The font value read from XML, -1 when the attribute is absent.
	 */
	private var mFontsEnum: Int = -1

	constructor(context: Context): this(context, null)

	constructor(context: Context, attrs: AttributeSet?): this(context, attrs, androidx.appcompat.R.attr.editTextStyle)

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
		context.obtainStyledAttributes(attrs, R.styleable.XEditText).apply {
			getInteger(R.styleable.XEditText_textColorTheme, -1).getColorTheme()?.let { setTextColor(it) }
			getInteger(R.styleable.XEditText_textColorHintTheme, -1).getColorTheme()?.let { setHintTextColor(it) }
			mFontsEnum = getInteger(R.styleable.XTextView_fonts, -1)
			setFonts(mFontsEnum)
			// The typed array is recycled only after every attribute has been read.
			recycle()
		}
	}

	/**
	 * Applies the style that getFontsStyle picks for the given font value.
	 */
	fun setFonts(fontsEnum: Int) {
		TextViewCompat.setTextAppearance(this, getFontsStyle(fontsEnum))
	}

	fun setTextColorHintTheme(colorsTheme: ColorsTheme) {
		colorsTheme.id.getColorTheme()?.let { setHintTextColor(it) }
	}

	fun setTextColorTheme(colorsTheme: ColorsTheme) {
		colorsTheme.id.getColorTheme()?.let { setTextColor(it) }
	}
}
