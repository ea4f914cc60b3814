package brivitia.stockcount.filter

/**
 * Request code for the CFM_TYP multi-select lookup; keep it distinct from other request codes
 * here.
 */
private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0
