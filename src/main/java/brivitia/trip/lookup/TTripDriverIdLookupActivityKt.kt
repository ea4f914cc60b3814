@file:JvmName("TTripDriverIdLookupActivityKt")

package brivitia.trip.lookup

/**
 * The activity reads these keys as literal strings, not through these constants, so both spellings
 * must stay identical.
 */
private const val EXT_OBJ_ID = "EXT_OBJ_ID"

private const val EXT_PAGE_ID = "EXT_PAGE_ID"

private const val EXT_T_TRIP_DRIVER_ID = "EXT_T_TRIP_DRIVER_ID"

private const val SS_LOOKUP_T_TRIP_DRIVER_ID_MODEL = "SS_LOOKUP_T_TRIP_DRIVER_ID_MODEL"

private const val TAG_API_T_TRIP_DRIVER_ID_LOOKUP = "TAG_API_T_TRIP_DRIVER_ID_LOOKUP"
