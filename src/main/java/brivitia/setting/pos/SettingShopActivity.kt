package brivitia.setting.pos

/**
 * Argument keys; the writer and the reader must use the identical string.
 */
private const val ARG_TYPE = "ARG_TYPE"
private const val ARG_DATA = "ARG_DATA"

private const val LOCATION_PERMISSION_REQUEST_CODE = 1

private const val TAG_API_SAVE = "TAG_API_SAVE"
private const val TAG_API_GET_COMPANY = "TAG_API_GET_COMPANY"
