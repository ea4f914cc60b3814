package brivitia.checkstockcell

/**
 * This constant is file-private, so a same-named key in another file is a separate constant.
 */
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"

/**
 * These saved-state keys must stay distinct, or one saved entry overwrites another.
 */
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_ITEM_DETAIL_PROD_ITEM = "SS_ITEM_DETAIL_PROD_ITEM"
private const val SS_GROUP_PROD_ITEM = "SS_GROUP_PROD_ITEM"
private const val SS_GROUP_PROD_ITEMS = "SS_GROUP_PROD_ITEMS"
private const val SS_CELL_ID_REMOVE = "SS_CELL_ID_REMOVE"
private const val SS_THH_CHK_STK_DET_DELETE = "SS_THH_CHK_STK_DET_DELETE"
private const val SS_THH_CHK_STK_CELL_DELETE = "SS_THH_CHK_STK_CELL_DELETE"

private const val TAG_DIALOG_REMOVE_ITEM = "TAG_DIALOG_REMOVE_ITEM"
private const val TAG_DIALOG_REMOVE_CELL_ITEM = "TAG_DIALOG_REMOVE_CELL_ITEM"
