package brivitia.pos.sell

/**
 * Each tag names the API call or dialog a callback belongs to, so each value must stay unique
 * within this activity.
 */
private const val TAG_API_BANK_EDC = "TAG_API_BANK_EDC"
private const val TAG_API_SHOPPAYMENTCC = "TAG_API_SHOPPAYMENTCC"
private const val TAG_CASH_DIALOG = "TAG_CASH_DIALOG"
private const val TAG_EDC_DIALOG = "TAG_EDC_DIALOG"

private const val TAG_API_QUERY_SHOP_INV_BILL= "TAG_API_QUERY_SHOP_INV_BILL"
private const val TAG_COMMAND_QR = "TAG_COMMAND_QR"
/**
 * The value differs from the constant's name, so anything that matches on the string must use
 * "TAG_GET_PRINTER".
 */
private const val TAG_API_GET_PRINTER = "TAG_GET_PRINTER"

private const val TAG_COMMAND_PAID_EDC= "TAG_COMMAND_PAID_EDC"
private const val TAG_COMMAND_PRACHARAT_EDC= "TAG_COMMAND_PRACHARAT_EDC"
private const val TAG_SELECT_EDC_DIALOG = "TAG_SELECT_EDC_DIALOG"
private const val TAG_PRACHARAT_DIALOG = "TAG_PRACHARAT_DIALOG"

private const val TAG_API_SHOP_INV_DELETE_BILL = "TAG_API_SHOP_INV_DELETE_BILL"
private const val TAG_API_SAVE_HOLD_BILL = "TAG_API_SAVE_HOLD_BILL"

private const val TAG_DIALOG_REFERENCE_QR_PAID = "TAG_DIALOG_REFERENCE_QR_PAID"
private const val TAG_DIALOG_QR_PAID = "TAG_DIALOG_QR_PAID"
private const val TAG_DIALOG_RE_CASH_PAID = "TAG_DIALOG_RE_CASH_PAID"

private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
private const val TAG_DIALOG_CANCEL_BILL = "TAG_DIALOG_CANCEL_BILL"
private const val TAG_DIALOG_HOLD_BILL = "TAG_DIALOG_HOLD_BILL"
private const val TAG_DIALOG_CALL_HOLD_BILL = "TAG_DIALOG_CALL_HOLD_BILL"
private const val TAG_API_COMMAND_WITH_HOLD_BILL = "TAG_API_COMMAND_WITH_HOLD_BILL"
private const val TAG_DIALOG_OTHER_PAYMENT = "TAG_DIALOG_OTHER_PAYMENT"
private const val TAG_DIALOG_OTHER_PAYMENT_MENU = "TAG_DIALOG_OTHER_PAYMENT_MENU"
private const val TAG_EDC_PAID_OTHER_DIALOG = "TAG_EDC_PAID_OTHER_DIALOG"
private const val TAG_COMMAND_OTHER_PAYMENT = "TAG_COMMAND_OTHER_PAYMENT"

/**
 * Stored data is looked up by these string values, so changing a value stops lookups of anything
 * stored under the old one.
 */
private const val SS_CC_DATA = "SS_CC_DATA"
private const val SS_SHOP_INV_ID = "SS_SHOP_INV_ID"
private const val SS_DATA_RESPONSE = "SS_DATA_RESPONSE"
private const val SS_DATA_OTHER_PAID_MASTER = "SS_DATA_OTHER_PAID_MASTER"

/**
 * Only needs to differ from other request codes started here, so results can be told apart.
 */
private const val REQ_HOLD_BILL = 1
