package brivitia.common.dialog

// ---------------------------------------------------------------------------------------------
// Private property
// ---------------------------------------------------------------------------------------------

internal const val ARG_ALERT_HEADER: String = "ARG_ALERT_HEADER"

/**
 * Bundle keys shared by newInstance and the getters. Renaming one stops earlier saved arguments
 * from being read.
 */
internal const val ARG_ALERT_MESSAGE: String = "ARG_ALERT_MESSAGE"

internal const val ARG_ALERT_FOOTER: String = "ARG_ALERT_FOOTER"

internal const val ARG_ALERT_IMAGE_TOP: String = "ARG_ALERT_IMAGE_TOP"

internal const val ARG_ALERT_INTERVAL: String = "ARG_ALERT_INTERVAL"
