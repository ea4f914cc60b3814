@file:JvmName("TripListingFilterFragmentKt")

package brivitia.trip.filter

/**
 * File-private request code, so only code in this file can compare results against it.
 */
private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0
