/*
 * File-private request codes and tags; being private, they are visible only inside this file.
 */
package brivitia.shipmentconfirm

private const val REQ_PRODUCT_ADD_DETAIL = 2
private const val REQ_PRODUCT_SEE_DETAIL = 3

private const val TAG_API_LOOK_UP_PROD_ID = "TAG_API_LOOK_UP_PROD_ID"
private const val TAG_DIALOG_DELETE_ITEM_PRODUCT = "TAG_DIALOG_DELETE_ITEM_PRODUCT"
