package brivitia.checkstockcell

private const val EXT_HH_CHK_STK_ID = "EXT_HH_CHK_STK_ID"

/**
 * Request codes 0, 1 and 100 must stay distinct so each returning result can be told apart.
 */
private const val REQ_CHECK_STOCK_CELL_SUMMARY = 0
private const val REQ_CHECK_STOCK_CELL_LISTING = 1
private const val REQ_PERMISSION_CAMERA = 100

/**
 * Each tag string equals its constant name; two tags with one value would make their dialogs or
 * calls indistinguishable.
 */
private const val TAG_DIALOG_GROUP = "TAG_DIALOG_GROUP"
private const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"
private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE =
    "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"
private const val TAG_DIALOG_BARCODE_NOT_FOUND = "TAG_DIALOG_BARCODE_NOT_FOUND"

private const val TAG_API_LOOKUP_THH_CHK_STK_PREPARE_ID =
    "TAG_API_LOOKUP_THH_CHK_STK_PREPARE_ID"
private const val TAG_API_LOOKUP_THH_CHK_STK_COUNT_GROUP_IDX =
    "TAG_API_LOOKUP_THH_CHK_STK_COUNT_GROUP_IDX"
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_API_LOOKUP_THH_CHK_STK_DET_ITEM_BARCODE =
    "TAG_API_LOOKUP_THH_CHK_STK_DET_ITEM_BARCODE"
private const val TAG_API_LOOKUP_THH_CHK_STK_CELL_BARCODE =
    "TAG_API_LOOKUP_THH_CHK_STK_CELL_BARCODE"
private const val TAG_API_LOOKUP_THH_CHK_STK_WH_BARCODE =
    "TAG_API_LOOKUP_THH_CHK_STK_WH_BARCODE"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"

/**
 * Key strings; each must stay unique within this file, or one stored value overwrites another.
 */
private const val SS_DATA = "SS_DATA"
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_ITEMS_SCAN = "SS_ITEMS_SCAN"
private const val SS_GROUP_PROD_ITEMS = "SS_GROUP_PROD_ITEMS"
private const val SS_BARCODE = "SS_BARCODE"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_THH_CHK_STK_DET_DELETE = "SS_THH_CHK_STK_DET_DELETE"
private const val SS_THH_CHK_STK_CELL_DELETE = "SS_THH_CHK_STK_CELL_DELETE"
/**
 * Distinct from TAG_API_COMMAND, so the two commands are handled separately.
 */
private const val TAG_API_COMMAND_NEW = "TAG_API_COMMAND_NEW"
