package brivitia.pos.sell

/**
 * Intent extra key used to pass the shop data into this screen.
 */
const val ARG_MPS_SHOP = "ARG_MPS_SHOP"
private const val TAG_API_QUERY_BILL = "TAG_API_QUERY_BILL"
private const val TAG_API_PROD_GROUP = "TAG_API_PROD_GROUP"
private const val TAG_API_GET_PRINTER = "TAG_API_GET_PRINTER"
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"

private const val TAG_API_OPEN_SHOP_INVOICE_DAY = "TAG_API_OPEN_SHOP_INVOICE_DAY"
/**
 * The quick-sell listener passes this same value as a literal, so the two must stay equal.
 */
private const val TAG_API_QUICK_COMMAND = "TAG_API_QUICK_COMMAND"

/**
 * Request codes must stay distinct so results are routed to the right handler.
 */
private const val REQ_CODE_SUMMARY = 1
private const val REQ_CODE_SCAN = 2
private const val REQ_CODE_SEARCH = 3
private const val REQ_HOLD_BILL = 4
private const val REQ_CODE_PAID = 5
private const val REQ_SHOP_INVOICE_DAY = 6


private const val SS_SHOP_INV_ID = "SS_SHOP_INV_ID"

private const val TAG_DIALOG_CALL_HOLD_BILL = "TAG_DIALOG_CALL_HOLD_BILL"

private const val TAG_API_SAVE_BILL_BACK_PRESS = "TAG_API_SAVE_BILL_BACK_PRESS"
private const val TAG_API_SAVE_BILL = "TAG_API_SAVE_BILL"
private const val TAG_API_SAVE_HOLD_BILL = "TAG_API_SAVE_HOLD_BILL"
private const val TAG_API_QUERY_SHOP_INV_BILL = "TAG_API_QUERY_SHOP_INV_BILL"
private const val TAG_API_SHOP_INV_DELETE_BILL = "TAG_API_SHOP_INV_DELETE_BILL"
private const val TAG_DIALOG_BACK_PRESS = "TAG_DIALOG_BACK_PRESS"
private const val TAG_DIALOG_CANCEL_BILL = "TAG_DIALOG_CANCEL_BILL"
private const val TAG_DIALOG_HOLD_BILL = "TAG_DIALOG_HOLD_BILL"
/**
 * The success dialog tag is also repeated as a literal in the quick-sell listener.
 */
private const val TAG_DIALOG_CONFIRM_PAID = "TAG_DIALOG_CONFIRM_PAID"
private const val TAG_DIALOG_CONFIRM_PAID_ZERO = "TAG_DIALOG_CONFIRM_PAID_ZERO"
