/*
 * A quantity picker view that shows exactly one of three children: a number incrementer, an action
 * label or a summary label, chosen from the current value and flags. setValue stores the step and
 * flag, formats the value into the incrementer and then calls initialItemMenu, which picks a child
 * through manageVisibleItemMenu. Tapping the action label, when editable, fills the incrementer
 * with one step and switches to it. Every text change in the incrementer is parsed and passed to
 * the value-change callback. The style, read-only flag, flag string and step are kept across
 * recreation through SavedState.
 */
package brivitia.common.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.util.AttributeSet
import android.view.View
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.widget_x_input_number_incrementer_f3.view.*
import brivitia.common.R

class XInputNumberIncrementerF3 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : XBaseView(context, attrs, defStyleAttr) {
    /**
     * A value of 1 makes the value getter read tvSummary; any other value makes it read the
     * incrementer.
     */
    private var xStyle = 0
    private var readOnly = false
    /**
     * Only ever compared case-insensitively with "Y". A match makes setValue put a string resource
     * into tvSummary, and allows mode 1 in initialItemMenu.
     */
    private var manyUomFlag: String? = null
    /**
     * Public and mutable; used as the step whenever setStepQty or setValue receives a null step.
     */
    var DEFAULT_VALUE_STEP_QTY = 1.0
    private var stepQty: Double = 1.0
    private var onItemClickListener: OnItemClickListener? = null
    private var onValueChangeListener: OnValueChangeListener? = null

    init {
        inflate(context, R.layout.widget_x_input_number_incrementer_f3, this)
        setEvent()
    }


    fun disableInputIncrement() {
        inputIncrement.readOnly = true
        inputIncrement.setButtonPlusQtyHide()
    }

    /**
     * Parses the text of the child chosen by xStyle after stripping commas, so "1,250.5" gives
     * 1250.5. Empty or unparsable text falls through to the incrementer's minValue.
     */
    val value: Double
        get() {
            if (xStyle == 1) {
                if (tvSummary.text.toString().isNotEmpty()) {
                    val text = tvSummary.text.toString()
                    // Thousands separators are stripped before parsing
                    val number = try {
                        if (text.isNotEmpty()) text.replace(",", "").toDouble() else null
                    } catch (e: Exception) {
                        null
                    }
                    if (number != null) {
                        return number
                    }
                }
            } else {
                if (inputIncrement.text.toString().isNotEmpty()) {
                    val text = inputIncrement.text.toString()
                    val number = try {
                        if (text.isNotEmpty()) text.replace(",", "").toDouble() else null
                    } catch (e: Exception) {
                        null
                    }
                    if (number != null) {
                        return number
                    }
                }
            }
            return inputIncrement.minValue.toDouble()
        }

    /**
     * The summary (mode 1) is shown only when showSummary is true, readOnly is set and the flag is
     * "Y". Otherwise a positive value shows the incrementer (mode 0), and zero or a negative value
     * shows the action label (mode 2). For example, value 0 with readOnly false gives mode 2.
     */
    fun initialItemMenu(showSummary: Boolean? = null) {
        if (showSummary == true) {
            if (readOnly) {
                manageVisibleItemMenu(if (manyUomFlag.equals("Y", true)) 1 else if (value > 0) 0 else 2)
                return
            }
        }
        if (value > 0) {
            manageVisibleItemMenu(0)
        } else {
            manageVisibleItemMenu(2)
        }
    }

