package brivitia.pos.invoice

/**
 * Request codes that tell apart the customer info results for issuing and for editing a tax
 * invoice.
 */
private const val REQ_CUSTOMER_INFO_ISSUE_TAX_INVOICES = 0
private const val REQ_CUSTOMER_INFO_EDIT_TAX_INVOICES = 1

/**
 * These key values are the same strings that TaxInvoiceLookupActivity.newInstance writes as
 * extras.
 */
private const val EXT_POS_SHIFT_ID = "EXT_POS_SHIFT_ID"
private const val EXT_SHOP_ID = "EXT_SHOP_ID"
private const val EXT_SHOP_INV = "EXT_SHOP_INV"
private const val EXT_SHOP_INV_DAY_CLOSE_ID = "EXT_SHOP_INV_DAY_CLOSE_ID"

private const val SS_IS_RESULT_OK = "SS_IS_RESULT_OK"
private const val SS_PRINTER = "SS_PRINTER"
private const val SS_REMARK = "SS_REMARK"
private const val SS_SHOP_INV = "SS_SHOP_INV"
private const val SS_SHOP_INV_ID_BEFORE_CANCEL = "SS_SHOP_INV_ID_BEFORE_CANCEL"

private const val TAG_API_CNT_SHOP_INV = "TAG_API_CNT_SHOP_INV"
private const val TAG_API_CNT_SHOP_INV_PRINT = "TAG_API_CNT_SHOP_INV_PRINT"
private const val TAG_API_COPY_T_SHOP_INV = "TAG_API_COPY_T_SHOP_INV"
private const val TAG_API_EDIT_TAX_INVOICES = "TAG_API_EDIT_TAX_INVOICES"
private const val TAG_API_GET_PRINTER = "TAG_API_GET_PRINTER"
private const val TAG_API_ISSUE_TAX_INVOICES = "TAG_API_ISSUE_TAX_INVOICES"
/**
 * This has the same value as tagApi in TaxInvoiceLookupActivity.
 */
private const val TAG_API_LIST_SHOP_INV = "TAG_API_LIST_SHOP_INV"
private const val TAG_API_VALIDATE_CNT_SHOP_INV = "TAG_API_VALIDATE_CNT_SHOP_INV"

private const val TAG_DIALOG_CANCEL_BILL = "TAG_DIALOG_CANCEL_BILL"
private const val TAG_DIALOG_CANCEL_REMARK = "TAG_DIALOG_CANCEL_REMARK"
private const val TAG_DIALOG_COPY_BILL = "TAG_DIALOG_COPY_BILL"
private const val TAG_DIALOG_INTERVAL_CANCEL_SUCCESS = "TAG_DIALOG_INTERVAL_CANCEL_SUCCESS"
private const val TAG_DIALOG_REPRINT = "TAG_DIALOG_REPRINT"
