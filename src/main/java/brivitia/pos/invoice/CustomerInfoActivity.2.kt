package brivitia.pos.invoice

/**
 * Each key's string equals its constant name, and several repeat literals that TaxInvoiceActivity
 * declares privately under the same names.
 */
private const val EXT_POS_SHIFT_ID = "EXT_POS_SHIFT_ID"
private const val EXT_SHOP_ID = "EXT_SHOP_ID"
private const val EXT_SHOP_INV = "EXT_SHOP_INV"
private const val EXT_SHOP_INV_DAY_CLOSE_ID = "EXT_SHOP_INV_DAY_CLOSE_ID"
private const val REQ_CUSTOMER_TAX_INVOICE = 0

private const val SS_SHOP_INV = "SS_SHOP_INV"
private const val TAG_API_GET_PRINTER = "TAG_API_GET_PRINTER"
private const val TAG_API_SAVE_T_SHOP_TAX_INV = "TAG_API_SAVE_T_SHOP_TAX_INV"
private const val TAG_DIALOG_INTERVAL_SAVE_SUCCESS = "TAG_DIALOG_INTERVAL_SAVE_SUCCESS"
private const val TAG_DIALOG_TAX_ID_INVALID = "TAG_DIALOG_TAX_ID_INVALID"
