package brivitia.master.product2

/**
 * Each value is its own lookup key, so the strings within a group must stay distinct or saved
 * entries overwrite each other.
 */
private const val SS_DATA = "SS_DATA"
private const val SS_PROD_BARCODE_ID = "SS_PROD_BARCODE_ID"
private const val SS_COMMAND_PROD_CHK_STK_TYP = "SS_COMMAND_PROD_CHK_STK_TYP"
private const val SS_CMD_GRP_3_PROD_CHK_STK_TYP_RETRIEVE = "SS_CMD_GRP_3_PROD_CHK_STK_TYP_RETRIEVE"
private const val SS_PROD_CHK_STK_TYP_DELETE = "SS_PROD_CHK_STK_TYP_DELETE"

/**
 * Tags tell callbacks apart by exact string, so renaming one silently breaks matching its response
 * or dialog.
 */
private const val TAG_API_PROD_NAME = "TAG_API_PROD_NAME"
private const val TAG_API_CMD_GRP_3_PROD_CHK_TYP_RETRIEVE = "TAG_API_CMD_GRP_3_PROD_CHK_TYP_RETRIEVE"
private const val TAG_API_COMMAND_PROD_CHK_TYP_DELETE = "TAG_API_COMMAND_PROD_CHK_TYP_DELETE"
private const val TAG_API_DEL_MMB_PROD_PROPERTY = "TAG_API_DEL_MMB_PROD_PROPERTY"
private const val TAG_API_COMMAND_PROD_CHK_TYP_UPDATE = "TAG_API_COMMAND_PROD_CHK_TYP_UPDATE"

private const val TAG_DIALOG_PROD_CHK_STK = "TAG_DIALOG_PROD_CHK_STK"
private const val TAG_DIALOG_DELETE_PROD_PROPERTY = "TAG_DIALOG_DELETE_PROD_PROPERTY"
