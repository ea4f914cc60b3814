package brivitia.consignapi

/**
 * The consignment sale module and its numeric id, read through id.
 */
enum class Module(val id: Int) {
    CONSIGN(308101)
}
