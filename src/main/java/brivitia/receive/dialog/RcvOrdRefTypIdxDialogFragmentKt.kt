package brivitia.receive.dialog

/**
 * This is file-private, so the dialog repeats the same text literally. Keep both equal.
 */
private const val TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_TYP_IDX = "TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_TYP_IDX"
