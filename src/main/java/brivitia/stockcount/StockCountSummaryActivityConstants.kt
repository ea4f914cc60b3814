/*
 * Holds file-private constants for the stock count summary screen. These are string keys grouped
 * by the prefixes EXT_, SS_ and TAG_, plus four integer request codes.
 */
package brivitia.stockcount

/**
 * Each string's value repeats its constant's name, so changing a value changes the key text stored
 * or looked up under it.
 */
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"
private const val EXT_CMD_GRP_3_RETRIEVE = "EXT_CMD_GRP_3_RETRIEVE"
private const val EXT_CONTROL_SESSION = "EXT_CONTROL_SESSION"
private const val EXT_LISTING_MODE = "EXT_LISTING_MODE"
/**
 * The request codes 0, 1, 2 and 999 are distinct, so each one can be matched on its own.
 */
private const val REQ_STOCK_COUNT_PROD_DETAIL = 2
private const val REQ_STOCK_COUNT_PROD_DETAIL_INPUT = 0
private const val REQ_STOCK_COUNT_REVISE = 1
private const val REQ_STOCK_COUNT_SUMMARY = 999
private const val SS_CHK_STK_PROD_DELETE = "SS_CHK_STK_PROD_DELETE"
private const val SS_CHK_STK_PROD_LOT_DELETE = "SS_CHK_STK_PROD_LOT_DELETE"

/**
 * SS_CMD_GRP_1, SS_CMD_GRP_3 and SS_CMD_GRP_3_RETRIEVE pair with the EXT_ keys of the same suffix.
 */
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_GROUP_PROD_ITEM_REMOVE = "SS_GROUP_PROD_ITEM_REMOVE"
private const val SS_GROUP_PROD_ITEMS = "SS_GROUP_PROD_ITEMS"
private const val SS_ID_SELECTED = "SS_ID_SELECTED"
private const val SS_PROD_ITEMS = "SS_PROD_ITEMS"
private const val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"
private const val SS_OLD_CFM_TYP = "SS_OLD_CFM_TYP"
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"

/**
 * Six TAG_API_COMMAND_ tags cover new, revise, save, cancel, confirm and return; new, cancel,
 * confirm and return also have TAG_DIALOG_INTERVAL_ counterparts.
 */
private const val TAG_API_COMMAND_NEW = "TAG_API_COMMAND_NEW"
private const val TAG_API_COMMAND_REVISE = "TAG_API_COMMAND_REVISE"
private const val TAG_API_COMMAND_SAVE = "TAG_API_COMMAND_SAVE"
private const val TAG_API_COMMAND_CANCEL = "TAG_API_COMMAND_CANCEL"
private const val TAG_API_COMMAND_CONFIRM = "TAG_API_COMMAND_CONFIRM"
private const val TAG_API_COMMAND_RETURN = "TAG_API_COMMAND_RETURN"
private const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"
private const val TAG_DIALOG_INTERVAL_CANCEL = "TAG_DIALOG_INTERVAL_CANCEL"
/**
 * Unlike the other strings here, this value differs from its constant's name.
 */
private const val TAG_DIALOG_INTERVAL_CONFIRM = "TAG_DIALOG_INTERVAL_DIALOG"
private const val TAG_DIALOG_INTERVAL_RETURN = "TAG_DIALOG_INTERVAL_RETURN"
private const val TAG_DIALOG_REMOVE_PROD_ITEM = "TAG_DIALOG_REMOVE_PROD_ITEM"
private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
