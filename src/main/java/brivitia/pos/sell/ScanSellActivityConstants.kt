package brivitia.pos.sell

/**
 * Request Code permission camera
 */
private const val CAMERA_PERMISSION_REQUEST_CODE = 102

/**
 * Tag API
 */
private const val TAG_API_COMMAND: String = "TAG_API_COMMAND"
private const val TAG_API_PROD_BARCODE: String = "TAG_API_PROD_BARCODE"
private const val TAG_API_QUERY_BILL: String = "TAG_API_QUERY_BILL"
private const val TAG_API_QUICK_COMMAND: String = "TAG_API_QUICK_COMMAND"
private const val TAG_API_SAVE_BILL_BACK_PRESS : String = "TAG_API_SAVE_BILL_BACK_PRESS"

private const val TAG_API_CMD_GRP_1_PRODUCT: String = "TAG_API_CMD_GRP_1_PRODUCT"
private const val TAG_API_CMD_GRP_1_PRODUCT_CENTER: String = "TAG_API_CMD_GRP_1_PRODUCT_CENTER"

private const val TAG_API_GET_PRINTER: String = "TAG_API_GET_PRINTER"
/**
 * This value ends with a space, so it differs from the constant name. Anything matching this tag
 * must use the exact string.
 */
private const val TAG_API_SAVE_BILL: String = "TAG_API_SAVE_BILL "
private const val TAG_API_SAVE_HOLD_BILL: String = "TAG_API_SAVE_HOLD_BILL"

/**
 * Shop Inv
 */
private const val TAG_API_OPEN_SHOP_INVOICE_DAY: String = "TAG_API_OPEN_SHOP_INVOICE_DAY"
private const val TAG_API_QUERY_SHOP_INV_BILL: String = "TAG_API_QUERY_SHOP_INV_BILL"

/**
 * Shop Inv Delete Bill
 */
private const val TAG_API_SHOP_INV_DELETE_BILL: String = "TAG_API_SHOP_INV_DELETE_BILL"

/**
 * Tag Dialog
 */
private const val TAG_DIALOG_HOLD_BILL = "TAG_DIALOG_HOLD_BILL"
private const val TAG_DIALOG_CALL_HOLD_BILL = "TAG_DIALOG_CALL_HOLD_BILL"
private const val TAG_DIALOG_CANCEL_BILL = "TAG_DIALOG_CANCEL_BILL"
private const val TAG_DIALOG_BACK_PRESS = "TAG_DIALOG_BACK_PRESS"
private const val TAG_DIALOG_SALE_PRICE = "TAG_DIALOG_SALE_PRICE"
private const val TAG_DIALOG_CONFIRM_PAID = "TAG_DIALOG_CONFIRM_PAID"
private const val TAG_DIALOG_CONFIRM_PAID_ZERO = "TAG_DIALOG_CONFIRM_PAID_ZERO"
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
private const val TAG_DIALOG_DELETE_ITEM = "TAG_DIALOG_DELETE_ITEM"
/**
 * The same dialog tag strings are written as literals in ScanBarcodeListener, so both places must
 * change together.
 */
private const val TAG_DIALOG_CREATE_PRODUCT = "TAG_DIALOG_CREATE_PRODUCT"
private const val TAG_DIALOG_CREATE_PRODUCT_CENTER = "TAG_DIALOG_CREATE_PRODUCT_CENTER"

/**
 * Tag Barcode
 */
private const val TAG_BARCODE = "TAG_BARCODE"

/**
 * This REQUEST CODE
 */
private const val REQ_CODE_SUMMARY: Int = 1
/**
 * Request codes 1 to 8 must stay distinct from each other and from the camera permission code 102,
 * or results cannot be told apart.
 */
private const val REQ_CODE_PICK: Int = 2
private const val REQ_PRODUCT_REGISTER_CENTRAL : Int = 3
private const val REQ_HOLD_BILL : Int = 4
private const val REQ_CODE_EDIT : Int = 5
private const val REQ_CODE_PAID : Int = 6
private const val REQ_PRODUCT_REGISTER : Int = 7
private const val REQ_SHOP_INVOICE_DAY : Int = 8

/**
 * Each SS key must stay distinct, or two stored values would share one entry.
 */
private const val SS_LAST_SCAN_DATA : String = "SS_LAST_SCAN_DATA"
private const val SS_BARCODE_DELETE : String = "SS_BARCODE_DELETE"
private const val SS_SHOP_INV_ID : String = "SS_SHOP_INV_ID"
private const val SS_DATA_BARCODE_CENTER : String = "SS_DATA_BARCODE_CENTER"
