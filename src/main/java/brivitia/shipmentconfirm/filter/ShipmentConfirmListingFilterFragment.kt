/*
 * Holds a file-private request-code constant for a multi-select lookup.
 */
package brivitia.shipmentconfirm.filter

private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0
