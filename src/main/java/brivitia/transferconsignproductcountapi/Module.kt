/*
 * Enum pairing the transfer consign product count module with its numeric id.
 */
package brivitia.transferconsignproductcountapi

enum class Module(val id: Int) {
    TRANSFER_CONSIGN_PRODUCT_COUNT(293103)
}
