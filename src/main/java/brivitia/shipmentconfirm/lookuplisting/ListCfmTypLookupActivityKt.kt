package brivitia.shipmentconfirm.lookuplisting

internal const val TAG_API_LOOKUP_LISTING_LIST_CFM_TYP = "TAG_API_LOOKUP_LISTING_LIST_CFM_TYP"

/**
 * Bundle key for the loaded rows, shared by both lookup screens.
 */
internal const val SS_DATA = "SS_DATA"
