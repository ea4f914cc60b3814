package brivitia.checkstockcell

/**
 * Looks up the scanned warehouse barcode and clears the barcode input.
 */
internal class ScanWarehouseAction(
    private val activity: CheckStockCellScanActivity
) : () -> Unit {
    override fun invoke() {
        activity.lookupTHHChkStkWhBarcode(ScanWarehouseResultHandler(activity))

        activity.findViewById<brivitia.common.widget.XInputText>(R.id.inputText_Barcode).text = ""
    }
}
