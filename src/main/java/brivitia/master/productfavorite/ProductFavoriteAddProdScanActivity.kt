package brivitia.master.productfavorite

/**
 * Request code matched when the camera permission result comes back.
 */
private const val REQ_PERMISSION_CAMERA = 100
private const val SS_IS_SCANNER = "SS_IS_SCANNER"
private const val SS_DELAY_TIME = "SS_DELAY_TIME"

private const val SS_PROD_CHK_STK_TYP_PROD_BARCODE = "SS_PROD_CHK_STK_TYP_PROD_BARCODE"

private const val TAG_API_PROD_BARCODE = "TAG_API_PROD_BARCODE"
private const val TAG_DIALOG_PROD_BARCODE_NOT_FOUND = "TAG_DIALOG_PROD_BARCODE_NOT_FOUND"
private const val TAG_API_INS_MMB_PROD_PROPERTY = "TAG_API_INS_MMB_PROD_PROPERTY"
