package brivitia.tripplancompareapi

/**
 * Pick products per delivery plan (trip plan compare) module.
 */
enum class Module(val id: Int) {
    TRIP_PLAN_COMPARE(490102)
}
