package brivitia.shipmentconfirm

/**
 * These codes only need to be unique within this activity; other screens reuse the same numbers.
 */
private const val REQ_PRODUCT_SHORT_SHIP_LOOKUP = 1
private const val REQ_PRODUCT_ADD_DETAIL = 2
private const val REQ_PRODUCT_SEE_DETAIL = 3
private const val REQ_PRODUCT_ADD_DETAIL_SCAN = 4
private const val REQ_PROOF_OF_DELIVERY = 5
private const val TAG_DIALOG_DELETE_ITEM_PRODUCT = "TAG_DIALOG_DELETE_ITEM_PRODUCT"
private const val TAG_API_LOOK_UP_PROD_ID = "TAG_API_LOOK_UP_PROD_ID"
private const val TAG_API_GRP_3_BEFORE_CMD = "TAG_API_GRP_3_BEFORE_CMD"
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val SS_ITEM_DELETE = "SS_ITEM_DELETE"
