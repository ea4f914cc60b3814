package brivitia.master.product2

// สินค้า-2 นับสต๊อก - ลงทะเบียนสินค้า
private const val SS_FILTER = "SS_FILTER"
/**
 * Each key string must stay unique here, or one saved value replaces another.
 */
private const val SS_PAGING = "SS_PAGING"
private const val SS_PROD_NAME_ITEMS = "SS_PROD_NAME_ITEMS"
private const val SS_PROD_NAME_ITEMS_SELECTED = "SS_PROD_NAME_ITEMS_SELECTED"
private const val TAG_API_PROD_NAME = "TAG_API_PROD_NAME"
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_CMD_GRP_3_PRODUCT = "TAG_API_CMD_GRP_3_PRODUCT"
private const val TAG_BOTTOM_SHEET_PRODUCT_2_REGISTER = "TAG_BOTTOM_SHEET_PRODUCT_2_REGISTER"
private const val TAG_FILTER_FRAGMENT = "TAG_FILTER_FRAGMENT"

/**
 * Request codes must stay distinct so each returned result maps to one caller.
 */
private const val REQ_PRODUCT2_IN_SHOP = 0
private const val REQ_PRODUCT_2_REGISTER_SCAN = 1
private const val REQ_PRODUCT_REGISTER_CENTRAL = 2
