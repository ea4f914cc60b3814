package brivitia.transferconsignproductcount.filter

/**
 * Request code that identifies results returned by the multi-select status lookup.
 */
private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0
