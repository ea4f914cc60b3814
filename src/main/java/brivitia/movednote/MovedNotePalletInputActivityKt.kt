package brivitia.movednote

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_LOOKUP_T_WH_MV_PALLET_PALLET_ID =
    "EXT_LOOKUP_T_WH_MV_PALLET_PALLET_ID"
private const val EXT_PAGE_ID = "EXT_PAGE_ID"

/**
 * Each lookup screen launched from here needs its own distinct request code value.
 */
private const val REQ_T_WH_MV_PALLET_TO_LOCATION_ID_LOOKUP = 0

private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_DATA = "SS_DATA"
private const val SS_T_WH_MV_PALLET_DELETE = "SS_T_WH_MV_PALLET_DELETE"
private const val SS_T_WH_MV_PALLET_TO_LOCATION_ID =
    "SS_T_WH_MV_PALLET_TO_LOCATION_ID"
