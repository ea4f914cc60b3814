package brivitia.pos.dialog

/**
 * These names match CashPaidDialogFragment's, but being file-private, each file's values can
 * differ.
 */
private const val TAG_GET_PRINTER = "TAG_GET_PRINTER"
private const val TAG_COMMAND_PAID = "TAG_COMMAND_PAID"
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
private const val TAG_DIALOG_REPRINT = "TAG_DIALOG_REPRINT"

private const val SS_DATA_RESPONSE = "SS_DATA_RESPONSE"
private const val ARG_ADJUST_AMOUNT = "ARG_ADJUST_AMOUNT"
private const val ARG_AMOUNT_EXCESS = "ARG_AMOUNT_EXCESS"
private const val ARG_CHANGE_AMOUNT = "ARG_CHANGE_AMOUNT"
