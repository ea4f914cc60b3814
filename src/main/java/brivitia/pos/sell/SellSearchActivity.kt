package brivitia.pos.sell

/**
 * These tags repeat values in the sibling sell activities, but each file keeps a private copy, so
 * a shared value must be changed in every file.
 */
private const val TAG_DIALOG_CANCEL_BILL = "TAG_DIALOG_CANCEL_BILL"
private const val TAG_DIALOG_HOLD_BILL = "TAG_DIALOG_HOLD_BILL"

private const val TAG_API_OPEN_SHOP_INVOICE_DAY = "TAG_API_OPEN_SHOP_INVOICE_DAY"
private const val TAG_DIALOG_SALE_PRICE = "TAG_DIALOG_SALE_PRICE"

private const val TAG_API_QUERY_SHOP_INV_BILL= "TAG_API_QUERY_SHOP_INV_BILL"
private const val TAG_API_SEARCH_PRODUCT= "TAG_API_SEARCH_PRODUCT"
private const val TAG_API_SHOP_INV_DELETE_BILL = "TAG_API_SHOP_INV_DELETE_BILL"
private const val TAG_API_SAVE_HOLD_BILL = "TAG_API_SAVE_HOLD_BILL"

private const val SS_PAGING = "SS_PAGING"
private const val SS_SHOP_INV_ID = "SS_SHOP_INV_ID"
private const val SS_PRODUCT_DATA = "SS_PRODUCT_DATA"

/**
 * Values only need to be distinct within this activity.
 */
private const val REQ_CODE_SUMMARY = 1
private const val REQ_HOLD_BILL = 2
private const val REQ_CODE_EDIT = 3
private const val REQ_CODE_EDIT_MULTI = 4
private const val REQ_SHOP_INVOICE_DAY = 5
