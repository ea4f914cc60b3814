/*
 * Handles a successful trip retrieve response. It builds a fresh page from TripSingleton that
 * carries over the current page's cmdGrp1 and cmdGrp3 and holds the retrieved data. It then loads
 * the ship and product-pack lookups for that page, and runs the caller's onNext only after that
 * lookup finishes.
 */
package brivitia.trip

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.trip.singleton.TripSingleton
import brivitia.tripapi.CmdGrp3Model

internal class CmdGrp3RetrieveListener(
    private val tripActivity: TripSummaryActivity,
    private val onNext: () -> Unit,
    activity: AppCompatActivity,
    tag: String
) : ApiAlertActivityListener<CmdGrp3Model.Response>(activity, tag) {

    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: CmdGrp3Model.Response?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        val page = tripActivity.page

        // newPage may be null, in which case the safe calls below store nothing and the lookup
        // receives null.
        val newPage = TripSingleton.getInstance().newPage()
        newPage?.cmdGrp1 = page?.cmdGrp1
        newPage?.cmdGrp3 = page?.cmdGrp3
        newPage?.cmdGrp3Retrieve = data

        // onNext is deferred into the lookup's completion, so it fires only after the second
        // request succeeds.
        tripActivity.lookupVLookupShipProdPack(newPage) {
            onNext()
        }
    }

}
