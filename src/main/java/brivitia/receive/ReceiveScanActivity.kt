package brivitia.receive

private const val SS_RECEIVE_ITEMS_SCAN = "SS_RECEIVE_ITEMS_SCAN"
private const val SS_PRODUCT_ID = "SS_PRODUCT_ID"
private const val SS_PRODUCT_ID_SHOW = "SS_PRODUCT_ID_SHOW"
private const val SS_LOT_ID = "SS_LOT_ID"
private const val SS_LOT_ID_SHOW = "SS_LOT_ID_SHOW"
private const val SS_PALLET_ID = "SS_PALLET_ID"
private const val SS_PALLET_ID_SHOW = "SS_PALLET_ID_SHOW"
private const val SS_LOCATION_ID = "SS_LOCATION_ID"
private const val SS_LOCATION_ID_SHOW = "SS_LOCATION_ID_SHOW"
private const val SS_UOM_ID = "SS_UOM_ID"
private const val SS_UOM_ID_SHOW = "SS_UOM_ID_SHOW"

private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_LOOKUP_WAREHOUSE = "TAG_API_LOOKUP_WAREHOUSE"
private const val TAG_API_LOOKUP_T_RCV_RCV_ORD_REF = "TAG_API_LOOKUP_T_RCV_RCV_ORD_REF"
/**
 * Must equal the literal tag ScanRefDocumentListener passes to vLookupOnhandAll; changing only one
 * makes them differ.
 */
private const val TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_LOOK_UP_ON_HAND =
    "TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_LOOK_UP_ON_HAND"
private const val TAG_API_LOOKUP_PROD = "TAG_API_LOOKUP_PROD"
private const val TAG_API_LOOKUP_PALLET = "TAG_API_LOOKUP_PALLET"
private const val TAG_API_LOOKUP_PALLET_RECEIVE = "TAG_API_LOOKUP_PALLET_RECEIVE"
private const val TAG_API_CAL_ON_HAND = "TAG_API_CAL_ON_HAND"
private const val TAG_API_LOOKUP_PROD_LOCATION = "TAG_API_LOOKUP_PROD_LOCATION"
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"

private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"

/**
 * Request codes must stay distinct so returning results can be told apart.
 */
private const val REQ_PROD_SUMMARY = 1
private const val REQ_DOCUMENT_LIST = 2
/**
 * ScanRefDocumentListener passes the literal 3 when starting RcvOrdRefLookupActivity, so this
 * value must stay 3.
 */
private const val REQ_RCV_ORD_REF_LOOKUP = 3

private const val CAMERA_PERMISSION_REQUEST_CODE = 102