    /**
     * The hidden children are set INVISIBLE rather than GONE, so they keep their layout space. Any
     * mode other than 0 or 1 shows the action label.
     */
    fun manageVisibleItemMenu(mode: Int) {
        when (mode) {
            0 -> {
                inputIncrement.visibility = View.VISIBLE
                tvAction.visibility = View.INVISIBLE
                tvSummary.visibility = View.INVISIBLE
            }
            1 -> {
                tvSummary.visibility = View.VISIBLE
                tvAction.visibility = View.INVISIBLE
                inputIncrement.visibility = View.INVISIBLE
            }
            else -> {
                tvAction.visibility = View.VISIBLE
                inputIncrement.visibility = View.INVISIBLE
                tvSummary.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Restores fields only. It does not re-run initialItemMenu or reapply the increment step to
     * the incrementer.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState_)
        this.xStyle = state.xStyle
        this.readOnly = state.readOnly
        this.manyUomFlag = state.manyUomFlag
        this.stepQty = state.stepQty
    }

    override fun onSaveInstanceState(): Parcelable {
        // The field order here must match the order read back by SavedState's Parcel constructor.
        val savedState = SavedState(super.onSaveInstanceState())
        savedState.xStyle = this.xStyle
        savedState.readOnly = this.readOnly
        savedState.manyUomFlag = this.manyUomFlag
        savedState.stepQty = this.stepQty
        return savedState
    }

    // SET EVENT
    fun setEvent() {
        // The click listener is notified even in read-only mode. When editable, the incrementer
        // gets one step formatted to at most two decimals, so stepQty 1000.0 shows "1,000" and 2.5
        // shows "2.5".
        tvAction.setOnClickListener {
            onItemClickListener?.onActionClick(it)
            if (!readOnly) {
                val text = try {
                    val df = DecimalFormat("#,###.##")
                    df.roundingMode = RoundingMode.HALF_UP
                    df.format(stepQty)
                } catch (e: Exception) {
                    ""
                }
                inputIncrement.text = "$text"
                manageVisibleItemMenu(0)
            }
        }
        tvSummary.setOnClickListener {
            onItemClickListener?.onActionClick(it)
        }
        inputIncrement.setOnClickListener {
            onItemClickListener?.onActionClick(it)
        }
        inputIncrement.setXTextChangedListener(object : XInputNumberIncrementer.XTextChangedListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Commas are stripped before parsing. Empty or unparsable text is reported as
            // minValue, so the callback never receives null.
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                val number = try {
                    if (text.isNotEmpty()) text.replace(",", "").toDouble() else null
                } catch (e: Exception) {
                    null
                }
                onValueChangeListener?.onValueChange(number ?: inputIncrement.minValue.toDouble())
            }
        })
    }

    fun setManyUomFlag(manyUomFlag: String? = null) {
        this.manyUomFlag = manyUomFlag
    }

    fun setOnActionClickListener(callback: (View) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onActionClick(view: View) {
                callback.invoke(view)
            }
        }
    }

    fun setOnValueChangeListener(callback: (Double) -> Unit) {
        onValueChangeListener = object : OnValueChangeListener {
            override fun onValueChange(value: Double) {
                callback.invoke(value)
            }
        }
    }

    fun setReadOnly(enable: Boolean) {
        readOnly = enable
    }

    /**
     * Changes only the stored step. The incrementer's increment is updated only by setValue.
     */
    fun setStepQty(stepQty: Double? = null) {
        this.stepQty = stepQty ?: DEFAULT_VALUE_STEP_QTY
    }

    fun setTextAction(msg: String) {
        tvAction.text = msg
    }

    // SET UP
    fun setValue(value: Double? = null, stepQty: Double? = null, manyUomFlag: String? = null, showSummary: Boolean? = null) {
        // Overwrites the flag even when null is passed. The value is rounded HALF_UP to two
        // decimals, so 3.456 shows "3.46", and a null value shows minValue. The visibility mode is
        // chosen last, from the newly set text.
        this.manyUomFlag = manyUomFlag
        this.stepQty = stepQty ?: DEFAULT_VALUE_STEP_QTY
        val text = try {
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(value ?: inputIncrement.minValue)
        } catch (e: Exception) {
            ""
        }
        inputIncrement.text = "$text"
        inputIncrement.increment = this.stepQty.toFloat()
        // tvSummary is written only when the flag is "Y"; otherwise it keeps its previous text.
        if (manyUomFlag.equals("Y", true)) {
            tvSummary.text = resources.getString(R.string.claimPo)
        }
        initialItemMenu(showSummary)
    }

    fun setXstyle(style: Int) {
        xStyle = style
    }

    private interface OnItemClickListener {
        fun onActionClick(view: View)
    }

    private interface OnValueChangeListener {
        fun onValueChange(value: Double)
    }

    private class SavedState : XBaseSavedState {
        internal var xStyle = 0
        internal var readOnly = false
        internal var manyUomFlag: String? = null
        internal var stepQty: Double = 1.0

        /**
         * Reads in exactly the order writeToParcel writes: int, byte used as a boolean, string,
         * then double.
         */
        private constructor(parcel: Parcel) : super(parcel) {
            xStyle = parcel.readInt()
            readOnly = parcel.readByte().toInt() != 0
            manyUomFlag = parcel.readString()
            stepQty = parcel.readDouble()
        }

        constructor(superState: Parcelable) : super(superState)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeInt(xStyle)
            parcel.writeByte((if (readOnly) 1 else 0).toByte())
            parcel.writeString(manyUomFlag)
            parcel.writeDouble(stepQty)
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
