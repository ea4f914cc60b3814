/*
 * Rounds doubles to two decimals by formatting and parsing back, parses strings with comma
 * grouping, and formats numbers with optional grouping, two fixed decimals and a prefix.
 */
package brivitia.common.utility

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

fun Double.toDoubleFormat(): Double {
    try {
        val decimalFormat = DecimalFormat("####0.00", DecimalFormatSymbols(Locale.ROOT))
        decimalFormat.roundingMode = RoundingMode.HALF_UP
        return decimalFormat.format(this).toDouble()
    } catch (ex: Exception) {
        return 0.00
    }
}

/**
 * A null receiver makes format throw, so the catch returns 0.0.
 */
fun Double?.toDoubleFormat(): Double {
    try {
        val decimalFormat = DecimalFormat("####0.00", DecimalFormatSymbols(Locale.ROOT))
        decimalFormat.roundingMode = RoundingMode.HALF_UP
        return decimalFormat.format(this).toDouble()
    } catch (ex: Exception) {
        return 0.00
    }
}

fun <T : String?> T.toDoubleFormat(): Double? {
    try {
        if (!this.isNullOrEmpty()) {
            // Every comma is removed, so "1,234.5" gives 1234.5 but "1,5" gives 15.0.
            return this.toString().replace(",", "").toDouble()
        } else {
            return null
        }
    } catch (e: Exception) {
        return null
    }
}

fun <T : String?> T.toFloatFormat(): Float? {
    try {
        if (!this.isNullOrEmpty()) {
            return this.toString().replace(",", "").toFloat()
        } else {
            return null
        }
    } catch (e: Exception) {
        return null
    }
}

fun <T : Number> T.toStringFormat(
    isComma: Boolean = true,
    fixDigit: Boolean = false,
    preFix: String = ""
): String {
    var output = ""
    try {
        output = if (fixDigit) {
            // This uses the default locale's symbols; "#.00" has no integer digit, so 0.5 gives
            // ".50".
            DecimalFormat(if (isComma) "##,##0.00" else "#.00").apply {
                roundingMode = RoundingMode.HALF_UP
            }.format(this)
        } else {
            DecimalFormat(if (isComma) "#,###.##" else "#.##").apply {
                roundingMode = RoundingMode.HALF_UP
            }.format(this)
        }
    } catch (ex: Exception) {
    }
    // A formatting failure leaves output empty, so only preFix is returned.
    return preFix + output
}

// Plain form with the value first, used by several callers.
@JvmName("toDoubleFormatOf") fun toDoubleFormat(value: Double?): Double = value.toDoubleFormat()
