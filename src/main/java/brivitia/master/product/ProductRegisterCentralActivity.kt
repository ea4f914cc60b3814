package brivitia.master.product

/**
 * Intent extra keys read by this screen.
 */
private const val EXT_REGISTER_FLAG       = "EXT_REGISTER_FLAG"
private const val EXT_CMD_GRP_1           = "EXT_CMD_GRP_1"
private const val EXT_CMD_GRP_3           = "EXT_CMD_GRP_3"

/**
 * Keys for values kept across recreation.
 */
private const val SS_PROD_GRP_PICT        = "SS_PROD_GRP_PICT"

private const val SS_PROD_BARCODE_ID      = "SS_PROD_BARCODE_ID"
private const val SS_REGISTER_FLAG        = "SS_REGISTER_FLAG"
private const val SS_CMD_GRP_1            = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3            = "SS_CMD_GRP_3"
private const val SS_UOM_ID               = "SS_UOM_ID"
private const val SS_IMAGE_PATH           = "SS_IMAGE_PATH"
private const val SS_PROD_CHK_STK_TYP_ID  = "SS_PROD_CHK_STK_TYP_ID"

private const val    TAG_API_COMMAND                  = "TAG_API_COMMAND"
private const val    TAG_API_SAVE_M_PICTURE           = "TAG_API_SAVE_M_PICTURE"
private const val    TAG_API_INS_MMB_PROD_PROPERTY    = "TAG_API_INS_MMB_PROD_PROPERTY"
private const val    TAG_API_UPD_MMB_PROD_PROPERTY    = "TAG_API_UPD_MMB_PROD_PROPERTY"
private const val    TAG_API_DEL_MMB_PROD_PROPERTY    = "TAG_API_DEL_MMB_PROD_PROPERTY"

/**
 * Request code for the stock-check-type lookup result.
 */
private const val    REQ_LOOKUP_PROD_CHK_STK_TYP = 0

/**
 * Camera codes sit in the tens and gallery codes in the twenties. In each pair the permission
 * request is one below the open request.
 */
private const val    REQ_PERMISSION_CAMERA  = 10
private const val    REQ_OPEN_CAMERA        = 11

private const val    REQ_PERMISSION_GALLERY = 20
private const val    REQ_OPEN_GALLERY       = 21
