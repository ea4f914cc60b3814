@file:JvmName("ProductGroupLookupActivityKt")

package brivitia.master.product.lookup

internal const val TAG_API_CMD_GRP_3_PRODUCT_GROUP = "TAG_API_CMD_GRP_3_PRODUCT_GROUP"

internal const val TAG_API_CMD_GRP_1_PRODUCT_GROUP = "TAG_API_CMD_GRP_1_PRODUCT_GROUP"

/**
 * Request code checked in onActivityResult when ProductGroupActivity returns.
 */
internal const val REQ_PRODUCT_GROUP = 0

internal const val TAG_API_LOOKUP_M_PRODUCT_PROD_GRP_ID = "TAG_API_LOOKUP_M_PRODUCT_PROD_GRP_ID"

/**
 * Bundle key for the loaded lookup rows across recreation.
 */
internal const val SS_LOOKUP_M_PRODUCT_PROD_GRP_ID = "SS_LOOKUP_M_PRODUCT_PROD_GRP_ID"

internal const val EXT_OBJ_ID = "EXT_OBJ_ID"

internal const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
