/*
 * Lookup callback that sets the document values without a sound or a row change. It calls onNext
 * on both paths, either after the values are set or after the not-found alert.
 */
package brivitia.preparereceivecompare

import brivitia.preparereceivecompareapi.lookup.LookupTPrepareRcvComparePrepareRcvIdModel

class SetFirstDefaultEditHandler(
    private val activity: PrepareReceiveCompareScanActivity,
    private val onNext: () -> Unit
) : (Array<LookupTPrepareRcvComparePrepareRcvIdModel.Response>?) -> Unit {

    override fun invoke(responses: Array<LookupTPrepareRcvComparePrepareRcvIdModel.Response>?) {
        if (responses != null && responses.isNotEmpty()) {
            activity.setScanDocumentValue(responses) {
                activity.delayCameraScan()
                activity.clearTextInputBarcode()
                activity.setAdapter()
                onNext()
            }
        } else {
            activity.alertDocumentNotFound()
            // onNext still runs when nothing is found, so the caller's chain carries on.
            onNext()
        }
    }
}
