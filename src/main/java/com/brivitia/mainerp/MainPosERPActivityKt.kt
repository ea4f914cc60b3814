package com.brivitia.mainerp

/**
 * Tag values must stay unique, because callbacks branch on the tag string.
 */
private const val TAG_API_APP_VERSION = "TAG_API_APP_VERSION"
private const val TAG_DIALOG_HAVE_NEW_VERSION = "TAG_DIALOG_HAVE_NEW_VERSION"
private const val TAG_DIALOG_REQUIRE_UPDATE = "TAG_DIALOG_REQUIRE_UPDATE"


private const val TAG_API_PERSON_OBJECT = "TAG_API_PERSON_OBJECT"
private const val TAG_API_SYSTEM_ROLL_TYPE_IDX = "TAG_API_SYSTEM_ROLL_TYPE_IDX"
private const val TAG_API_CMD_GRP_3_PERSON = "TAG_API_CMD_GRP_3_PERSON"
private const val TAG_DIALOG_OUT_APP = "TAG_DIALOG_OUT_APP"

/**
 * Request codes stay distinct so each result goes to the right branch.
 */
private const val REQ_SETTING_MENU = 2
private const val REQ_WAREHOUSE_MENU = 3


private const val REQ_SHIPMENT_CONFIRM = 8
private const val REQ_CONSIGN_MENU = 9


/**
 * Key text matches the constant name.
 */
private const val SS_MENU_POS = "SS_MENU_POS"
private const val SS_CURRENT_VERSION_SERVER = "SS_CURRENT_VERSION_SERVER"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"



private const val TAG_DIALOG_SYSTEM_CLOSE = "TAG_DIALOG_SYSTEM_CLOSE"
