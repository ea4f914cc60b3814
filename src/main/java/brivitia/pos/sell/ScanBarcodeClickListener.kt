/*
 * Click handler that shows loading progress, then starts the activity's barcode scan with
 * ScanBarcodeDismissProgress to hide that progress afterwards.
 */
package brivitia.pos.sell

import android.view.View
import brivitia.common.utility.showLoadingProgress

/**
 * Scan Barcode, View event
 */
class ScanBarcodeClickListener constructor(
    val activity: ScanSellActivity
) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.showLoadingProgress(activity.supportFragmentManager)
        activity.scanBarcode(ScanBarcodeDismissProgress(this))
    }
}
