/*
 * Declares string keys whose values repeat their own names, grouped by prefix (SS_, TAG_API_,
 * TAG_DIALOG_, EXT_), plus two integer request codes.
 */
package brivitia.tripplancompare

/**
 * Each value equals its constant's name, so keys stay distinct as long as the names do.
 */
private const val SS_BARCODE = "SS_BARCODE"
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_ITEMS_SCAN = "SS_ITEMS_SCAN"
private const val SS_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_IDS = "SS_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_IDS"
private const val SS_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_IDS_NEW = "SS_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_IDS_NEW"
private const val SS_T_TRIP_PLAN_COMPARE_PROD_DELETE = "SS_T_TRIP_PLAN_COMPARE_PROD_DELETE"

private const val TAG_API_COMMAND_NEW = "TAG_API_COMMAND_NEW"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
private const val TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID = "TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID"
private const val TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID_RETRIEVE = "TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID_RETRIEVE"

private const val TAG_DIALOG_DELETE_NEW_TRIP_PLAN = "TAG_DIALOG_DELETE_NEW_TRIP_PLAN"
private const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"
private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"

private const val EXT_TRIP_PLAN_COMPARE_ID = "EXT_TRIP_PLAN_COMPARE_ID"
private const val EXT_IS_REVISE = "EXT_IS_REVISE"

/**
 * The request codes 1 and 2 must stay different from each other to be told apart.
 */
private const val REQ_TRIP_PLAN_COMPARE_LISTING = 1
private const val REQ_TRIP_PLAN_COMPARE_SUMMARY = 2
