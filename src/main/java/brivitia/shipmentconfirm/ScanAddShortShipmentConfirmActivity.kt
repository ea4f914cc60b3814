package brivitia.shipmentconfirm

private const val CAMERA_PERMISSION_REQUEST_CODE = 1
/**
 * Same value as REQ_PRODUCT_ADD_DETAIL in the main screen; request codes are only compared within
 * the activity that started the request.
 */
private const val REQ_PRODUCT_ADD_DETAIL = 2
private const val SS_RESULT = "SS_RESULT"
private const val SS_RESULT_ITEM_DELETE = "SS_RESULT_ITEM_DELETE"
private const val SS_ITEM_DELETE = "SS_ITEM_DELETE"
private const val SS_RESULT_ITEM_DELETE_LOT = "SS_RESULT_ITEM_DELETE_LOT"
private const val SS_ITEM_DELETE_LOT = "SS_ITEM_DELETE_LOT"
private const val SS_ITEM_SELECT = "SS_ITEM_SELECT"
private const val TAG_API_LOOK_UP_PROD_ID_SCAN = "TAG_API_LOOK_UP_PROD_ID_SCAN"
private const val TAG_API_LOOK_UP_PROD_ID = "TAG_API_LOOK_UP_PROD_ID"
private const val TAG_DIALOG_DELETE_ITEM = "TAG_DIALOG_DELETE_ITEM"
