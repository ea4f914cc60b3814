package brivitia.pos.salesanalysis

/**
 * Same text as the literal tag passed to show() in BaseSalesAnalysisPeriodActivity.
 */
private const val TAG_SALES_ANALYSIS_BOTTOM_SHEET = "TAG_SALES_ANALYSIS_BOTTOM_SHEET"
