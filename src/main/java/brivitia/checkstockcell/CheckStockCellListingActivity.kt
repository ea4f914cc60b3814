package brivitia.checkstockcell

/**
 * Intent extra keys, private to this file.
 */
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"

private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
/**
 * These saved-state keys must stay distinct, or one saved entry overwrites another.
 */
private const val SS_LISTING = "SS_LISTING"
private const val SS_ID_SELECTED = "SS_ID_SELECTED"

private const val TAG_API_LOOKUP_LISTING_CFM_TYP = "TAG_API_LOOKUP_LISTING_CFM_TYP"
private const val TAG_API_LISTING = "TAG_API_LISTING"
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"

private const val TAG_BOTTOM_SHEET_LISTING = "TAG_BOTTOM_SHEET_LISTING"

/**
 * Keep these request codes distinct so returned results can be told apart.
 */
private const val REQ_STOCK_COUNT_SUMMARY = 0
private const val REQ_STOCK_COUNT_REVISE = 1
