package brivitia.pos.salesanalysis.filter

/**
 * Saved-state keys, one for each selection, so the picks can be brought back when the fragment is
 * recreated.
 */
private const val SS_SALES_ANALYSIS_MAIN_FILTER = "SS_SALES_ANALYSIS_MAIN_FILTER"
private const val SS_PROD_TYP_IDS = "SS_PROD_TYP_IDS"
private const val SS_PROD_GRP_IDS = "SS_PROD_GRP_IDS"
private const val SS_BRAND_IDS = "SS_BRAND_IDS"
private const val SS_PROD_IDS = "SS_PROD_IDS"
private const val SS_SORTING_SEQUENCE_DISPLAYS = "SS_SORTING_SEQUENCE_DISPLAYS"

/* argument */
private const val ARG_ACTIVITY_TYPE = "ARG_ACTIVITY_TYPE"
private const val ARG_REPORT_TYPE = "ARG_REPORT_TYPE"
private const val ARG_IS_MAIN = "ARG_IS_MAIN"

/* request code */
private const val REQ_LOOKUP_MASTER_PROD_TYPE_ID = 0
/**
 * Request codes 0 to 4 must stay distinct across the lookups and sorting pickers.
 */
private const val REQ_LOOKUP_MASTER_PROD_GRP_ID = 1
private const val REQ_LOOKUP_MASTER_BRAND_ID = 2
private const val REQ_LOOKUP_MASTER_PROD_ID = 3
private const val REQ_SORTING_SEQUENCE_DISPLAYS = 4
