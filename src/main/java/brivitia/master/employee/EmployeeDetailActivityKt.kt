
package brivitia.master.employee

/**
 * Request codes 1, 2 and 10 to 13 are all distinct, so each result can be told apart.
 */
private val REQ_SELECT_DEV = 1

private val REQ_SET_AUTHENTICATION = 2

// #region ● TAG ●
private val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
private val TAG_DIALOG_DELETE_ITEM = "TAG_DIALOG_DELETE_ITEM"
private val TAG_DIALOG_VALIDATE_USER_NAME = "TAG_DIALOG_VALIDATE_USER_NAME"
private val TAG_DIALOG_CHOOSE_IMAGE = "TAG_DIALOG_CHOOSE_IMAGE"

private val TAG_API_GET_AUTHENTICATION = "TAG_API_GET_AUTHENTICATION"
private val TAG_API_SAVE_AUTHENTICATION = "TAG_API_SAVE_AUTHENTICATION"
private val TAG_API_CMD_COMMAND = "TAG_API_CMD_COMMAND"
private val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
/**
 * These values must match the literals used elsewhere, such as "TAG_API_SAVE_M_PICTURE",
 * "TAG_DIALOG_SAVE_SUCCESS" and "EXT_POINT_ID".
 */
private val TAG_API_SAVE_M_PICTURE = "TAG_API_SAVE_M_PICTURE"
// #endregion

// #region ● SS ●
private val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private val SS_ITEM_DELETE = "SS_ITEM_DELETE"
private val SS_DATA_LIST_DELETE = "SS_DATA_LIST_DELETE"
private val SS_IMAGE_PATH = "SS_IMAGE_PATH"
private val SS_PERSON_GRP_PICT = "SS_PERSON_GRP_PICT"

private val SS_DATA_ITEM = "SS_DATA_ITEM"
private val SS_AUTHENTICATION_DATA = "SS_AUTHENTICATION_DATA"
// #endregion

// #region ● Extra ●
private val EXT_POINT_ID = "EXT_POINT_ID"
// #endregion

// #region ● REQ ●
private val REQ_PERMISSION_CAMERA = 10
private val REQ_OPEN_CAMERA = 11

private val REQ_PERMISSION_GALLERY = 12
private val REQ_OPEN_GALLERY = 13
// #endregion
