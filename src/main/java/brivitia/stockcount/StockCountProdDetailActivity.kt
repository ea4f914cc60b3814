package brivitia.stockcount

/**
 * These keys are private to this file, so sharing names with the listing screen causes no clash.
 */
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_T_CHK_STK = "EXT_T_CHK_STK"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val EXT_EXTRA = "EXT_EXTRA"

private const val TAG_DIALOG_REMOVE_PROD_ITEM = "TAG_DIALOG_REMOVE_PROD_ITEM"
private const val TAG_DIALOG_REMOVE_ITEM = "TAG_DIALOG_REMOVE_ITEM"

private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CHK_STK_PROD_DELETE = "SS_CHK_STK_PROD_DELETE"
private const val SS_CHK_STK_PROD_LOT_DELETE = "SS_CHK_STK_PROD_LOT_DELETE"
private const val SS_EXTRA_REMOVE = "SS_EXTRA_REMOVE"
private const val SS_PROD_ITEM = "SS_PROD_ITEM"
private const val SS_PROD_ITEMS = "SS_PROD_ITEMS"

private const val REQ_STOCK_COUNT_PROD_DETAIL_INPUT = 0
