/*
 * Ties each module to a numeric id; STOCK_COUNT carries 153101.
 */
package brivitia.stockcountapi

enum class Module(
    val id: Int
) {
    STOCK_COUNT(153101)
}
