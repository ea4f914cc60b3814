/*
 * Applies theme-resolved colors, a font style and an optional underline from XML attributes when
 * the view is built, and keeps its visibility across saved state. Colors given in XML are looked
 * up again by resource entry name through the theme helpers. Only the colors that resolve replace
 * what the base class already applied.
 */
package brivitia.common.widget

import android.content.Context
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat

import brivitia.common.R
import brivitia.common.theme.getColorResourceNameTheme
import brivitia.common.utility.getFontsStyle
import brivitia.common.utility.getResourceEntryName

class XTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var mFontsEnum = -1

    init{
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.XTextView)
        // Each id is -1 when its attribute is missing. Every id goes through getResourceEntryName
        // and getColorResourceNameTheme, and only non-null results are applied below.
        val textColorInt = typedArray.getResourceId(R.styleable.XTextView_android_textColor, -1)
        val textColorHintInt = typedArray.getResourceId(R.styleable.XTextView_android_textColorHint, -1)
        val backgroundInt = typedArray.getResourceId(R.styleable.XTextView_android_background, -1)

        val textColor = getColorResourceNameTheme(getResourceEntryName(context, textColorInt))
        val textColorHint = getColorResourceNameTheme(getResourceEntryName(context, textColorHintInt))
        val backgroundColor = getColorResourceNameTheme(getResourceEntryName(context, backgroundInt))

        backgroundColor?.let {
            setBackgroundColor(it)
        }

        mFontsEnum = typedArray.getInteger(R.styleable.XTextView_fonts, -1)
        setFonts(mFontsEnum)

        val isUnderline = typedArray.getBoolean(R.styleable.XTextView_underline, false)
        if (isUnderline){
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        // Text colors come after setFonts because a text appearance can carry its own text color,
        // which would otherwise replace the themed one.
        textColor?.let {
            setTextColor(it)
        }

        textColorHint?.let {
            setHintTextColor(it)
        }

        typedArray.recycle()
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        val ss: SavedState = state

        super.onRestoreInstanceState(ss.superState_)
        visibility = ss.visibility
    }

    override fun onSaveInstanceState(): Parcelable {
        // Wraps the base state together with the current visibility. The restore side applies that
        // visibility after the base state.
        return SavedState(super.onSaveInstanceState()!!).apply{
            visibility = this@XTextView.visibility
        }
    }

    /**
     * Maps the font enum to a style through getFontsStyle and applies it as the text appearance.
     * XTabLayout passes Fonts ids here.
     */
    fun setFonts(fontsEnum: Int){
        TextViewCompat.setTextAppearance(this, getFontsStyle(fontsEnum))
    }

    private class SavedState : XBaseSavedState {
        internal var visibility = 0

        private constructor(parcel: Parcel) : super(parcel){
            visibility = parcel.readInt()
        }

        constructor(superState: Parcelable) : super(superState)

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(visibility)
        }

        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                return SavedState(parcel)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
