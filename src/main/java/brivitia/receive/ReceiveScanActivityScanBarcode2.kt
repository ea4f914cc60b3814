package brivitia.receive

/**
 * A no-argument callback that does nothing when invoked.
 */
internal object ReceiveScanActivityScanBarcode2 : () -> Unit {

    override fun invoke() {

    }

}
