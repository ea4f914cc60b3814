/*
 * Gives the trip plan checker module the numeric id passed to BaseApi.
 */
package brivitia.tripplancheckerapi

enum class Module(val id: Int) {
    TRIP_PLAN_CHECKER(490101)
}
