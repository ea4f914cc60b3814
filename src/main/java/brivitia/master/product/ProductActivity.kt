package brivitia.master.product

private const val  REQ_PERMISSION_CAMERA = 100

private const val TAG_DIALOG_CREATE_PRODUCT = "TAG_DIALOG_CREATE_PRODUCT"
private const val TAG_API_PROD_BARCODE = "TAG_API_PROD_BARCODE"

/**
 * These request codes must stay distinct so each reply can be told apart.
 */
private const val REQ_PRODUCT_REGISTER_CENTRAL = 0
private const val REQ_PRODUCT_REGISTER_MANUAL  = 1
private const val REQ_PRODUCT_IN_SHOP         = 2
private const val REQ_PRODUCT_SEARCH         = 3
private const val TAG_API_CMD_GRP_3_FOR_CREATE_NEW = "TAG_API_CMD_GRP_3_FOR_CREATE_NEW"
