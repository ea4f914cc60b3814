package brivitia.salesordersetcompare

// STATIC
private const val REQ_SALES_ORDER_SET_COMPARE_PACKAGE_DETAILS = 0
/**
 * These request codes, together with 0 for package details, must stay distinct or child results
 * cannot be told apart.
 */
private const val REQ_SALES_ORDER_SET_COMPARE_LISTING         = 1
private const val REQ_SALES_ORDER_SET_COMPARE_SUMMARY         = 2

/**
 * Saved-state keys. Renaming one loses that value on the next restore.
 */
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_BARCODE = "SS_BARCODE"
private const val SS_CUS_PO_REF_BARCODE = "SS_CUS_PO_REF_BARCODE"
private const val SS_ITEMS_SCAN = "SS_ITEMS_SCAN"
private const val SS_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS = "SS_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS"
private const val SS_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS_NEW = "SS_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS_NEW"
private const val SS_T_SO_SET_COMPARE_PROD_DELETE = "SS_T_SO_SET_COMPARE_PROD_DELETE"

/**
 * Each API call tag must be unique to keep the calls apart.
 */
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
private const val TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID = "TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID"
private const val TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID_RETRIEVE = "TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID_RETRIEVE"
private const val TAG_API_COMMAND_NEW = "TAG_API_COMMAND_NEW"


/**
 * Dialog tags must be unique to keep the dialogs apart.
 */
private const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"
private const val TAG_DIALOG_DELETE_NEW_SO_SET = "TAG_DIALOG_DELETE_NEW_SO_SET"

private const val TAG_DIALOG_PRODUCT_ITEM_NOT_COMPLETE = "TAG_DIALOG_PRODUCT_ITEM_NOT_COMPLETE"
private const val TAG_DIALOG_PRODUCT_ITEM_NOT_COMPLETE_IS_NEXT = "TAG_DIALOG_PRODUCT_ITEM_NOT_COMPLETE_IS_NEXT"
private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"

// EXTRA
private const val EXT_SO_SET_COMPARE_ID = "EXT_SO_SET_COMPARE_ID"
/**
 * Intent extra keys. The caller and this screen must use the same strings.
 */
private const val EXT_IS_REVISE = "EXT_IS_REVISE"
