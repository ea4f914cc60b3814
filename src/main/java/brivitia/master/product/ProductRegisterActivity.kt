package brivitia.master.product

/**
 * Request codes that tell apart results from the three register screens. Keep them distinct.
 */
private const val REQ_PRODUCT_REGISTER_CENTRAL = 0
private const val REQ_PRODUCT_REGISTER_SCAN = 1
private const val REQ_PRODUCT_REGISTER_MANUAL = 2

/**
 * Keys for values kept in the saved instance state.
 */
private const val SS_PROD_BARCODE_ID       = "SS_PROD_BARCODE_ID"
private const val SS_PAGING                = "SS_PAGING"
private const val SS_SAVED_RECYCLER_LAYOUT_STATE = "SS_SAVED_RECYCLER_LAYOUT_STATE"
private const val SS_PROD_NAME_ITEMS       = "SS_PROD_NAME_ITEMS"
private const val SS_CMD_GRP_1             = "SS_CMD_GRP_1"

/**
 * Tags that tell this screen's API calls apart.
 */
private const val    TAG_API_CMD_GRP_1               = "TAG_API_CMD_GRP_1"
private const val    TAG_API_CMD_GRP_3_FOR_CREATE_NEW= "TAG_API_CMD_GRP_3_FOR_CREATE_NEW"
private const val    TAG_API_PROD_NAME               = "TAG_API_PROD_NAME"
private const val    TAG_API_PROD_BARCODE            = "TAG_API_PROD_BARCODE"
private const val    TAG_API_CMD_GRP_3_FOR_EDIT      = "TAG_API_CMD_GRP_3_FOR_EDIT"
