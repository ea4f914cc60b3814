package brivitia.issue

/**
 * TAG_API_CMD_GRP_3 is repeated as a literal in IssueActivityGetCmdGroupLambda, so keep the two
 * strings equal.
 */
private const val TAG_API_COMMAND: String = "TAG_API_COMMAND"
private const val TAG_API_CMD_GRP_1: String = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3: String = "TAG_API_CMD_GRP_3"
private const val TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_LOOK_UP_ON_HAND: String = "TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_LOOK_UP_ON_HAND"
private const val TAG_API_LOOKUP_TI_SU_PALLET_TYP_IDX: String = "TAG_API_LOOKUP_TI_SU_PALLET_TYP_IDX"

/**
 * Activity request codes must stay distinct within this activity so each result reaches the right
 * branch.
 */
private const val REQ_WAREHOUSE_LOOKUP = 1
private const val REQ_ISU_ORD_REF_LOOKUP = 2
private const val REQ_PROD_LOOKUP = 3
private const val REQ_PROD_SUMMARY = 4
private const val REQ_EDIT_PRODUCT = 5
private const val REQ_DOCUMENT_LIST = 6
private const val REQ_ALLOC_DEP_LOOKUP = 7
private const val REQ_SALE_JOB_LOOKUP = 8
private const val REQ_PALLET_LOOKUP = 9

/**
 * Tags used to find or tell apart shown dialog fragments.
 */
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
private const val TAG_DIALOG_DELETE_ITEM = "TAG_DIALOG_DELETE_ITEM"
private const val TAG_DIALOG_DELETE_ITEM_PALLET = "TAG_DIALOG_DELETE_ITEM_PALLET"
private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"
private const val TAG_DOCUMENT_REFERENCE_TYPE_DIALOG = "TAG_DOCUMENT_REFERENCE_TYPE_DIALOG"

/**
 * Keys for values kept across instance-state restore.
 */
private const val SS_ITEM_DELETE = "SS_ITEM_DELETE"
private const val SS_ITEM_PALLET_DELETE = "SS_ITEM_PALLET_DELETE"
private const val SS_MAIN_ISU_ORD_REF_ID = "SS_MAIN_ISU_ORD_REF_ID"
