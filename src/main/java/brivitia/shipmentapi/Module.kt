/*
 * Declares one module constant, SHIPMENT, carrying its numeric id.
 */
package brivitia.shipmentapi

enum class Module(val id: Int) {
    SHIPMENT(401101)
}
