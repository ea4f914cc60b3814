/*
 * Turns each DateType.Type preset into dates relative to a reference date, and into a display
 * label. getDate builds either one date or a start and end pair from the date extension helpers,
 * then optionally clamps them to minDate and maxDate. getStringFormat formats those dates, and
 * getText maps presets to string resources. DateType.fromId turns a stored numeric id back into
 * its Type.
 */
package brivitia.common.widget.datetype

import android.content.Context
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import brivitia.common.R
import brivitia.common.utility.*

// DateUtil has these as Date? extensions; getDate below calls them plainly and adds to a list of
// Date, so a null result throws and is dropped by getDate's try.
private fun firstTimeOfDay(date: Date?): Date = date.firstTimeOfDay()!!
private fun lastTimeOfDay(date: Date?): Date = date.lastTimeOfDay()!!

/**
 * Overload without a reference date, so the range is always computed from the current time.
 */
fun DateType.Type.getDate(minDate: Date? = null, maxDate: Date? = null) : ArrayList<Date>?{
    return getDate(null, minDate, maxDate)
}

/**
 * Returns at most two dates: a single start-of-day date for TODAY and YESTERDAY, or [start, end]
 * for range presets. The list itself is never null despite the nullable return type.
 */
fun DateType.Type.getDate(date: Date? = null, minDate: Date? = null, maxDate: Date? = null) : ArrayList<Date>?{
    val list  = ArrayList<Date>()
    // Without a date, ranges are computed from now
    val date: Date? = date ?: Calendar.getInstance().time
    // An exception aborts the remaining adds but keeps what was already added, so a range can come
    // back holding only its start.
    try {
        when(this){
            DateType.Type.TODAY -> list.add(firstTimeOfDay(date))
            DateType.Type.YESTERDAY -> list.add(firstTimeOfDay(date?.dateAdd(5,-1)))
            DateType.Type.THIS_WEEK -> {
                list.add(firstTimeOfDay(date?.firstDayOfWeek()))
                list.add(lastTimeOfDay(date?.lastDayOfWeek()))
            }
            DateType.Type.THIS_MONTH -> {
                list.add(firstTimeOfDay(date?.firstDayOfMonth()))
                list.add(lastTimeOfDay(date?.lastDayOfMonth()))
            }
            DateType.Type.THIS_YEAR -> {
                list.add(firstTimeOfDay(date?.firstDayOfYear()))
                list.add(lastTimeOfDay(date?.lastDayOfYear()))
            }
            DateType.Type.LAST_WEEK -> {

            }
            DateType.Type.LAST_MONTH -> {

            }
            DateType.Type.LAST_YEAR -> {

            }
            DateType.Type.DAYS_AGO_30 -> {

            }
            DateType.Type.DAYS_AGO_60 -> {

            }
            DateType.Type.DAYS_AGO_90 -> {

            }
            DateType.Type.DAYS_AGO_120 -> {

            }
            // The LATEST_* presets shift only the start back with dateAdd. The end is the last
            // moment of the reference date itself, not the end of a week, month or year.
            DateType.Type.LATEST_7_DAYS -> {
                list.add(firstTimeOfDay(date?.dateAdd(6, -6)))
                list.add(lastTimeOfDay(date))
            }
            DateType.Type.LATEST_15_DAYS -> {
                list.add(firstTimeOfDay(date?.dateAdd(6, -14)))
                list.add(lastTimeOfDay(date))
            }
            DateType.Type.LATEST_30_DAYS -> {
                list.add(firstTimeOfDay(date?.dateAdd(6, -29)))
                list.add(lastTimeOfDay(date))
            }
            // The PREVIOUS_* presets shift the reference date back by one step first, then take
            // both the first and last bounds of that shifted period.
            DateType.Type.PREVIOUS_WEEK -> {
                list.add(firstTimeOfDay(date?.dateAdd(3, -1)?.firstDayOfWeek()))
                list.add(lastTimeOfDay(date?.dateAdd(3, -1)?.lastDayOfWeek()))
            }
            DateType.Type.LATEST_4_WEEK -> {
                list.add(firstTimeOfDay(date?.dateAdd(3, -4)?.firstDayOfWeek()))
                list.add(lastTimeOfDay(date))
            }
            DateType.Type.PREVIOUS_MONTH -> {
                list.add(firstTimeOfDay(date?.dateAdd(2, -1)?.firstDayOfMonth()))
                list.add(lastTimeOfDay(date?.dateAdd(2, -1)?.lastDayOfMonth()))
            }
            DateType.Type.LATEST_3_MONTH -> {
                list.add(firstTimeOfDay(date?.dateAdd(2, -3)?.firstDayOfMonth()))
                list.add(lastTimeOfDay(date))
            }
            DateType.Type.PREVIOUS_YEAR -> {
                list.add(firstTimeOfDay(date?.dateAdd(1, -1)?.firstDayOfYear()))
                list.add(lastTimeOfDay(date?.dateAdd(1, -1)?.lastDayOfYear()))
            }
            DateType.Type.LATEST_1_YEAR -> {
                // The start comes from the year of the date shifted by dateAdd, while the end
                // stays at the reference date.
                list.add(firstTimeOfDay(date?.dateAdd(1, -1)?.firstDayOfYear()))
                list.add(lastTimeOfDay(date))
            }
        }
    }catch (e: Exception){}
    // Bounds only narrow the result: the start is raised to minDate and the end is lowered to
    // maxDate. For example, a range from Jan 1 to Jan 31 with minDate Jan 10 becomes [Jan 10, Jan
    // 31]. An empty list is returned unchanged.
    if(minDate != null || maxDate != null){
        if(list.size > 0){
            val first = list.getOrNull(0)
            val last = list.getOrNull(1)
            when(list.size){
                // A single date is checked against both bounds in turn, so if minDate lies after
                // maxDate the value ends up as maxDate.
                1 -> {
                    if(minDate != null){
                        if((first?.time ?: 0L) < minDate.time) list[0] = minDate
                    }
                    if(maxDate != null){
                        if((first?.time ?: 0L) > maxDate.time) list[0] = maxDate
                    }
                }
                2 -> {
                    // With two dates the start is never compared with maxDate, nor the end with
                    // minDate.
                    if(minDate != null){
                        if((first?.time ?: 0L) < minDate.time) list[0] = minDate
                    }
                    if(maxDate != null){
                        if((last?.time ?: 0L) > maxDate.time) list[1] = maxDate
                    }
                }
            }
        }
    }
    return list
}

