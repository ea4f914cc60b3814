@file:JvmName("BaseLookupActivityKt")

package brivitia.common.lookup

/**
 * File-private, so these same key names can repeat in sibling files without clashing.
 */
private const val TAG_FILTER_FRAGMENT = "TAG_FILTER_FRAGMENT"
private const val SS_FILTER = "SS_FILTER"
private const val SS_PAGING = "SS_PAGING"
private const val SS_IS_SHOW_MENU_ITEM_FILTER = "SS_IS_SHOW_MENU_ITEM_FILTER"
private const val SS_SAVED_RECYCLER_LAYOUT_STATE = "SS_SAVED_RECYCLER_LAYOUT_STATE"
