package brivitia.setting.pos

/**
 * Request code; must differ from any other request code this activity uses.
 */
private const val REQ_SETTING_ADDRESS = 1
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_DIALOG_COMPLETED = "TAG_DIALOG_COMPLETED"
