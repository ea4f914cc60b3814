@file:JvmName("AlertDialogConnectionLostKt")

package brivitia.common.dialog

//////////////////////////////////////////////////
//// CONST

private const val TAG_ALERT_DIALOG_CONNECTION_LOST = "TAG_ALERT_DIALOG_CONNECTION_LOST"
