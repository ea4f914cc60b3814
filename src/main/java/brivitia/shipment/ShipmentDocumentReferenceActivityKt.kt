@file:JvmName("ShipmentDocumentReferenceActivityKt")

package brivitia.shipment

internal const val TAG_API_V_LOOK_UP_ON_HAND = "TAG_API_V_LOOK_UP_ON_HAND"

/**
 * Bundle key for the item waiting for delete confirmation.
 */
internal const val SS_ITEM_DELETE = "SS_ITEM_DELETE"

/**
 * Matched in the right-button callback to run the delete.
 */
internal const val TAG_DIALOG_DELETE_ITEM = "TAG_DIALOG_DELETE_ITEM"
