package com.brivitia.loginerp

/**
 * Tags tell apart dialogs and API calls whose callbacks share one handler.
 */
private const val TAG_LOGIN = "TAG_LOGIN"
private const val TAG_SET_PASSWORD = "TAG_SET_PASSWORD"
private const val TAG_DIALOG_ALERT_MESSAGE_LOGIN = "TAG_DIALOG_ALERT_MESSAGE_LOGIN"
private const val ARG_USER_NAME = "ARG_USER_NAME"
private const val ARG_PASS_WORD_ENC = "ARG_PASS_WORD_ENC"
private const val ARG_AUTO_LOGIN_FLAG = "ARG_AUTO_LOGIN_FLAG"

/**
 * Request codes must stay distinct within this screen.
 */
private const val REQ_BARCODE_UQ = 3

private const val REQ_FORGOT_PASSWORD = 1
private const val REQ_SET_PASSWORD = 2

private const val REQ_SET_SESSION = 4
