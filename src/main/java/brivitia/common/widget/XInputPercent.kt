/*
 * A compound input widget pairs a percent field with a number field and keeps the number equal to
 * amount times percent divided by 100. Text watchers on the two inner XInputText views drive it.
 * Editing the percent recomputes and writes the number, while editing the number clears the
 * percent, and either path reports the pair to the one registered XOnValueChangedListener. The
 * shared flag onChange stops a field's own watcher from acting while the code writes to the other
 * field, and onRecall silences both watchers while saved state is restored.
 */
package brivitia.common.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.util.AttributeSet
import android.view.View
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import brivitia.common.R
import brivitia.common.utility.setMinMax
import brivitia.common.utility.toDoubleFormat

@Suppress("unused")
class XInputPercent @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : XBaseView(context, attrs, defStyleAttr) {

    /**
     * Callback that receives the percent and the number after a recomputation or a number edit;
     * either may be null when its field is empty or not numeric.
     */
    interface XOnValueChangedListener {
        fun onValueChanged(percent: Double?, number: Double?)
    }

    /**
     * Holds at most one listener; each setXOnValueChangedListener overload replaces whatever was
     * set before.
     */
    private var xOnValueChangedListener: XOnValueChangedListener? = null
    /**
     * Guard against re-entry: while false, a watcher triggered by a programmatic setText skips its
     * work, so a percent edit does not clear itself through the number field and the reverse.
     */
    private var onChange = true
    /**
     * Snapshot taken in beforeTextChanged, so the after-change handler can tell whether the parsed
     * value really moved, for example when a plain formatting edit leaves it the same.
     */
    private var tempPercent: Double? = .0
    private var tempNumber: Double? = .0
    /**
     * Set only for the duration of the amount setter, so a new amount recomputes the number even
     * when the percent text has not changed.
     */
    private var forceRecalc = false

    /**
     * Runs after a percent edit and after each amount change; it skips the work for an empty or
     * non-numeric percent, for an unchanged percent unless forced, and for nested calls while
     * onChange is false.
     */
    private fun calPercentToNumber() {
        if (percent != null && (forceRecalc || percent.toDoubleFormat() != tempPercent.toDoubleFormat()) && onChange) {
            onChange = false
            // Worked example: amount 200 and percent 15 give 200 * 15 / 100 = 30.0, which the
            // number setter writes as "30".
            val number = (amount.toDoubleFormat() * percent.toDoubleFormat()) / 100
            // Writing the number fires the number field's watcher, but onKeyNumber sees onChange
            // false, so the percent field is not cleared.
            this.number = number
            xOnValueChangedListener?.onValueChanged(percent, this.number)
        }
        // Reset on every exit, including the skipped case, so the next user edit is processed.
        onChange = true
    }

    /**
     * Base value for the percent calculation; assigning it recomputes the number from the current
     * percent straight away.
     */
    var amount: Double? = .0
        set(value) {
            field = value
            forceRecalc = true
            calPercentToNumber()
            forceRecalc = false
        }

    /**
     * Reads the XML attributes into the properties; each setter pushes its value into the inner
     * views, which is why this runs after the layout is inflated in init.
     */
    private fun initialize(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.XInputPercent)

        leftText = typedArray.getString(R.styleable.XInputPercent_leftText) ?: ""
        requireText = typedArray.getString(R.styleable.XInputPercent_requireText) ?: ""
        hintPercent = typedArray.getString(R.styleable.XInputPercent_hintPercent) ?: ""
        hintNumber = typedArray.getString(R.styleable.XInputPercent_hintNumber) ?: ""
        // Both decimal counts default to 2, and the value bounds default to plus or minus 1E12.
        decimalPercent = typedArray.getInteger(R.styleable.XInputPercent_decimalPercent, 2)
        decimalNumber = typedArray.getInteger(R.styleable.XInputPercent_decimalNumber, 2)
        // Each min or max setter passes the other bound's current value to setMinMax, so the range
        // is final only once both setters in a pair have run.
        maxValuePercent = typedArray.getFloat(R.styleable.XInputPercent_maxValuePercent, 1E12F)
        minValuePercent = typedArray.getFloat(R.styleable.XInputPercent_minValuePercent, -1E12F)
        maxValueNumber = typedArray.getFloat(R.styleable.XInputPercent_maxValueNumber, 1E12F)
        minValueNumber = typedArray.getFloat(R.styleable.XInputPercent_minValueNumber, -1E12F)

