/*
 * Declares file-private string constants, each holding its own name as its value, usable only
 * within this file.
 */
package brivitia.pos.invoice

private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val EXT_POS_SHIFT_ID = "EXT_POS_SHIFT_ID"
private const val EXT_SHOP_ID = "EXT_SHOP_ID"
private const val EXT_SHOP_INV_DAY_CLOSE_ID = "EXT_SHOP_INV_DAY_CLOSE_ID"

private const val SS_SHOP_INV = "SS_SHOP_INV"

private const val TAG_API_LIST_SHOP_INV = "TAG_API_LIST_SHOP_INV"
private const val TAG_BOTTOM_SHEET_TAX_INVOICE = "TAG_BOTTOM_SHEET_TAX_INVOICE"
