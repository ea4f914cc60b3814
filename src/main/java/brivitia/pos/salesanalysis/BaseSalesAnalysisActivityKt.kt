package brivitia.pos.salesanalysis

/**
 * These keys are private to this file. The bottom-sheet tag text is repeated as a literal in
 * BaseSalesAnalysisPeriodActivity, so changing one means changing both.
 */
private const val TAG_SALES_ANALYSIS_BOTTOM_SHEET = "TAG_SALES_ANALYSIS_BOTTOM_SHEET"
private const val SS_ANALYSIS_SHOP_INV_DAY_REQUEST = "SS_ANALYSIS_SHOP_INV_DAY_REQUEST"
private const val SS_FOOTER_NUMBER = "SS_FOOTER_NUMBER"
private const val SS_FOOTER_NUMBER2 = "SS_FOOTER_NUMBER2"
private const val SS_FOOTER_NUMBER3 = "SS_FOOTER_NUMBER3"
private const val SS_FOOTER_NUMBER4 = "SS_FOOTER_NUMBER4"
private const val SS_DATA = "SS_DATA"
private const val SS_IS_MAIN = "SS_IS_MAIN"
private const val SS_SALES_ANALYSIS_MAIN_FILTER = "SS_SALES_ANALYSIS_MAIN_FILTER"
private const val SS_SALES_ANALYSIS_MAIN_FILTER_PASS = "SS_SALES_ANALYSIS_MAIN_FILTER_PASS"
private const val SS_SALES_ANALYSIS_SORTING = "SS_SALES_ANALYSIS_SORTING"
private const val PRE_SALES_ANALYSIS_KEY = "PRE_SALES_ANALYSIS_KEY"
