package brivitia.master.productfavorite

private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_PROD_CHK_STK_TYP_ID = "SS_PROD_CHK_STK_TYP_ID"
private const val SS_USE_SHOP_FLAG = "SS_USE_SHOP_FLAG"
private const val SS_PROD_GRP_PICT_S = "SS_PROD_GRP_PICT_S"

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"

/**
 * Request code for the stock type lookup; it must differ from any other request code this screen
 * uses.
 */
private const val REQ_LOOKUP_PROD_CHK_STK_TYP = 0

private const val TAG_API_GET_IMAGE_GROUP = "TAG_API_GET_IMAGE_GROUP"
private const val TAG_API_INS_MMB_PROD_PROPERTY = "TAG_API_INS_MMB_PROD_PROPERTY"
private const val TAG_API_UPD_MMB_PROD_PROPERTY = "TAG_API_UPD_MMB_PROD_PROPERTY"
private const val TAG_API_DEL_MMB_PROD_PROPERTY = "TAG_API_DEL_MMB_PROD_PROPERTY"
/**
 * Kept apart from the plain delete tag so the two responses can be told apart.
 */
private const val TAG_API_DEL_MMB_PROD_PROPERTY_UPD_M_PROD_BARCODE = "TAG_API_DEL_MMB_PROD_PROPERTY_UPD_M_PROD_BARCODE"
private const val TAG_API_UPD_M_PROD_BARCODE = "TAG_API_UPD_M_PROD_BARCODE"
