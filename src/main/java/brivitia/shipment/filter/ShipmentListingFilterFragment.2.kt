package brivitia.shipment.filter

/**
 * Private to this file; the request code has the value 0.
 */
private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0
