/*
 * Adds no fields, so all its settings come from BasePreferences.
 */
package brivitia.common.preferences

class SalesOrderSetComparePreferences : BasePreferences() {

}
