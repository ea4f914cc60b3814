package brivitia.trip

private const val EXT_PAGE_ID = "EXT_PAGE_ID"

/**
 * Same text as in TripRefProdPackDetailActivity, but private to this file.
 */
private const val TAG_API_DEL_TRIP_SHIP_PROD_PACK = "TAG_API_DEL_TRIP_SHIP_PROD_PACK"

private const val TAG_DIALOG_REMOVE_SHIP_ITEM = "TAG_DIALOG_REMOVE_SHIP_ITEM"

private const val TAG_VIEW_TRIP_REF_DOC_DETAIL = "TAG_VIEW_TRIP_REF_DOC_DETAIL"
