package brivitia.master.product

// Fragment Api
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_LISTING   = "TAG_API_LISTING"

private const val SS_PAGING         = "SS_PAGING"
private const val SS_UOM_ID = "SS_UOM_ID"

// Fragment Event
private const val REQ_PRODUCT_UOM = 0

private const val ARG_USP_M_UOM       = "ARG_USP_M_UOM"
private const val ARG_IS_INITIAL_DATA = "ARG_IS_INITIAL_DATA"
private const val ARG_INIT_DATA   = "ARG_INIT_DATA"
/**
 * This key is private to this file, so it can share its name and value with the activity's key.
 */
private const val SS_CMD_GRP_1    = "SS_CMD_GRP_1"
