package brivitia.shipmentconfirm

/**
 * Request codes are file-private and distinct, so the result and permission callbacks can tell
 * which request came back.
 */
private const val REQ_SUMMARY_CONFIRM = 1
private const val REQ_PERMISSION_CAMERA = 10
private const val REQ_OPEN_CAMERA = 11
private const val REQ_PERMISSION_GALLERY = 12
private const val REQ_OPEN_GALLERY = 13

/**
 * These tags tell shared API and dialog callbacks which call or dialog fired them.
 */
private const val TAG_API_SAVE_M_PICTURE = "TAG_API_SAVE_M_PICTURE"
private const val TAG_API_GET_M_PICTURE_GROUP = "TAG_API_GET_M_PICTURE_GROUP"
private const val TAG_API_DELETE_M_PICTURE = "TAG_API_DELETE_M_PICTURE"

private const val SS_M_PATH = "SS_M_PATH"
private const val SS_PICTURE_GRP_ID = "SS_PICTURE_GRP_ID"
private const val SS_PICTURE_ID = "SS_PICTURE_ID"

private const val TAG_DIALOG_CHOOSE_IMAGE = "TAG_DIALOG_CHOOSE_IMAGE"
private const val TAG_DIALOG_DELETE_ITEM_IMAGE = "TAG_DIALOG_DELETE_ITEM_IMAGE"
