/*
 * Declares one module constant, SALES_ORDER_SET_COMPARE, carrying its numeric id.
 */
package brivitia.salesorderapi

enum class Module(val id: Int) {
    SALES_ORDER_SET_COMPARE(486102)
}
