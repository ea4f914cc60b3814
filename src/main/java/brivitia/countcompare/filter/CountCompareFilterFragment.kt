package brivitia.countcompare.filter

/**
 * Request code for the multi-select lookup, visible only in this file.
 */
private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0
