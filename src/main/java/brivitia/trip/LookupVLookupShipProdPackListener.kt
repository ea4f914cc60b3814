/*
 * Handles a successful ship and product-pack lookup. It stores both returned lists on the given
 * page's lookup model, opens a new TripSummaryActivity for that page's id with the flag set to
 * true, and then runs the caller's onNext. Nothing is stored when the page or its lookup model is
 * null.
 */
package brivitia.trip

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.start
import brivitia.trip.singleton.TripSingleton
import brivitia.tripapi.lookup.LookupVLookupShipProdPackModel

internal class LookupVLookupShipProdPackListener(
    private val tripActivity: TripSummaryActivity,
    private val page: TripSingleton.TripPage?,
    private val onNext: () -> Unit,
    activity: AppCompatActivity,
    tag: String
) : ApiAlertActivityListener<LookupVLookupShipProdPackModel.Response>(activity, tag) {

    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: LookupVLookupShipProdPackModel.Response?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        // Each list is reset to empty and then replaced by the response's list, so a null response
        // leaves the field null.
        page?.lookupVLookupShipProdPackModel?.vLookupShipProdPackResponse = ArrayList()
        page?.lookupVLookupShipProdPackModel?.vLookupShipProdPackResponse = data?.vLookupShipProdPackResponse

        page?.lookupVLookupShipProdPackModel?.vLookupShipPackTypProdResponse = ArrayList()
        page?.lookupVLookupShipProdPackModel?.vLookupShipPackTypProdResponse = data?.vLookupShipPackTypProdResponse

        // The page is identified by id, so the new screen relies on TripSingleton still holding
        // this page.
        TripSummaryActivity.newInstance(
            tripActivity,
            page?.id,
            true
        ).start(tripActivity, 3)
        // onNext runs after the new screen is launched, so the caller's cleanup follows the
        // navigation.
        onNext()
    }

}
