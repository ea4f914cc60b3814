package brivitia.issue

/**
 * Each id key below has a matching _SHOW key that stores the text shown for that id.
 */
private const val SS_LOCATION_ID_SHOW = "SS_LOCATION_ID_SHOW"
private const val SS_LOT_ID = "SS_LOT_ID"
private const val SS_LOT_ID_SHOW = "SS_LOT_ID_SHOW"
private const val SS_ISSUE_ITEMS_SCAN = "SS_ISSUE_ITEMS_SCAN"
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"
/**
 * The strings of TAG_API_CMD_GRP_3 and TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_LOOK_UP_ON_HAND are
 * repeated as literals in the callbacks, so rename them together.
 */
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_LOOKUP_WAREHOUSE = "TAG_API_LOOKUP_WAREHOUSE"
private const val TAG_API_LOOKUP_PROD_LOCATION = "TAG_API_LOOKUP_PROD_LOCATION"
private const val TAG_API_LOOKUP_T_ISU_ISU_ORD_REF = "TAG_API_LOOKUP_T_ISU_ISU_ORD_REF"
private const val TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_LOOK_UP_ON_HAND =
    "TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_LOOK_UP_ON_HAND"
private const val TAG_API_LOOKUP_PALLET = "TAG_API_LOOKUP_PALLET"
private const val TAG_API_LOOKUP_PROD = "TAG_API_LOOKUP_PROD"
/**
 * ScanRefDocumentListener starts the order reference lookup with a literal 3, so
 * REQ_ISU_ORD_REF_LOOKUP must stay 3.
 */
private const val REQ_PROD_SUMMARY = 1
private const val REQ_DOCUMENT_LIST = 2
private const val REQ_ISU_ORD_REF_LOOKUP = 3
private const val SS_LOCATION_ID = "SS_LOCATION_ID"
private const val SS_PRODUCT_ID = "SS_PRODUCT_ID"
private const val SS_PRODUCT_ID_SHOW = "SS_PRODUCT_ID_SHOW"
private const val SS_UOM_ID = "SS_UOM_ID"
private const val SS_UOM_ID_SHOW = "SS_UOM_ID_SHOW"
private const val SS_PALLET_ID = "SS_PALLET_ID"
private const val SS_PALLET_ID_SHOW = "SS_PALLET_ID_SHOW"
private const val CAMERA_PERMISSION_REQUEST_CODE = 102
