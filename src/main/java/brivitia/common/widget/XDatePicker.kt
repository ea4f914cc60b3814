/*
 * A text input that holds one calendar date as separate year, month, day and time fields and shows
 * it as dd/MM/yyyy. The date property rebuilds a Date from those fields and splits an assigned
 * Date back into them; a day of 0 means no date is set. A click opens a DatePickerDialog that
 * starts on the current date or today and is limited by the min and max bounds. Choosing a day
 * updates the fields and the text, and notifies the listener only when the text changes. The
 * bounds are kept as epoch milliseconds, with -1 meaning unset. Setting a bound clamps the current
 * date to it, and the fields and bounds are carried through the saved instance state.
 */
package brivitia.common.widget

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.widget.DatePicker
import brivitia.common.R
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class XDatePicker @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : XInputText(context, attrs, defStyleAttr) {
    /**
     * The getter builds its value from the private fields, so any code that changes day or the
     * time fields also changes what date returns.
     */
    var date: Date? = null
        /***
         * Build the date from the stored fields, or null when no day is set
         */
        @JvmName("date") get() {
            // Day is never 0 for a real date, because DAY_OF_MONTH starts at 1, so 0 can mark the
            // empty state; every path that clears the date sets day to 0.
            if (day > 0) {
                // All seven fields are overwritten, so no part of the current time leaks into the
                // result. MONTH is zero-based here, as in the fields, so month 0 builds January.
                val cal = Calendar.getInstance()
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, month)
                cal.set(Calendar.DAY_OF_MONTH, day)
                cal.set(Calendar.HOUR_OF_DAY, hour)
                cal.set(Calendar.MINUTE, minute)
                cal.set(Calendar.SECOND, second)
                cal.set(Calendar.MILLISECOND, millisecond)
                return cal.time
            }
            return null
        }
        /***
         * Set date and show it with format dd/MM/yyyy
         */
        @JvmName("date") set(value) {
            field = value
            // A non-null value is split into all seven fields and formatted for display. Null only
            // zeroes day and empties the text; the time fields keep their old values, but the
            // getter ignores them while day is 0.
            val date = if (value != null) {
                val cale = Calendar.getInstance()
                cale.time = value
                year = cale.get(Calendar.YEAR)
                month = cale.get(Calendar.MONTH)
                day = cale.get(Calendar.DAY_OF_MONTH)
                hour = cale.get(Calendar.HOUR_OF_DAY)
                minute = cale.get(Calendar.MINUTE)
                second = cale.get(Calendar.SECOND)
                millisecond = cale.get(Calendar.MILLISECOND)
                value.toStringFormat("dd/MM/yyyy")
            } else {
                day = 0
                ""
            }
            setText(date)
        }


    // Callers use the Java-style forms too; the property accessors carry other JVM names.
    fun getDate(): Date? = date

    /**
     * Goes through the property setter, so the fields and the text update; the date change
     * listener is not called from here.
     */
    fun setDate(date: Date?) {
        this.date = date
    }

    /**
     * Assigning the property runs prepareMin, so a current date earlier than the new bound is
     * moved up to it.
     */
    fun setMinDate(date: Date?) {
        minDate = date
    }

    fun setMaxDate(date: Date?) {
        maxDate = date
    }

    /**
     * Only one listener is held; both setOnDateChangeListener overloads replace it.
     */
    private var onDateChangeListener: OnDateChangeListener? = null

    /**
     * 0 means no date is selected; see the date getter.
     */
    private var day: Int = 0

    private var hour: Int = 0
    private var millisecond: Int = 0
    private var minute: Int = 0
    private var month: Int = 0
    private var second: Int = 0
    private var year: Int = 0


    /**
     * Converts the -1 sentinel back to null, so callers never see a Date built from -1.
     */
    var maxDate: Date?
        get() = if (maxDateLong == -1L) null else Date(maxDateLong)
        /**
         * Set max date
         * @param date Passing null clears the max date
         */
        @JvmName("maxDate") set(date) {
            // Null stores -1, which clears the bound. A real bound then clamps any later current
            // date down through prepareMax.
            maxDateLong = date?.time ?: -1L
            prepareMax()
        }

    var minDate: Date?
        get() = if (minDateLong == -1L) null else Date(minDateLong)
        /**
         * Set min date
         * @param date Passing null clears the min date
         */
        @JvmName("minDate") set(date) {
            minDateLong = date?.time ?: -1L
            prepareMin()
        }

    /**
     * The -1 sentinel for both bounds is also what SavedState and the dialog's picker limits test
     * for.
     */
    private var minDateLong = -1L
    private var maxDateLong = -1L
    /**
     * True makes the dialog's negative button clear the date; false makes it only close the
     * dialog.
     */
    private var mIsClear: Boolean = true
    private var mReadonly: Boolean = false
    /***
     * Set whether the date is read only
     * @param readDateOnly if true, clicking does not open the date dialog
     */
    var readDateOnly: Boolean
        get() = mReadonly
        set(readonly) {
            mReadonly = readonly
        }

    /**
     * The date is read before minDate and maxDate, so assigning the bounds here also clamps a date
     * given in XML.
     */
    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.XDatePicker)
        headerText = array.getString(R.styleable.XDatePicker_headerText)
        requireText = array.getString(R.styleable.XDatePicker_requireText)

        clickOnly = true
        setImageRightInsideSrc(R.drawable.calendar)
        setImageRightInsideSrcOnPressed(R.drawable.calendar)

        mIsClear = array.getBoolean(R.styleable.XDatePicker_isClear, true)

        date = (array.getString(R.styleable.XDatePicker_date) ?: "").toDateFormat("dd/MM/yyyy")

        // SimpleDateFormat.parse throws on an empty or malformed string, so a missing attribute
        // lands in the catch and leaves the bound unset.
        try {
            minDate =
                SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(array.getString(R.styleable.XDatePicker_minDate)
                    .orEmpty())
        } catch (ex: java.lang.Exception) {
        }


        try {
            maxDate =
                SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(array.getString(R.styleable.XDatePicker_maxDate)
                    .orEmpty())
        } catch (ex: java.lang.Exception) {
        }

        readDateOnly = array.getBoolean(R.styleable.XInputText_readonly, false)

        // Every attribute read must come before recycle; the array can't be used after it.
        array.recycle()


        // Each click reloads the fields from the shown date, or from today when none is set,
        // before the read-only check.
        setOnXClickOnlyClickListener {
            val cale = Calendar.getInstance()

            // With no date set, the dialog opens on today and the day field stays 0.
            date?.let {
                cale.time = it
            }
            year = cale.get(Calendar.YEAR)
            month = cale.get(Calendar.MONTH)
            // Keeping day at 0 here preserves the no-date state, even though the dialog opens on
            // today, if the user cancels.
            day = if (date != null) cale.get(Calendar.DAY_OF_MONTH) else 0
            hour = cale.get(Calendar.HOUR_OF_DAY)
            minute = cale.get(Calendar.MINUTE)
            second = cale.get(Calendar.SECOND)
            millisecond = cale.get(Calendar.MILLISECOND)

            if (!readDateOnly)
                // The dialog's initial day comes from cale, so it is today's day when no date is
                // set.
                DatePickerDialog(context, object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(
                        view: DatePicker?, _year: Int, _month: Int, _day: Int
                    ) {
                        // The fields are stored before the text comparison, so the date passed to
                        // the listener reflects the pick.
                        year = _year
                        month = _month
                        day = _day



                        // This calendar only feeds the formatter; its time of day is the current
                        // time and is discarded by the dd/MM/yyyy pattern.
                        val cale = Calendar.getInstance()
                        cale.set(Calendar.YEAR, _year)
                        cale.set(Calendar.MONTH, _month)
                        cale.set(Calendar.DAY_OF_MONTH, _day)

                        val text = cale.time.toStringFormat("dd/MM/yyyy")

                        // The time fields reset to midnight only when the shown text changes.
                        // Choosing the same day again keeps the earlier time, and the listener is
                        // not called.
                        var isChange = false
                        if (this@XDatePicker.text != text) {
                            isChange = true

                            hour = 0
                            minute = 0
                            second = 0
                            millisecond = 0
                        }
                        setText(text)

                        if (isChange)
                            onDateChangeListener?.onDateChange(date)
                    }
                },
                    year,
                    month,
                    cale.get(Calendar.DAY_OF_MONTH)).apply {
                    // AlertDialog buttons dismiss the dialog after the click, so the close case
                    // needs no code. In the clear case the listener gets null before day is reset.
                    setButton(DialogInterface.BUTTON_NEGATIVE,
                        context.getString(if (mIsClear) R.string.delete_data else R.string.close),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(p1: DialogInterface, p2: Int) {
                                if (mIsClear) {
                                    onDateChangeListener?.onDateChange(null)
                                    day = 0
                                    setText("")
                                }

                            }
                        })

                    datePicker.apply {
                        // With no bounds set, the picker allows everything from epoch 0 up to the
                        // fixed upper limit.
                        minDate = if (minDateLong == -1L) 0 else minDateLong
                        maxDate =
                            if (maxDateLong == -1L) 4133905547703L else maxDateLong // end of the year 2100
                    }

                    show()
                }
        }
    }

    /**
     * If the current date is after maxDate, it is replaced with maxDate itself, including its time
     * of day. The replacement goes through the date setter, so the text updates but the listener
     * is not called.
     */
    private fun prepareMax() {
        try {
            date?.let { current ->
                maxDate?.let {
                    if (current.compareTo(it) > 0) date = it
                }
            }
        } catch (ex: java.lang.Exception) {
        }
    }

    /**
     * This mirrors prepareMax: a current date before minDate is raised to exactly minDate.
     */
    private fun prepareMin() {
        try {
            date?.let { current ->
                minDate?.let {
                    if (current.compareTo(it) < 0) date = it
                }
            }
        } catch (ex: java.lang.Exception) {
        }
    }


    /**
     * Any other state type was not written by onSaveInstanceState here, so it is passed straight
     * to the superclass.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        // Set dependent values
        state.apply {
            super.onRestoreInstanceState(superState_)

            // A stored -1 skips the setter, so a bound that was unset at save time stays unset.
            if (minDateLong > -1) minDate = Date(minDateLong)
            if (maxDateLong > -1) maxDate = Date(maxDateLong)

            this@XDatePicker.year = year
            this@XDatePicker.month = month
            this@XDatePicker.day = day
            this@XDatePicker.hour = hour
            this@XDatePicker.minute = minute
            this@XDatePicker.second = second
            this@XDatePicker.millisecond = millisecond

        }
    }

    /**
     * Bounds are saved as milliseconds with -1 for unset, matching the checks in
     * onRestoreInstanceState.
     */
    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        return SavedState(superState).apply {
            minDateLong = this@XDatePicker.minDate?.time ?: -1
            maxDateLong = this@XDatePicker.maxDate?.time ?: -1

            year = this@XDatePicker.year
            month = this@XDatePicker.month
            day = this@XDatePicker.day
            hour = this@XDatePicker.hour
            minute = this@XDatePicker.minute
            second = this@XDatePicker.second
            millisecond = this@XDatePicker.millisecond
        }
    }

    /**
     * The constructor must read fields in the same order writeToParcel writes them, after the
     * superclass part, or the values shift into the wrong fields.
     */
    private class SavedState : XBaseSavedState {
        internal var minDateLong = -1L
        internal var maxDateLong = -1L

        internal var year: Int = 0
        internal var month: Int = 0
        internal var day: Int = 0
        internal var hour: Int = 0
        internal var minute: Int = 0
        internal var second: Int = 0
        internal var millisecond: Int = 0

        constructor(superState: Parcelable) : super(superState)
        private constructor(parcel: Parcel) : super(parcel) {
            this.minDateLong = parcel.readLong()
            this.maxDateLong = parcel.readLong()

            this.year = parcel.readInt()
            this.month = parcel.readInt()
            this.day = parcel.readInt()
            this.hour = parcel.readInt()
            this.minute = parcel.readInt()
            this.second = parcel.readInt()
            this.millisecond = parcel.readInt()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.apply {
                writeLong(this@SavedState.minDateLong)
                writeLong(this@SavedState.maxDateLong)

                writeInt(this@SavedState.year)
                writeInt(this@SavedState.month)
                writeInt(this@SavedState.day)
                writeInt(this@SavedState.hour)
                writeInt(this@SavedState.minute)
                writeInt(this@SavedState.second)
                writeInt(this@SavedState.millisecond)
            }
        }

        /**
         * The companion is named CREATOR so Android's Parcelable lookup finds it as a static
         * CREATOR field.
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
     * Receives the newly picked date, or null when the clear button is used.
     */
    interface OnDateChangeListener {
        fun onDateChange(date: Date?)
    }

    fun setOnDateChangeListener(onDateChangeListener: OnDateChangeListener) {
        this.onDateChangeListener = onDateChangeListener
    }

    /**
     * Wraps the lambda in an OnDateChangeListener and replaces any listener set before.
     */
    fun setOnDateChangeListener(callback: (date: Date?) -> Unit) {
        onDateChangeListener = object : OnDateChangeListener {
            override fun onDateChange(date: Date?) {
                callback.invoke(date)
            }
        }
    }
}
