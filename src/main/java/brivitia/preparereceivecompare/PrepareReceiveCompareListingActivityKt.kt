@file:JvmName("PrepareReceiveCompareListingActivityKt")

package brivitia.preparereceivecompare

/**
 * These keys and tags are private to this file, so the same strings in other activity files are
 * separate constants.
 */
private const val SS_LISTING_USP_T_SHIP = "SS_LISTING_USP_T_SHIP"
private const val SS_RCV_ID_SELECT = "SS_RCV_ID_SELECT"
private const val TAG_BOTTOM_SHEET_RECEIVE_LISTING = "TAG_BOTTOM_SHEET_RECEIVE_LISTING"
private const val TAG_API_LISTING = "TAG_API_LISTING"
private const val TAG_API_PRINT_BOTTOM_SHEET = "TAG_API_PRINT_BOTTOM_SHEET"
private const val TAG_API_LOOK_UP_ON_HAND_ALL_EDIT_3 = "TAG_API_LOOK_UP_ON_HAND_ALL_EDIT_3"
private const val TAG_API_CMD_GRP_EDIT_3 = "TAG_API_CMD_GRP_EDIT_3"

/**
 * Request codes only need to differ from each other within this activity.
 */
private const val REQ_CALL_VIEW_ACTIVITY = 1
private const val REQ_CALL_FOR_EDIT = 2
