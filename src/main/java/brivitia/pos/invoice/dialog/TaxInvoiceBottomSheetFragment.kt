package brivitia.pos.invoice.dialog

/**
 * Each key's value equals its name, so the keys stay distinct as long as the names differ.
 */
private const val ARG_SHOP_INV = "ARG_SHOP_INV"
private const val ARG_POS_SHIFT_ID = "ARG_POS_SHIFT_ID"
private const val ARG_SHOP_ID = "ARG_SHOP_ID"
private const val ARG_SHOP_INV_DAY_CLOSE_ID = "ARG_SHOP_INV_DAY_CLOSE_ID"
private const val SS_SHOP_INV = "SS_SHOP_INV"
private const val SS_SHOP_INV_ID_BEFORE_CANCEL = "SS_SHOP_INV_ID_BEFORE_CANCEL"
private const val SS_REMARK = "SS_REMARK"
private const val TAG_DIALOG_COPY_BILL = "TAG_DIALOG_COPY_BILL"
private const val TAG_DIALOG_REPRINT = "TAG_DIALOG_REPRINT"
private const val TAG_DIALOG_CANCEL_BILL = "TAG_DIALOG_CANCEL_BILL"
private const val TAG_API_VALIDATE_CNT_SHOP_INV = "TAG_API_VALIDATE_CNT_SHOP_INV"
private const val TAG_DIALOG_CANCEL_REMARK = "TAG_DIALOG_CANCEL_REMARK"
private const val TAG_API_CNT_SHOP_INV = "TAG_API_CNT_SHOP_INV"
private const val TAG_API_GET_PRINTER = "TAG_API_GET_PRINTER"
private const val TAG_API_COPY_T_SHOP_INV = "TAG_API_COPY_T_SHOP_INV"
private const val TAG_DIALOG_INTERVAL_CANCEL_SUCCESS = "TAG_DIALOG_INTERVAL_CANCEL_SUCCESS"
/**
 * Request codes 0, 1 and 2 must stay distinct from one another so each code can be told apart.
 */
private const val REQ_VIEW_BILL = 0
private const val TAG_API_ISSUE_TAX_INVOICES = "TAG_API_ISSUE_TAX_INVOICES"
private const val TAG_API_EDIT_TAX_INVOICES = "TAG_API_EDIT_TAX_INVOICES"
private const val REQ_CUSTOMER_INFO_ISSUE_TAX_INVOICES = 1
private const val REQ_CUSTOMER_INFO_EDIT_TAX_INVOICES = 2
