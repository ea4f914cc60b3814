package brivitia.master.productfavorite

/**
 * Request codes for the add and edit product screens; they must stay distinct.
 */
private const val REQ_IN_SHOP_ADD_PROD = 0
private const val REQ_IN_SHOP_EDIT_PROD = 1

/**
 * Saved-state keys; renaming one loses that value on restore.
 */
private const val SS_TAG_FRAGMENT_PROD = "SS_TAG_FRAGMENT_PROD"
private const val SS_FILTER = "SS_FILTER"
private const val SS_PROD_PROPERTY_ITEMS = "SS_PROD_PROPERTY_ITEMS"
private const val SS_PROD_PROPERTY_ITEMS_RESTORE = "SS_PROD_PROPERTY_ITEMS_RESTORE"
private const val SS_DEL_PROD_FLAG = "SS_DEL_PROD_FLAG"

private const val SS_COMMAND_PROD_CHK_STK_TYP = "SS_COMMAND_PROD_CHK_STK_TYP"
private const val SS_PROD_CHK_STK_TYP_ID = "SS_PROD_CHK_STK_TYP_ID"
private const val SS_PROD_CHK_STK_TYP_DELETE = "SS_PROD_CHK_STK_TYP_DELETE"
private const val SS_PROD_CHK_STK_TYP_NAME = "SS_PROD_CHK_STK_TYP_NAME"
private const val SS_CMD_GRP1_PROD_CHK_STK_TYP = "SS_CMD_GRP1_PROD_CHK_STK_TYP"
private const val SS_CMD_GRP3_PROD_CHK_STK_TYP = "SS_CMD_GRP3_PROD_CHK_STK_TYP"
private const val SS_CMD_GRP_3_PROD_CHK_STK_TYP_RETRIEVE = "SS_CMD_GRP_3_PROD_CHK_STK_TYP_RETRIEVE"

private const val TAG_FILTER_FRAGMENT = "TAG_FILTER_FRAGMENT"
private const val TAG_PRINT_BOTTOM_SHEET = "TAG_PRINT_BOTTOM_SHEET"
/**
 * OpenEditProdChkStkType shows its dialog under this same literal.
 */
private const val TAG_DIALOG_PROD_CHK_STK = "TAG_DIALOG_PROD_CHK_STK"
private const val TAG_DIALOG_REMOVE_GROUP_ONLY = "TAG_DIALOG_REMOVE_GROUP_ONLY"
private const val TAG_DIALOG_REMOVE_GROUP_ALL = "TAG_DIALOG_REMOVE_GROUP_ALL"
private const val TAG_DIALOG_REMOVE_GROUP_HAS_PROD = "TAG_DIALOG_REMOVE_GROUP_HAS_PROD"

private const val TAG_API_PROD_PROPERTY = "TAG_API_PROD_PROPERTY"
private const val TAG_API_DEL_MMB_PROD_PROPERTY = "TAG_API_DEL_MMB_PROD_PROPERTY"
private const val TAG_API_COMMAND_PROD_CHK_TYP_NEW = "TAG_API_COMMAND_PROD_CHK_TYP_NEW"
/**
 * The EDIT constant holds the UPDATE string; anything matching tags compares values.
 */
private const val TAG_API_COMMAND_PROD_CHK_TYP_EDIT = "TAG_API_COMMAND_PROD_CHK_TYP_UPDATE"
private const val TAG_API_COMMAND_PROD_CHK_TYP_SORT = "TAG_API_COMMAND_PROD_CHK_TYP_SORT"
private const val TAG_API_COMMAND_PROD_CHK_TYP_DELETE = "TAG_API_COMMAND_PROD_CHK_TYP_DELETE"
private const val TAG_API_CMD_GRP1_PROD_CHK_TYP = "TAG_API_CMD_GRP1_PROD_CHK_TYP"
private const val TAG_API_CMD_GRP3_PROD_CHK_TYP = "TAG_API_CMD_GRP3_PROD_CHK_TYP"
/**
 * ConnectionLostRetryRetrieve and OpenEditProdChkStkType pass this value as a literal; change all
 * three together.
 */
private const val TAG_API_CMD_GRP_3_PROD_CHK_TYP_RETRIEVE = "TAG_API_CMD_GRP_3_PROD_CHK_TYP_RETRIEVE"
private const val TAG_API_CMD_GRP_3_PROD_CHK_TYP_RETRIEVE_REMOVE = "TAG_API_CMD_GRP_3_PROD_CHK_TYP_RETRIEVE_REMOVE"
