package brivitia.receive.bottomsheet

/**
 * Value 1. It must stay distinct from any other request code handled by the same receiver.
 */
private const val REQ_CALL_FOR_EDIT = 0x1

/**
 * Each key's text equals its constant name. Changing the text breaks reads of anything stored
 * under the old key.
 */
private const val EXT_CFM_TYP = "EXT_CFM_TYP"

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"

private const val EXT_CFM_USR_ID = "EXT_CFM_USR_ID"

private const val EXT_POINT_ID = "EXT_POINT_ID"

private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"

private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"

private const val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"

/**
 * Tags tell callbacks apart and must stay unique within this file.
 */
private const val TAG_API_CLEAR_SESSION = "TAG_API_CLEAR_SESSION"

private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"

private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"

private const val TAG_API_COMMAND = "TAG_API_COMMAND"

private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"

private const val TAG_DIALOG_RETURN = "TAG_DIALOG_RETURN"

private const val TAG_DIALOG_CONFIRM = "TAG_DIALOG_CONFIRM"

private const val TAG_DIALOG_REVISE = "TAG_DIALOG_REVISE"
