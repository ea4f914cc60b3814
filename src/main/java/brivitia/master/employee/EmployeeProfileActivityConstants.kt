package brivitia.master.employee

/*** Post values ***/
private const val REQ_OPEN_CAMERA = 11
/**
 * Codes 0, 1 and 10 to 13 are all distinct within this file, so one result handler can tell each
 * request apart.
 */
private const val REQ_OPEN_GALLERY = 13
private const val REQ_PERMISSION_CAMERA = 10
private const val REQ_PERMISSION_GALLERY = 12
private const val REQ_EMPLOYEE_EDIT_PROFILE = 1
private const val REQ_CHANGE_PASSWORD = 0
private const val TAG_API_CMD_COMMAND = "TAG_API_CMD_COMMAND"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_SAVE_M_PICTURE = "TAG_API_SAVE_M_PICTURE"
private const val TAG_DIALOG_CHOOSE_IMAGE = "TAG_DIALOG_CHOOSE_IMAGE"
private const val TAG_DIALOG_QR = "TAG_DIALOG_QR"

/*** Bundle actual parameter ***/
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_PERSON_GRP_PICT = "SS_PERSON_GRP_PICT"
