package brivitia.tripplancompare

// ============================================================================
// REQUEST CODES
// ============================================================================
private const val REQ_TRIP_PLAN_COMPARE_SUMMARY = 0
/**
 * Request codes must stay distinct so each returning result can be routed back to the screen that
 * asked for it.
 */
private const val REQ_TRIP_PLAN_COMPARE_SCAN_REVISE = 1
private const val REQ_TRIP_PLAN_COMPARE_PROD_DETAILS = 2

// ============================================================================
// API TAGS
// ============================================================================
private const val TAG_API_COMMAND_NEW = "TAG_API_COMMAND_NEW"
/**
 * Each API tag must be unique, since the tag is what tells one request's callback apart from
 * another's.
 */
private const val TAG_API_COMMAND_REVISE = "TAG_API_COMMAND_REVISE"
private const val TAG_API_COMMAND_CONFIRM = "TAG_API_COMMAND_CONFIRM"
private const val TAG_API_COMMAND_CANCEL = "TAG_API_COMMAND_CANCEL"
private const val TAG_API_COMMAND_SAVE = "TAG_API_COMMAND_SAVE"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
private const val TAG_API_CMD_GRP_3_RETRIEVE_ALERT = "TAG_API_CMD_GRP_3_RETRIEVE_ALERT"
private const val TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID = "TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID"
private const val TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID_ALERT = "TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID_ALERT"

// ============================================================================
// DIALOG TAGS
// ============================================================================
private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
private const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"
/**
 * The stored string differs from the constant's name; look the dialog up through this constant,
 * not by retyping the name.
 */
private const val TAG_DIALOG_INTERVAL_CONFIRM = "TAG_DIALOG_INTERVAL_DIALOG"
private const val TAG_DIALOG_INTERVAL_CANCEL = "TAG_DIALOG_INTERVAL_CANCEL"
private const val TAG_DIALOG_REMOVE_ITEMS = "TAG_DIALOG_REMOVE_ITEMS"
private const val TAG_PRINT_BOTTOM_SHEET = "TAG_PRINT_BOTTOM_SHEET"

// ============================================================================
// SAVED STATE KEYS
// ============================================================================
private const val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"
/**
 * These Bundle keys must be unique, and renaming one loses that value from any state saved before
 * the change.
 */
private const val SS_OLD_CFM_TYP = "SS_OLD_CFM_TYP"
private const val SS_IS_EXPAND_DETAILS = "SS_IS_EXPAND_DETAILS"
private const val SS_ID_SELECTED = "SS_ID_SELECTED"
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID_S = "SS_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID_S"
private const val SS_T_TRIP_PLAN_COMPARE_PROD_DELETE = "SS_T_TRIP_PLAN_COMPARE_PROD_DELETE"
private const val SS_TRIP_PLAN_COMPARE_PROD_ON_HAND_REMOVE_ITEMS = "SS_TRIP_PLAN_COMPARE_PROD_ON_HAND_REMOVE_ITEMS"
