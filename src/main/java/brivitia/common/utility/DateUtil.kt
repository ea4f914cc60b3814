/*
 * Date helpers that copy the date into a fresh default-zone Calendar via getCalendar, change
 * fields and return a new Date. A null receiver or any thrown exception yields null. Parsing and
 * formatting build a new SimpleDateFormat on each call, with Locale.US by default.
 */
package brivitia.common.utility

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Calendar.add carries into larger fields, so -1 DAY_OF_MONTH on a month's 1st gives the previous
 * month's last day.
 */
fun Date?.dateAdd(field: Int, i: Int): Date? {
    try {
        return Calendar.getInstance().apply {
            this.time = this@dateAdd
            add(field, i)
        }.time
    } catch (ex: Exception) {
        return null
    }
}

fun Context?.dateNow(): Date? {
    return Calendar.getInstance().time
}

fun dateNowTime(): Long {
    return Calendar.getInstance().time.time
}

/**
 * 1 means SUNDAY, through 7 for SATURDAY.
 */
fun Date?.dayOfWeek(): Int? {
    return this?.getCalendar()?.get(Calendar.DAY_OF_WEEK)
}

// Ngày đầu tháng
fun Date?.firstDayOfMonth(): Date? {
    try {
        val calendar = this?.getCalendar()
        calendar?.firstDayOfWeek = Calendar.MONDAY
        // Only the day field changes, so the 15th at 10:30 becomes the 1st at 10:30.
        calendar?.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH))
        return calendar?.time
    } catch (ex: Exception) {
        return null
    }
}

// Ngày đầu tuần
fun Date?.firstDayOfWeek(): Date? {
    try {
        val calendar = this?.getCalendar()
        // This is set before DAY_OF_WEEK so the week resolves as Monday to Sunday; a Sunday moves
        // back six days rather than forward to the next Monday.
        calendar?.firstDayOfWeek = Calendar.MONDAY
        calendar?.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
        return calendar?.time
    } catch (ex: Exception) {
        return null
    }
}

// Ngày đầu năm
fun Date?.firstDayOfYear(): Date? {
    try {
        val calendar = this?.getCalendar()
        calendar?.firstDayOfWeek = Calendar.MONDAY
        calendar?.set(Calendar.DAY_OF_YEAR, calendar.getActualMinimum(Calendar.DAY_OF_YEAR))
        return calendar?.time
    } catch (ex: Exception) {
        return null
    }
}

// Thời điểm bắt đầu của ngày
fun Date?.firstTimeOfDay(): Date? {
    try {
        val calendar = this?.getCalendar()
        // Clears hour, minute, second and millisecond to their minimums, giving 00:00:00.000 on
        // the same day in the default time zone.
        calendar?.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY))
        calendar?.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE))
        calendar?.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND))
        calendar?.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND))
        return calendar?.time
    } catch (ex: java.lang.Exception) {
        return null
    }
}

// Calendar của date
fun Date?.getCalendar(): Calendar? {
    try {
        return Calendar.getInstance().apply {
            this.time = this@getCalendar
        }
    } catch (ex: Exception) {
        return null
    }
}

/**
 * parse reads from the start without consuming all the text and is lenient, so trailing text or
 * month 13 still give true; null gives false.
 */
fun String?.isDateFormat(format: String, local: Locale = Locale.US): Boolean {
    try {
        SimpleDateFormat(format, local).parse(this)
        return true
    } catch (ex: Exception) {
        return false
    }
}

// Ngày cuối tháng
fun Date?.lastDayOfMonth(): Date? {
    try {
        val calendar = this?.getCalendar()
        calendar?.firstDayOfWeek = Calendar.MONDAY
        // The actual maximum depends on the month, so February gives 28 or 29.
        calendar?.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        return calendar?.time
    } catch (ex: Exception) {
        return null
    }
}

// Ngày cuối tuần
fun Date?.lastDayOfWeek(): Date? {
    try {
        val calendar = this?.getCalendar()
        calendar?.firstDayOfWeek = Calendar.MONDAY
        // This uses the Monday-start week set just above, so the result is that week's closing
        // Sunday; a Monday moves forward six days.
        calendar?.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
        return calendar?.time
    } catch (ex: Exception) {
        return null
    }
}

// Ngày cuối năm
fun Date?.lastDayOfYear(): Date? {
    try {
        val calendar = this?.getCalendar()
        calendar?.firstDayOfWeek = Calendar.MONDAY
        calendar?.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR))
        return calendar?.time
    } catch (ex: Exception) {
        return null
    }
}

// Thời điểm kết thúc của ngày
fun Date?.lastTimeOfDay(): Date? {
    try {
        val calendar = this?.getCalendar()
        // Sets every time field to its maximum, giving 23:59:59.999 on the same day.
        calendar?.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY))
        calendar?.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE))
        calendar?.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND))
        calendar?.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND))
        return calendar?.time
    } catch (ex: java.lang.Exception) {
        return null
    }
}

fun Long?.toDate(): Date? {
    try {
        // Zero, negative values and null all give null, so the epoch instant itself cannot be
        // converted.
        if ((this ?: 0L) > 0L) {
            return Date(this!!)
        } else {
            return null
        }
    } catch (e: Exception) {
        return null
    }
}

fun String?.toDateFormat(format: String, local: Locale = Locale.US): Date? {
    try {
        return SimpleDateFormat(format, local).parse(this ?: return null)
    } catch (e: Exception) {
        return null
    }
}

fun Calendar.toStringFormat(
    format: String,
    local: Locale = Locale.US,
): String? {
    try {
        // The formatter uses the default time zone, not the Calendar's own zone, because only the
        // Date is passed.
        return SimpleDateFormat(format, local).format(this.time)
    } catch (e: Exception) {
        return null
    }
}

fun Date?.toStringFormat(
    format: String,
    local: Locale = Locale.US,
): String? {
    if (this == null) {
        return null
    }
    // The formatter is built outside the try, so an invalid pattern throws
    // IllegalArgumentException to the caller instead of returning null.
    val dateFormatter = SimpleDateFormat(format, local)
    try {
        return dateFormatter.format(this)
    } catch (e: Exception) {
        return null
    }
}

// Plain forms with the value first, used by several callers.
@JvmName("toDateFormatOf") fun toDateFormat(s: String?, format: String, local: Locale = Locale.US): Date? = s.toDateFormat(format, local)
@JvmName("toStringFormatOf") fun toStringFormat(date: Date?, format: String, local: Locale = Locale.US): String? = date.toStringFormat(format, local)
