@file:JvmName("ShipmentInBoxDetailActivityKt")

package brivitia.shipment

/**
 * Bundle keys for the items waiting to be edited or deleted.
 */
private const val SS_ITEM_EDIT = "SS_ITEM_EDIT"
private const val SS_ITEM_DELETE = "SS_ITEM_DELETE"

private const val TAG_DIALOG_DELETE_ITEM = "TAG_DIALOG_DELETE_ITEM"
