/*
 * An image view that acts as a check box by swapping between a checked and an unchecked drawable.
 * Styled attributes give the two drawable ids and the starting state, and every change of
 * `checked` redraws through the themed drawable lookup. The view registers itself for clicks,
 * flips the state, then notifies its own click and value-change listeners in that order. The
 * drawable ids and the state survive instance save and restore through a parcelable saved state.
 */
package brivitia.common.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import brivitia.common.R
import brivitia.common.theme.getDrawableResourceTheme

/**
 * Widget is check box custom. You can modify default view check by assigning drawables
 * to the srcCheck and srcUnCheck attributes.
 *
 *@see [XImageView]
 */
class XCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        XImageView(context, attrs, defStyleAttr),
        View.OnClickListener {

    /**
     * Every assignment, whether from the attributes, a click or a restore, redraws immediately
     * through setChecked.
     */
    var checked = false
        set(value) {
            field = value
            setChecked()
        }

    /**
     * -1 means no drawable was given; setChecked later replaces it with the bundled default, so a
     * saved state carries the resolved id.
     */
    private var srcCheck = -1
    private var srcUnCheck = -1

    private var onClickListener: OnClickListener? = null
    private var onValueChangeListener: OnValueChangeListener? = null

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.XCheckBox)
        srcCheck = typedArray.getResourceId(R.styleable.XCheckBox_srcCheck, -1)
        srcUnCheck = typedArray.getResourceId(R.styleable.XCheckBox_srcUnCheck, -1)
        // The drawable ids must be read before this line, because the setter draws at once with
        // whatever ids are set.
        checked = typedArray.getBoolean(R.styleable.XCheckBox_checked, false)
        typedArray.recycle()
        setChecked()
        setOnClickListener(this)
    }

    /**
     * For example, if checked is true and no srcCheck attribute was given, srcCheck becomes
     * R.drawable.checked_square and that drawable is shown.
     */
    private fun setChecked() {
        val src = when {
            checked -> {
                if (srcCheck == -1) {
                    srcCheck = R.drawable.checked_square
                }
                srcCheck
            }
            else -> {
                if (srcUnCheck == -1) {
                    srcUnCheck = R.drawable.uncheck_square
                }
                srcUnCheck
            }
        }
        setImageTheme(src)
    }

    /**
     * Returns true only when a non-null themed drawable was found and set. A null id or -1 returns
     * false, and any exception from the lookup is swallowed, so the previous image stays.
     */
    private fun setImageTheme(imageId: Int?): Boolean {
        var applied = false
        if (imageId == null) {
            return false
        }
        if (imageId != -1) {
            try {
                val drawable = context.getDrawableResourceTheme(imageId)
                if (drawable != null) {
                    setImageDrawable(drawable)
                    applied = true
                }
            } catch (e: Exception) {
            }
        }
        return applied
    }

    /**
     * The state flips first, so both listeners see the new value.
     */
    override fun onClick(view: View) {
        checked = !checked
        onClickListener?.onClick(view)
        onValueChangeListener?.onValueChange(checked)
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        // `checked` is restored last so that its setter draws with the restored ids.
        super.onRestoreInstanceState(state.superState_)
        srcCheck = state.srcCheck
        srcUnCheck = state.srcUnCheck
        checked = state.checked
    }

    override fun onSaveInstanceState(): Parcelable {
        val new = SavedState(super.onSaveInstanceState()!!)
        new.srcCheck = srcCheck
        new.srcUnCheck = srcUnCheck
        new.checked = checked
        return new
    }

    /**
     * Wraps the lambda in the nested interface and replaces any earlier listener, so only one
     * click listener is kept.
     */
    fun setOnClickListener(callback: (View) -> Unit) {
        onClickListener = object : OnClickListener {
            override fun onClick(view: View) {
                callback(view)
            }
        }
    }

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    fun setOnValueChangeListener(callback: (Boolean) -> Unit) {
        onValueChangeListener = object : OnValueChangeListener {
            override fun onValueChange(value: Boolean) {
                callback(value)
            }
        }
    }

    fun setOnValueChangeListener(listener: OnValueChangeListener) {
        onValueChangeListener = listener
    }

    /**
     * writeToParcel must write two ints and then a byte, in the same order the private constructor
     * reads them.
     */
    private class SavedState : XBaseSavedState {

        internal var srcCheck = -1
        internal var srcUnCheck = -1
        internal var checked = false

        private constructor(parcel: Parcel) : super(parcel) {
            srcCheck = parcel.readInt()
            srcUnCheck = parcel.readInt()
            checked = parcel.readByte().toInt() != 0
        }

        constructor(superState: Parcelable) : super(superState)

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(srcCheck)
            out.writeInt(srcUnCheck)
            out.writeByte((if (checked) 1 else 0).toByte())
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcel: Parcel): SavedState {
                    return SavedState(parcel)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }

    interface OnClickListener {
        fun onClick(view: View)
    }

    interface OnValueChangeListener {
        fun onValueChange(value: Boolean)
    }

}
