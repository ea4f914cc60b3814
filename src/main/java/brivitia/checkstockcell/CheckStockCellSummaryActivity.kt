package brivitia.checkstockcell

private const val EXT_CONTROL_SESSION = "EXT_CONTROL_SESSION"

private const val TAG_DIALOG_REMOVE_PROD_ITEM = "TAG_DIALOG_REMOVE_PROD_ITEM"
private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
private const val TAG_DIALOG_INTERVAL_RETURN = "TAG_DIALOG_INTERVAL_RETURN"
private const val TAG_DIALOG_INTERVAL_CANCEL = "TAG_DIALOG_INTERVAL_CANCEL"
/**
 * The value differs from the constant name, so look it up by its string; it stays distinct from
 * the other dialog tags.
 */
private const val TAG_DIALOG_INTERVAL_CONFIRM = "TAG_DIALOG_INTERVAL_DIALOG"
private const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"

private const val TAG_API_COMMAND_SAVE = "TAG_API_COMMAND_SAVE"
private const val TAG_API_COMMAND_RETURN = "TAG_API_COMMAND_RETURN"
private const val TAG_API_COMMAND_CANCEL = "TAG_API_COMMAND_CANCEL"
private const val TAG_API_COMMAND_REVISE = "TAG_API_COMMAND_REVISE"
private const val TAG_API_COMMAND_CONFIRM = "TAG_API_COMMAND_CONFIRM"
private const val TAG_API_COMMAND_NEW = "TAG_API_COMMAND_NEW"

/**
 * Extra keys; the sender and the receiver must use the same strings.
 */
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"

private const val EXT_LISTING_MODE = "EXT_LISTING_MODE"

/**
 * These match the scan activity's keys of the same names; being private, each file holds its own
 * copy.
 */
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_GROUP_PROD_ITEM_REMOVE = "SS_GROUP_PROD_ITEM_REMOVE"
private const val SS_THH_CHK_STK_DET_DELETE = "SS_THH_CHK_STK_DET_DELETE"
private const val SS_THH_CHK_STK_CELL_DELETE = "SS_THH_CHK_STK_CELL_DELETE"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_ID_PONT = "SS_ID_PONT"
private const val SS_GROUP_PROD_ITEMS = "SS_GROUP_PROD_ITEMS"

/**
 * The two request sets each reuse the codes 0 and 1.
 */
private const val REQ_CHECK_STOCK_CELL_SCAN_REVISE = 0
private const val REQ_CHECK_STOCK_CELL_ITEM_DETAIL = 1

private const val REQ_STOCK_COUNT_SUMMARY = 0
private const val REQ_STOCK_COUNT_REVISE = 1
private const val REQ_STOCK_COUNT_COMFIRM = 1
