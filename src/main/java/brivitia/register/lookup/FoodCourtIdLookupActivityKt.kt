package brivitia.register.lookup

/**
 * Bundle key for the food court rows kept across recreation.
 */
internal const val SS_CMD_FOOD_COURT = "SS_CMD_FOOD_COURT"
/**
 * Tag passed to the API listener for food court lookups.
 */
internal const val TAG_API_FOOD_COURT = "TAG_API_FOOD_COURT"
