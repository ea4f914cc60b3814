/*
 * Rounds half to even after scaling, so 0.125 to 2 places gives 0.12; null counts as 0.
 */
package brivitia.common.utility

fun Double?.round(decimals: Int): Double {
    var multiplier = 1.0
    for (i in 0 until decimals) multiplier *= 10
    return kotlin.math.round((this ?: 0.0) * multiplier) / multiplier
}
