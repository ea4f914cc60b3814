package brivitia.register

/**
 * These are private to this file, so only code here can write or read these extras.
 */
private const val EXT_USR_REGISTER: String = "EXT_USR_REGISTER"
private const val EXT_USR_PASSWORD: String = "EXT_USR_PASSWORD"
private const val EXT_SEND_TO: String = "EXT_SEND_TO"

private const val TAG_DIALOG_SUBMIT_ACTIVE: String = "TAG_DIALOG_SUBMIT_ACTIVE"

private const val TAG_API_USR_REGISTER: String = "TAG_API_USR_REGISTER"

private const val TAG_API_USR_ACTIVATE: String = "TAG_API_USR_ACTIVATE"

private const val TAG_API_RESEND_OTP: String = "TAG_API_RESEND_OTP"