        typedArray.recycle()
        // The watchers are attached last, so the setup writes above do not trigger any
        // recalculation.
        setWidgetEvent()
    }

    /**
     * Handles a user edit of the number field: the percent is cleared, because the typed number no
     * longer comes from a percent of amount.
     */
    private fun onKeyNumber() {
        if (onChange) {
            onChange = false
            // Clearing fires the percent watcher, but with onChange false and the percent now
            // null, calPercentToNumber does nothing there.
            findViewById<XInputText>(R.id.inputText_Percent).setText("")
            // Notifies only when the parsed number differs from its value before the edit; the
            // percent passed is the one just cleared, so it is null.
            if (number.toDoubleFormat() != tempNumber.toDoubleFormat()) {
                xOnValueChangedListener?.onValueChanged(percent, number)
            }
        }
        onChange = true
    }

    // Only decimal number inputs (TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL) get the digit filter
    private fun XInputText?.setMaxLength(decimalMaxLength: Int) {
        if (this != null && inputType == 8194) {
            filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(decimalMaxLength))
        }
    }

    /**
     * Hides the label when it is set to null or empty, and shows it otherwise; requireText below
     * behaves the same way.
     */
    var leftText
        get() = findViewById<XTextView>(R.id.textView_Text).text.toString()
        set(value) {
            findViewById<XTextView>(R.id.textView_Text).apply {
                text = value
                visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }

    var requireText
        get() = findViewById<XTextView>(R.id.textView_Require).text.toString()
        set(value) {
            findViewById<XTextView>(R.id.textView_Require).apply {
                text = value
                visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }

    /**
     * Parsed from the field text, so empty or non-numeric text reads as null; setting null writes
     * an empty field.
     */
    var number
        get() = findViewById<XInputText>(R.id.inputText_Number)?.text?.toDoubleOrNull()
        set(value) {
            findViewById<XInputText>(R.id.inputText_Number)?.apply {
                val string = value?.toDoubleFormat()?.let {
                    try {
                        // Formats with at most two fraction digits, rounding half up and using a
                        // dot separator, so 30.0 becomes "30" and 0.125 becomes "0.13". A
                        // formatting exception gives an empty field.
                        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
                        df.roundingMode = RoundingMode.HALF_UP
                        df.format(it)
                    } catch (e: Exception) {
                        ""
                    }
                } ?: ""
                setText("$string")
            }
        }

    /**
     * Same parsing and two-digit formatting as number, applied to the percent field.
     */
    var percent
        get() = findViewById<XInputText>(R.id.inputText_Percent)?.text?.toDoubleOrNull()
        set(value) {
            findViewById<XInputText>(R.id.inputText_Percent)?.apply {
                val string = value?.toDoubleFormat()?.let {
                    try {
                        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
                        df.roundingMode = RoundingMode.HALF_UP
                        df.format(it)
                    } catch (e: Exception) {
                        ""
                    }
                } ?: ""
                setText("$string")
            }
        }

    var hintPercent
        get() = findViewById<XInputText>(R.id.inputText_Percent).hint.toString()
        set(value) {
            findViewById<XInputText>(R.id.inputText_Percent).hint = value
        }

    var hintNumber
        get() = findViewById<XInputText>(R.id.inputText_Number).hint.toString()
        set(value) {
            findViewById<XInputText>(R.id.inputText_Number).hint = value
        }

    /**
     * Changing the allowed decimal count replaces the field's input filters, but only for decimal
     * number input types.
     */
    var decimalPercent: Int = 0
        set(value) {
            field = value
            findViewById<XInputText>(R.id.inputText_Percent).setMaxLength(field)
        }

    var decimalNumber: Int = 0
        set(value) {
            field = value
            findViewById<XInputText>(R.id.inputText_Number).setMaxLength(field)
        }

    var maxValuePercent = 0.0f
        set(value) {
            field = value
            findViewById<XInputText>(R.id.inputText_Percent)?.setMinMax(minValuePercent.toDouble(), field.toDouble())
        }

    var maxValueNumber = 0.0f
        set(value) {
            field = value
            findViewById<XInputText>(R.id.inputText_Number)?.setMinMax(minValueNumber.toDouble(), field.toDouble())
        }

    var minValuePercent = 0.0f
        set(value) {
            field = value
            findViewById<XInputText>(R.id.inputText_Percent)?.setMinMax(field.toDouble(), maxValuePercent.toDouble())
        }

    var minValueNumber = 0.0f
        set(value) {
            field = value
            findViewById<XInputText>(R.id.inputText_Number)?.setMinMax(field.toDouble(), maxValueNumber.toDouble())
        }

    /**
     * True only inside onRestoreInstanceState, so restoring the percent and number texts neither
     * recomputes nor clears either field.
     */
    private var onRecall = false

    init {
        inflate(context, R.layout.widget_x_input_percent, this)
        initialize(context, attrs)
    }

    private fun setWidgetEvent() {
        findViewById<XInputText>(R.id.inputText_Percent)?.apply {
            setXTextChangedListener(object : XInputText.XTextChangedListener {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // Captures the value before the edit for the change test in
                    // calPercentToNumber.
                    tempPercent = percent
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    if (!onRecall) {
                        calPercentToNumber()
                    }
                }
            })
        }
        findViewById<XInputText>(R.id.inputText_Number)?.apply {
            setXTextChangedListener(object : XInputText.XTextChangedListener {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // Captures the value before the edit for the change test in onKeyNumber.
                    tempNumber = number
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    if (!onRecall) {
                        onKeyNumber()
                    }
                }
            })
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        // Saves the labels, both values, the percent decimal count and all four bounds on top of
        // the parent state.
        val ss = SavedState(super.onSaveInstanceState())
        ss.leftText = leftText
        ss.requireText = requireText
        ss.percent = percent
        ss.number = number
        ss.decimalPercent = decimalPercent
        ss.maxValuePercent = maxValuePercent
        ss.minValuePercent = minValuePercent
        ss.maxValueNumber = maxValueNumber
        ss.minValueNumber = minValueNumber
        return ss
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState_)
        // Must be set before the texts are written; otherwise writing the number would clear the
        // restored percent through onKeyNumber.
        onRecall = true
        leftText = state.leftText
        requireText = state.requireText
        percent = state.percent
        number = state.number
        // A missing entry falls back to 0, not to the XML defaults.
        decimalPercent = state.decimalPercent ?: 0
        maxValuePercent = state.maxValuePercent ?: 0.0f
        minValuePercent = state.minValuePercent ?: 0.0f
        maxValueNumber = state.maxValueNumber ?: 0.0f
        minValueNumber = state.minValueNumber ?: 0.0f
        onRecall = false
    }

    /**
     * Parcelable holder for the widget state; the nullable fields carry values that readValue may
     * return as null.
     */
    internal class SavedState : XBaseSavedState {
        var leftText: String = ""
        var requireText: String = ""
        var percent: Double? = 0.0
        var number: Double? = 0.0
        var decimalPercent: Int? = 0
        var maxValuePercent: Float? = .0f
        var minValuePercent: Float? = .0f
        var maxValueNumber: Float? = .0f
        var minValueNumber: Float? = .0f

        constructor(superState: Parcelable) : super(superState)

        /**
         * Reads the fields in exactly the order writeToParcel writes them; reordering either side
         * would shift every value that follows.
         */
        private constructor(parcel: Parcel) : super(parcel) {
            leftText = parcel.readString() ?: ""
            requireText = parcel.readString() ?: ""
            percent = parcel.readValue(Double::class.java.classLoader) as? Double
            number = parcel.readValue(Double::class.java.classLoader) as? Double
            decimalPercent = parcel.readValue(Int::class.java.classLoader) as? Int
            maxValuePercent = parcel.readValue(Float::class.java.classLoader) as? Float
            minValuePercent = parcel.readValue(Float::class.java.classLoader) as? Float
            maxValueNumber = parcel.readValue(Float::class.java.classLoader) as? Float
            minValueNumber = parcel.readValue(Float::class.java.classLoader) as? Float
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeString(leftText)
            out.writeString(requireText)
            out.writeValue(percent)
            out.writeValue(number)
            out.writeValue(decimalPercent)
            out.writeValue(maxValuePercent)
            out.writeValue(minValuePercent)
            out.writeValue(maxValueNumber)
            out.writeValue(minValueNumber)
        }

        /**
         * Creator that Android uses to rebuild SavedState from a Parcel.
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
     * Convenience overload that wraps a lambda in an XOnValueChangedListener.
     */
    fun setXOnValueChangedListener(callback: (percent: Double?, number: Double?) -> Unit) {
        this.xOnValueChangedListener = object : XOnValueChangedListener {
            override fun onValueChanged(percent: Double?, number: Double?) {
                callback.invoke(percent, number)
            }
        }
    }

    fun setXOnValueChangedListener(onValueChangedListener: XOnValueChangedListener) {
        this.xOnValueChangedListener = onValueChangedListener
    }
}
