/*
 * Combines a switch and a separate text label in one view, set up from XML attributes for text,
 * checked state, text color, size and font. Checked-state changes on the inner switch are relayed
 * to the listener last given to setOnXCheckedChangeListener, so callers never reach switchX
 * directly. SavedState holds only the text and the checked state. The text and checked properties
 * use the same inner views as the getter and setter methods, so callers can use either form.
 */
package brivitia.common.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.CompoundButton
import androidx.core.widget.TextViewCompat
import kotlinx.android.synthetic.main.widget_x_switch.view.*
import brivitia.common.R
import brivitia.common.utility.getFontsStyle
import brivitia.common.utility.getTypedArrayResourceColorTheme

class XSwitch : XBaseView, View.OnClickListener {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Inflation must come before initialize, which reads textView_Text and switchX from the
        // layout.
        inflate(context, R.layout.widget_x_switch, this)
        initialize(context, attrs)
    }

    /**
     * Set only through setOnXCheckedChangeListener. While it is null, switch changes reach no one.
     */
    private var onXCheckedChangeListener: CompoundButton.OnCheckedChangeListener? = null
    private var mFontsEnum = -1
    private var mTextColor: Int = -1

    private fun initialize(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.XSwitch)

        setText(typedArray.getString(R.styleable.XSwitch_text) ?: "")
        // This runs before the change relay is attached, so the checked value from XML reaches no
        // listener.
        setChecked(typedArray.getBoolean(R.styleable.XSwitch_checked, false))

        setTextColor(
            typedArray.getTypedArrayResourceColorTheme(
                context,
                R.styleable.XSwitch_textColor, R.color.color5
            )
        )

        // An explicit size is rounded to whole pixels, while the default is the font16 dimension
        // truncated to Int. The result is applied in raw pixels.
        var fontSizePixel = typedArray.getDimensionPixelSize(
            R.styleable.XSwitch_textSize,
            resources.getDimension(R.dimen.font16).toInt()
        )
        textView_Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizePixel.toFloat())

        // -1 when the attribute is absent. The value is passed to getFontsStyle as is.
        mFontsEnum = typedArray.getInteger(R.styleable.XSwitch_fonts, -1)
        setFonts(mFontsEnum)

        typedArray.recycle()

        setTextColor()
        textView_Text.setOnClickListener(this)
        // The relay reads the field at the moment of each change, so a listener set later still
        // receives changes without registering again.
        switchX.setOnCheckedChangeListener { buttonView, isChecked ->
            onXCheckedChangeListener?.let {
                it.onCheckedChanged(
                    buttonView,
                    isChecked
                )
            }
        }
    }

    fun getText(): String {
        return textView_Text.text.toString()
    }

    fun getChecked(): Boolean {
        return switchX.isChecked
    }

    // Callers also use text and checked as properties; their accessors carry other JVM names.
    var text: String
        @JvmName("text") get() = getText()
        @JvmName("text") set(value) = setText(value)

    var checked: Boolean
        @JvmName("checked") get() = getChecked()
        @JvmName("checked") set(value) = setChecked(value)

    fun getTextColor(): Int {
        return mTextColor
    }

    override fun onClick(view: View?) {

    }

    /**
     * Non-SavedState input goes to the base class. setChecked goes through switchX, so a
     * registered listener is notified if the restored value differs from the current one.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        val ss = state

        super.onRestoreInstanceState(ss.superState_)

        setText((ss.text as? String) ?: "")
        setChecked(ss.checked)
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()

        // Wraps the base state, so the base class can restore its own part before text and checked
        // are reapplied.
        val ss = SavedState(superState)

        ss.text = getText()
        ss.checked = getChecked()

        return ss
    }

    /**
     * Setting the current value again triggers no callback. An actual change runs the relay set up
     * in initialize.
     */
    fun setChecked(value: Boolean) {
        switchX.isChecked = value
    }

    /**
     * Wraps the lambda in an OnCheckedChangeListener, replacing any listener set earlier.
     */
    fun setOnXCheckedChangeListener(onCheckedChangeListener: (button: CompoundButton?, isChecked: Boolean) -> Unit) {
        this.onXCheckedChangeListener =
            object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                    onCheckedChangeListener(button, isChecked)
                }

            }
    }

    fun setOnXCheckedChangeListener(onCheckedChangeListener: CompoundButton.OnCheckedChangeListener) {
        this.onXCheckedChangeListener = onCheckedChangeListener
    }

    fun setFonts(fontsEnum: Int) {
        TextViewCompat.setTextAppearance(textView_Text, getFontsStyle(fontsEnum))
    }

    fun setText(text: String) {
        textView_Text.text = text
    }

    /**
     * Stores the color so that getTextColor reports it, then applies it to the label.
     */
    fun setTextColor(value: Int) {
        mTextColor = value
        setTextColor()
    }

    private fun setTextColor() {
        textView_Text.setTextColor(getTextColor())
    }

    /**
     * Text is written first and the checked flag second, as a 1 or 0 byte. The parcel constructor
     * must read them in the same order, and any non-zero byte reads back as true.
     */
    private class SavedState : XBaseSavedState {
        internal var text: String = ""
        internal var checked: Boolean = false

        constructor(superState: Parcelable) : super(superState)

        private constructor(parcel: Parcel) : super(parcel) {
            text = (parcel.readString() ?: "")
            checked = parcel.readByte().toInt() != 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeString(text)
            out.writeByte((if (checked) 1 else 0).toByte())
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> =
                object : Parcelable.Creator<SavedState> {
                    override fun createFromParcel(parcel: Parcel): SavedState {
                        return SavedState(parcel)
                    }

                    override fun newArray(size: Int): Array<SavedState?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }
}
