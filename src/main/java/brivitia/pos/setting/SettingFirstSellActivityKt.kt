package brivitia.pos.setting

internal const val TAG_API_MPS_SHOP_MASTER = "TAG_API_MPS_SHOP_MASTER"

/**
 * Request code for the sell screens, handled in onActivityResult.
 */
internal const val REQ_SELL = 1
private const val REQ_SELECT_SHOP = 2

private const val TAG_API_SHOP_MASTER = "TAG_API_SHOP_MASTER"
/**
 * Extra key shared by newInstance and the shopMaster getter.
 */
internal const val ARG_MPS_SHOP = "ARG_MPS_SHOP"
