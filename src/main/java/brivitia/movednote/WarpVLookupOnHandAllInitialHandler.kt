/*
 * Ignores the response, which the listener has already stored on the page, and continues.
 */
package brivitia.movednote

import brivitia.masterapi.lookup.VLookupOnhandAllModel

internal class WarpVLookupOnHandAllInitialHandler constructor(internal val onNext: () -> Unit) : (VLookupOnhandAllModel.Response?) -> Unit {

    override fun invoke(response: VLookupOnhandAllModel.Response?) {
        onNext()
    }
}
