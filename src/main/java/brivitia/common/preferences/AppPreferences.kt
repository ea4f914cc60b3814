package brivitia.common.preferences

/**
 * These strings are the names of the stored entries. Renaming a constant is harmless, but changing
 * a value leaves data saved under the old name unreachable.
 */
private const val PREF_COMMON_SETTING = "PREF_COMMON_SETTING"
private const val PREF_NOTIFICATION = "PREF_NOTIFICATION"
private const val PREF_SETTING_MENU = "PREF_SETTING_MENU"
private const val PREF_TOPIC_FIRE_BASE_INFORMATION = "PREF_TOPIC_FIRE_BASE_INFORMATION"
private const val PREF_FIRE_BASE_DATA = "PREF_FIRE_BASE_DATA"
private const val PREF_TRIP = "PREF_TRIP"
private const val PRES_IS_PRODUCTION = "PRES_IS_PRODUCTION"
private const val PRES_USER_INFO = "PRES_USER_INFO"
private const val PRES_LOGIN_DATA = "PRES_LOGIN_DATA"
private const val PRES_INFO = "PRES_INFO"
private const val PRES_USE_PRINTER = "PRES_USE_PRINTER"
private const val PRES_PRINTER = "PRES_PRINTER"
private const val PRES_PIN_PASSWORD = "PRES_PIN_PASSWORD"
private const val PRES_THEME = "PRES_THEME"
/**
 * The value uses the PREF_ prefix, unlike the constant's name. Keep the string as it is so the
 * existing entry is still found.
 */
private const val PRES_USE_FINGERPRINT = "PREF_USE_FINGERPRINT"
private const val PRES_ISSUE = "PRES_ISSUE"
private const val PRES_RECEIVE = "PRES_RECEIVE"
private const val PRES_PURCHASE = "PRES_PURCHASE"
private const val PRES_CONSIGN = "PRES_CONSIGN"
private const val PRES_SELL_POS = "PRES_SELL_POS"
private const val PRES_PRODUCT = "PRES_PRODUCT"
private const val PRES_MINIMUM_AMOUNT_PRINTER = "PRES_MINIMUM_AMOUNT_PRINTER"
private const val PRES_DEVICE_INFO = "PRES_DEVICE_INFO"
private const val PRES_MOVED_NOTE = "PRES_MOVED_NOTE"
private const val PRES_AGREEMENT = "PRES_AGREEMENT"
private const val PRES_SHIPMENT_CONFIRM = "PRES_SHIPMENT"
private const val PRES_SUP_INVOICE = "PRES_SUP_INVOICE"
private const val PRES_SHIPMENT = "PRES_SHIPMENT"
private const val PRES_TRANSFER_PRODUCT_COUNT = "PRES_TRANSFER_PRODUCT_COUNT"
private const val PRES_TRANSFER_CONSIGN_PRODUCT_COUNT = "PRES_TRANSFER_CONSIGN_PRODUCT_COUNT"
private const val PRES_CLAIM = "PRES_CLAIM"
private const val PRES_STOCK_COUNT = "PRES_STOCK_COUNT"
private const val PRES_COUNT_COMPARE = "PRES_COUNT_COMPARE"
private const val PRES_TRIP_PLAN_CHECKER = "PRES_TRIP_PLAN_CHECKER"
private const val PRES_TRIP_PLAN_COMPARE = "PRES_TRIP_PLAN_COMPARE"
private const val PRES_PREPARE_RECEIVE_COMPARE = "PRES_PREPARE_RECEIVE_COMPARE"
private const val PRES_INVENTORY_LIVE_STOCK = "PRES_INVENTORY_LIVE_STOCK"
private const val PRES_TRIP_PACK = "PRES_TRIP_PACK"
private const val PRES_SALES_ORDER_SET_COMPARE = "PRES_SALES_ORDER_SET_COMPARE"
