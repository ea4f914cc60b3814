package brivitia.shipmentconfirm

/**
 * Request codes must stay distinct within this activity, since results and permission callbacks
 * are matched back by them.
 */
private const val REQ_LOOKUP_SHIP_REF = 1
private const val REQ_LOOKUP_LOT = 2
private const val REQ_LOOKUP_UOM = 3
private const val REQ_LOOKUP_REMARK_REF = 4
private const val REQ_PERMISSION_CAMERA = 10
private const val REQ_OPEN_CAMERA = 11
private const val REQ_PERMISSION_GALLERY = 12
private const val REQ_OPEN_GALLERY = 13

private const val TAG_DIALOG_DELETE_ITEM_IMAGE = "TAG_DIALOG_DELETE_ITEM_IMAGE"

private const val TAG_API_GET_M_PICTURE_GROUP = "TAG_API_GET_M_PICTURE_GROUP"
private const val TAG_API_SAVE_M_PICTURE = "TAG_API_SAVE_M_PICTURE"
private const val TAG_API_DELETE_M_PICTURE = "TAG_API_DELETE_M_PICTURE"
private const val TAG_DIALOG_CHOOSE_IMAGE = "TAG_DIALOG_CHOOSE_IMAGE"
