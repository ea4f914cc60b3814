package brivitia.receive

/**
 * These saved-state keys must stay stable, or values saved under an old key are not restored.
 */
private const val SS_MAIN_RCV_ORD_REF_ID = "SS_MAIN_RCV_ORD_REF_ID"
private const val SS_ITEM_DELETE = "SS_ITEM_DELETE"
private const val SS_ITEM_PALLET_DELETE = "SS_ITEM_PALLET_DELETE"

/**
 * Request codes must stay distinct so each activity result is routed to its own lookup.
 */
private const val REQ_WAREHOUSE_LOOKUP = 1
private const val REQ_RCV_ORD_REF_LOOKUP = 2
private const val REQ_PROD_LOOKUP = 3
private const val REQ_PROD_SUMMARY = 4
private const val REQ_EDIT_PRODUCT = 5
private const val REQ_DOCUMENT_LIST = 6
private const val REQ_ALLOCATE_DEPARTMENT_LOOKUP = 7
private const val REQ_SALE_JOB_LOOKUP = 8
private const val REQ_LOCATION_LOOKUP = 9
private const val REQ_PALLET_LOOKUP = 10

private const val TAG_DIALOG_CONFIRM_PULL_DATA = "TAG_DIALOG_CONFIRM_PULL_DATA"
private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
private const val TAG_DIALOG_DELETE_ITEM_PRODUCT = "TAG_DIALOG_DELETE_ITEM_PRODUCT"
private const val TAG_DIALOG_DELETE_ITEM_PALLET = "TAG_DIALOG_DELETE_ITEM_PALLET"
private const val TAG_DOCUMENT_REFERENCE_TYPE_DIALOG = "TAG_DOCUMENT_REFERENCE_TYPE_DIALOG"

/**
 * The getCmdGrp3 call passes the group 3 tag as a literal, so renaming this value needs that call
 * changed too.
 */
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_LOOK_UP_ON_HAND = "TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_LOOK_UP_ON_HAND"
private const val TAG_API_LOOKUP_T_RCV_PALLET_TYP_IDX = "TAG_API_LOOKUP_T_RCV_PALLET_TYP_IDX"
