package brivitia.checkstockcell

/**
 * Looks up the scanned inventory check preparation barcode for the given count group.
 */
internal class ScanInventoryPreparationAction(
    private val activity: CheckStockCellScanActivity,
    private val countGrp: Int?
) : () -> Unit {
    override fun invoke() {
        // countGrp is passed through so the result handler receives it alongside the response.
        activity.lookupChkStkPrepareIdBarcode(
            countGrp,
            ScanInventoryPreparationResultHandler(activity)
        )
    }
}
