package brivitia.salesordersetcompare

/**
 * Request codes must stay distinct, or summary and revise results cannot be told apart.
 */
private const val REQ_SALES_ORDER_SET_COMPARE_SUMMARY = 0

private const val REQ_SALES_ORDER_SET_COMPARE_REVISE = 1

/**
 * Each key string equals its constant name, which keeps the keys unique.
 */
private const val SS_LISTING = "SS_LISTING"

private const val TAG_API_LISTING = "TAG_API_LISTING"

private const val SS_ID_SELECTED = "SS_ID_SELECTED"

private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"

private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"

private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"

private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"

private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"

private const val TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID =
    "TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID"

private const val TAG_API_LOOKUP_LISTING_CFM_TYP = "TAG_API_LOOKUP_LISTING_CFM_TYP"

private const val TAG_BOTTOM_SHEET_LISTING = "TAG_BOTTOM_SHEET_LISTING"
