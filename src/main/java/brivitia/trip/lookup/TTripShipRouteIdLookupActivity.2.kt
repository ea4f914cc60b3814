package brivitia.trip.lookup

/**
 * These keys are private to this file, so only its own code reads or writes them.
 */
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val EXT_PAGE_ID = "EXT_PAGE_ID"
private const val EXT_T_TRIP_SHIP_ROUTE_ID = "EXT_T_TRIP_SHIP_ROUTE_ID"
private const val SS_LOOKUP_T_TRIP_SHIP_ROUTE_ID_MODEL = "SS_LOOKUP_T_TRIP_SHIP_ROUTE_ID_MODEL"
private const val TAG_API_T_TRIP_SHIP_ROUTE_ID_LOOKUP = "TAG_API_T_TRIP_SHIP_ROUTE_ID_LOOKUP"
