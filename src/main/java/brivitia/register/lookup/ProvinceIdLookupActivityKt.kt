package brivitia.register.lookup

private const val SS_DATA = "SS_DATA"
/**
 * Tag passed to the API listener for province lookups.
 */
internal const val TAG_API_LOOKUP_PROVINCE = "TAG_API_LOOKUP_PROVINCE"
private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"
