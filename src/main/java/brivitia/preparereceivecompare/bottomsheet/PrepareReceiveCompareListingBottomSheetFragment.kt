/*
 * Declares file-private keys and codes: saved-state and extra keys, a request code for an edit
 * call, and tags that distinguish API calls and dialogs.
 */
package brivitia.preparereceivecompare.bottomsheet

private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"
private const val EXT_POINT_ID = "EXT_POINT_ID"
private const val EXT_CFM_USR_ID = "EXT_CFM_USR_ID"
private const val EXT_CFM_TYP = "EXT_CFM_TYP"
/**
 * Request code that identifies the edit call.
 */
private const val REQ_CALL_FOR_EDIT = 1
private const val TAG_API_CLEAR_SESSION = "TAG_API_CLEAR_SESSION"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
private const val TAG_DIALOG_CONFIRM = "TAG_DIALOG_CONFIRM"
private const val TAG_DIALOG_REVISE = "TAG_DIALOG_REVISE"
private const val TAG_DIALOG_RETURN = "TAG_DIALOG_RETURN"
