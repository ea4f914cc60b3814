/*
 * Stores a CmdGrp3 response on the page, then branches on whether page data already has a whMvId.
 * If it does, control passes to warpCmdGrp3Retrieve. If not, cmdGrp3Retrieve is built locally as
 * an emptied copy, then the UI is refreshed and onNext runs.
 */
package brivitia.movednote

import brivitia.common.utility.gsonCreate
import brivitia.movednoteapi.CmdGrp3Model

class WarpCmdGrp3Listener(
        private val activity: MovedNoteActivity,
        private val onNext: () -> Unit
): (CmdGrp3Model.Response?) -> Unit {
    override fun invoke(it: CmdGrp3Model.Response?) {
        val page = activity.page
        page?.cmdGrp3 = it

        if (page?.data?.whMvId == null) {
            // Deep copy of cmdGrp3 through JSON; a failed copy leaves null
            if (page != null) page.cmdGrp3Retrieve = try {
                gsonCreate().fromJson(page.cmdGrp3?.let { gsonCreate().toJson(it) }, CmdGrp3Model.Response::class.java)
            } catch (e: Exception) {
                null
            }
        } else {
            activity.warpCmdGrp3Retrieve {
                onNext()
            }

            // Returning here skips the local clearing and setUI. As a result, onNext runs once,
            // from the retrieve callback.
            return
        }

        // Clearing touches only the copy, so cmdGrp3 keeps its pallet, product and lot lists. If
        // page is null, these calls do nothing, but setUI and onNext still run.
        page?.cmdGrp3Retrieve?.tWhMvPallet?.clear()
        page?.cmdGrp3Retrieve?.tWhMvProd?.clear()
        page?.cmdGrp3Retrieve?.tWhMvProdLot?.clear()
        activity.setUI()

        onNext()
    }
}
