/*
 * Stock-count settings that add no members of their own beyond BasePreferences.
 */
package brivitia.common.preferences

class StockCountPreferences : BasePreferences()
