package brivitia.checkstockcell.filter

/**
 * Private to this file, so it identifies only lookups started here.
 */
private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0
