@file:JvmName("AlertDialog2InputTextKt")

package brivitia.common.dialog

//////////////////////////////////////////////////
//// CONST

private const val TAG_ALERT_DIALOG_2_INPUT_TEXT = "TAG_ALERT_DIALOG_2_INPUT_TEXT"
