package brivitia.issue

/**
 * The key string matches IssueCreateLotActivity.EXT_PROD_DATA.
 */
private const val EXT_PROD_DATA = "EXT_PROD_DATA"

/**
 * The add and edit request codes must differ so their results can be told apart.
 */
private const val REQ_ADD_PRODUCT = 1

private const val REQ_EDIT_PRODUCT = 2
