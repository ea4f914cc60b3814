/*
 * Stores the retrieved document and rebuilds groupProdItems from it. With a reference on the
 * header, the on-hand rows load first and the rows and UI are built in the continuation, so the
 * reference footer sees them. Otherwise the rows and UI are built at once, before onNext.
 */
package brivitia.movednote

import brivitia.movednoteapi.CmdGrp3Model
import brivitia.movednote.singleton.MovedNoteSingleton

internal class WarpCmdGrp3RetrieveHandler constructor(internal val activity: MovedNoteScanActivity,
                                                     internal val page    : MovedNoteSingleton.MovedNotePage?,
                                                     internal val onNext  : () -> Unit) : (CmdGrp3Model.Response?) -> Unit {
    override fun invoke(response: CmdGrp3Model.Response?) {
        page?.cmdGrp3Retrieve = response

        page?.groupProdItems = page?.cmdGrp3Retrieve?.let { cmdGrp3Ret -> transformProdItemToGroup(cmdGrp3Ret) }

        val cmdGrp3Ret = response?.tWhMv?.firstOrNull()

        if (cmdGrp3Ret?.whMvOrdRefId != null) {
            activity.warpVLookupOnHandAllInitial(WarpCmdGrp3RetrieveContinuation(this))
            return
        }

        activity.setScanItems()

        activity.setUI()

        onNext()
    }
}
