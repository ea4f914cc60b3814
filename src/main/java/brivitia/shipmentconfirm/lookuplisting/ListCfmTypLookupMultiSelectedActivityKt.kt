package brivitia.shipmentconfirm.lookuplisting

/**
 * Bundle key for the selected rows, kept separate from SS_DATA.
 */
internal const val SS_DATA_SELECTED = "SS_DATA_SELECTED"
