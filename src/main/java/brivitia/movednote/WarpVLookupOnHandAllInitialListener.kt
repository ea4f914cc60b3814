/*
 * Ignores the on-hand lookup response entirely and only calls onNext, so the caller simply waits
 * for completion.
 */
package brivitia.movednote

import brivitia.masterapi.lookup.VLookupOnhandAllModel

class WarpVLookupOnHandAllInitialListener(private val onNext: () -> Unit):
        (VLookupOnhandAllModel.Response?) -> Unit {
    override fun invoke(it: VLookupOnhandAllModel.Response?) {
        onNext()
    }
}
