@file:JvmName("AlertDialogKt")

package brivitia.common.dialog

//////////////////////////////////////////////////
//// CONST

private const val TAG_ALERT_DIALOG = "TAG_ALERT_DIALOG"
