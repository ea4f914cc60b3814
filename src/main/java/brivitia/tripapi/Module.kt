package brivitia.tripapi

/**
 * Car arrangement (trip) module; the same number appears in X_402101_* endpoint names.
 */
enum class Module(val id: Int) {
    TRIP(402101)
}
