package brivitia.common.dialog

// ---------------------------------------------------------------------------------------------
// Private property
// ---------------------------------------------------------------------------------------------

internal const val TAG_ALERT_INTERVAL_DIALOG = "TAG_ALERT_INTERVAL_DIALOG"
