package brivitia.movednote.lookup

private const val REQ_MOVED_NOTE_PROD_DETAIL_INPUT = 0
private const val REQ_MOVED_NOTE_PROD_DETAIL = 1
private const val TAG_API_T_WH_MV_PROD_PROD_ID_LOOKUP =
    "TAG_API_T_WH_MV_PROD_PROD_ID_LOOKUP"
private const val EXT_PAGE_ID = "EXT_PAGE_ID"
/**
 * Same key string as the pallet lookup's EXT_T_WH_MV. Both are file-private, so the duplicate
 * names do not clash.
 */
private const val EXT_T_WH_MV = "EXT_T_WH_MV"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_LOOK_UP_T_WH_MV_PROD_PROD_ID = "SS_LOOK_UP_T_WH_MV_PROD_PROD_ID"
private const val SS_T_WH_MV_PROD_DELETE = "SS_T_WH_MV_PROD_DELETE"
private const val SS_T_WH_MV_PROD_LOT_DELETE = "SS_T_WH_MV_PROD_LOT_DELETE"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val EXT_PALLET_OUT_PARAM = "EXT_PALLET_OUT_PARAM"
