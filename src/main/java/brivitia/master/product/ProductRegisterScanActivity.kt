package brivitia.master.product

private const val TAG_DIALOG_CREATE_PRODUCT = "TAG_DIALOG_CREATE_PRODUCT"

/**
 * Request codes for the two register screens started from here.
 */
private const val REQ_PRODUCT_REGISTER_CENTRAL = 0
private const val REQ_PRODUCT_REGISTER_MANUAL = 1

/**
 * Code matched in the camera permission result.
 */
private const val REQUEST_CAMERA_PERMISSION_CODE = 102

private const val EXT_CMD_GRP_1      = "EXT_CMD_GRP_1"
private const val SS_CMD_GRP_1       = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3       = "SS_CMD_GRP_3"

private const val SS_BARCODE         = "SS_BARCODE"

private const val TAG_API_PROD_BARCODE = "TAG_API_PROD_BARCODE"
