package brivitia.issue

private const val EXT_TYPE = "EXT_TYPE"

/**
 * Request codes must stay distinct so each result can be matched to the call that started it.
 */
private const val REQ_RECEIVE_REFERENCE_FIN = 1
private const val REQ_EDIT_PRODUCT = 2
private const val REQ_SUMMARY_VIEW = 3

private const val TAG_API_COMMAND = "TAG_API_COMMAND"

private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
private const val TAG_DIALOG_FIN = "TAG_DIALOG_FIN"
private const val TAG_DIALOG_DELETE_ITEM = "TAG_DIALOG_DELETE_ITEM"

private const val SS_ISU_ID = "SS_ISU_ID"
private const val SS_CONFIRM_TYPE = "SS_CONFIRM_TYPE"
private const val SS_ITEM_DELETE = "SS_ITEM_DELETE"
