/*
 * Holds string keys and integer request codes. Being private and top-level, they can be reached
 * only from code inside this file.
 */
package brivitia.movednote

/**
 * Private top-level constants are visible only within this file.
 */
private const val EXT_PAGE_ID = "EXT_PAGE_ID"
private const val EXT_WH_MV_ID = "EXT_WH_MV_ID"
private const val EXT_IS_REVISE = "EXT_IS_REVISE"

/**
 * Each string constant's value equals its own name, except SS_PROD_ITEM_DELETE. Searching for a
 * stored key's text therefore leads straight back to its constant.
 */
private const val TAG_API_V_LOOKUP_ON_HAND_ALL = "TAG_API_V_LOOKUP_ON_HAND_ALL"
private const val TAG_API_V_LOOKUP_ON_HAND_ALL_INITIAL = "TAG_API_V_LOOKUP_ON_HAND_ALL_INITIAL"
/**
 * The request codes take the values 0 through 14 in scattered order, and each value appears only
 * once. A new code should start at 15 so that no two codes collide.
 */
private const val REQ_T_WH_MV_FROM_WH_ID_LOOKUP = 0
private const val REQ_T_WH_MV_TO_WH_ID_LOOKUP = 1
private const val REQ_T_WH_MV_PROD_PROD_ID_LOOKUP = 2
private const val REQ_MOVED_NOTE_PROD_DETAIL = 3
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
private const val SS_PROD = "SS_PROD"
private const val REQ_MOVED_NOTE_SUMMARY = 4
private const val REQ_MOVED_NOTE_LISTING = 5
private const val SS_PAGE_ID = "SS_PAGE_ID"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_COMMAND_NEW = "TAG_API_COMMAND_NEW"
private const val REQ_MOVED_NOTE_SCAN = 6
private const val REQ_T_WH_MV_PALLET_PALLET_ID_LOOKUP = 7
private const val REQ_MOVED_NOTE_PALLET_INPUT = 8
private const val REQ_T_WH_MV_PROD_PALLET_ID_LOOKUP = 9
private const val REQ_T_WH_MV_PROD_PALLET_ID_LOOKUP_EDIT = 10
private const val REQ_T_WH_MV_TO_LOCATION_ID_LOOKUP = 11
private const val REQ_MOVED_NOTE_PROD_DETAIL_INPUT = 12
private const val REQ_T_WH_MV_FROM_LOCATION_ID_LOOKUP = 13
private const val REQ_T_WH_MV_PALLET_ID_LOOKUP = 14
private const val TAG_API_PALLET_TYP_IDX = "TAG_API_PALLET_TYP_IDX"
private const val SS_T_WH_MV_TO_PALLET = "SS_T_WH_MV_TO_PALLET"
private const val SS_T_WH_MV_TO_LOCATION = "SS_T_WH_MV_TO_LOCATION"
/**
 * The stored value is SS_ITEM_DELETE, not the constant's own name. A text search for
 * SS_PROD_ITEM_DELETE will not find the value.
 */
private const val SS_PROD_ITEM_DELETE = "SS_ITEM_DELETE"
private const val SS_PALLET_ITEM_DELETE = "SS_PALLET_ITEM_DELETE"
private const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"
private const val TAG_DIALOG_CHANGE_PALLET = "TAG_DIALOG_CHANGE_PALLET"
private const val TAG_DIALOG_CHANGE_TO_LOCATION = "TAG_DIALOG_CHANGE_TO_LOCATION"
private const val TAG_DIALOG_WH_MV_ORD_REF_TYP_IDX = "TAG_DIALOG_WH_MV_ORD_REF_TYP_IDX"
private const val TAG_DIALOG_DELETE_PALLET_ITEM = "TAG_DIALOG_DELETE_PALLET_ITEM"
private const val TAG_DIALOG_DELETE_PROD_ITEM = "TAG_DIALOG_DELETE_PROD_ITEM"
/**
 * The value is wrapped onto the next line only because of its length. It still equals the
 * constant's name.
 */
private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE =
    "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"
