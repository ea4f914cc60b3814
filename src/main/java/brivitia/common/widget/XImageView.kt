/*
 * Image view that looks up its `android:src` through the theme-aware `getDrawableResourceTheme`
 * instead of loading it directly. Only ids applied through `setImageResourceTheme` are remembered
 * in `mImageResourceTheme`. That id is written into `SavedState` on save and applied again on
 * restore.
 */
package brivitia.common.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import brivitia.common.R
import brivitia.common.theme.getDrawableResourceTheme

open class XImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : androidx.appcompat.widget.AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Last id that resolved to a drawable through `setImageResourceTheme`. It is null until then,
     * because the XML source applied in `init` is not recorded here.
     */
    private var mImageResourceTheme: Int? = null

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.XImageView)
        // A missing `src` yields -1, which `setImageTheme` treats as "no image" and returns false
        // for.
        setImageTheme(typedArray.getResourceId(R.styleable.XImageView_android_src, -1))
        typedArray.recycle()
    }

    /**
     * Returns true only when the theme lookup produced a non-null drawable and it was set. Null
     * ids, -1, a null lookup result and any exception all return false and leave the current image
     * unchanged.
     */
    private fun setImageTheme(imageResourceTheme: Int?): Boolean {
        if (imageResourceTheme == null) return false
        if (imageResourceTheme != -1) {
            try {
                val tintedGrantImage = this.context.getDrawableResourceTheme(imageResourceTheme)
                if (tintedGrantImage != null) {
                    this.setImageDrawable(tintedGrantImage)
                    return true
                }
            } catch (ex: Exception) {
            }
        }
        return false
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // State from any other class goes straight to the superclass, and no theme id is restored.
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        super.onRestoreInstanceState(state.superState_)

        mImageResourceTheme = state.imageResourceTheme
        // Re-resolves the drawable against the current theme. A null id returns early, leaving the
        // image as restored by the superclass.
        this.setImageResourceTheme(mImageResourceTheme)
    }

    override fun onSaveInstanceState(): Parcelable? {
        return SavedState(super.onSaveInstanceState()!!).apply {
            imageResourceTheme = mImageResourceTheme
        }
    }

    /**
     * The id is stored only if it actually produced a drawable, so a failed id never overwrites
     * the one saved.
     */
    fun setImageResourceTheme(imageResourceTheme: Int?) {
        if (imageResourceTheme == null) return

        try {
            if (setImageTheme(imageResourceTheme)) {
                mImageResourceTheme = imageResourceTheme
            }
        } catch (ex: Exception) {
        }
    }

    internal class SavedState : XBaseSavedState {
        /**
         * A nullable `Int` written with `writeValue`, so the "no id" case survives parceling.
         */
        var imageResourceTheme: Int? = null

        constructor(superState: Parcelable) : super(superState)

        private constructor(parcel: Parcel) : super(parcel) {
            // `as? Int` maps a null or non-Int value to null instead of throwing.
            val value = parcel.readValue(Int::class.java.classLoader) as? Int
            imageResourceTheme = value
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeValue(imageResourceTheme)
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
