package brivitia.trip

/**
 * These are intent extra keys. Changing a value breaks any code that reads the extra under the old
 * string.
 */
private const val EXT_LISTING_MODE = "EXT_LISTING_MODE"
private const val EXT_PAGE_ID = "EXT_PAGE_ID"
private const val EXT_REVISE = "EXT_REVISE"
/**
 * Request codes must stay distinct so returned results can be told apart.
 */
private const val REQ_TRIP_REVISE = 1
private const val REQ_TRIP_SUMMARY = 3
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
private const val TAG_API_COMMAND_CANCEL = "TAG_API_COMMAND_CANCEL"
private const val TAG_API_COMMAND_CONFIRM = "TAG_API_COMMAND_CONFIRM"
private const val TAG_API_COMMAND_REVISE = "TAG_API_COMMAND_REVISE"
private const val TAG_API_COMMAND_SAVE = "TAG_API_COMMAND_SAVE"
private const val TAG_API_DEL_TRIP_SHIP_PROD_PACK = "TAG_API_DEL_TRIP_SHIP_PROD_PACK"
private const val TAG_COMMAND = "TAG_COMMAND"
private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
private const val TAG_DIALOG_INTERVAL_CANCEL = "TAG_DIALOG_INTERVAL_CANCEL"
private const val TAG_DIALOG_INTERVAL_CONFIRM = "TAG_DIALOG_INTERVAL_DIALOG"
private const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"
private const val TAG_DIALOG_INTERVAL_RETURN = "TAG_DIALOG_INTERVAL_RETURN"
private const val TAG_DIALOG_REMOVE_SHIP_PROD_PACK = "TAG_DIALOG_REMOVE_SHIP_PROD_PACK"
