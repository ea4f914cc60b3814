package brivitia.salesordersetcompare

/**
 * Each string equals its constant's name, so these keys never collide.
 */
private const val SS_SALES_ORDER_SET_COMPARE_PACKAGE_DETAILS = "SS_SALES_ORDER_SET_COMPARE_PACKAGE_DETAILS"

private const val TAG_DIALOG_LACK_OF_DELIVERY = "TAG_DIALOG_LACK_OF_DELIVERY"

private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
