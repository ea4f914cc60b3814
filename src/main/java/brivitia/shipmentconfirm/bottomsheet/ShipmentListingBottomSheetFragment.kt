/*
 * Holds the file-private keys for this fragment: tags for API calls and dialogs, keys for extras
 * and saved state, and a request code.
 */
package brivitia.shipmentconfirm.bottomsheet

private const val TAG_API_COMMAND = "TAG_API_COMMAND"

/**
 * Request code for the edit call. It is distinct from any other request code this fragment uses.
 */
private const val REQ_CALL_FOR_EDIT = 1
private const val EXT_POINT_ID = "EXT_POINT_ID"

private const val EXT_CFM_USR_ID = "EXT_CFM_USR_ID"
private const val EXT_CFM_TYP = "EXT_CFM_TYP"

private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"

private const val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"

private const val TAG_API_CLEAR_SESSION = "TAG_API_CLEAR_SESSION"
private const val TAG_DIALOG_RETURN = "TAG_DIALOG_RETURN"
private const val TAG_DIALOG_REVISE = "TAG_DIALOG_REVISE"
private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
private const val TAG_DIALOG_CONFIRM = "TAG_DIALOG_CONFIRM"

private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
