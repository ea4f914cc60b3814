package brivitia.pos.sell

/**
 * Request codes must stay distinct within this fragment.
 */
private const val REQ_PRODUCT_REGISTER_MANUAL = 1
private const val REQ_CODE_EDIT = 2
private const val REQ_CODE_EDIT_MULTI = 3

private const val TAG_API_CREATE_PRODUCT = "TAG_API_CREATE_PRODUCT"
private const val TAG_GROUP_PRODUCT = "TAG_GROUP_PRODUCT"
private const val SS_PAGING = "SS_PAGING"

private const val ARG_GROUP_PRODUCT = "ARG_GROUP_PRODUCT"

private const val TAG_DIALOG_SALE_PRICE = "TAG_DIALOG_SALE_PRICE"
