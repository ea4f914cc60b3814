package brivitia.issue.filter

/**
 * Request code 0 for the multi-select lookup; it must differ from any other request code this
 * fragment checks results against.
 */
private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0
