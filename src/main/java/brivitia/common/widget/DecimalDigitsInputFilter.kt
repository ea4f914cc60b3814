package brivitia.common.widget

import android.text.InputFilter
import android.text.Spanned

/**
 * Refuses an edit that would leave more than decimalDigits digits after the decimal point, e.g.
 * with 2, "12.34" takes no further digit after the point. Digits before the point are not limited
 * here; a LengthFilter does that.
 */
class DecimalDigitsInputFilter(private val decimalDigits: Int) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // The text as it would be after the edit.
        val result = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString())
        val dot = result.indexOf(".")
        if (dot >= 0 && result.length - dot - 1 > decimalDigits) {
            // Giving back the replaced part drops the edit, so dest stays as it was.
            return dest.subSequence(dstart, dend)
        }
        // null keeps the edit as typed.
        return null
    }
}
