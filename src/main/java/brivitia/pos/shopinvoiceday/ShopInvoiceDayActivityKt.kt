package brivitia.pos.shopinvoiceday

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"
private const val EXT_GET_SHOP_INV_DAY = "EXT_GET_SHOP_INV_DAY"

/**
 * These request codes tell apart results from the product, promotion and payment screens, so they
 * must stay distinct.
 */
private const val REQ_SHOP_INVOICE_DAY_PROD = 0
private const val REQ_SHOP_INVOICE_DAY_PROMOTION = 1
private const val REQ_SHOP_INVOICE_DAY_PAYMENT = 2

private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_GET_SHOP_INV_DAY = "SS_GET_SHOP_INV_DAY"
private const val SS_IS_SHOW_DETAIL = "SS_IS_SHOW_DETAIL"
private const val SS_SHOP_INV_DAY_PROD = "SS_SHOP_INV_DAY_PROD"

private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
