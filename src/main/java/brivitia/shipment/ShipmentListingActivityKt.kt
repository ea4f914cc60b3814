@file:JvmName("ShipmentListingActivityKt")

package brivitia.shipment

//region CONST
private const val SS_LISTING_USP_T_SHIP = "SS_LISTING_USP_T_SHIP"
private const val SS_RCV_ID_SELECT = "SS_RCV_ID_SELECT"

/**
 * Tags tell apart the API calls whose responses share one callback.
 */
private const val TAG_API_LISTING = "TAG_API_LISTING"
private const val TAG_API_CMD_GRP_EDIT_3 = "TAG_API_CMD_GRP_EDIT_3"
private const val TAG_API_LOOK_UP_ON_HAND_ALL_EDIT_3 = "TAG_API_LOOK_UP_ON_HAND_ALL_EDIT_3"

private const val TAG_BOTTOM_SHEET_RECEIVE_LISTING = "TAG_BOTTOM_SHEET_RECEIVE_LISTING"

/**
 * Request codes tell apart the results of launched activities, so they must stay distinct.
 */
private const val REQ_CALL_FOR_EDIT = 2
private const val REQ_CALL_VIEW_ACTIVITY = 1
//endregion
