package brivitia.pos.dialog

/**
 * Private top-level constants are file-scoped, so ChangeDialogFragment can reuse these names
 * without a clash.
 */
private const val TAG_GET_PRINTER = "TAG_GET_PRINTER"
private const val TAG_COMMAND_PAID = "TAG_COMMAND_PAID"
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
private const val TAG_DIALOG_REPRINT = "TAG_DIALOG_REPRINT"

private const val SS_PAID_ITEM = "SS_PAID_ITEM"
private const val SS_PAID_ADJUST = "SS_PAID_ADJUST"
private const val SS_PAID_FIRST_CLICK = "SS_PAID_FIRST_CLICK"
private const val SS_DATA_RESPONSE = "SS_DATA_RESPONSE"
private const val SS_AMOUNT_EXCESS = "SS_AMOUNT_EXCESS"
private const val ARG_AMOUNT = "ARG_AMOUNT"
