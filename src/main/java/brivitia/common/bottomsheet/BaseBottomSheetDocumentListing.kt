package brivitia.common.bottomsheet

private const val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"
/**
 * Each tag value is distinct, so these dialogs never share a tag.
 */
private const val TAG_DIALOG_CONFIRM = "TAG_DIALOG_CONFIRM"
private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
private const val TAG_DIALOG_REVISE = "TAG_DIALOG_REVISE"
private const val TAG_DIALOG_RETURN = "TAG_DIALOG_RETURN"
