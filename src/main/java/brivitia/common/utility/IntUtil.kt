/*
 * Null checks for Int?. isNull(default) returns the value or, when it is null, the default:
 * null.isNull(0) gives 0.
 */
package brivitia.common.utility

fun Int?.isNull(): Boolean {
    return this as Any? === null
}

@JvmName("isNullOf") fun isNull(value: Int?): Boolean = value.isNull()

fun Int?.isNull(isNull: Int): Int {
    return try {
        if (this.isNull()) isNull else this ?: throw NullPointerException()
    } catch (e: Exception) {
        isNull
    }
}
