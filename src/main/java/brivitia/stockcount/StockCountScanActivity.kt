package brivitia.stockcount

/**
 * Private top-level constants are visible only in this file, so the same names in
 * StockCountSummaryActivityConstants.kt do not clash and may hold other values.
 */
private const val EXT_CHK_STK_ID = "EXT_CHK_STK_ID"
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"
private const val EXT_CMD_GRP_3_RETRIEVE = "EXT_CMD_GRP_3_RETRIEVE"
private const val EXT_CONTROL_SESSION = "EXT_CONTROL_SESSION"
private const val EXT_IS_REVISE = "EXT_IS_REVISE"
/**
 * Request codes here are 0, 1, 2 and 102, all distinct, so each reply maps to exactly one request.
 */
private const val REQ_STOCK_COUNT = 1
private const val REQ_STOCK_COUNT_LISTING = 2
/**
 * This is 0 here but 999 in the summary constants. Each file sees only its own value.
 */
private const val REQ_STOCK_COUNT_SUMMARY = 0
private const val REQ_PERMISSION_CAMERA = 102
private const val SS_BARCODE = "SS_BARCODE"
private const val SS_CHK_STK_ID = "SS_CHK_STK_ID"
private const val SS_CHK_STK_PROD_DELETE = "SS_CHK_STK_PROD_DELETE"
private const val SS_CHK_STK_PROD_LOT_DELETE = "SS_CHK_STK_PROD_LOT_DELETE"

private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_DATA = "SS_DATA"
private const val SS_GROUP_PROD_ITEMS = "SS_GROUP_PROD_ITEMS"
private const val SS_ITEMS_SCAN = "SS_ITEMS_SCAN"
private const val SS_PROD_ITEMS = "SS_PROD_ITEMS"
private const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"
private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"

private const val TAG_API_COMMAND_NEW = "TAG_API_COMMAND_NEW"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
private const val TAG_API_LOOKUP_T_CHK_STK_PALLET_ID = "TAG_API_LOOKUP_T_CHK_STK_PALLET_ID"
private const val TAG_API_LOOKUP_T_CHK_STK_LOCATION_ID = "TAG_API_LOOKUP_T_CHK_STK_LOCATION_ID"
private const val TAG_API_LOOKUP_T_CHK_STK_WH_ID = "TAG_API_LOOKUP_T_CHK_STK_WH_ID"
private const val TAG_API_LOOKUP_T_CHK_STK_PROD_ID = "TAG_API_LOOKUP_T_CHK_STK_PROD_ID"