fun DateType.Type.getStringFormat(format: String, local: Locale = Locale.US) : ArrayList<String>{
    val list  = ArrayList<String>()
    // Uses the current time with no bounds. Dates that format to null become "", so each output
    // string lines up with its date.
    this.getDate()?.forEach {
        list.add(it.toStringFormat(format, local) ?: "")
    }
    return list
}

fun DateType.Type.getText(context: Context) : String?{
    return when(this){
        DateType.Type.TODAY -> context.getString(R.string.today)
        DateType.Type.YESTERDAY -> context.getString(R.string.yesterday)
        DateType.Type.THIS_WEEK -> context.getString(R.string.this_week)
        DateType.Type.THIS_MONTH -> context.getString(R.string.this_month)
        DateType.Type.THIS_YEAR -> context.getString(R.string.this_year)
        DateType.Type.LAST_WEEK,
        DateType.Type.LAST_MONTH,
        DateType.Type.LAST_YEAR,
        DateType.Type.DAYS_AGO_30,
        DateType.Type.DAYS_AGO_60,
        DateType.Type.DAYS_AGO_90,
        DateType.Type.DAYS_AGO_120 -> ""
        DateType.Type.LATEST_7_DAYS -> context.getString(R.string.latest_7_days)
        DateType.Type.LATEST_15_DAYS -> context.getString(R.string.latest_15_days)
        DateType.Type.LATEST_30_DAYS -> context.getString(R.string.latest_30_days)
        DateType.Type.PREVIOUS_WEEK -> context.getString(R.string.previous_week)
        DateType.Type.LATEST_4_WEEK -> context.getString(R.string.latest_4_week)
        DateType.Type.PREVIOUS_MONTH -> context.getString(R.string.previous_month)
        DateType.Type.LATEST_3_MONTH -> context.getString(R.string.latest_3_month)
        DateType.Type.PREVIOUS_YEAR -> context.getString(R.string.previous_year)
        DateType.Type.LATEST_1_YEAR -> context.getString(R.string.latest_1_year)
    }
}

// Callers also use the plain forms getDate(type) and getText(type, context).
@JvmName("getDateOf")
fun getDate(type: DateType.Type, minDate: Date? = null, maxDate: Date? = null): ArrayList<Date>? = type.getDate(minDate, maxDate)

@JvmName("getTextOf")
fun getText(type: DateType.Type, context: Context): String? = type.getText(context)

class DateType {
    // id is the number that fromId looks up, and each value here has a different one.
    enum class Type(var id: Int){
        TODAY(1),
        YESTERDAY(2),
        THIS_WEEK(3),
        THIS_MONTH(4),
        THIS_YEAR(5),
        LAST_WEEK(6),
        LAST_MONTH(7),
        LAST_YEAR(8),
        DAYS_AGO_30(9),
        DAYS_AGO_60(10),
        DAYS_AGO_90(11),
        DAYS_AGO_120(12),
        LATEST_7_DAYS(13),
        LATEST_15_DAYS(14),
        LATEST_30_DAYS(15),
        PREVIOUS_WEEK(16),
        LATEST_4_WEEK(17),
        PREVIOUS_MONTH(18),
        LATEST_3_MONTH(19),
        PREVIOUS_YEAR(20),
        LATEST_1_YEAR(21);
    }

    companion object {
        /**
         * The map is built once, when the companion is first used, so later changes to a Type's
         * var id are not reflected in it.
         */
        private val map = Type.values().associateBy(Type::id)
        /**
         * A null or unknown id returns null.
         */
        fun fromId(type: Int?) = map[type]
    }
}
