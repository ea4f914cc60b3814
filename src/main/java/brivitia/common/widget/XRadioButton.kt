/*
 * A labelled group of up to three radio choices, with a header, a right-side header label, a
 * required marker, colors, an end margin and a read-only mode. Construction inflates the layout
 * and then runs initialize, which sets every property from XML attributes while isLoaded is false.
 * The color and margin setters therefore skip redrawing until setColorAndReadOnly runs once at the
 * end. The checked choice is exposed as an index from 0 to 2 that maps to the three button ids.
 * The views' state round-trips through SavedState, and group check changes are forwarded to one
 * optional listener.
 */
package brivitia.common.widget

import android.content.Context
import android.content.res.ColorStateList
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import brivitia.common.R
import brivitia.common.utility.getTypedArrayResourceColorTheme
import brivitia.common.utility.margin

class XRadioButton :
    XBaseView {
    /**
     * Chains to the three-argument constructor with a null attribute set and, through it, a
     * defStyleAttr of 0.
     */
    constructor(context: Context) : this(context, null) {
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Inflation has to come before initialize, because every property setter looks up child
        // views by id and the !! on each lookup throws if the view is absent.
        inflate(context, R.layout.widget_x_radio_button, this)
        initialize(context, attrs)
    }

    /**
     * Turns the group's checked view id into an index. For example, checking
     * appCompatRadioButton_1 gives 1. RadioGroup reports -1 when nothing is checked, and that
     * case, like any other id, falls to the else branch and returns -1.
     */
    private fun getRadioCheckedIndex(): Int {
        return when (findViewById<RadioGroup>(R.id.radioGroup)!!.checkedRadioButtonId) {
            R.id.appCompatRadioButton_0 -> 0
            R.id.appCompatRadioButton_1 -> 1
            R.id.appCompatRadioButton_2 -> 2
            else -> -1
        }
    }

    /**
     * While false, the color, tint and margin setters only store their value. That lets initialize
     * assign them one by one without repainting the buttons after each assignment.
     */
    private var isLoaded = false

    private fun initialize(context: Context, attrs: AttributeSet?) {
        context.obtainStyledAttributes(attrs, R.styleable.XRadioButton).run {
            // Reset so a repeated call to initialize still defers repainting until every attribute
            // is read.
            isLoaded = false
            headerText = (getString(R.styleable.XRadioButton_headerText) ?: "")
            headerRightText = (getString(R.styleable.XRadioButton_headerRightText) ?: "")
            requireText = (getString(R.styleable.XRadioButton_requireText) ?: "")
            radioText0 = (getString(R.styleable.XRadioButton_radioText0) ?: "")
            radioText1 = (getString(R.styleable.XRadioButton_radioText1) ?: "")
            radioText2 = (getString(R.styleable.XRadioButton_radioText2) ?: "")
            // The default of -1 matches no branch in setRadioCheckedIndex, so with no attribute
            // the group starts with nothing checked. The group listener is attached only later, so
            // this check is not forwarded.
            radioChecked = (getInt(R.styleable.XRadioButton_radioChecked, -1))
            radioButtonTint =
                getTypedArrayResourceColorTheme(
                    context,
                    R.styleable.XRadioButton_radioButtonTint,
                    R.color.color11
                )
            // The readOnly setter is not gated by isLoaded, so this assignment already runs
            // setColorAndReadOnly. At this point the colors still hold -1 and the margin is still
            // 0; the call after the block reapplies everything with the real values.
            readOnly = (getBoolean(R.styleable.XRadioButton_readonly, false))
            textColor =
                getTypedArrayResourceColorTheme(
                    context,
                    R.styleable.XRadioButton_textColor,
                    R.color.color5
                )
            readonlyTextColor =
                getTypedArrayResourceColorTheme(
                    context,
                    R.styleable.XRadioButton_readonlyTextColor,
                    R.color.color7
                )
            readonlyRadioButtonTint =
                getTypedArrayResourceColorTheme(
                    context,
                    R.styleable.XRadioButton_readonlyRadioButtonTint,
                    R.color.color8
                )
            marginEnd = (getDimensionPixelSize(R.styleable.XRadioButton_radioMargin, 0))
            // Set only after every gated setter has run, so from here on each color or margin
            // change repaints at once.
            isLoaded = true
            // Must come after the last get call, because a recycled TypedArray can no longer be
            // read.
            recycle()
        }
        setColorAndReadOnly()
        // Forwards the raw checked view id, not the 0–2 index. A listener that wants the index
        // reads radioChecked instead.
        findViewById<RadioGroup>(R.id.radioGroup)!!.setOnCheckedChangeListener(object :
            android.widget.RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                onXCheckedChangeListener?.onCheckedChanged(group, checkedId)
            }
        })
    }

    // Applies margins, colors and the read-only state to all three radio buttons
    private fun setColorAndReadOnly() {
        findViewById<AppCompatRadioButton>(R.id.appCompatRadioButton_2)!!.apply {
            margin(null, null, marginEnd.toFloat())
        }
        findViewById<AppCompatRadioButton>(R.id.appCompatRadioButton_0)!!.apply {
            margin(null, null, marginEnd.toFloat())
        }
        findViewById<AppCompatRadioButton>(R.id.appCompatRadioButton_1)!!.apply {
            margin(null, null, marginEnd.toFloat())
        }
        findViewById<AppCompatRadioButton>(R.id.appCompatRadioButton_0)!!.apply {
            setTextColor(if (readOnly) readonlyTextColor else textColor)
        }
        findViewById<AppCompatRadioButton>(R.id.appCompatRadioButton_1)!!.apply {
            setTextColor(if (readOnly) readonlyTextColor else textColor)
        }
        findViewById<AppCompatRadioButton>(R.id.appCompatRadioButton_2)!!.apply {
            setTextColor(if (readOnly) readonlyTextColor else textColor)
        }

        // The first state set (-state_checked) matches unchecked buttons and the second matches
        // checked ones. Both get the same color, so the tint does not change on selection. With
        // readOnly true, both entries are readonlyRadioButtonTint; otherwise both are
        // radioButtonTint.
        val colorStateList = ColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_checked), intArrayOf(
                    android.R.attr.state_checked
                )
            ), intArrayOf(
                if (readOnly) readonlyRadioButtonTint else radioButtonTint,
                if (readOnly) readonlyRadioButtonTint else radioButtonTint
            )
        )
        findViewById<AppCompatRadioButton>(R.id.appCompatRadioButton_0)!!.apply {
            supportButtonTintList = colorStateList
        }
        findViewById<AppCompatRadioButton>(R.id.appCompatRadioButton_1)!!.apply {
            supportButtonTintList = colorStateList
        }
        findViewById<AppCompatRadioButton>(R.id.appCompatRadioButton_2)!!.apply {
            supportButtonTintList = colorStateList
        }

        // Read-only turns off clicking, focus and enabled state on each button. Disabling also
        // stops the user from changing the selection, while radioChecked can still change it in
        // code.
        findViewById<AppCompatRadioButton>(R.id.appCompatRadioButton_0)!!.apply {
            isClickable = !readOnly
        }
        findViewById<AppCompatRadioButton>(R.id.appCompatRadioButton_0)!!.apply {
            isFocusable = !readOnly
        }
        findViewById<AppCompatRadioButton>(R.id.appCompatRadioButton_0)!!.apply {
            isEnabled = !readOnly
        }

        findViewById<AppCompatRadioButton>(R.id.appCompatRadioButton_1)!!.apply {
            isClickable = !readOnly
        }
        findViewById<AppCompatRadioButton>(R.id.appCompatRadioButton_1)!!.apply {
            isFocusable = !readOnly
        }
        findViewById<AppCompatRadioButton>(R.id.appCompatRadioButton_1)!!.apply {
            isEnabled = !readOnly
        }

        findViewById<AppCompatRadioButton>(R.id.appCompatRadioButton_2)!!.apply {
            isClickable = !readOnly
        }
        findViewById<AppCompatRadioButton>(R.id.appCompatRadioButton_2)!!.apply {
            isFocusable = !readOnly
        }
        findViewById<AppCompatRadioButton>(R.id.appCompatRadioButton_2)!!.apply {
            isEnabled = !readOnly
        }
    }

    private var mReadonly: Boolean = false

    /**
     * Unlike the color setters, this one repaints even before isLoaded is set, because it is not
     * gated.
     */
    var readOnly: Boolean
        get() = mReadonly
        set(value) {
            mReadonly = value
            setColorAndReadOnly()
        }

    /**
     * -1 is the backing value until initialize runs; as an ARGB color int it is opaque white.
     */
    private var mReadonlyRadioButtonTint = -1

    var readonlyRadioButtonTint: Int
        get() = mReadonlyRadioButtonTint
        set(value) {
            mReadonlyRadioButtonTint = value
            if (isLoaded) {
                setColorAndReadOnly()
            }
        }

    private var mReadonlyTextColor = -1

    var readonlyTextColor: Int
        get() = mReadonlyTextColor
        set(value) {
            mReadonlyTextColor = value
            if (isLoaded) {
                setColorAndReadOnly()
            }
        }

    private var mTextColor = -1

    var textColor: Int
        get() = mTextColor
        set(value) {
            mTextColor = value
            if (isLoaded) {
                setColorAndReadOnly()
            }
        }

    /**
     * The getter reads straight from the view, so no copy of the text is kept. Setting an empty
     * string hides the header, and setting any other text shows it again.
     */
    var headerText: String
        get() {
            return findViewById<XTextView>(R.id.textView_Header)!!.text.toString()
        }
        set(value) {
            findViewById<XTextView>(R.id.textView_Header)!!.apply {
                text = (value)
                visibility = if (value.isEmpty()) GONE else VISIBLE
            }
        }

    var requireText: String
        get() {
            return findViewById<XTextView>(R.id.textView_Require)!!.text.toString()
        }
        set(value) {
            findViewById<XTextView>(R.id.textView_Require)!!.apply {
                text = (value)
                visibility = if (value.isEmpty()) GONE else VISIBLE
            }
        }

    var headerRightText: String
        get() {
            return findViewById<XTextView>(R.id.textView_HeaderRight)!!.text.toString()
        }
        set(value) {
            findViewById<XTextView>(R.id.textView_HeaderRight)!!.apply {
                text = (value)
                visibility = if (value.isEmpty()) GONE else VISIBLE
            }
        }

    /**
     * An empty label hides this button with GONE. A hidden button can still be checked through
     * radioChecked, because setRadioCheckedIndex does not look at visibility.
     */
    var radioText0: String
        get() {
            return findViewById<AppCompatRadioButton>(R.id.appCompatRadioButton_0)!!.text.toString()
        }
        set(value) {
            findViewById<AppCompatRadioButton>(R.id.appCompatRadioButton_0)!!.apply {
                text = (value)
                visibility = if (value.isEmpty()) GONE else VISIBLE
            }
        }


    var radioText1: String
        get() {
            return findViewById<AppCompatRadioButton>(R.id.appCompatRadioButton_1)!!.text.toString()
        }
        set(value) {
            findViewById<AppCompatRadioButton>(R.id.appCompatRadioButton_1)!!.apply {
                text = (value)
                visibility = if (value.isEmpty()) GONE else VISIBLE
            }
        }


    var radioText2: String
        get() {
            return findViewById<AppCompatRadioButton>(R.id.appCompatRadioButton_2)!!.text.toString()
        }
        set(value) {
            findViewById<AppCompatRadioButton>(R.id.appCompatRadioButton_2)!!.apply {
                text = (value)
                visibility = if (value.isEmpty()) GONE else VISIBLE
            }
        }

    /**
     * Both accessors get the JVM name radioChecked, and they differ by signature. This frees the
     * names getRadioChecked and setRadioChecked for the explicit functions below, which would
     * otherwise clash with the generated accessors.
     */
    var radioChecked: Int
        @JvmName("radioChecked") get() {
            return getRadioCheckedIndex()
        }
        @JvmName("radioChecked") set(value) {
            setRadioCheckedIndex(value)
        }

    // Callers use the Java-style forms too; the property accessors carry other JVM names.
    fun getRadioChecked(): Int = radioChecked

    fun setRadioChecked(value: Int) {
        radioChecked = value
    }

    /**
     * Only 0, 1 and 2 act. Any other value, including -1, is ignored, so this cannot clear a
     * selection, and the previously checked button stays checked. Each successful check goes
     * through RadioGroup and so reaches the group listener.
     */
    private fun setRadioCheckedIndex(value: Int) {
        when (value) {
            0 -> {
                findViewById<RadioGroup>(R.id.radioGroup)!!
                    .check(R.id.appCompatRadioButton_0)
            }
            1 -> {
                findViewById<RadioGroup>(R.id.radioGroup)!!
                    .check(R.id.appCompatRadioButton_1)
            }
            2 -> {
                findViewById<RadioGroup>(R.id.radioGroup)!!
                    .check(R.id.appCompatRadioButton_2)
            }
        }
    }

    var radioButtonTint: Int
        get() = mRadioButtonTint
        set(value) {
            mRadioButtonTint = value
            if (isLoaded) {
                setColorAndReadOnly()
            }
        }

    private var mRadioButtonTint = -1

    private var mMarginEnd: Int = 0

    /**
     * Applied as the end margin of all three buttons by setColorAndReadOnly, once isLoaded is
     * true.
     */
    var marginEnd: Int
        get() = mMarginEnd
        set(value) {
            mMarginEnd = value
            if (isLoaded) {
                setColorAndReadOnly()
            }
        }

    /**
     * Holds the view's properties for the parcel. marginEnd is not among them, so after a restore
     * it keeps the value read from XML.
     */
    internal class SavedState : XBaseSavedState {
        internal var headerText: String = ""
        internal var headerRightText: String = ""
        internal var requireText: String = ""
        internal var radioText0: String = ""
        internal var radioText1: String = ""
        internal var radioText2: String = ""
        internal var radioChecked: Int = 0
        internal var radioButtonTint: Int = 0
        internal var readOnly: Boolean = false
        internal var textColor: Int = 0
        internal var readonlyTextColor: Int = 0
        internal var readonlyRadioButtonTint: Int = 0

        constructor(superState: Parcelable) : super(superState)

        /**
         * Fields must be read in exactly the order writeToParcel writes them. Reading them in any
         * other order would assign each value to the wrong field. A null string read back becomes
         * an empty string, which the text setters treat as hidden.
         */
        private constructor(parcel: Parcel) : super(parcel) {
            headerText = parcel.readString()?:""
            headerRightText = parcel.readString()?:""
            requireText = parcel.readString()?:""
            radioText0 = parcel.readString()?:""
            radioText1 = parcel.readString()?:""
            radioText2 = parcel.readString()?:""
            radioChecked = parcel.readInt()
            radioButtonTint = parcel.readInt()
            // The boolean travels as one byte: 1 for true and 0 for false, and any nonzero byte
            // reads back as true.
            readOnly = parcel.readByte().toInt() != 0
            textColor = parcel.readInt()
            readonlyTextColor = parcel.readInt()
            readonlyRadioButtonTint = parcel.readInt()
        }


        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeString(headerText)
            out.writeString(headerRightText)
            out.writeString(requireText)
            out.writeString(radioText0)
            out.writeString(radioText1)
            out.writeString(radioText2)
            out.writeInt(radioChecked)
            out.writeInt(radioButtonTint)
            out.writeByte((if (readOnly) 1 else 0).toByte())
            out.writeInt(textColor)
            out.writeInt(readonlyTextColor)
            out.writeInt(readonlyRadioButtonTint)
        }

        /**
         * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
         * lookup needs to rebuild instances.
         */
        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                return SavedState(parcel)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * State of any other type belongs to the superclass alone. A SavedState is restored through
     * the public setters, so the visibility rules and repainting apply exactly as with direct
     * assignment. Because isLoaded is already true, each color assignment repaints. Restoring
     * radioChecked can fire the group listener if one is set.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState_)
        headerText = state.headerText
        headerRightText = state.headerRightText
        requireText = state.requireText
        radioText0 = state.radioText0
        radioText1 = state.radioText1
        radioText2 = state.radioText2
        // Comes after the labels so a restored index lands on buttons whose text and visibility
        // are already back.
        radioChecked = state.radioChecked
        radioButtonTint = state.radioButtonTint
        readOnly = state.readOnly
        textColor = state.textColor
        readonlyTextColor = state.readonlyTextColor
        readonlyRadioButtonTint = state.readonlyRadioButtonTint
    }

    override fun onSaveInstanceState(): Parcelable? {
        // Reads every value back through the getters, so the texts and checked index come from the
        // child views' current state.
        return SavedState(super.onSaveInstanceState()!!).apply {
            headerText = this@XRadioButton.headerText
            headerRightText = this@XRadioButton.headerRightText
            requireText = this@XRadioButton.requireText
            radioText0 = this@XRadioButton.radioText0
            radioText1 = this@XRadioButton.radioText1
            radioText2 = this@XRadioButton.radioText2
            radioChecked = this@XRadioButton.radioChecked
            radioButtonTint = this@XRadioButton.radioButtonTint
            readOnly = this@XRadioButton.readOnly
            textColor = this@XRadioButton.textColor
            readonlyTextColor = this@XRadioButton.readonlyTextColor
            readonlyRadioButtonTint = this@XRadioButton.readonlyRadioButtonTint
        }
    }

    /**
     * Receives the group and the checked view id, not the 0–2 index.
     */
    interface OnXCheckedChangeListener {
        fun onCheckedChanged(group: RadioGroup, checkedId: Int)
    }

    private var onXCheckedChangeListener: OnXCheckedChangeListener? = null

    /**
     * Wraps the lambda in the interface and replaces any listener set before. Only one listener is
     * held at a time.
     */
    fun setOnXCheckedChangeListener(callback: (RadioGroup, Int) -> Unit) {
        onXCheckedChangeListener = object : OnXCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                callback(group, checkedId)
            }
        }
    }

    fun setOnXCheckedChangeListener(onXCheckedChangeListener: OnXCheckedChangeListener) {
        this.onXCheckedChangeListener = onXCheckedChangeListener
    }
}
