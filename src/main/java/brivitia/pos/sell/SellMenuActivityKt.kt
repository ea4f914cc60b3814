@file:JvmName("SellMenuActivityKt")

package brivitia.pos.sell

import android.app.Activity

/**
 * Request codes start at RESULT_FIRST_USER, and each further code adds an offset so results stay
 * distinct.
 */
private const val REQ_SELL = Activity.RESULT_FIRST_USER

private const val TAG_API_GET_SHOP_INV_DAY = "TAG_API_GET_SHOP_INV_DAY"
private const val TAG_API_CMD_GRP_1_SHOP_INV_DAY = "TAG_API_CMD_GRP_1_SHOP_INV_DAY"
private const val TAG_API_CMD_GRP_3_SHOP_INV_DAY = "TAG_API_CMD_GRP_3_SHOP_INV_DAY"

/**
 * Saved-state keys, one per API call tag plus the menu data.
 */
private const val SS_GET_SHOP_INV_DAY = "SS_GET_SHOP_INV_DAY"
private const val SS_CMD_GRP_1_SHOP_INV_DAY = "SS_CMD_GRP_1_SHOP_INV_DAY"
private const val SS_CMD_GRP_3_SHOP_INV_DAY = "SS_CMD_GRP_3_SHOP_INV_DAY"
private const val SS_MENU_DATA = "SS_MENU_DATA"

private const val REQ_SHOP_INVOICE_DAY = Activity.RESULT_FIRST_USER + 1

private const val TAG_API_GET_COMPANY = "TAG_API_GET_COMPANY"
private const val TAG_API_INITIAL_GET_SHOP_INV_DAY = "TAG_API_INITIAL_GET_SHOP_INV_DAY"
