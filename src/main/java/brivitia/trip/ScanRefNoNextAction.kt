package brivitia.trip

/**
 * Reference number scan: re-arms the scanner for the next barcode, then dismisses the progress.
 */
class ScanRefNoNextAction(val owner: ScanRefNoVLookupAction) : () -> Unit {
    override fun invoke() {
        owner.owner.activity.continueBarcodeScan()
        ScanRefNoDismissProgressAction(this).invoke()
    }
}
