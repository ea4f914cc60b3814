/*
 * Declares the argument keys for a download URL and its destination path.
 */
package brivitia.common.theme

const val ARG_URL = "ARG_URL"
const val ARG_PATH_DESTINATION = "ARG_PATH_DESTINATION"
