package brivitia.shipmentconfirm

/**
 * Distinct request codes let the result callback tell the two requests apart.
 */
private const val REQ_PAYMENT_REFERENCE = 1
private const val REQ_SUMMARY_VIEW = 2

private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
private const val TAG_IN_QUERY_TRANS_BILL = "TAG_IN_QUERY_TRANS_BILL"
private const val TAG_GEN_QR = "TAG_GEN_QR"
