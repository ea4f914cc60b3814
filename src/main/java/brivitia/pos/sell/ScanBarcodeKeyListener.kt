/*
 * Key or editor-action handler for the barcode input: on Enter key down or IME Done it shows
 * progress and starts the scan, with ScanBarcodeKeyDismissProgress as callback.
 */
package brivitia.pos.sell

import android.view.KeyEvent
import android.view.View
import brivitia.common.utility.actionIMEDone
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.showLoadingProgress

/**
 * Scan Barcode, Key event
 */
class ScanBarcodeKeyListener constructor(
    val activity: ScanSellActivity
) : (View?, Int?, KeyEvent?) -> Boolean {
    override fun invoke(view: View?, actionId: Int?, event: KeyEvent?): Boolean {
        if (event.keyEnterDown() || actionId.actionIMEDone()) {
            // Only a hardware Enter sets the flag; IME Done leaves it as it is.
            if (event.keyEnterDown()) {
                activity.isBarcodeDetector = true
            }

            activity.showLoadingProgress(activity.supportFragmentManager)
            activity.scanBarcode(ScanBarcodeKeyDismissProgress(this))
        }

        // Returns true even when neither condition matched, so the event is consumed.
        return true
    }
}
