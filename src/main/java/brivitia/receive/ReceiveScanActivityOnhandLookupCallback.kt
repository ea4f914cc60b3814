/*
 * After an on-hand lookup reply, whose content is ignored, it scans the current receive record's
 * warehouse when that record has an id and calls onNext once the scan finishes. Otherwise it calls
 * onNext at once.
 */
package brivitia.receive

import brivitia.masterapi.lookup.VLookupOnhandAllModel
import brivitia.receive.singleton.ReceiveSingleton

internal class ReceiveScanActivityOnhandLookupCallback(private val activity: ReceiveScanActivity, private val onNext: () -> Unit) : (VLookupOnhandAllModel.Response) -> Unit {

    override fun invoke(t: VLookupOnhandAllModel.Response) {
        val whId = ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.whId
        if (whId != null) {
            activity.scanWareHouse(ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.whId) {
                onNext()
            }
        }
        else
            onNext()
    }

}
