package brivitia.master.product

/**
 * These names are file-private, so the same strings declared in other files here do not clash.
 */
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_LISTING = "TAG_API_LISTING"
private const val ARG_INIT_DATA = "ARG_INIT_DATA"
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val REQ_PRODUCT_GROUP = 0
private const val ARG_IS_INITIAL_DATA = "ARG_IS_INITIAL_DATA"
private const val SS_PAGING = "SS_PAGING"
private const val SS_PROD_GRP_ID = "SS_PROD_GRP_ID"
private const val ARG_USP_M_PROD_GRP = "ARG_USP_M_PROD_GRP"
