/*
 * Stores the cmdGrp3 template on the page. A page with a whMvId goes on to retrieve that document.
 * Otherwise a JSON copy of the template, with its pallet, product and lot rows emptied, becomes
 * cmdGrp3Retrieve; then the rows and UI are built and onNext runs.
 */
package brivitia.movednote

import brivitia.common.utility.gsonCreate
import brivitia.movednoteapi.CmdGrp3Model

internal class WarpCmdGrp3Handler constructor(internal val activity: MovedNoteScanActivity,
                                                      internal val onNext: () -> Unit) : (CmdGrp3Model.Response?) -> Unit {
    override fun invoke(response: CmdGrp3Model.Response?) {
        val page = activity.page
        page?.cmdGrp3 = response


        if (page?.data?.whMvId != null) {
            activity.warpCmdGrp3Retrieve(WarpCmdGrp3Continuation(this))
            return
        }

        page?.cmdGrp3Retrieve = try {
            gsonCreate().fromJson(page?.cmdGrp3?.let { cmdGrp3 -> gsonCreate().toJson(cmdGrp3) }, CmdGrp3Model.Response::class.java)
        } catch (_: Exception) {
            null
        }

        // Keeps the header from the template but starts with no lines.
        page?.cmdGrp3Retrieve?.tWhMvPallet?.clear()
        page?.cmdGrp3Retrieve?.tWhMvProd?.clear()
        page?.cmdGrp3Retrieve?.tWhMvProdLot?.clear()

        activity.setScanItems()

        activity.setUI()

        onNext()
    }
}
