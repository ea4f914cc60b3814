package brivitia.master.product

private const val TAG_API_LISTING = "TAG_API_LISTING"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val ARG_ALLOW_CREATE = "ARG_ALLOW_CREATE"
private const val ARG_INIT_DATA = "ARG_INIT_DATA"
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_PROD_BARCODE_ID = "SS_PROD_BARCODE_ID"
/**
 * The request codes 0, 1 and 2 must stay distinct so each returned result maps to the screen that
 * produced it.
 */
private const val REQ_PRODUCT_REGISTER = 0
private const val ARG_IS_INITIAL_DATA = "ARG_IS_INITIAL_DATA"
private const val REQ_PRODUCT_REGISTER_CENTRAL = 1
private const val REQ_PRODUCT_REGISTER_MANUAL = 2
private const val SS_PAGING = "SS_PAGING"
private const val ARG_USP_M_PROD_BARCODE_M_PRODUCTS = "ARG_USP_M_PROD_BARCODE_M_PRODUCTS"
private const val TAG_API_CMD_GRP_3_FOR_EDIT = "TAG_API_CMD_GRP_3_FOR_EDIT"
