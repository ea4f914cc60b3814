package brivitia.preparereceivecompare.filter

/**
 * Zero-valued request code for the multi-select lookup result; keep it distinct from other request
 * codes used here.
 */
private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0
