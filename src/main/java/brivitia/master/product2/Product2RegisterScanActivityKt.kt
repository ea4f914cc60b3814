package brivitia.master.product2

// สินค้า-2 นับสต๊อก - ลงทะเบียนสินค้า - สแกน
private const val SS_PROD_NAME_ITEMS_SELECTED = "SS_PROD_NAME_ITEMS_SELECTED"
/**
 * Keys must stay unique within this file, since the string is the lookup.
 */
private const val SS_IS_SCANNER = "SS_IS_SCANNER"
private const val SS_DELAY_TIME = "SS_DELAY_TIME"
private const val SS_PROD_BARCODE = "SS_PROD_BARCODE"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_API_PROD_BARCODE = "TAG_API_PROD_BARCODE"
private const val TAG_DIALOG_PROD_BARCODE_NOT_FOUND = "TAG_DIALOG_PROD_BARCODE_NOT_FOUND"
/**
 * This number identifies the camera permission result.
 */
private const val REQ_PERMISSION_CAMERA = 100
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
