package brivitia.movednote

private const val REQ_MOVED_NOTE         = 999

/**
 * These codes must stay distinct from each other and from 999 so each result can be told apart.
 */
private const val REQ_MOVED_NOTE_SUMMARY  = 0
private const val REQ_MOVED_NOTE_LISTING  = 1
private const val REQ_T_WH_MV_WH_MV_ORD_REF_ID  = 2

private const val REQ_PERMISSION_CAMERA          = 100

private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE               = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"

private const val TAG_DIALOG_INTERVAL_NEW                            = "TAG_DIALOG_INTERVAL_NEW"

/**
 * Each tag string equals its constant name, which keeps every tag unique.
 */
private const val TAG_API_CMD_GRP_1                                  = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3                                  = "TAG_API_CMD_GRP_3"
private const val TAG_API_CMD_GRP_3_RETRIEVE                         = "TAG_API_CMD_GRP_3_RETRIEVE"

private const val TAG_API_COMMAND_NEW                                = "TAG_API_COMMAND_NEW"

private const val TAG_API_LOOKUP_T_WH_MV_FROM_LOCATION_ID            = "TAG_API_LOOKUP_T_WH_MV_FROM_LOCATION_ID"
private const val TAG_API_LOOKUP_T_WH_MV_FROM_WH_ID                  = "TAG_API_LOOKUP_T_WH_MV_FROM_WH_ID"
private const val TAG_API_LOOKUP_T_WH_MV_ORD_REF_ID                  = "TAG_API_LOOKUP_T_WH_MV_ORD_REF_ID"
private const val TAG_API_LOOKUP_T_WH_MV_PALLET_PALLET_ID            = "TAG_API_LOOKUP_T_WH_MV_PALLET_PALLET_ID"
private const val TAG_API_LOOKUP_T_WH_MV_PALLET_TO_LOCATION_ID       = "TAG_API_LOOKUP_T_WH_MV_PALLET_TO_LOCATION_ID"
private const val TAG_API_LOOKUP_T_WH_MV_PROD_PALLET_ID              = "TAG_API_LOOKUP_T_WH_MV_PROD_PALLET_ID"
private const val TAG_API_LOOKUP_T_WH_MV_PROD_PROD_ID                = "TAG_API_LOOKUP_T_WH_MV_PROD_PROD_ID"
private const val TAG_API_LOOKUP_T_WH_MV_TO_LOCATION_ID              = "TAG_API_LOOKUP_T_WH_MV_TO_LOCATION_ID"
private const val TAG_API_LOOKUP_T_WH_MV_TO_WH_ID                    = "TAG_API_LOOKUP_T_WH_MV_TO_WH_ID"

private const val TAG_API_V_LOOKUP_ON_HAND_ALL                       = "TAG_API_V_LOOKUP_ON_HAND_ALL"
private const val TAG_API_V_LOOKUP_ON_HAND_ALL_INITIAL               = "TAG_API_V_LOOKUP_ON_HAND_ALL_INITIAL"

/**
 * Each key equals its constant name, so two keys never share a value.
 */
private const val SS_PAGE_ID                      = "SS_PAGE_ID"
private const val SS_DATA                         = "SS_DATA"
private const val SS_ITEMS_SCAN                   = "SS_ITEMS_SCAN"

private const val SS_LOOKUP_T_WH_MV_PROD_PROD_ID = "SS_LOOKUP_T_WH_MV_PROD_PROD_ID"

/**
 * Keys here equal their constant names, so renaming a constant's value breaks any reader using the
 * old string.
 */
private const val EXT_WH_MV_ID                  = "EXT_WH_MV_ID"
private const val EXT_IS_REVISE                  = "EXT_IS_REVISE"

private const val EXT_PAGE_ID                  = "EXT_PAGE_ID"
