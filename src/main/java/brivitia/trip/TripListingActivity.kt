package brivitia.trip

private const val TAG_API_LISTING = "TAG_API_LISTING"
private const val TAG_API_LOOKUP_LISTING_CFM_TYP = "TAG_API_LOOKUP_LISTING_CFM_TYP"
private const val TAG_API_LOOKUP_V_LOOKUP_SHIP_PROD_PACK = "TAG_API_LOOKUP_V_LOOKUP_SHIP_PROD_PACK"
/**
 * Also declared in TripActivity. Each copy is private to its file, so changing one leaves the
 * other as it is.
 */
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"

private const val TAG_BOTTOM_SHEET_LISTING = "TAG_BOTTOM_SHEET_LISTING"

private const val SS_LISTING = "SS_LISTING"
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"

private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_ID_SELECTED = "SS_ID_SELECTED"

private const val EXT_PAGE_ID = "EXT_PAGE_ID"

private const val REQ_TRIP_REVISE = 0
