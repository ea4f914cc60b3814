package brivitia.common.filter

import android.text.InputFilter
import android.text.Spanned

/**
 * Refuses an edit when the resulting text is a number below min or above max (no upper bound
 * when max is null). Text that is not yet a number (empty, "-", ".") is let through.
 */
class EditTextMinMaxFilter(private val min: Double, private val max: Double? = null) : InputFilter {

    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        val current = dest?.toString() ?: ""
        val result = current.substring(0, dstart) + (source?.subSequence(start, end) ?: "") + current.substring(dend)
        val value = result.toDoubleOrNull() ?: return null
        return if (value >= min && (max == null || value <= max)) null else ""
    }
}
