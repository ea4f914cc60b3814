@file:JvmName("PrepareReceiveCompareScanActivityKt")

package brivitia.preparereceivecompare

/**
 * Request codes only need to differ within this activity; other activities reuse the values 1 and
 * 2.
 */
private const val REQ_SUMMARY = 1
private const val REQ_DOCUMENT_LIST = 2

private const val SS_LAST_DATA_SCAN = "SS_LAST_DATA_SCAN"
private const val SS_IS_BARCODEDETECTOR = "SS_IS_BARCODEDETECTOR"
private const val SS_ITEMS_SCAN = "SS_ITEMS_SCAN"

/**
 * Private to this file, so the same TAG_API_COMMAND text in the summary file is a separate
 * constant.
 */
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_LOOKUP_T_PREPARE_RCV_COMPARE_PREPARE_RCV_ID = "TAG_API_LOOKUP_T_PREPARE_RCV_COMPARE_PREPARE_RCV_ID"
private const val TAG_API_LOOKUP_T_PREPARE_RCV_COMPARE_PREPARE_RCV_ID_BARCODE = "TAG_API_LOOKUP_T_PREPARE_RCV_COMPARE_PREPARE_RCV_ID_BARCODE"

private const val TAG_DIALOG_CONFIRM_DELETE_ITEM_FOR_NEW_REF_NO = "TAG_DIALOG_CONFIRM_DELETE_ITEM_FOR_NEW_REF_NO"
private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
