package brivitia.pos.salesanalysis.bottomsheet

/**
 * Key for this sheet's saved state. It must differ from every ARG_ key if both ever share one
 * Bundle, or one value would overwrite the other.
 */
private const val SS_SALES_ANALYSIS_BOTTOM_SHEET = "SS_SALES_ANALYSIS_BOTTOM_SHEET"

/* argument */
private const val ARG_TITLE = "ARG_TITLE"
private const val ARG_IS_MAIN = "ARG_IS_MAIN"
private const val ARG_REPORT_TYPE = "ARG_REPORT_TYPE"
private const val ARG_SALES_ANALYSIS_MAIN_FILTER = "ARG_SALES_ANALYSIS_MAIN_FILTER"
private const val ARG_SORTING = "ARG_SORTING"
private const val ARG_DEST_HEADER_TEXT = "ARG_DEST_HEADER_TEXT"
private const val ARG_DEST_HEADER_SUB_TEXT = "ARG_DEST_HEADER_SUB_TEXT"

/* request code */
private const val REQ_SALES_ANALYSIS_PROD_GROUP = 0
/**
 * Request codes run 0 to 6 and must stay distinct, so a reply can be told apart by its code.
 */
private const val REQ_SALES_ANALYSIS_PROD_BRAND = 1
private const val REQ_SALES_ANALYSIS_PROD = 2
private const val REQ_SALES_ANALYSIS_DAILY = 3
private const val REQ_SALES_ANALYSIS_WEEKLY = 4
private const val REQ_SALES_ANALYSIS_MONTHLY = 5
private const val REQ_SALES_ANALYSIS_YEARLY = 6
