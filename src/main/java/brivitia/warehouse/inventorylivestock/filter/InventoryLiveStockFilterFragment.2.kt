package brivitia.warehouse.inventorylivestock.filter

/**
 * Request codes keep the three master-lookup results apart, so each must stay distinct.
 */
private const val REQ_LOOKUP_MASTER_WH_ID = 2

private const val REQ_LOOKUP_MASTER_BRAND_ID = 1

private const val REQ_LOOKUP_MASTER_PROD_GRP_ID = 0

private const val TAG_API_SYSTEM_BASKET_DISP_TYP_IDX = "TAG_API_SYSTEM_BASKET_DISP_TYP_IDX"

private const val SS_WH_IDS = "SS_WH_IDS"

private const val SS_BRAND_IDS = "SS_BRAND_IDS"

private const val SS_PROD_GRP_IDS = "SS_PROD_GRP_IDS"
