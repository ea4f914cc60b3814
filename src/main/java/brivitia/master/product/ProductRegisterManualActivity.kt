package brivitia.master.product

/**
 * Intent extra keys read by this screen.
 */
private const val EXT_CMD_GRP_1             = "EXT_CMD_GRP_1"
private const val EXT_CMD_GRP_3             = "EXT_CMD_GRP_3"
private const val EXT_BARCODE               = "EXT_BARCODE"
private const val EXT_SHOP_SALES_BUTTON_FLAG= "EXT_SHOP_SALES_BUTTON_FLAG"
private const val EXT_DEFAULT               = "EXT_DEFAULT"

private const val SS_PROD_GRP_PICT          = "SS_PROD_GRP_PICT"
private const val SS_SHOP_SALES_BUTTON_FLAG = "SS_PROD_GRP_PICT"
private const val SS_REGISTER_FLAG          = "SS_REGISTER_FLAG"
private const val SS_PROD_GRP_ID            = "SS_PROD_GRP_ID"
private const val SS_CMD_GRP_1              = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3              = "SS_CMD_GRP_3"
private const val SS_UOM_ID                 = "SS_UOM_ID"
private const val SS_IMAGE_PATH             = "SS_IMAGE_PATH"

/**
 * Tags that tell the API calls and the save-success dialog apart.
 */
private const val TAG_API_COMMAND           = "TAG_API_COMMAND"
private const val TAG_API_SAVE_M_PICTURE    = "TAG_API_SAVE_M_PICTURE"
private const val TAG_DIALOG_SAVE_SUCCESS   = "TAG_DIALOG_SAVE_SUCCESS"
/**
 * Camera codes sit in the tens and gallery codes in the twenties. In each pair the permission
 * request is one below the open request.
 */
private const val REQ_PERMISSION_CAMERA     = 10
private const val REQ_OPEN_CAMERA           = 11

private const val REQ_PERMISSION_GALLERY    = 20
private const val REQ_OPEN_GALLERY          = 21
/**
 * Lookup results use 30 and 40, clear of the camera and gallery codes.
 */
private const val REQ_PRODUCT_UOM_LOOKUP    = 30
private const val REQ_PRODUCT_GROUP_LOOKUP  = 40
