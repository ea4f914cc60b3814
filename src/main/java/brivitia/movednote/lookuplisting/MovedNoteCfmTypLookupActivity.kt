/*
 * Declares file-private keys for saved instance state and an API tag string.
 */
package brivitia.movednote.lookuplisting

// SS = SaveState
private const val SS_DATA = "SS_DATA"
private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"
// TagApi
private const val TAG_API_LOOKUP_LISTING_LIST_CFM_TYP = "TAG_API_LOOKUP_LISTING_LIST_CFM_TYP"
