package brivitia.register

private const val TAG_API_USR_REGISTER = "TAG_API_USR_REGISTER"
private const val TAG_DIALOG_SUBMIT_SUCCESS = "TAG_DIALOG_SUBMIT_SUCCESS"
/**
 * File-private and separate from the map screen's constant with the same value.
 */
private const val LOCATION_PERMISSION_REQUEST_CODE = 1
