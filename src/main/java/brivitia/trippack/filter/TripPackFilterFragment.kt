package brivitia.trippack.filter

/**
 * This is private to this file, so only code here can use this request code.
 */
private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0
