package brivitia.movednote.lookup

/**
 * Keys for saved state, launch extras and this lookup's API tag.
 */
private const val SS_LOOKUP_T_WH_MV_TO_LOCATION_ID = "SS_LOOKUP_T_WH_MV_TO_LOCATION_ID"
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_T_WH_MV = "EXT_T_WH_MV"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val TAG_API_T_WH_MV_TO_LOCATION_ID_LOOKUP =
    "TAG_API_T_WH_MV_TO_LOCATION_ID_LOOKUP"
