package brivitia.salesordersetcompare

/**
 * Request codes tell results apart, so they must stay distinct.
 */
private const val REQ_SALES_ORDER_SET_COMPARE_SUMMARY = 0
private const val REQ_SALES_ORDER_SET_COMPARE_SCAN_REVISE = 1

/**
 * Saved-state keys must be unique, or one entry overwrites another in the bundle.
 */
private const val SS_ID_SELECTED = "SS_ID_SELECTED"
private const val SS_OLD_CFM_TYP = "SS_OLD_CFM_TYP"
private const val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_T_SO_SET_COMPARE_PROD_DELETE = "SS_T_SO_SET_COMPARE_PROD_DELETE"
private const val SS_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS = "SS_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS"
private const val SS_SALES_ORDER_SET_COMPARE_PROD_GROUP = "SS_SALES_ORDER_SET_COMPARE_PROD_GROUP"
private const val SS_SALES_ORDER_SET_COMPARE_PROD_GROUP_REMOVE_ITEMS = "SS_SALES_ORDER_SET_COMPARE_PROD_GROUP_REMOVE_ITEMS"

private const val TAG_PRINT_BOTTOM_SHEET = "TAG_PRINT_BOTTOM_SHEET"
private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
private const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"
/**
 * The value differs from the name. It must match the literal tag used when the confirm dialog is
 * shown.
 */
private const val TAG_DIALOG_INTERVAL_CONFIRM = "TAG_DIALOG_INTERVAL_DIALOG"
private const val TAG_DIALOG_INTERVAL_CANCEL = "TAG_DIALOG_INTERVAL_CANCEL"
private const val TAG_DIALOG_REMOVE_ITEMS = "TAG_DIALOG_REMOVE_ITEMS"

/**
 * API tags tell responses apart, so each call needs its own.
 */
private const val TAG_API_COMMAND_NEW = "TAG_API_COMMAND_NEW"
private const val TAG_API_COMMAND_REVISE = "TAG_API_COMMAND_REVISE"
private const val TAG_API_COMMAND_CONFIRM = "TAG_API_COMMAND_CONFIRM"
private const val TAG_API_COMMAND_CANCEL = "TAG_API_COMMAND_CANCEL"
private const val TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID = "TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
private const val TAG_API_COMMAND_SAVE = "TAG_API_COMMAND_SAVE"
