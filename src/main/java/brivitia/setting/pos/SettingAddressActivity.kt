package brivitia.setting.pos

/**
 * Tags for API calls and dialogs, so each request or dialog can be identified.
 */
private const val TAG_API_COMMAND = "TAG_API_COMMAND"

private const val TAG_API_LOOKUP_M_BRANCH_PROVINCE_ID = "TAG_API_LOOKUP_M_BRANCH_PROVINCE_ID"

private const val TAG_API_LOOKUP_M_BRANCH_DISTRICT_ID = "TAG_API_LOOKUP_M_BRANCH_DISTRICT_ID"

private const val TAG_API_LOOKUP_M_BRANCH_S_DISTRICT_ID = "TAG_API_LOOKUP_M_BRANCH_S_DISTRICT_ID"

private const val TAG_API_OPEN_COL = "TAG_API_OPEN_COL"

private const val TAG_DIALOG_COMPLETED = "TAG_DIALOG_COMPLETED"

private const val TAG_DIALOG_DELETE_FOOD_COURT = "TAG_DIALOG_DELETE_FOOD_COURT"

/**
 * Keys for the intent extra and saved state.
 */
private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"

private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"

private const val SS_PROVINCE = "SS_PROVINCE"

private const val SS_DISTRICT = "SS_DISTRICT"

private const val SS_S_DISTRICT = "SS_S_DISTRICT"

/**
 * Activity request codes, kept distinct so each result can be told apart.
 */
private const val REQ_FOOD_COURT_ID_LOOKUP = 1

private const val REQ_GOOGLE_MAP = 2
