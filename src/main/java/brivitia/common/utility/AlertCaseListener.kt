/*
 * Declares a listener whose single callback has an empty default body, so implementers may leave
 * it out.
 */
package brivitia.common.utility

interface AlertCaseListener {
    fun onSession() {}
}
