package brivitia.pos.dialog

/**
 * Keys private to this file, so the same names in other files of this package do not clash.
 */
private val ARG_CC_PAYMENT: String = "ARG_CC_PAYMENT"

private val ARG_AMOUNT: String = "ARG_AMOUNT"

private val SS_QR_AMOUNT: String = "SS_QR_AMOUNT"

private val SS_QR_CODE: String = "SS_QR_CODE"

private val SS_BILL_PAYMENT_REF2: String = "SS_BILL_PAYMENT_REF2"

private val SS_IMAGE_QR: String = "SS_IMAGE_QR"

private val TAG_GEN_QR_API: String = "TAG_GEN_QR_API"

private val TAG_NOTIFICATION_QR_API: String = "TAG_NOTIFICATION_QR_API"
