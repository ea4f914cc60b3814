package brivitia.salesordersetcompare.filter

/**
 * Request code that identifies the status multi-select lookup's result.
 */
private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0
