package brivitia.warehouse

/**
 * Bundle key under which the menu group items are saved and restored.
 */
private const val SS_MENU_GROUP_ITEMS = "SS_MENU_GROUP_ITEMS"
