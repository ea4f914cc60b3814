@file:JvmName("MainPosActivityKt")

package brivitia.pos

const val TAG_API_SHOP_MASTER = "TAG_API_SHOP_MASTER"
const val TAG_API_MPS_SHOP_MASTER = "TAG_API_MPS_SHOP_MASTER"
const val TAG_API_GET_T_NOTI = "TAG_API_GET_T_NOTI"
const val TAG_API_GET_COMPANY = "TAG_API_GET_COMPANY"
const val TAG_API_SALE_INVOICE_CMD3 = "TAG_API_SALE_INVOICE_CMD3"
private const val TAG_API_PERSON_OBJECT = "TAG_API_PERSON_OBJECT"
private const val TAG_API_SYSTEM_ROLL_TYPE_IDX = "TAG_API_SYSTEM_ROLL_TYPE_IDX"
private const val TAG_API_CMD_GRP_3_PERSON = "TAG_API_CMD_GRP_3_PERSON"
private const val TAG_API_PROD_CMD_GRP_1 = "TAG_API_PROD_CMD_GRP_1"
private const val TAG_API_PROD_FAVORITE_CMD_GRP_1 = "TAG_API_PROD_FAVORITE_CMD_GRP_1"

private const val TAG_API_APP_VERSION = "TAG_API_APP_VERSION"

private const val TAG_DIALOG_HAVE_NEW_VERSION = "TAG_DIALOG_HAVE_NEW_VERSION"
private const val TAG_DIALOG_REQUIRE_UPDATE = "TAG_DIALOG_REQUIRE_UPDATE"

private const val TAG_DIALOG_OUT_APP = "TAG_DIALOG_OUT_APP"
private const val TAG_DIALOG_SYSTEM_CLOSE = "TAG_DIALOG_SYSTEM_CLOSE"

private const val REQ_SELECT_SHOP = 0
private const val REQ_SELL_MENU = 1
private const val REQ_SETTING_MENU = 2
private const val REQ_WAREHOUSE_MENU = 3
private const val REQ_ANALYSIS_MENU = 4
private const val REQ_MASTER_DATA_MENU = 5
private const val REQ_SETTING_COMPANY = 6
private const val REQ_PURCHASE_MENU = 7
private const val REQ_MASTER_PRODUCT = 8
private const val REQ_SHIPMENT_CONFIRM = 9
private const val REQ_CONSIGN_MENU = 10

private const val REQ_NOTIFICATIONS_MENU = 99

private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_MENU_POS = "SS_MENU_POS"
private const val SS_CURRENT_VERSION_SERVER = "SS_CURRENT_VERSION_SERVER"
