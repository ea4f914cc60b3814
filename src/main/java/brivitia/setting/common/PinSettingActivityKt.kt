@file:JvmName("PinSettingActivityKt")

package brivitia.setting.common

/**
 * Request code for the confirm step started from setPassword.
 */
internal const val REQ_CONFRIM_PASSWORD = 1

/**
 * Request code for the login opened by cancelling the unlock.
 */
internal const val REQ_LOGIN = 2

/**
 * Intent extra keys: the Mode ordinal and the first PIN entry to be matched.
 */
internal const val ARG_TYPE = "ARG_TYPE"
internal const val ARG_OLD_PASSWORD = "ARG_OLD_PASSWORD"
