package brivitia.stockcount

private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"

private const val TAG_API_LISTING = "TAG_API_LISTING"
private const val TAG_API_LOOKUP_LISTING_CFM_TYP = "TAG_API_LOOKUP_LISTING_CFM_TYP"
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
private const val TAG_BOTTOM_SHEET_LISTING = "TAG_BOTTOM_SHEET_LISTING"

private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_LISTING = "SS_LISTING"
private const val SS_ID_SELECTED = "SS_ID_SELECTED"

/**
 * Request codes only need to differ within this screen, so each returned result can be told apart.
 */
private const val REQ_STOCK_COUNT_SUMMARY = 0
private const val REQ_STOCK_COUNT_REVISE = 1
