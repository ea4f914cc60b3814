package brivitia.issue

/**
 * These request codes restart at 1. They need to be distinct only within this activity, not from
 * IssueActivity's codes.
 */
private const val REQ_UOM_LOOKUP = 1
private const val REQ_LOT_LOOKUP = 2
private const val REQ_LOCATION_LOOKUP = 3
private const val REQ_PALLET_LOOKUP = 4
private const val REQ_ASSORT_LOOKUP = 5

private const val TAG_DIALOG_EDIT_DATA = "TAG_DIALOG_EDIT_DATA"
private const val TAG_DIALOG_INFORMATION = "TAG_DIALOG_INFORMATION"

/**
 * Keys for values passed in the starting intent. Callers must use the same strings.
 */
private const val ARG_LOCATION_ID_DEFAULT = "ARG_LOCATION_ID_DEFAULT"
private const val ARG_LOCATION_ID_SHOW_DEFAULT = "ARG_LOCATION_ID_SHOW_DEFAULT"
private const val ARG_PALLET_ID_DEFAULT = "ARG_PALLET_ID_DEFAULT"
private const val ARG_PALLET_ID_SHOW_DEFAULT = "ARG_PALLET_ID_SHOW_DEFAULT"
private const val ARG_PRODUCT_DATA = "ARG_PRODUCT_DATA"
private const val ARG_DATA_EDIT = "ARG_DATA_EDIT"

/**
 * Saved-state keys come in pairs: an id and its display text.
 */
private const val SS_UOM_ID = "SS_UOM_ID"
private const val SS_UOM_X_SHOW = "SS_UOM_X_SHOW"
private const val SS_LOT_ID = "SS_LOT_ID"
private const val SS_LOT_X_SHOW = "SS_LOT_X_SHOW"
private const val SS_LOCATION_ID = "SS_LOCATION_ID"
private const val SS_LOCATION_X_SHOW = "SS_LOCATION_X_SHOW"
private const val SS_PALLET_ID = "SS_PALLET_ID"
private const val SS_PALLET_X_SHOW = "SS_PALLET_X_SHOW"
private const val SS_ASSORT_ID = "SS_ASSORT_ID"
private const val SS_ASSORT_X_SHOW = "SS_ASSORT_X_SHOW"

private const val SS_OLD_DATA_FOR_EDIT = "SS_OLD_DATA_FOR_EDIT"
