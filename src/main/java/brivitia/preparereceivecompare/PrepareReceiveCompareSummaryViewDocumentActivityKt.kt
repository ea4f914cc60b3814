@file:JvmName("PrepareReceiveCompareSummaryViewDocumentActivityKt")

package brivitia.preparereceivecompare

private const val SS_CMD_GROUP3 = "SS_CMD_GROUP3"
private const val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"

private const val TAG_API_CMD_GROUP3 = "TAG_API_CMD_GROUP3"
private const val TAG_API_CLEAR_SESSION = "TAG_API_CLEAR_SESSION"
private const val TAG_API_CLEAR_SESSION_NEXT_STEP = "TAG_API_CLEAR_SESSION_NEXT_STEP"
/**
 * This string equals the one in the listing file, but each constant is private to its own file.
 */
private const val TAG_API_LOOK_UP_ON_HAND_ALL_EDIT_3 = "TAG_API_LOOK_UP_ON_HAND_ALL_EDIT_3"
private const val TAG_API_CMD_COMMAND = "TAG_API_CMD_COMMAND"
/**
 * The same command-group call has separate tags for status and edit, so the two calls can be told
 * apart by tag.
 */
private const val TAG_API_CMD_GROUP3_FOR_SET_STATUS = "TAG_API_CMD_GROUP3_FOR_SET_STATUS"
private const val TAG_API_CMD_GROUP3_FOR_SET_EDIT = "TAG_API_CMD_GROUP3_FOR_SET_EDIT"

private const val TAG_DIALOG_RETURN = "TAG_DIALOG_RETURN"
private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
private const val TAG_DIALOG_SAVE = "TAG_DIALOG_SAVE"
private const val TAG_DIALOG_REVISE = "TAG_DIALOG_REVISE"
private const val TAG_DIALOG_CONFIRM = "TAG_DIALOG_CONFIRM"

/**
 * This is 1 here but 2 in the listing file; each value only matters within its own activity.
 */
private const val REQ_CALL_FOR_EDIT = 1
