package brivitia.master.product.lookupfilter

/**
 * Bundle keys used to save and restore the state of both lists.
 */
internal const val SS_DATA_SELECTED = "SS_DATA_SELECTED"

internal const val TAG_API_LOOKUP_PRODUCT_FILTER_BRAND = "TAG_API_LOOKUP_PRODUCT_FILTER_BRAND"

internal const val SS_DATA = "SS_DATA"
