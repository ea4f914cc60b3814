package brivitia.movednote.filter

/**
 * Zero-valued request code; any other request code this fragment uses must differ from it.
 */
private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0
