package brivitia.tripplancompare.filter

/**
 * Request code for results returned by the cfm-type multi-select lookup.
 */
private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0
