package brivitia.pos.sell

/**
 * The quick-sell listener shows its success dialog with this same string as a literal.
 */
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
private const val TAG_DIALOG_CANCEL_BILL = "TAG_DIALOG_CANCEL_BILL"
private const val TAG_DIALOG_CONFIRM_PAID_ZERO = "TAG_DIALOG_CONFIRM_PAID_ZERO"
private const val TAG_DIALOG_HOLD_BILL = "TAG_DIALOG_HOLD_BILL"
private const val TAG_DIALOG_DELETE_ITEM = "TAG_DIALOG_DELETE_ITEM"
private const val TAG_DIALOG_CALL_HOLD_BILL = "TAG_DIALOG_CALL_HOLD_BILL"

private const val TAG_API_QUERY_BILL = "TAG_API_QUERY_BILL"
private const val TAG_API_QUERY_SHOP_INV_BILL= "TAG_API_QUERY_SHOP_INV_BILL"
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_API_COMMAND_WITH_HOLD_BILL = "TAG_API_COMMAND_WITH_HOLD_BILL"
private const val TAG_API_GET_PRINTER = "TAG_API_GET_PRINTER"
/**
 * SellSummaryQuickSellListener passes this string as a literal because it cannot see this private
 * constant, so change both together.
 */
private const val TAG_API_QUICK_COMMAND = "TAG_API_QUICK_COMMAND"
private const val TAG_API_SHOP_INV_DELETE_BILL = "TAG_API_SHOP_INV_DELETE_BILL"
private const val TAG_API_SAVE_HOLD_BILL = "TAG_API_SAVE_HOLD_BILL"
private const val TAG_API_OPEN_SHOP_INVOICE_DAY = "TAG_API_OPEN_SHOP_INVOICE_DAY"

private const val SS_BARCODE_DELETE = "SS_BARCODE_DELETE"
private const val SS_SHOP_INV_ID = "SS_SHOP_INV_ID"
private const val SS_DATA_RESPONSE = "SS_DATA_RESPONSE"

/**
 * Codes only need to be distinct here, and their numeric order carries no meaning.
 */
private const val REQ_CODE_EDIT = 1
private const val REQ_CODE_PAID = 2
private const val REQ_SHOP_INVOICE_DAY = 4
private const val REQ_HOLD_BILL = 3
