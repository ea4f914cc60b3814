package com.brivitia.mainerp

/**
 * Renaming this key orphans values stored under the old one.
 */
private const val SS_MENU_GROUP_ITEMS : String = "SS_MENU_GROUP_ITEMS"
