package brivitia.issue

/**
 * Each API tag is distinct so a listener can tell which call answered.
 */
private const val TAG_API_CMD_GRP_EDIT_3 = "TAG_API_CMD_GRP_EDIT_3"

private const val TAG_API_LISTING = "TAG_API_LISTING"

private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"

private const val TAG_BOTTOM_SHEET_ISSUE_LISTING = "TAG_BOTTOM_SHEET_ISSUE_LISTING"

private const val REQ_CALL_VIEW_ACTIVITY = 1
private const val REQ_CALL_FOR_EDIT = 2

/**
 * These keys name the values kept in the saved-state bundle.
 */
private const val SS_LISTING_USP_T_ISU = "SS_LISTING_USP_T_ISU"

private const val SS_ISU_ID_SELECT = "SS_ISU_ID_SELECT"

private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
