@file:JvmName("AlertDialog2Kt")

package brivitia.common.dialog

//////////////////////////////////////////////////
//// CONST

private const val TAG_ALERT_DIALOG_2 = "TAG_ALERT_DIALOG_2"
