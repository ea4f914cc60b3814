/*
 * Holds file-private constants: string keys and tags whose values repeat their own names, and
 * integer request codes. Because the strings equal their names, two keys can only collide if two
 * constants share a name. Being private, they are visible only inside this file.
 */
package brivitia.trip

private const val SS_PAGE_ID = "SS_PAGE_ID"

private const val SS_ITEMS_SCAN = "SS_ITEMS_SCAN"

private const val TAG_API_COMMAND = "TAG_API_COMMAND"

private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"

private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"

private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"

private const val TAG_BOTTOM_SHEET_TRIP_REFERENCE = "TAG_BOTTOM_SHEET_TRIP_REFERENCE"

private const val TAG_BOTTOM_SHEET_TRIP_PROD_PACK = "TAG_BOTTOM_SHEET_TRIP_PROD_PACK"

private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"

private const val TAG_DIALOG_INTERVAL_OVER_EXTRA_QTY = "TAG_DIALOG_INTERVAL_OVER_EXTRA_QTY"

private const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"

private const val TAG_API_LOOKUP_TRIP_SHIP_SHIP_ID = "TAG_API_LOOKUP_TRIP_SHIP_SHIP_ID"

private const val TAG_API_LOOKUP_V_LOOKUP_SHIP_PROD_PACK = "TAG_API_LOOKUP_V_LOOKUP_SHIP_PROD_PACK"

/**
 * The request codes 100, 21, 20, 3 and 5 are all distinct, so a returned result can be matched to
 * its request by code alone.
 */
private const val REQ_PERMISSION_CAMERA = 100

private const val REQ_TRIP_REFERENCE_PROD_PACK_DETAIL = 21

private const val REQ_TRIP_REFERENCE_DOCUMENT_DETAIL = 20

private const val REQ_TRIP_LISTING = 3

private const val REQ_TRIP_SUMMARY = 5

private const val EXT_TRIP_ID = "EXT_TRIP_ID"

private const val EXT_REVISE = "EXT_REVISE"

private const val EXT_PAGE_ID = "EXT_PAGE_ID"
