package brivitia.common.dialog

// ---------------------------------------------------------------------------------------------
// Private property
// ---------------------------------------------------------------------------------------------

internal const val TAG_PROGRESS_DIALOG = "TAG_PROGRESS_DIALOG"
