package brivitia.warehouse.inventorylivestock

/**
 * SS_ keys hold saved instance state, and EXT_ keys hold intent extras.
 */
private const val SS_INVENTORY_LIVE_STOCK_DETAIL = "SS_INVENTORY_LIVE_STOCK_DETAIL"

private const val SS_FILTER = "SS_FILTER"
private const val SS_BARCODE = "SS_BARCODE"
private const val SS_INVENTORY_LIVE_STOCK_PROD = "SS_INVENTORY_LIVE_STOCK_PROD"
private const val SS_PAGING = "SS_PAGING"

private const val EXT_FILTER = "EXT_FILTER"
private const val EXT_BARCODE_MODE = "EXT_BARCODE_MODE"
private const val EXT_INVENTORY_LIVE_STOCK_PROD = "EXT_INVENTORY_LIVE_STOCK_PROD"

/**
 * Request code for the camera permission prompt.
 */
private const val REQ_PERMISSION_CAMERA = 99

private const val TAG_API_INVENTORY_LIVE_STOCK_DETAIL = "TAG_API_INVENTORY_LIVE_STOCK_DETAIL"
