/*
 * Identifies the trip pack module by the numeric id it carries.
 */
package brivitia.trippackapi

enum class Module(val id: Int) {
    TRIP_PACK(496101)
}
