package brivitia.pos.shopinvoiceday.filter

/**
 * Private to this file; the value repeats the constant's name, keeping the tag distinct.
 */
private const val TAG_API_LOOKUP_LISTING_SHOP_ID = "TAG_API_LOOKUP_LISTING_SHOP_ID"
