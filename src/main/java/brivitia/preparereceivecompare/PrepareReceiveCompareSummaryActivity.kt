/*
 * Private constants for one summary screen: two request codes, three saved-state bundle keys, one
 * API call tag and two dialog tags, each string equal to its own name.
 */
package brivitia.preparereceivecompare

/**
 * Request codes only need to be distinct within this activity.
 */
private const val REQ_SEE_DETAIL_IN_BOX = 1
private const val REQ_SUMMARY_VIEW = 2

private const val SS_PREPARE_RECEIVE_COMPARE_ID = "SS_PREPARE_RECEIVE_COMPARE_ID"
private const val SS_CONFIRM_TYPE = "SS_CONFIRM_TYPE"
private const val SS_ITEM_DELETE = "SS_ITEM_DELETE"

private const val TAG_API_COMMAND = "TAG_API_COMMAND"

private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
private const val TAG_DIALOG_DELETE_ITEM = "TAG_DIALOG_DELETE_ITEM"
