package brivitia.tripplancompare

/**
 * Keys for saved-instance-state entries; each must stay unique within one Bundle.
 */
private const val SS_LISTING = "SS_LISTING"
private const val SS_ID_SELECTED = "SS_ID_SELECTED"
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"

/**
 * Request codes must differ so each returned result is routed to the screen that produced it.
 */
private const val REQ_TRIP_PLAN_COMPARE_SUMMARY = 0
private const val REQ_TRIP_PLAN_COMPARE_REVISE = 1

private const val TAG_BOTTOM_SHEET_LISTING = "TAG_BOTTOM_SHEET_LISTING"

private const val TAG_API_LISTING = "TAG_API_LISTING"
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"

private const val TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID = "TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID"
private const val TAG_API_LOOKUP_LISTING_CFM_TYP = "TAG_API_LOOKUP_LISTING_CFM_TYP"
