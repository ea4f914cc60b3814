package brivitia.movednote

/**
 * Each key string equals its constant's name, so the keys stay unique as long as the names do.
 */
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"

private const val EXT_LOOKUP_T_WH_MV_PROD_PROD_ID = "EXT_LOOKUP_T_WH_MV_PROD_PROD_ID"

private const val EXT_PAGE_ID = "EXT_PAGE_ID"

@Suppress("SpellCheckingInspection")
private const val EXT_PALLET_OUT_PARAM = "EXT_PALLET_OUT_PARAM"

@Suppress("SpellCheckingInspection")
private const val EXT_WH_MV_PROD_DETAIL_ITEM = "EXT_WH_MV_PROD_DETAIL_ITEM"

private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"

@Suppress("SpellCheckingInspection")
private const val SS_DATA = "SS_DATA"

private const val SS_T_WH_MV_PROD = "SS_T_WH_MV_PROD"

private const val SS_T_WH_MV_PROD_DELETE = "SS_T_WH_MV_PROD_DELETE"

private const val SS_T_WH_MV_PROD_LOT_DELETE = "SS_T_WH_MV_PROD_LOT_DELETE"

private const val TAG_API_LOOKUP_PROD_FROM_LOCATION_ID = "TAG_API_LOOKUP_PROD_FROM_LOCATION_ID"

private const val TAG_API_LOOKUP_PROD_PROD_LOT = "TAG_API_LOOKUP_PROD_PROD_LOT"

private const val TAG_API_LOOKUP_PROD_TO_LOCATION_ID = "TAG_API_LOOKUP_PROD_TO_LOCATION_ID"

/**
 * The lookup request codes use the values 0 to 4, one per lookup. The UOM code, declared last, is
 * 0.
 */
private const val REQ_T_WH_MV_PROD_FROM_LOCATION_ID_LOOKUP = 1

private const val REQ_T_WH_MV_PROD_LOT_PROD_LOT_ID_LOOKUP = 4

private const val REQ_T_WH_MV_PROD_PALLET_ID_LOOKUP = 3

private const val REQ_T_WH_MV_PROD_TO_LOCATION_ID_LOOKUP = 2

private const val TAG_API_LOOKUP_PROD_UOM_ID = "TAG_API_LOOKUP_PROD_UOM_ID"

private const val REQ_T_WH_MV_PROD_UOM_ID_LOOKUP = 0

private const val TAG_DIALOG_FROM_LOCATION_ID = "TAG_DIALOG_FROM_LOCATION_ID"

private const val TAG_DIALOG_PROD_LOT_ID = "TAG_DIALOG_PROD_LOT_ID"

private const val TAG_DIALOG_PROD_PALLET_ID = "TAG_DIALOG_PROD_PALLET_ID"

private const val TAG_DIALOG_TO_LOCATION_ID = "TAG_DIALOG_TO_LOCATION_ID"

private const val TAG_DIALOG_UOM_ID = "TAG_DIALOG_UOM_ID"
