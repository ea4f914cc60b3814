/*
 * Replaces all input filters of an XInputText with one EditTextMinMaxFilter built from min and
 * max.
 */
package brivitia.common.utility

import android.text.InputFilter
import brivitia.common.filter.EditTextMinMaxFilter
import brivitia.common.widget.XInputText

fun XInputText.setMinMax(min: Double, max: Double? = null) {
    filters = arrayOf<InputFilter>(EditTextMinMaxFilter(min, max))
}
