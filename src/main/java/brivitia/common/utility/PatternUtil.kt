/*
 * Tests whether an entire string matches a regex, compiling the pattern on each call.
 */
package brivitia.common.utility

import java.util.regex.Pattern

class PatternUtil {
    companion object {
        fun matcher(input: String?, regex: String): Boolean {
            return Pattern.compile(regex).matcher(input).matches()
        }
    }
}
