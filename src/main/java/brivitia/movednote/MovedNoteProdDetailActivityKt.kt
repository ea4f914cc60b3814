package brivitia.movednote

private const val EXT_LOOKUP_T_WH_MV_PROD_PROD_ID = "EXT_LOOKUP_T_WH_MV_PROD_PROD_ID"
private const val EXT_PAGE_ID = "EXT_PAGE_ID"
private const val EXT_PALLET_OUT_PARAM = "EXT_PALLET_OUT_PARAM"

private const val REQ_MOVED_NOTE_PROD_DETAIL_INPUT = 0

private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_ITEM_DETAIL_PROD_ITEMS = "SS_ITEM_DETAIL_PROD_ITEMS"
private const val SS_ITEM_REMOVE = "SS_ITEM_REMOVE"
private const val SS_T_WH_MV_PROD = "SS_T_WH_MV_PROD"
private const val SS_T_WH_MV_PROD_DELETE = "SS_T_WH_MV_PROD_DELETE"
private const val SS_T_WH_MV_PROD_LOT_DELETE = "SS_T_WH_MV_PROD_LOT_DELETE"

/**
 * Dialog tags route button clicks, so these two values must differ or both dialogs would trigger
 * the same removal.
 */
private const val TAG_DIALOG_REMOVE_DETAIL_ITEM = "TAG_DIALOG_REMOVE_DETAIL_ITEM"
private const val TAG_DIALOG_REMOVE_ITEM = "TAG_DIALOG_REMOVE_ITEM"
