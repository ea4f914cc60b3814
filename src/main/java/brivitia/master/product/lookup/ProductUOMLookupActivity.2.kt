package brivitia.master.product.lookup

/**
 * Intent extra keys and tags are matched by their string values, so keep these literals unchanged.
 */
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val REQ_PRODUCT_UOM = 0
private const val SS_LOOKUP_M_PROD_PACK_UOM_ID = "SS_LOOKUP_M_PROD_PACK_UOM_ID"
private const val TAG_API_CMD_GRP_1_PRODUCT_UOM = "TAG_API_CMD_GRP_1_PRODUCT_UOM"
private const val TAG_API_CMD_GRP_3_PRODUCT_UOM = "TAG_API_CMD_GRP_3_PRODUCT_UOM"
private const val TAG_API_LOOKUP_M_PROD_PACK_UOM_ID = "TAG_API_LOOKUP_M_PROD_PACK_UOM_ID"
