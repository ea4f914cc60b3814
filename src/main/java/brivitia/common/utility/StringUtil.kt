/*
 * Turns a null or empty string into null and returns any other string as is.
 */
package brivitia.common.utility

fun String?.isEmptyToNull() : String? {
    return if (this.isNullOrEmpty()) return null else this
}
