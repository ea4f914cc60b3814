package brivitia.master.product2

/**
 * Keys under which this activity keeps state in its saved-instance Bundle, so each key must be
 * unique here.
 */
private const val SS_FILTER = "SS_FILTER"
private const val SS_PAGING = "SS_PAGING"
private const val SS_PROD_CHK_STK_TYP_ID = "SS_PROD_CHK_STK_TYP_ID"
private const val SS_PROD_PROPERTY_ITEMS = "SS_PROD_PROPERTY_ITEMS"
private const val SS_PROD_PROPERTY_ITEMS_RESTORE = "SS_PROD_PROPERTY_ITEMS_RESTORE"
private const val SS_COMMAND_PROD_CHK_STK_TYP = "SS_COMMAND_PROD_CHK_STK_TYP"
private const val SS_CMD_GRP1_PROD_CHK_STK_TYP = "SS_CMD_GRP1_PROD_CHK_STK_TYP"
private const val SS_CMD_GRP3_PROD_CHK_STK_TYP = "SS_CMD_GRP3_PROD_CHK_STK_TYP"
private const val SS_TAG_FRAGMENT_PROD = "SS_TAG_FRAGMENT_PROD"

/**
 * Request codes that tell apart the results of the add and edit screens, so the two values must
 * differ.
 */
private const val REQ_IN_SHOP_ADD_PROD = 0
private const val REQ_IN_SHOP_EDIT_PROD = 1

/**
 * Tags that tell apart API calls, fragments and dialogs when their callbacks come back.
 */
private const val TAG_API_PROD_PROPERTY = "TAG_API_PROD_PROPERTY"
private const val TAG_API_COMMAND_PROD_CHK_TYP_NEW = "TAG_API_COMMAND_PROD_CHK_TYP_NEW"
private const val TAG_API_COMMAND_PROD_CHK_TYP_SORT = "TAG_API_COMMAND_PROD_CHK_TYP_SORT"
private const val TAG_API_CMD_GRP1_PROD_CHK_TYP = "TAG_API_CMD_GRP1_PROD_CHK_TYP"
private const val TAG_API_CMD_GRP3_PROD_CHK_TYP = "TAG_API_CMD_GRP3_PROD_CHK_TYP"
private const val TAG_API_CMD_GRP3_PROD_CHK_TYP_RETRIEVE = "TAG_API_CMD_GRP3_PROD_CHK_TYP_RETRIEVE"
private const val TAG_FILTER_FRAGMENT = "TAG_FILTER_FRAGMENT"
private const val TAG_DIALOG_PROD_CHK_STK = "TAG_DIALOG_PROD_CHK_STK"
private const val TAG_PRINT_BOTTOM_SHEET = "TAG_PRINT_BOTTOM_SHEET"
