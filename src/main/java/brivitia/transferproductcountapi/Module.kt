/*
 * Holds the single module entry TRANSFER_PRODUCT_COUNT with its numeric id.
 */
package brivitia.transferproductcountapi

enum class Module(val id: Int) {
    TRANSFER_PRODUCT_COUNT(48103)
}
