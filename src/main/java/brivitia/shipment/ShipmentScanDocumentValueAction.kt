/*
 * Wraps a callback as a no-argument function that just runs it.
 */
package brivitia.shipment

class ShipmentScanDocumentValueAction(private val onNext: () -> Unit) : () -> Unit {

    override fun invoke() {
        onNext.invoke()
    }
}
