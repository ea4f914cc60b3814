package brivitia.movednote

private const val TAG_DIALOG_DELETE_PALLET_ITEM = "TAG_DIALOG_DELETE_PALLET_ITEM"
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
private const val TAG_API_COMMAND_SAVE = "TAG_API_COMMAND_SAVE"
private const val TAG_API_COMMAND_NEW = "TAG_API_COMMAND_NEW"
private const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"
private const val TAG_API_COMMAND_RETURN = "TAG_API_COMMAND_RETURN"
private const val TAG_DIALOG_INTERVAL_RETURN = "TAG_DIALOG_INTERVAL_RETURN"
private const val TAG_API_COMMAND_CONFIRM = "TAG_API_COMMAND_CONFIRM"
/**
 * The value differs from the constant's name. It must stay equal to the confirm dialog tag in
 * CommandResultCallback.
 */
private const val TAG_DIALOG_INTERVAL_CONFIRM = "TAG_DIALOG_INTERVAL_DIALOG"
private const val TAG_API_COMMAND_CANCEL = "TAG_API_COMMAND_CANCEL"
private const val TAG_DIALOG_INTERVAL_CANCEL = "TAG_DIALOG_INTERVAL_CANCEL"
private const val TAG_API_COMMAND_REVISE = "TAG_API_COMMAND_REVISE"
private const val TAG_DIALOG_DELETE_PROD_ITEM = "TAG_DIALOG_DELETE_PROD_ITEM"
private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
/**
 * Request codes 0 to 5 and 999 must stay distinct so results can be told apart.
 */
private const val REQ_MOVED_NOTE_PROD_DETAIL = 0
private const val REQ_MOVED_NOTE_REVISE = 1
private const val REQ_MOVED_NOTE_PALLET_INPUT = 2
private const val REQ_MOVED_NOTE_PALLET_DETAIL = 3
private const val REQ_T_WH_MV_PROD_PALLET_ID_LOOKUP_EDIT = 4
private const val REQ_MOVED_NOTE_PROD_DETAIL_INPUT = 5
/**
 * CmdGrp3RetrieveListener passes the literal 999, so change both together.
 */
private const val REQ_MOVED_NOTE_SUMMARY = 999
private const val SS_PROD = "SS_PROD"
private const val SS_ITEM_DELETE = "SS_ITEM_DELETE"
private const val SS_ID_SELECTED = "SS_ID_SELECTED"
private const val SS_OLD_CFM_TYP = "SS_OLD_CFM_TYP"
private const val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"
private const val EXT_LISTING_MODE = "EXT_LISTING_MODE"
private const val EXT_PAGE_ID = "EXT_PAGE_ID"
