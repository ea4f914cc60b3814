package brivitia.register

private const val EXT_CMD_GRP_3: String = "EXT_CMD_GRP_3"

/**
 * Each tag string equals its constant name, so no two tags collide.
 */
private const val TAG_API_GET_COMPANY: String = "TAG_API_GET_COMPANY"
private const val TAG_API_COMMAND: String = "TAG_API_COMMAND"
private const val SS_CMD_GRP_3: String = "SS_CMD_GRP_3"

private const val TAG_DIALOG_DELETE_FOOD_COURT: String = "TAG_DIALOG_DELETE_FOOD_COURT"

/**
 * Request codes 1 and 2 must stay distinct so the food-court lookup and map results can be told
 * apart.
 */
private const val REQ_FOOD_COURT_ID_LOOKUP: Int = 1

private const val REQ_GOOGLE_MAP: Int = 2

// call M_Branch_Province_ID
private const val TAG_API_LOOKUP_M_BRANCH_PROVINCE_ID: String = "TAG_API_LOOKUP_M_BRANCH_PROVINCE_ID"
private const val SS_PROVINCE: String = "SS_PROVINCE"

// call M_Branch_District_ID
private const val TAG_API_LOOKUP_M_BRANCH_DISTRICT_ID: String = "TAG_API_LOOKUP_M_BRANCH_DISTRICT_ID"
private const val SS_DISTRICT: String = "SS_DISTRICT"

// call M_Branch_S_District_ID
private const val TAG_API_LOOKUP_M_BRANCH_S_DISTRICT_ID: String = "TAG_API_LOOKUP_M_BRANCH_S_DISTRICT_ID"
private const val SS_S_DISTRICT: String = "SS_S_DISTRICT"

private const val TAG_API_OPEN_COL: String = "TAG_API_OPEN_COL"
