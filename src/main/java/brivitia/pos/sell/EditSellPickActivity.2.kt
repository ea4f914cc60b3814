package brivitia.pos.sell

/**
 * File-private keys; another file may reuse these names without clashing.
 */
private const val TAG_DIALOG_ADD_GIFT = "TAG_DIALOG_ADD_GIFT"
private const val ARGUMENT_MPS_SHOP = "ARGUMENT_MPS_SHOP"
private const val ARGUMENT_ID = "ARGUMENT_ID"
