package brivitia.master.productfavorite.fragment

/**
 * Request code for the favorite-details screen; it should stay unique among this fragment's
 * request codes.
 */
private const val REQ_PRODUCT_FAVORITE_DETAILS = 0

/**
 * Saved-state bundle keys; renaming one drops that value on restore.
 */
private const val SS_FILTER = "SS_FILTER"
private const val SS_IS_LOADED = "SS_IS_LOADED"
private const val SS_GET_MMB_PROD_PROPERTY = "SS_GET_MMB_PROD_PROPERTY"
private const val SS_PAGING = "SS_PAGING"
private const val SS_PROD_BARCODE_ID = "SS_PROD_BARCODE_ID"

/**
 * Tags identifying each API call in its callbacks.
 */
private const val TAG_API_CMD_GRP_1_PRODUCT = "TAG_API_CMD_GRP_1_PRODUCT"
private const val TAG_API_CMD_GRP_3_PRODUCT = "TAG_API_CMD_GRP_3_PRODUCT"
private const val TAG_API_PROD_PROPERTY = "TAG_API_PROD_PROPERTY"
private const val TAG_API_UPD_MMB_PROD_PROPERTY = "TAG_API_UPD_MMB_PROD_PROPERTY"
