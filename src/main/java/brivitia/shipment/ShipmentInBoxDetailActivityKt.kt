@file:JvmName("ShipmentInBoxDetailActivityKt")

package brivitia.shipment

/**
 * Bundle keys for the items waiting to be edited or deleted.
 */
private const val SS_ITEM_EDIT = "SS_ITEM_EDIT"

