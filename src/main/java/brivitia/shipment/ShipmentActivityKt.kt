package brivitia.shipment

/**
 * Request codes for results must stay distinct. 2 is also passed by the document listener for its
 * lookup.
 */
private const val REQ_RCV_ORD_REF_LOOKUP = 2

private const val REQ_SUMMARY = 3

private const val REQ_DOCUMENT_LIST = 4

private const val REQ_SEE_DOCUMENT_REFERANCE = 5

private const val CAMERA_PERMISSION_REQUEST_CODE = 1

/**
 * Fragment and API tags must each be unique so a lookup by tag finds only its own dialog or call.
 */
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"

private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"

private const val TAG_DIALOG_BOTTOM_SHEET = "TAG_DIALOG_BOTTOM_SHEET"

private const val TAG_API_LOOK_UP_ON_HAND_ALL = "TAG_API_LOOK_UP_ON_HAND_ALL"

private const val TAG_DIALOG_CHOOSE_BOX = "TAG_DIALOG_CHOOSE_BOX"

private const val TAG_API_LOOK_UP_PACKAGE = "TAG_API_LOOK_UP_PACKAGE"

private const val TAG_API_LOOK_UP_DOCUMENT = "TAG_API_LOOK_UP_DOCUMENT"

private const val TAG_API_COMMAND = "TAG_API_COMMAND"

private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"

private const val SS_PACKING_ITEMS_SCAN = "SS_PACKING_ITEMS_SCAN"

private const val SS_BOX_NO = "SS_BOX_NO"

private const val SS_BOX_DATA = "SS_BOX_DATA"

private const val SS_MODE = "SS_MODE"
