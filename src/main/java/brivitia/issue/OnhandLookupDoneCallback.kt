/*
 * Adapts a plain continuation to the on-hand lookup callback: the response is ignored and onNext
 * runs.
 */
package brivitia.issue

import brivitia.masterapi.lookup.VLookupOnhandAllModel

class OnhandLookupDoneCallback(
    private val onNext: () -> Unit
) : (VLookupOnhandAllModel.Response?) -> Unit {
    override fun invoke(response: VLookupOnhandAllModel.Response?) {
        onNext()
    }

}
