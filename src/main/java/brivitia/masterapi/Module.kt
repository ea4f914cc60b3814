/*
 * Fixed numeric ids, one per module, read through id.
 */
package brivitia.masterapi

enum class Module(val id: Int) {

    PRODUCT(118101),
    PRODUCT_CHECK_STOCK_TYPE(304101),
    PRODUCT_GROUP(112101),
    UOM(138101),
    EMPLOYEE(105101),
    LOOKUP(999999)
}
