package brivitia.stockcount

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_EXTRA = "EXT_EXTRA"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val EXT_T_CHK_STK = "EXT_T_CHK_STK"
/**
 * Each request code must stay distinct. A duplicate would make two lookups' results impossible to
 * tell apart.
 */
private const val REQ_LOCATION_LOOKUP = 1
private const val REQ_PALLET_LOOKUP = 2
private const val REQ_PROD_LOT_LOOKUP = 3
private const val REQ_UOM_LOOKUP = 0
/**
 * These are saved-state keys. Each must be unique so restored values do not overwrite each other.
 */
private const val SS_CHK_STK_PROD_DELETE = "SS_CHK_STK_PROD_DELETE"
private const val SS_CHK_STK_PROD_LOT_DELETE = "SS_CHK_STK_PROD_LOT_DELETE"
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_DATA = "SS_DATA"
private const val SS_NEW_DATA = "SS_NEW_DATA"
private const val SS_PROD_ITEMS = "SS_PROD_ITEMS"
private const val TAG_API_LOOKUP_PROD_LOCATION_ID = "TAG_API_LOOKUP_PROD_LOCATION_ID"
private const val TAG_API_LOOKUP_PROD_LOT_ID = "TAG_API_LOOKUP_PROD_LOT_ID"
private const val TAG_API_LOOKUP_PROD_PALLET_ID = "TAG_API_LOOKUP_PROD_PALLET_ID"
private const val TAG_API_LOOKUP_PROD_UOM_ID = "TAG_API_LOOKUP_PROD_UOM_ID"
private const val TAG_DIALOG_DATA_IS_ALREADY = "TAG_DIALOG_DATA_IS_ALREADY"
private const val TAG_DIALOG_REMOVE_PROD_ITEM = "TAG_DIALOG_REMOVE_PROD_ITEM"
