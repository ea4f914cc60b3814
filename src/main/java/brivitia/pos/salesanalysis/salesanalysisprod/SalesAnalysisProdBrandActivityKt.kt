package brivitia.pos.salesanalysis.salesanalysisprod

/**
 * These keys are private to this file, so sibling activities can declare the same names without a
 * clash.
 */
private const val PRE_SALES_ANALYSIS_PROD_BRAND = "PRE_SALES_ANALYSIS_PROD_BRAND"
private const val TAG_API_SALES_ANALYSIS_PROD_BRAND = "TAG_API_SALES_ANALYSIS_PROD_BRAND"
private const val EXT_IS_MAIN = "EXT_IS_MAIN"
private const val EXT_HEADER_TEXT = "EXT_HEADER_TEXT"
private const val EXT_SALES_ANALYSIS_MAIN_FILTER = "EXT_SALES_ANALYSIS_MAIN_FILTER"
private const val EXT_SORTING = "EXT_SORTING"
