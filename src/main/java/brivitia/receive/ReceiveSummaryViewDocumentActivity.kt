package brivitia.receive

/**
 * This is private to this file, so sharing the value 1 with the summary screen's codes causes no
 * clash.
 */
private const val REQ_CALL_FOR_EDIT = 1

private const val TAG_DIALOG_CONFIRM = "TAG_DIALOG_CONFIRM"
private const val TAG_DIALOG_RETURN = "TAG_DIALOG_RETURN"
private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
private const val TAG_DIALOG_SAVE = "TAG_DIALOG_SAVE"
private const val TAG_DIALOG_REVISE = "TAG_DIALOG_REVISE"

/**
 * API tags must differ from each other and from the dialog tags.
 */
private const val TAG_API_CMD_GROUP3 = "TAG_API_CMD_GROUP3"
private const val TAG_API_CMD_COMMAND = "TAG_API_CMD_COMMAND"
private const val TAG_API_CLEAR_SESSION = "TAG_API_CLEAR_SESSION"
private const val TAG_API_CLEAR_SESSION_NEXT_STEP = "TAG_API_CLEAR_SESSION_NEXT_STEP"
private const val TAG_API_CMD_GROUP3_FOR_SET_STATUS = "TAG_API_CMD_GROUP3_FOR_SET_STATUS"
private const val TAG_API_CMD_GROUP3_FOR_SET_EDIT = "TAG_API_CMD_GROUP3_FOR_SET_EDIT"

private const val SS_CMD_GROUP3 = "SS_CMD_GROUP3"
private const val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"
