package brivitia.trip

/**
 * Private to this file, so the same names declared in other trip files do not clash.
 */
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"

private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_API_COMMAND_SAVE = "TAG_API_COMMAND_SAVE"
private const val TAG_API_VEHICLE_TYP_IDX = "TAG_API_VEHICLE_TYP_IDX"

private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"
private const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"

private const val EXT_PAGE_ID = "EXT_PAGE_ID"
private const val EXT_REVISE = "EXT_REVISE"
private const val EXT_TRIP_ID = "EXT_TRIP_ID"

private const val SS_PAGE_ID = "SS_PAGE_ID"

/**
 * Request codes 0 to 4 must stay distinct so each returned result maps back to one caller.
 */
private const val REQ_TRIP_LISTING = 3
private const val REQ_TRIP_SCAN = 4
private const val REQ_T_TRIP_VEHICLE_ID_LOOKUP = 0
private const val REQ_T_TRIP_DRIVER_ID_LOOKUP = 1
private const val REQ_T_TRIP_SHIP_ROUTE_ID_LOOKUP = 2
