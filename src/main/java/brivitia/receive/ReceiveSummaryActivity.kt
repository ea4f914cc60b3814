package brivitia.receive

private const val SS_ITEM_DELETE = "SS_ITEM_DELETE"
private const val SS_ITEM_PALLET_DELETE = "SS_ITEM_PALLET_DELETE"
private const val SS_CONFIRM_TYPE = "SS_CONFIRM_TYPE"
private const val SS_RCV_ID = "SS_RCV_ID"

/**
 * Request codes must stay distinct from each other so results from different screens can be told
 * apart.
 */
private const val REQ_RECEIVE_REFERENCE_FIN = 1
private const val REQ_EDIT_PRODUCT = 2
private const val REQ_SUMMARY_VIEW = 3
private const val REQ_PALLET_DETAIL = 4

/**
 * Each tag must be unique, since a tag is the only key for finding its dialog.
 */
private const val TAG_DIALOG_FIN = "TAG_DIALOG_FIN"
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
private const val TAG_DIALOG_DELETE_ITEM = "TAG_DIALOG_DELETE_ITEM"
private const val TAG_DIALOG_DELETE_ITEM_PALLET = "TAG_DIALOG_DELETE_ITEM_PALLET"
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
