@file:JvmName("ShipmentSummaryActivityKt")

package brivitia.shipment

//region Variable
private const val REQ_SEE_DETAIL_IN_BOX = 1
/**
 * Request codes tell apart results from the detail and view screens.
 */
private const val REQ_SUMMARY_VIEW = 2

private const val TAG_API_COMMAND = "TAG_API_COMMAND"

private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
/**
 * Bundle keys that keep the confirm type and ship id across recreation.
 */
private const val SS_CONFIRM_TYPE = "SS_CONFIRM_TYPE"
private const val SS_SHIP_ID = "SS_SHIP_ID"

private const val TAG_DIALOG_DELETE_ITEM = "TAG_DIALOG_DELETE_ITEM"
private const val SS_ITEM_DELETE = "SS_ITEM_DELETE"
//endregion
